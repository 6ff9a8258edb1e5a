// FlatBuffers table accessors for src/main/resources/fbs/sample_data.fbs (the layout flatc 2.0.8 writes)

package com.brirotro.sdk.model.proto.flatbuffer.v2;

import java.nio.*;
import java.lang.*;
import java.util.*;
import com.google.flatbuffers.*;

/**
 * One-field int table; FBS_SampleData holds many optional ints this way, such as hr, rr and
 * battery, so an unset field reads as null there.
 */
@SuppressWarnings("unused")
public final class FBS_Integer extends Table {
  public static void ValidateVersion() { Constants.FLATBUFFERS_2_0_8(); }
  public void __init(int _i, ByteBuffer _bb) { __reset(_i, _bb); }
  public FBS_Integer __assign(int _i, ByteBuffer _bb) { __init(_i, _bb); return this; }

  /**
   * Reads the 4-byte int at field 0 (slot 4), or 0 when the field was omitted.
   */
  public int value() { int o = __offset(4); return o != 0 ? bb.getInt(o + bb_pos) : 0; }

  public static int createFBS_Integer(FlatBufferBuilder builder, int value) {
    builder.startTable(1);
    FBS_Integer.addValue(builder, value);
    return FBS_Integer.endFBS_Integer(builder);
  }

  public static void startFBS_Integer(FlatBufferBuilder builder) { builder.startTable(1); }
  /**
   * Writing 0 stores nothing because 0 is the default; the reader still returns 0, so inside this
   * table the two cases cannot be told apart.
   */
  public static void addValue(FlatBufferBuilder builder, int value) { builder.addInt(0, value, 0); }
  public static int endFBS_Integer(FlatBufferBuilder builder) {
    int o = builder.endTable();
    return o;
  }

  public static final class Vector extends BaseVector {
    public Vector __assign(int _vector, int _element_size, ByteBuffer _bb) { __reset(_vector, _element_size, _bb); return this; }

    public FBS_Integer get(int j) { return get(new FBS_Integer(), j); }
    public FBS_Integer get(FBS_Integer obj, int j) {  return obj.__assign(__indirect(__element(j), bb), bb); }
  }
}
