// FlatBuffers table accessors for src/main/resources/fbs/sample_data.fbs (the layout flatc 2.0.8 writes)

package com.brirotro.sdk.model.proto.flatbuffer.v2;

import java.nio.*;
import java.lang.*;
import java.util.*;
import com.google.flatbuffers.*;
import com.brirotro.sdk.model.proto.flatbuffer.FBS_Motion;
import com.brirotro.sdk.model.proto.flatbuffer.FBS_ETEResult;

/**
 * Root table of a sample buffer with 55 fields. Reading starts at getRootAsFBS_SampleData, which
 * locates the table from the buffer's leading offset; each accessor then asks the vtable for its
 * field. Inline scalars such as id, deviceModel and time read 0 when absent, while optional
 * numbers are references to one-field FBS_Long, FBS_Integer, FBS_Float, FBS_Double and FBS_Boolean
 * tables and read null when absent. Writing creates strings, vectors and child tables first, then
 * runs startFBS_SampleData, the add calls, endFBS_SampleData and finishFBS_SampleDataBuffer.
 */
@SuppressWarnings("unused")
public final class FBS_SampleData extends Table {
  /**
   * Resolves Constants.FLATBUFFERS_2_0_8, so running against a flatbuffers runtime without it
   * fails here.
   */
  public static void ValidateVersion() { Constants.FLATBUFFERS_2_0_8(); }
  /**
   * Allocates a fresh view; the two-argument form can reuse one.
   */
  public static FBS_SampleData getRootAsFBS_SampleData(ByteBuffer _bb) { return getRootAsFBS_SampleData(_bb, new FBS_SampleData()); }
  /**
   * Switches _bb to little-endian, changing the caller's buffer, reads the 4-byte root offset at
   * the current position without moving it, and adds that position to find the table. Example:
   * position 0 holding 12 puts the table at byte 12; position 8 holding 12 puts it at byte 20.
   */
  public static FBS_SampleData getRootAsFBS_SampleData(ByteBuffer _bb, FBS_SampleData obj) { _bb.order(ByteOrder.LITTLE_ENDIAN); return (obj.__assign(_bb.getInt(_bb.position()) + _bb.position(), _bb)); }
  /**
   * Only repoints the view at _i; the bytes stay in _bb.
   */
  public void __init(int _i, ByteBuffer _bb) { __reset(_i, _bb); }
  public FBS_SampleData __assign(int _i, ByteBuffer _bb) { __init(_i, _bb); return this; }

  /**
   * id is field 0 at slot 4, an inline long that reads 0L when absent; every slot below follows 4
   * + 2 × field index.
   */
  public long id() { int o = __offset(4); return o != 0 ? bb.getLong(o + bb_pos) : 0L; }
  /**
   * Strings are stored by offset; __string decodes the UTF-8 bytes into a new String on every
   * call, and an absent field gives null.
   */
  public String deviceId() { int o = __offset(6); return o != 0 ? __string(o + bb_pos) : null; }
  /**
   * Gives the raw UTF-8 bytes of deviceId as a ByteBuffer view with element size 1, with no
   * decoding; null when the field is absent.
   */
  public ByteBuffer deviceIdAsByteBuffer() { return __vector_as_bytebuffer(6, 1); }
  public String deviceName() { int o = __offset(8); return o != 0 ? __string(o + bb_pos) : null; }
  public ByteBuffer deviceNameAsByteBuffer() { return __vector_as_bytebuffer(8, 1); }
  public String deviceSn() { int o = __offset(10); return o != 0 ? __string(o + bb_pos) : null; }
  public ByteBuffer deviceSnAsByteBuffer() { return __vector_as_bytebuffer(10, 1); }
  /**
   * deviceModel is an inline int, so an unset model and model 0 both read 0.
   */
  public int deviceModel() { int o = __offset(12); return o != 0 ? bb.getInt(o + bb_pos) : 0; }
  /**
   * time is inline too, unlike receiveTime, which is a referenced FBS_Long.
   */
  public long time() { int o = __offset(14); return o != 0 ? bb.getLong(o + bb_pos) : 0L; }
  /**
   * Allocates a new FBS_Long; the one-argument overload can reuse one.
   */
  public FBS_Long receiveTime() { return receiveTime(new FBS_Long()); }
  /**
   * Slot 16 holds an offset; __indirect follows it to the FBS_Long table, and obj is repointed and
   * returned. Null means no receive time was written, while a written 0 still gives a non-null
   * table whose value() is 0.
   */
  public FBS_Long receiveTime(FBS_Long obj) { int o = __offset(16); return o != 0 ? obj.__assign(__indirect(o + bb_pos), bb) : null; }
  public FBS_Long sensorBlocks() { return sensorBlocks(new FBS_Long()); }
  public FBS_Long sensorBlocks(FBS_Long obj) { int o = __offset(18); return o != 0 ? obj.__assign(__indirect(o + bb_pos), bb) : null; }
  /**
   * Boolean flags are references too, so leadOn() tells never set (null) apart from set to false
   * (a table whose value() is false).
   */
  public FBS_Boolean leadOn() { return leadOn(new FBS_Boolean()); }
  public FBS_Boolean leadOn(FBS_Boolean obj) { int o = __offset(20); return o != 0 ? obj.__assign(__indirect(o + bb_pos), bb) : null; }
  public FBS_Boolean crc() { return crc(new FBS_Boolean()); }
  public FBS_Boolean crc(FBS_Boolean obj) { int o = __offset(22); return o != 0 ? obj.__assign(__indirect(o + bb_pos), bb) : null; }
  public FBS_Boolean flash() { return flash(new FBS_Boolean()); }
  public FBS_Boolean flash(FBS_Boolean obj) { int o = __offset(24); return o != 0 ? obj.__assign(__indirect(o + bb_pos), bb) : null; }
  public FBS_Boolean activity() { return activity(new FBS_Boolean()); }
  public FBS_Boolean activity(FBS_Boolean obj) { int o = __offset(26); return o != 0 ? obj.__assign(__indirect(o + bb_pos), bb) : null; }
  public FBS_Integer activityState() { return activityState(new FBS_Integer()); }
  public FBS_Integer activityState(FBS_Integer obj) { int o = __offset(28); return o != 0 ? obj.__assign(__indirect(o + bb_pos), bb) : null; }
  public FBS_Integer activityScore() { return activityScore(new FBS_Integer()); }
  public FBS_Integer activityScore(FBS_Integer obj) { int o = __offset(30); return o != 0 ? obj.__assign(__indirect(o + bb_pos), bb) : null; }
  public FBS_Integer magnification() { return magnification(new FBS_Integer()); }
  public FBS_Integer magnification(FBS_Integer obj) { int o = __offset(32); return o != 0 ? obj.__assign(__indirect(o + bb_pos), bb) : null; }
  /**
   * Reads element j of the int vector at slot 34: __vector gives the first element's address and
   * each element is 4 bytes, so j = 3 reads 12 bytes in. Keep j below ecgArrayLength(), as it is
   * not checked; a missing vector returns 0 for any j.
   */
  public int ecgArray(int j) { int o = __offset(34); return o != 0 ? bb.getInt(__vector(o) + j * 4) : 0; }
  /**
   * Gives 0 both for a missing vector and an empty one.
   */
  public int ecgArrayLength() { int o = __offset(34); return o != 0 ? __vector_len(o) : 0; }
  /**
   * Wraps the whole vector as an IntVector, or null when the field is absent.
   */
  public IntVector ecgArrayVector() { return ecgArrayVector(new IntVector()); }
  public IntVector ecgArrayVector(IntVector obj) { int o = __offset(34); return o != 0 ? obj.__assign(__vector(o), bb) : null; }
  /**
   * accArray holds offsets to FBS_Motion tables rather than inline values.
   */
  public FBS_Motion accArray(int j) { return accArray(new FBS_Motion(), j); }
  /**
   * j * 4 steps over 4-byte offsets, and __indirect follows the chosen one to its FBS_Motion
   * table; obj is overwritten and returned.
   */
  public FBS_Motion accArray(FBS_Motion obj, int j) { int o = __offset(36); return o != 0 ? obj.__assign(__indirect(__vector(o) + j * 4), bb) : null; }
  public int accArrayLength() { int o = __offset(36); return o != 0 ? __vector_len(o) : 0; }
  /**
   * Whole-vector view of FBS_Motion elements, or null when the field is absent.
   */
  public FBS_Motion.Vector accArrayVector() { return accArrayVector(new FBS_Motion.Vector()); }
  /**
   * Element size 4 is the size of each stored offset, which FBS_Motion.Vector.get uses to find
   * element j.
   */
  public FBS_Motion.Vector accArrayVector(FBS_Motion.Vector obj) { int o = __offset(36); return o != 0 ? obj.__assign(__vector(o), 4, bb) : null; }
  public FBS_Motion accMinorArray(int j) { return accMinorArray(new FBS_Motion(), j); }
  public FBS_Motion accMinorArray(FBS_Motion obj, int j) { int o = __offset(38); return o != 0 ? obj.__assign(__indirect(__vector(o) + j * 4), bb) : null; }
  public int accMinorArrayLength() { int o = __offset(38); return o != 0 ? __vector_len(o) : 0; }
  public FBS_Motion.Vector accMinorArrayVector() { return accMinorArrayVector(new FBS_Motion.Vector()); }
  public FBS_Motion.Vector accMinorArrayVector(FBS_Motion.Vector obj) { int o = __offset(38); return o != 0 ? obj.__assign(__vector(o), 4, bb) : null; }
  /**
   * accTimeOffsetArray, rriArray and rwlArray are inline int vectors read the same way as
   * ecgArray.
   */
  public int accTimeOffsetArray(int j) { int o = __offset(40); return o != 0 ? bb.getInt(__vector(o) + j * 4) : 0; }
  public int accTimeOffsetArrayLength() { int o = __offset(40); return o != 0 ? __vector_len(o) : 0; }
  public IntVector accTimeOffsetArrayVector() { return accTimeOffsetArrayVector(new IntVector()); }
  public IntVector accTimeOffsetArrayVector(IntVector obj) { int o = __offset(40); return o != 0 ? obj.__assign(__vector(o), bb) : null; }
  public int rriArray(int j) { int o = __offset(42); return o != 0 ? bb.getInt(__vector(o) + j * 4) : 0; }
  public int rriArrayLength() { int o = __offset(42); return o != 0 ? __vector_len(o) : 0; }
  public IntVector rriArrayVector() { return rriArrayVector(new IntVector()); }
  public IntVector rriArrayVector(IntVector obj) { int o = __offset(42); return o != 0 ? obj.__assign(__vector(o), bb) : null; }
  public int rwlArray(int j) { int o = __offset(44); return o != 0 ? bb.getInt(__vector(o) + j * 4) : 0; }
  public int rwlArrayLength() { int o = __offset(44); return o != 0 ? __vector_len(o) : 0; }
  public IntVector rwlArrayVector() { return rwlArrayVector(new IntVector()); }
  public IntVector rwlArrayVector(IntVector obj) { int o = __offset(44); return o != 0 ? obj.__assign(__vector(o), bb) : null; }
  public FBS_Integer rr() { return rr(new FBS_Integer()); }
  public FBS_Integer rr(FBS_Integer obj) { int o = __offset(46); return o != 0 ? obj.__assign(__indirect(o + bb_pos), bb) : null; }
  public FBS_Integer hr() { return hr(new FBS_Integer()); }
  public FBS_Integer hr(FBS_Integer obj) { int o = __offset(48); return o != 0 ? obj.__assign(__indirect(o + bb_pos), bb) : null; }
  public FBS_Integer rmssd() { return rmssd(new FBS_Integer()); }
  public FBS_Integer rmssd(FBS_Integer obj) { int o = __offset(50); return o != 0 ? obj.__assign(__indirect(o + bb_pos), bb) : null; }
  /**
   * bp is stored as a string, not a number.
   */
  public String bp() { int o = __offset(52); return o != 0 ? __string(o + bb_pos) : null; }
  public ByteBuffer bpAsByteBuffer() { return __vector_as_bytebuffer(52, 1); }
  public FBS_Integer avRr() { return avRr(new FBS_Integer()); }
  public FBS_Integer avRr(FBS_Integer obj) { int o = __offset(54); return o != 0 ? obj.__assign(__indirect(o + bb_pos), bb) : null; }
  public FBS_Float temperature() { return temperature(new FBS_Float()); }
  public FBS_Float temperature(FBS_Float obj) { int o = __offset(56); return o != 0 ? obj.__assign(__indirect(o + bb_pos), bb) : null; }
  /**
   * Returns the nested FBS_ETEResult table, or null when no result was attached.
   */
  public FBS_ETEResult eteResult() { return eteResult(new FBS_ETEResult()); }
  public FBS_ETEResult eteResult(FBS_ETEResult obj) { int o = __offset(58); return o != 0 ? obj.__assign(__indirect(o + bb_pos), bb) : null; }
  public FBS_Integer accAccuracy() { return accAccuracy(new FBS_Integer()); }
  public FBS_Integer accAccuracy(FBS_Integer obj) { int o = __offset(60); return o != 0 ? obj.__assign(__indirect(o + bb_pos), bb) : null; }
  public FBS_Integer ecgFrequency() { return ecgFrequency(new FBS_Integer()); }
  public FBS_Integer ecgFrequency(FBS_Integer obj) { int o = __offset(62); return o != 0 ? obj.__assign(__indirect(o + bb_pos), bb) : null; }
  public FBS_Integer accFrequency() { return accFrequency(new FBS_Integer()); }
  public FBS_Integer accFrequency(FBS_Integer obj) { int o = __offset(64); return o != 0 ? obj.__assign(__indirect(o + bb_pos), bb) : null; }
  /**
   * protocol, hwVer, fwVer and deviceInfo are strings read like deviceId.
   */
  public String protocol() { int o = __offset(66); return o != 0 ? __string(o + bb_pos) : null; }
  public ByteBuffer protocolAsByteBuffer() { return __vector_as_bytebuffer(66, 1); }
  public String hwVer() { int o = __offset(68); return o != 0 ? __string(o + bb_pos) : null; }
  public ByteBuffer hwVerAsByteBuffer() { return __vector_as_bytebuffer(68, 1); }
  public String fwVer() { int o = __offset(70); return o != 0 ? __string(o + bb_pos) : null; }
  public ByteBuffer fwVerAsByteBuffer() { return __vector_as_bytebuffer(70, 1); }
  public FBS_Integer battery() { return battery(new FBS_Integer()); }
  public FBS_Integer battery(FBS_Integer obj) { int o = __offset(72); return o != 0 ? obj.__assign(__indirect(o + bb_pos), bb) : null; }
  public FBS_Integer deviceBattery() { return deviceBattery(new FBS_Integer()); }
  public FBS_Integer deviceBattery(FBS_Integer obj) { int o = __offset(74); return o != 0 ? obj.__assign(__indirect(o + bb_pos), bb) : null; }
  public String deviceInfo() { int o = __offset(76); return o != 0 ? __string(o + bb_pos) : null; }
  public ByteBuffer deviceInfoAsByteBuffer() { return __vector_as_bytebuffer(76, 1); }
  public FBS_Float accTemperature() { return accTemperature(new FBS_Float()); }
  public FBS_Float accTemperature(FBS_Float obj) { int o = __offset(78); return o != 0 ? obj.__assign(__indirect(o + bb_pos), bb) : null; }
  public FBS_Float chipTemperature() { return chipTemperature(new FBS_Float()); }
  public FBS_Float chipTemperature(FBS_Float obj) { int o = __offset(80); return o != 0 ? obj.__assign(__indirect(o + bb_pos), bb) : null; }
  public FBS_Integer accActivity() { return accActivity(new FBS_Integer()); }
  public FBS_Integer accActivity(FBS_Integer obj) { int o = __offset(82); return o != 0 ? obj.__assign(__indirect(o + bb_pos), bb) : null; }
  public FBS_Integer accStepOffset() { return accStepOffset(new FBS_Integer()); }
  public FBS_Integer accStepOffset(FBS_Integer obj) { int o = __offset(84); return o != 0 ? obj.__assign(__indirect(o + bb_pos), bb) : null; }
  public FBS_Integer accStepTotal() { return accStepTotal(new FBS_Integer()); }
  public FBS_Integer accStepTotal(FBS_Integer obj) { int o = __offset(86); return o != 0 ? obj.__assign(__indirect(o + bb_pos), bb) : null; }
  public FBS_Integer rssi() { return rssi(new FBS_Integer()); }
  public FBS_Integer rssi(FBS_Integer obj) { int o = __offset(88); return o != 0 ? obj.__assign(__indirect(o + bb_pos), bb) : null; }
  /**
   * dataStreamMode and dataMode are inline ints, so 0 also stands for not set.
   */
  public int dataStreamMode() { int o = __offset(90); return o != 0 ? bb.getInt(o + bb_pos) : 0; }
  public int dataMode() { int o = __offset(92); return o != 0 ? bb.getInt(o + bb_pos) : 0; }
  public FBS_Float tempCompensation() { return tempCompensation(new FBS_Float()); }
  public FBS_Float tempCompensation(FBS_Float obj) { int o = __offset(94); return o != 0 ? obj.__assign(__indirect(o + bb_pos), bb) : null; }
  public FBS_Float tempInCompensation() { return tempInCompensation(new FBS_Float()); }
  public FBS_Float tempInCompensation(FBS_Float obj) { int o = __offset(96); return o != 0 ? obj.__assign(__indirect(o + bb_pos), bb) : null; }
  /**
   * denoiseEcgArray is a second inline int vector laid out like ecgArray.
   */
  public int denoiseEcgArray(int j) { int o = __offset(98); return o != 0 ? bb.getInt(__vector(o) + j * 4) : 0; }
  public int denoiseEcgArrayLength() { int o = __offset(98); return o != 0 ? __vector_len(o) : 0; }
  public IntVector denoiseEcgArrayVector() { return denoiseEcgArrayVector(new IntVector()); }
  public IntVector denoiseEcgArrayVector(IntVector obj) { int o = __offset(98); return o != 0 ? obj.__assign(__vector(o), bb) : null; }
  /**
   * snr is the only field wrapped in FBS_Double.
   */
  public FBS_Double snr() { return snr(new FBS_Double()); }
  public FBS_Double snr(FBS_Double obj) { int o = __offset(100); return o != 0 ? obj.__assign(__indirect(o + bb_pos), bb) : null; }
  public FBS_Integer noise() { return noise(new FBS_Integer()); }
  public FBS_Integer noise(FBS_Integer obj) { int o = __offset(102); return o != 0 ? obj.__assign(__indirect(o + bb_pos), bb) : null; }
  public FBS_Integer posture() { return posture(new FBS_Integer()); }
  public FBS_Integer posture(FBS_Integer obj) { int o = __offset(104); return o != 0 ? obj.__assign(__indirect(o + bb_pos), bb) : null; }
  public FBS_Float rawSkinTemperature() { return rawSkinTemperature(new FBS_Float()); }
  public FBS_Float rawSkinTemperature(FBS_Float obj) { int o = __offset(106); return o != 0 ? obj.__assign(__indirect(o + bb_pos), bb) : null; }
  public FBS_Float displayBodyTemperature() { return displayBodyTemperature(new FBS_Float()); }
  public FBS_Float displayBodyTemperature(FBS_Float obj) { int o = __offset(108); return o != 0 ? obj.__assign(__indirect(o + bb_pos), bb) : null; }
  public FBS_Float calibratedTemp() { return calibratedTemp(new FBS_Float()); }
  public FBS_Float calibratedTemp(FBS_Float obj) { int o = __offset(110); return o != 0 ? obj.__assign(__indirect(o + bb_pos), bb) : null; }
  /**
   * rawTemp, the last field, is index 54 at slot 112 (4 + 2 × 54).
   */
  public String rawTemp() { int o = __offset(112); return o != 0 ? __string(o + bb_pos) : null; }
  public ByteBuffer rawTempAsByteBuffer() { return __vector_as_bytebuffer(112, 1); }

  /**
   * 55 covers indices 0 to 54. Strings, vectors and child tables must be created before this call,
   * because the builder does not allow starting another object while a table is open.
   */
  public static void startFBS_SampleData(FlatBufferBuilder builder) { builder.startTable(55); }
  /**
   * Inline scalars are skipped when equal to the default, so id 0 is not stored.
   */
  public static void addId(FlatBufferBuilder builder, long id) { builder.addLong(0, id, 0L); }
  /**
   * Takes the offset returned by builder.createString for the device id; 0 means no field is
   * written.
   */
  public static void addDeviceId(FlatBufferBuilder builder, int deviceIdOffset) { builder.addOffset(1, deviceIdOffset, 0); }
  public static void addDeviceName(FlatBufferBuilder builder, int deviceNameOffset) { builder.addOffset(2, deviceNameOffset, 0); }
  public static void addDeviceSn(FlatBufferBuilder builder, int deviceSnOffset) { builder.addOffset(3, deviceSnOffset, 0); }
  public static void addDeviceModel(FlatBufferBuilder builder, int deviceModel) { builder.addInt(4, deviceModel, 0); }
  public static void addTime(FlatBufferBuilder builder, long time) { builder.addLong(5, time, 0L); }
  /**
   * Takes an offset from FBS_Long.createFBS_Long, built before this table was started.
   */
  public static void addReceiveTime(FlatBufferBuilder builder, int receiveTimeOffset) { builder.addOffset(6, receiveTimeOffset, 0); }
  public static void addSensorBlocks(FlatBufferBuilder builder, int sensorBlocksOffset) { builder.addOffset(7, sensorBlocksOffset, 0); }
  /**
   * Takes an offset from FBS_Boolean.createFBS_Boolean; even a false flag yields a table, so the
   * reader gets a non-null result.
   */
  public static void addLeadOn(FlatBufferBuilder builder, int leadOnOffset) { builder.addOffset(8, leadOnOffset, 0); }
  public static void addCrc(FlatBufferBuilder builder, int crcOffset) { builder.addOffset(9, crcOffset, 0); }
  public static void addFlash(FlatBufferBuilder builder, int flashOffset) { builder.addOffset(10, flashOffset, 0); }
  public static void addActivity(FlatBufferBuilder builder, int activityOffset) { builder.addOffset(11, activityOffset, 0); }
  public static void addActivityState(FlatBufferBuilder builder, int activityStateOffset) { builder.addOffset(12, activityStateOffset, 0); }
  public static void addActivityScore(FlatBufferBuilder builder, int activityScoreOffset) { builder.addOffset(13, activityScoreOffset, 0); }
  public static void addMagnification(FlatBufferBuilder builder, int magnificationOffset) { builder.addOffset(14, magnificationOffset, 0); }
  /**
   * Takes the offset from createEcgArrayVector, or from startEcgArrayVector followed by manual
   * adds and builder.endVector().
   */
  public static void addEcgArray(FlatBufferBuilder builder, int ecgArrayOffset) { builder.addOffset(15, ecgArrayOffset, 0); }
  /**
   * The builder writes from the end of the buffer toward the start, so elements are added from the
   * last index down and the finished vector reads data[0] at index 0. Example: {7, 8, 9} is added
   * as 9, 8, 7 and ecgArray(0) returns 7.
   */
  public static int createEcgArrayVector(FlatBufferBuilder builder, int[] data) { builder.startVector(4, data.length, 4); for (int i = data.length - 1; i >= 0; i--) builder.addInt(data[i]); return builder.endVector(); }
  /**
   * Reserves room for numElems 4-byte ints aligned to 4; the caller must add exactly that many
   * with builder.addInt in reverse order, then call builder.endVector() and pass its result to
   * addEcgArray.
   */
  public static void startEcgArrayVector(FlatBufferBuilder builder, int numElems) { builder.startVector(4, numElems, 4); }
  public static void addAccArray(FlatBufferBuilder builder, int accArrayOffset) { builder.addOffset(16, accArrayOffset, 0); }
  /**
   * data holds offsets of FBS_Motion tables already finished with createFBS_Motion or
   * endFBS_Motion; addOffset stores each relative to its own position.
   */
  public static int createAccArrayVector(FlatBufferBuilder builder, int[] data) { builder.startVector(4, data.length, 4); for (int i = data.length - 1; i >= 0; i--) builder.addOffset(data[i]); return builder.endVector(); }
  /**
   * After this, add each FBS_Motion offset in reverse with builder.addOffset, then end the vector.
   */
  public static void startAccArrayVector(FlatBufferBuilder builder, int numElems) { builder.startVector(4, numElems, 4); }
  public static void addAccMinorArray(FlatBufferBuilder builder, int accMinorArrayOffset) { builder.addOffset(17, accMinorArrayOffset, 0); }
  public static int createAccMinorArrayVector(FlatBufferBuilder builder, int[] data) { builder.startVector(4, data.length, 4); for (int i = data.length - 1; i >= 0; i--) builder.addOffset(data[i]); return builder.endVector(); }
  public static void startAccMinorArrayVector(FlatBufferBuilder builder, int numElems) { builder.startVector(4, numElems, 4); }
  public static void addAccTimeOffsetArray(FlatBufferBuilder builder, int accTimeOffsetArrayOffset) { builder.addOffset(18, accTimeOffsetArrayOffset, 0); }
  public static int createAccTimeOffsetArrayVector(FlatBufferBuilder builder, int[] data) { builder.startVector(4, data.length, 4); for (int i = data.length - 1; i >= 0; i--) builder.addInt(data[i]); return builder.endVector(); }
  public static void startAccTimeOffsetArrayVector(FlatBufferBuilder builder, int numElems) { builder.startVector(4, numElems, 4); }
  public static void addRriArray(FlatBufferBuilder builder, int rriArrayOffset) { builder.addOffset(19, rriArrayOffset, 0); }
  public static int createRriArrayVector(FlatBufferBuilder builder, int[] data) { builder.startVector(4, data.length, 4); for (int i = data.length - 1; i >= 0; i--) builder.addInt(data[i]); return builder.endVector(); }
  public static void startRriArrayVector(FlatBufferBuilder builder, int numElems) { builder.startVector(4, numElems, 4); }
  public static void addRwlArray(FlatBufferBuilder builder, int rwlArrayOffset) { builder.addOffset(20, rwlArrayOffset, 0); }
  public static int createRwlArrayVector(FlatBufferBuilder builder, int[] data) { builder.startVector(4, data.length, 4); for (int i = data.length - 1; i >= 0; i--) builder.addInt(data[i]); return builder.endVector(); }
  public static void startRwlArrayVector(FlatBufferBuilder builder, int numElems) { builder.startVector(4, numElems, 4); }
  public static void addRr(FlatBufferBuilder builder, int rrOffset) { builder.addOffset(21, rrOffset, 0); }
  public static void addHr(FlatBufferBuilder builder, int hrOffset) { builder.addOffset(22, hrOffset, 0); }
  public static void addRmssd(FlatBufferBuilder builder, int rmssdOffset) { builder.addOffset(23, rmssdOffset, 0); }
  public static void addBp(FlatBufferBuilder builder, int bpOffset) { builder.addOffset(24, bpOffset, 0); }
  public static void addAvRr(FlatBufferBuilder builder, int avRrOffset) { builder.addOffset(25, avRrOffset, 0); }
  public static void addTemperature(FlatBufferBuilder builder, int temperatureOffset) { builder.addOffset(26, temperatureOffset, 0); }
  /**
   * Takes the offset from createFBS_ETEResult or endFBS_ETEResult.
   */
  public static void addEteResult(FlatBufferBuilder builder, int eteResultOffset) { builder.addOffset(27, eteResultOffset, 0); }
  public static void addAccAccuracy(FlatBufferBuilder builder, int accAccuracyOffset) { builder.addOffset(28, accAccuracyOffset, 0); }
  public static void addEcgFrequency(FlatBufferBuilder builder, int ecgFrequencyOffset) { builder.addOffset(29, ecgFrequencyOffset, 0); }
  public static void addAccFrequency(FlatBufferBuilder builder, int accFrequencyOffset) { builder.addOffset(30, accFrequencyOffset, 0); }
  public static void addProtocol(FlatBufferBuilder builder, int protocolOffset) { builder.addOffset(31, protocolOffset, 0); }
  public static void addHwVer(FlatBufferBuilder builder, int hwVerOffset) { builder.addOffset(32, hwVerOffset, 0); }
  public static void addFwVer(FlatBufferBuilder builder, int fwVerOffset) { builder.addOffset(33, fwVerOffset, 0); }
  public static void addBattery(FlatBufferBuilder builder, int batteryOffset) { builder.addOffset(34, batteryOffset, 0); }
  public static void addDeviceBattery(FlatBufferBuilder builder, int deviceBatteryOffset) { builder.addOffset(35, deviceBatteryOffset, 0); }
  public static void addDeviceInfo(FlatBufferBuilder builder, int deviceInfoOffset) { builder.addOffset(36, deviceInfoOffset, 0); }
  public static void addAccTemperature(FlatBufferBuilder builder, int accTemperatureOffset) { builder.addOffset(37, accTemperatureOffset, 0); }
  public static void addChipTemperature(FlatBufferBuilder builder, int chipTemperatureOffset) { builder.addOffset(38, chipTemperatureOffset, 0); }
  public static void addAccActivity(FlatBufferBuilder builder, int accActivityOffset) { builder.addOffset(39, accActivityOffset, 0); }
  public static void addAccStepOffset(FlatBufferBuilder builder, int accStepOffsetOffset) { builder.addOffset(40, accStepOffsetOffset, 0); }
  public static void addAccStepTotal(FlatBufferBuilder builder, int accStepTotalOffset) { builder.addOffset(41, accStepTotalOffset, 0); }
  public static void addRssi(FlatBufferBuilder builder, int rssiOffset) { builder.addOffset(42, rssiOffset, 0); }
  /**
   * Index 43 is written inline; 0 is not stored and reads back as 0.
   */
  public static void addDataStreamMode(FlatBufferBuilder builder, int dataStreamMode) { builder.addInt(43, dataStreamMode, 0); }
  public static void addDataMode(FlatBufferBuilder builder, int dataMode) { builder.addInt(44, dataMode, 0); }
  public static void addTempCompensation(FlatBufferBuilder builder, int tempCompensationOffset) { builder.addOffset(45, tempCompensationOffset, 0); }
  public static void addTempInCompensation(FlatBufferBuilder builder, int tempInCompensationOffset) { builder.addOffset(46, tempInCompensationOffset, 0); }
  public static void addDenoiseEcgArray(FlatBufferBuilder builder, int denoiseEcgArrayOffset) { builder.addOffset(47, denoiseEcgArrayOffset, 0); }
  /**
   * Same reversed fill as createEcgArrayVector, for the vector at index 47.
   */
  public static int createDenoiseEcgArrayVector(FlatBufferBuilder builder, int[] data) { builder.startVector(4, data.length, 4); for (int i = data.length - 1; i >= 0; i--) builder.addInt(data[i]); return builder.endVector(); }
  public static void startDenoiseEcgArrayVector(FlatBufferBuilder builder, int numElems) { builder.startVector(4, numElems, 4); }
  /**
   * Takes an offset from FBS_Double.createFBS_Double.
   */
  public static void addSnr(FlatBufferBuilder builder, int snrOffset) { builder.addOffset(48, snrOffset, 0); }
  public static void addNoise(FlatBufferBuilder builder, int noiseOffset) { builder.addOffset(49, noiseOffset, 0); }
  public static void addPosture(FlatBufferBuilder builder, int postureOffset) { builder.addOffset(50, postureOffset, 0); }
  public static void addRawSkinTemperature(FlatBufferBuilder builder, int rawSkinTemperatureOffset) { builder.addOffset(51, rawSkinTemperatureOffset, 0); }
  public static void addDisplayBodyTemperature(FlatBufferBuilder builder, int displayBodyTemperatureOffset) { builder.addOffset(52, displayBodyTemperatureOffset, 0); }
  public static void addCalibratedTemp(FlatBufferBuilder builder, int calibratedTempOffset) { builder.addOffset(53, calibratedTempOffset, 0); }
  /**
   * Index 54 is the highest and must stay below the 55 given to startTable.
   */
  public static void addRawTemp(FlatBufferBuilder builder, int rawTempOffset) { builder.addOffset(54, rawTempOffset, 0); }
  /**
   * Closes the table and returns its offset, which finishFBS_SampleDataBuffer needs.
   */
  public static int endFBS_SampleData(FlatBufferBuilder builder) {
    int o = builder.endTable();
    return o;
  }
  /**
   * Writes the root offset so getRootAsFBS_SampleData on the finished bytes finds this table; no
   * file identifier is added. Call it once, with the offset from endFBS_SampleData, after every
   * object in the buffer is built.
   */
  public static void finishFBS_SampleDataBuffer(FlatBufferBuilder builder, int offset) { builder.finish(offset); }

  /**
   * Typed view over a vector of offsets to FBS_SampleData tables.
   */
  public static final class Vector extends BaseVector {
    public Vector __assign(int _vector, int _element_size, ByteBuffer _bb) { __reset(_vector, _element_size, _bb); return this; }

    public FBS_SampleData get(int j) { return get(new FBS_SampleData(), j); }
    /**
     * Follows the j-th offset and repoints obj; j must be below the vector length, as it is not
     * checked.
     */
    public FBS_SampleData get(FBS_SampleData obj, int j) {  return obj.__assign(__indirect(__element(j), bb), bb); }
  }
}
