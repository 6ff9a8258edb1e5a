// FlatBuffers table accessors for src/main/resources/fbs/sample_data.fbs (the layout flatc 2.0.8 writes)

package com.brirotro.sdk.model.proto.flatbuffer.v2;

import java.nio.*;
import java.lang.*;
import java.util.*;
import com.google.flatbuffers.*;

/**
 * One-field table holding a boolean; FBS_SampleData stores flags such as leadOn and crc by
 * reference to it, so a flag that was never set reads as null instead of false.
 */
@SuppressWarnings("unused")
public final class FBS_Boolean extends Table {
  public static void ValidateVersion() { Constants.FLATBUFFERS_2_0_8(); }
  public void __init(int _i, ByteBuffer _bb) { __reset(_i, _bb); }
  public FBS_Boolean __assign(int _i, ByteBuffer _bb) { __init(_i, _bb); return this; }

  /**
   * Reads one byte at field 0; any nonzero byte counts as true, and a missing field reads false.
   */
  public boolean value() { int o = __offset(4); return o != 0 ? 0!=bb.get(o + bb_pos) : false; }

  public static int createFBS_Boolean(FlatBufferBuilder builder, boolean value) {
    builder.startTable(1);
    FBS_Boolean.addValue(builder, value);
    return FBS_Boolean.endFBS_Boolean(builder);
  }

  public static void startFBS_Boolean(FlatBufferBuilder builder) { builder.startTable(1); }
  /**
   * addBoolean skips false, so a table built with false has no field and reads false through the
   * default, yet the table itself still exists.
   */
  public static void addValue(FlatBufferBuilder builder, boolean value) { builder.addBoolean(0, value, false); }
  public static int endFBS_Boolean(FlatBufferBuilder builder) {
    int o = builder.endTable();
    return o;
  }

  public static final class Vector extends BaseVector {
    public Vector __assign(int _vector, int _element_size, ByteBuffer _bb) { __reset(_vector, _element_size, _bb); return this; }

    public FBS_Boolean get(int j) { return get(new FBS_Boolean(), j); }
    public FBS_Boolean get(FBS_Boolean obj, int j) {  return obj.__assign(__indirect(__element(j), bb), bb); }
  }
}
