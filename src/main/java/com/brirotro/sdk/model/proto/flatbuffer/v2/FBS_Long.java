// FlatBuffers table accessors for src/main/resources/fbs/sample_data.fbs (the layout flatc 2.0.8 writes)

package com.brirotro.sdk.model.proto.flatbuffer.v2;

import java.nio.*;
import java.lang.*;
import java.util.*;
import com.google.flatbuffers.*;

/**
 * One-field long table; FBS_SampleData uses it for receiveTime and sensorBlocks, which read as
 * null when never set.
 */
@SuppressWarnings("unused")
public final class FBS_Long extends Table {
  public static void ValidateVersion() { Constants.FLATBUFFERS_2_0_8(); }
  public void __init(int _i, ByteBuffer _bb) { __reset(_i, _bb); }
  public FBS_Long __assign(int _i, ByteBuffer _bb) { __init(_i, _bb); return this; }

  /**
   * Returns the 8-byte value at field 0, or 0L when it was not written.
   */
  public long value() { int o = __offset(4); return o != 0 ? bb.getLong(o + bb_pos) : 0L; }

  /**
   * Finish this table before startFBS_SampleData, then pass the returned offset to
   * FBS_SampleData.addReceiveTime or addSensorBlocks after that start.
   */
  public static int createFBS_Long(FlatBufferBuilder builder, long value) {
    builder.startTable(1);
    FBS_Long.addValue(builder, value);
    return FBS_Long.endFBS_Long(builder);
  }

  public static void startFBS_Long(FlatBufferBuilder builder) { builder.startTable(1); }
  public static void addValue(FlatBufferBuilder builder, long value) { builder.addLong(0, value, 0L); }
  public static int endFBS_Long(FlatBufferBuilder builder) {
    int o = builder.endTable();
    return o;
  }

  public static final class Vector extends BaseVector {
    public Vector __assign(int _vector, int _element_size, ByteBuffer _bb) { __reset(_vector, _element_size, _bb); return this; }

    public FBS_Long get(int j) { return get(new FBS_Long(), j); }
    public FBS_Long get(FBS_Long obj, int j) {  return obj.__assign(__indirect(__element(j), bb), bb); }
  }
}
