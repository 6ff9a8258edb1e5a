// FlatBuffers table accessors for src/main/resources/fbs/sample_data.fbs (the layout flatc 2.0.8 writes)

package com.brirotro.sdk.model.proto.flatbuffer.v2;

import java.nio.*;
import java.lang.*;
import java.util.*;
import com.google.flatbuffers.*;

/**
 * One-field table holding a double; FBS_SampleData's snr refers to it by offset, so no table reads
 * as null while a stored 0.0 reads as a table whose value() is 0.0.
 */
@SuppressWarnings("unused")
public final class FBS_Double extends Table {
  public static void ValidateVersion() { Constants.FLATBUFFERS_2_0_8(); }
  public void __init(int _i, ByteBuffer _bb) { __reset(_i, _bb); }
  public FBS_Double __assign(int _i, ByteBuffer _bb) { __init(_i, _bb); return this; }

  /**
   * Field 0 sits at vtable slot 4; when it was not written, 0.0 is returned.
   */
  public double value() { int o = __offset(4); return o != 0 ? bb.getDouble(o + bb_pos) : 0.0; }

  /**
   * Call only while no other table, string or vector is open, and before the FBS_SampleData table
   * that will reference the returned offset is started.
   */
  public static int createFBS_Double(FlatBufferBuilder builder, double value) {
    builder.startTable(1);
    FBS_Double.addValue(builder, value);
    return FBS_Double.endFBS_Double(builder);
  }

  public static void startFBS_Double(FlatBufferBuilder builder) { builder.startTable(1); }
  public static void addValue(FlatBufferBuilder builder, double value) { builder.addDouble(0, value, 0.0); }
  public static int endFBS_Double(FlatBufferBuilder builder) {
    int o = builder.endTable();
    return o;
  }

  public static final class Vector extends BaseVector {
    public Vector __assign(int _vector, int _element_size, ByteBuffer _bb) { __reset(_vector, _element_size, _bb); return this; }

    public FBS_Double get(int j) { return get(new FBS_Double(), j); }
    /**
     * Repoints and returns obj, so earlier results held in obj change too.
     */
    public FBS_Double get(FBS_Double obj, int j) {  return obj.__assign(__indirect(__element(j), bb), bb); }
  }
}
