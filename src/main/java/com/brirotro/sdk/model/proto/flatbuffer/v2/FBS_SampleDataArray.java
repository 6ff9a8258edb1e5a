// FlatBuffers table accessors for src/main/resources/fbs/sample_data.fbs (the layout flatc 2.0.8 writes)

package com.brirotro.sdk.model.proto.flatbuffer.v2;

import java.nio.*;
import java.lang.*;
import java.util.*;
import com.google.flatbuffers.*;

@SuppressWarnings("unused")
public final class FBS_SampleDataArray extends Table {
  /**
   * Calling this fails to link when the FlatBuffers runtime on the classpath lacks the matching
   * version marker, so a mismatched runtime shows up here rather than while reading.
   */
  public static void ValidateVersion() { Constants.FLATBUFFERS_2_0_8(); }
  public static FBS_SampleDataArray getRootAsFBS_SampleDataArray(ByteBuffer _bb) { return getRootAsFBS_SampleDataArray(_bb, new FBS_SampleDataArray()); }
  /**
   * The buffer is switched to little-endian order, and the root table's offset is the int at the
   * current position, relative to it: with position 8 and a stored 16, the table starts at 24.
   */
  public static FBS_SampleDataArray getRootAsFBS_SampleDataArray(ByteBuffer _bb, FBS_SampleDataArray obj) { _bb.order(ByteOrder.LITTLE_ENDIAN); return (obj.__assign(_bb.getInt(_bb.position()) + _bb.position(), _bb)); }
  public void __init(int _i, ByteBuffer _bb) { __reset(_i, _bb); }
  public FBS_SampleDataArray __assign(int _i, ByteBuffer _bb) { __init(_i, _bb); return this; }

  public FBS_SampleData datas(int j) { return datas(new FBS_SampleData(), j); }
  /**
   * Vtable offset 4 is field slot 0; when the field is absent this returns null. Each element is a
   * 4-byte offset, so element j is read at vector start plus j*4 and followed to its table.
   */
  public FBS_SampleData datas(FBS_SampleData obj, int j) { int o = __offset(4); return o != 0 ? obj.__assign(__indirect(__vector(o) + j * 4), bb) : null; }
  /**
   * An absent vector counts as empty, so this returns 0 rather than failing.
   */
  public int datasLength() { int o = __offset(4); return o != 0 ? __vector_len(o) : 0; }
  public FBS_SampleData.Vector datasVector() { return datasVector(new FBS_SampleData.Vector()); }
  public FBS_SampleData.Vector datasVector(FBS_SampleData.Vector obj) { int o = __offset(4); return o != 0 ? obj.__assign(__vector(o), 4, bb) : null; }

  /**
   * The table has one field, the datas vector.
   */
  public static void startFBS_SampleDataArray(FlatBufferBuilder builder) { builder.startTable(1); }
  /**
   * An offset equal to the default 0 is not written, leaving the field absent.
   */
  public static void addDatas(FlatBufferBuilder builder, int datasOffset) { builder.addOffset(0, datasOffset, 0); }
  /**
   * The builder writes back to front, so offsets are added from the last to the first and data[0]
   * ends up as element 0.
   */
  public static int createDatasVector(FlatBufferBuilder builder, int[] data) { builder.startVector(4, data.length, 4); for (int i = data.length - 1; i >= 0; i--) builder.addOffset(data[i]); return builder.endVector(); }
  /**
   * After this the caller adds numElems offsets itself, in reverse order, and closes the vector
   * with builder.endVector().
   */
  public static void startDatasVector(FlatBufferBuilder builder, int numElems) { builder.startVector(4, numElems, 4); }
  public static int endFBS_SampleDataArray(FlatBufferBuilder builder) {
    int o = builder.endTable();
    return o;
  }
  public static void finishFBS_SampleDataArrayBuffer(FlatBufferBuilder builder, int offset) { builder.finish(offset); }

  public static final class Vector extends BaseVector {
    public Vector __assign(int _vector, int _element_size, ByteBuffer _bb) { __reset(_vector, _element_size, _bb); return this; }

    public FBS_SampleDataArray get(int j) { return get(new FBS_SampleDataArray(), j); }
    public FBS_SampleDataArray get(FBS_SampleDataArray obj, int j) {  return obj.__assign(__indirect(__element(j), bb), bb); }
  }
}
