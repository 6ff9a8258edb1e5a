// FlatBuffers table accessors for src/main/resources/fbs/sample_data.fbs (the layout flatc 2.0.8 writes)

package com.brirotro.sdk.model.proto.flatbuffer;

import java.nio.*;
import java.lang.*;
import java.util.*;
import com.google.flatbuffers.*;

/**
 * Table of three ints at field indices 0 to 2 (vtable slots 4, 6, 8), each reading 0 when absent.
 * FBS_SampleData refers to these tables from its accArray and accMinorArray vectors.
 */
@SuppressWarnings("unused")
public final class FBS_Motion extends Table {
  public static void ValidateVersion() { Constants.FLATBUFFERS_2_0_8(); }
  public void __init(int _i, ByteBuffer _bb) { __reset(_i, _bb); }
  public FBS_Motion __assign(int _i, ByteBuffer _bb) { __init(_i, _bb); return this; }

  public int x() { int o = __offset(4); return o != 0 ? bb.getInt(o + bb_pos) : 0; }
  public int y() { int o = __offset(6); return o != 0 ? bb.getInt(o + bb_pos) : 0; }
  public int z() { int o = __offset(8); return o != 0 ? bb.getInt(o + bb_pos) : 0; }

  /**
   * All arguments are scalars, so this can run whenever no other table is open; zeros are omitted
   * and still read back as 0. The returned offset belongs in the int[] passed to
   * FBS_SampleData.createAccArrayVector.
   */
  public static int createFBS_Motion(FlatBufferBuilder builder, int x, int y, int z) {
    builder.startTable(3);
    FBS_Motion.addX(builder, x);
    FBS_Motion.addY(builder, y);
    FBS_Motion.addZ(builder, z);
    return FBS_Motion.endFBS_Motion(builder);
  }

  public static void startFBS_Motion(FlatBufferBuilder builder) { builder.startTable(3); }
  public static void addX(FlatBufferBuilder builder, int x) { builder.addInt(0, x, 0); }
  public static void addY(FlatBufferBuilder builder, int y) { builder.addInt(1, y, 0); }
  public static void addZ(FlatBufferBuilder builder, int z) { builder.addInt(2, z, 0); }
  public static int endFBS_Motion(FlatBufferBuilder builder) {
    int o = builder.endTable();
    return o;
  }

  public static final class Vector extends BaseVector {
    public Vector __assign(int _vector, int _element_size, ByteBuffer _bb) { __reset(_vector, _element_size, _bb); return this; }

    public FBS_Motion get(int j) { return get(new FBS_Motion(), j); }
    /**
     * Follows the j-th stored offset and repoints obj, so reusing obj replaces the view it held
     * before.
     */
    public FBS_Motion get(FBS_Motion obj, int j) {  return obj.__assign(__indirect(__element(j), bb), bb); }
  }
}
