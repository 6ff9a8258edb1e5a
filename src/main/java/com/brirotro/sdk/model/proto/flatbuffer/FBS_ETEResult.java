// FlatBuffers table accessors for src/main/resources/fbs/sample_data.fbs (the layout flatc 2.0.8 writes)

package com.brirotro.sdk.model.proto.flatbuffer;

import java.nio.*;
import java.lang.*;
import java.util.*;
import com.google.flatbuffers.*;

/**
 * Read view over one table of 24 scalar fields inside a ByteBuffer: bb_pos marks the table start
 * and each accessor asks the vtable where its field lives. Tables are written through
 * FlatBufferBuilder, either with createFBS_ETEResult in one call or with startFBS_ETEResult, any
 * add calls and endFBS_ETEResult, and the offset that comes back is what
 * FBS_SampleData.addEteResult stores.
 */
@SuppressWarnings("unused")
public final class FBS_ETEResult extends Table {
  /**
   * References Constants.FLATBUFFERS_2_0_8, which a flatbuffers runtime without that method cannot
   * resolve, so calling it surfaces a runtime mismatch early rather than as misread fields.
   */
  public static void ValidateVersion() { Constants.FLATBUFFERS_2_0_8(); }
  /**
   * Points this view at the table starting at absolute index _i in _bb; nothing is copied, so the
   * view is valid only while _bb keeps those bytes.
   */
  public void __init(int _i, ByteBuffer _bb) { __reset(_i, _bb); }
  /**
   * Same as __init but returns this, so one object can be reused across many tables instead of
   * allocating per read.
   */
  public FBS_ETEResult __assign(int _i, ByteBuffer _bb) { __init(_i, _bb); return this; }

  /**
   * __offset(4) looks up vtable slot 4, which is field 0, and gives 0 when the vtable has no entry
   * for it; the field then reads as the default 0L. Slots follow 4 + 2 × field index, so
   * etesleepEndCandidate at 50 is field 23.
   */
  public long dataTimeStamp() { int o = __offset(4); return o != 0 ? bb.getLong(o + bb_pos) : 0L; }
  public int etecorrectedHr() { int o = __offset(6); return o != 0 ? bb.getInt(o + bb_pos) : 0; }
  public int eteartifactPercent() { int o = __offset(8); return o != 0 ? bb.getInt(o + bb_pos) : 0; }
  public int eteminimalHr() { int o = __offset(10); return o != 0 ? bb.getInt(o + bb_pos) : 0; }
  public int etemaximalHr() { int o = __offset(12); return o != 0 ? bb.getInt(o + bb_pos) : 0; }
  /**
   * Float fields use the same lookup; an absent field and a stored 0.0f read back the same,
   * because the builder does not write values equal to the default.
   */
  public float eteepoc() { int o = __offset(14); return o != 0 ? bb.getFloat(o + bb_pos) : 0.0f; }
  public float etetrainingLoadPeak() { int o = __offset(16); return o != 0 ? bb.getFloat(o + bb_pos) : 0.0f; }
  public float etetrainingEffect() { int o = __offset(18); return o != 0 ? bb.getFloat(o + bb_pos) : 0.0f; }
  public float eteenergyExpenditure() { int o = __offset(20); return o != 0 ? bb.getFloat(o + bb_pos) : 0.0f; }
  public int eteenergyExpenditureCumulative() { int o = __offset(22); return o != 0 ? bb.getInt(o + bb_pos) : 0; }
  public float etemaximalMet() { int o = __offset(24); return o != 0 ? bb.getFloat(o + bb_pos) : 0.0f; }
  public int etemaximalMetminutes() { int o = __offset(26); return o != 0 ? bb.getInt(o + bb_pos) : 0; }
  public int eterelaxStressIntensity() { int o = __offset(28); return o != 0 ? bb.getInt(o + bb_pos) : 0; }
  public int etecurrentState() { int o = __offset(30); return o != 0 ? bb.getInt(o + bb_pos) : 0; }
  public int etestressBalance() { int o = __offset(32); return o != 0 ? bb.getInt(o + bb_pos) : 0; }
  public int eterespirationRate() { int o = __offset(34); return o != 0 ? bb.getInt(o + bb_pos) : 0; }
  public int eteactivityScore() { int o = __offset(36); return o != 0 ? bb.getInt(o + bb_pos) : 0; }
  public int etesleepQualityIndex() { int o = __offset(38); return o != 0 ? bb.getInt(o + bb_pos) : 0; }
  public int etemaxSleepQualityIndex() { int o = __offset(40); return o != 0 ? bb.getInt(o + bb_pos) : 0; }
  public int etesleepStart() { int o = __offset(42); return o != 0 ? bb.getInt(o + bb_pos) : 0; }
  public int etesleepEnd() { int o = __offset(44); return o != 0 ? bb.getInt(o + bb_pos) : 0; }
  public int etemaximalMetpercentage() { int o = __offset(46); return o != 0 ? bb.getInt(o + bb_pos) : 0; }
  public int etemeanMad() { int o = __offset(48); return o != 0 ? bb.getInt(o + bb_pos) : 0; }
  /**
   * The last slot, 50, is field index 23, matching the 24 fields given to startTable.
   */
  public int etesleepEndCandidate() { int o = __offset(50); return o != 0 ? bb.getInt(o + bb_pos) : 0; }

  /**
   * Builds a whole table in one call; every argument is a scalar, so no strings or child tables
   * need to be created first. Arguments equal to their default (0, 0L or 0.0f) are left out of the
   * buffer and read back as that default.
   */
  public static int createFBS_ETEResult(FlatBufferBuilder builder, long dataTimeStamp, int etecorrectedHr, int eteartifactPercent, int eteminimalHr, int etemaximalHr, float eteepoc, float etetrainingLoadPeak, float etetrainingEffect, float eteenergyExpenditure, int eteenergyExpenditureCumulative, float etemaximalMet, int etemaximalMetminutes, int eterelaxStressIntensity, int etecurrentState, int etestressBalance, int eterespirationRate, int eteactivityScore, int etesleepQualityIndex, int etemaxSleepQualityIndex, int etesleepStart, int etesleepEnd, int etemaximalMetpercentage, int etemeanMad, int etesleepEndCandidate) {
    // The count must be at least the highest field index plus one (23 + 1 = 24) so every slot
    // index passed by the add methods has room in the vtable.
    builder.startTable(24);
    FBS_ETEResult.addDataTimeStamp(builder, dataTimeStamp);
    FBS_ETEResult.addEtecorrectedHr(builder, etecorrectedHr);
    FBS_ETEResult.addEteartifactPercent(builder, eteartifactPercent);
    FBS_ETEResult.addEteminimalHr(builder, eteminimalHr);
    FBS_ETEResult.addEtemaximalHr(builder, etemaximalHr);
    FBS_ETEResult.addEteepoc(builder, eteepoc);
    FBS_ETEResult.addEtetrainingLoadPeak(builder, etetrainingLoadPeak);
    FBS_ETEResult.addEtetrainingEffect(builder, etetrainingEffect);
    FBS_ETEResult.addEteenergyExpenditure(builder, eteenergyExpenditure);
    FBS_ETEResult.addEteenergyExpenditureCumulative(builder, eteenergyExpenditureCumulative);
    FBS_ETEResult.addEtemaximalMet(builder, etemaximalMet);
    FBS_ETEResult.addEtemaximalMetminutes(builder, etemaximalMetminutes);
    FBS_ETEResult.addEterelaxStressIntensity(builder, eterelaxStressIntensity);
    FBS_ETEResult.addEtecurrentState(builder, etecurrentState);
    FBS_ETEResult.addEtestressBalance(builder, etestressBalance);
    FBS_ETEResult.addEterespirationRate(builder, eterespirationRate);
    FBS_ETEResult.addEteactivityScore(builder, eteactivityScore);
    FBS_ETEResult.addEtesleepQualityIndex(builder, etesleepQualityIndex);
    FBS_ETEResult.addEtemaxSleepQualityIndex(builder, etemaxSleepQualityIndex);
    FBS_ETEResult.addEtesleepStart(builder, etesleepStart);
    FBS_ETEResult.addEtesleepEnd(builder, etesleepEnd);
    FBS_ETEResult.addEtemaximalMetpercentage(builder, etemaximalMetpercentage);
    FBS_ETEResult.addEtemeanMad(builder, etemeanMad);
    FBS_ETEResult.addEtesleepEndCandidate(builder, etesleepEndCandidate);
    return FBS_ETEResult.endFBS_ETEResult(builder);
  }

  /**
   * Starts a table for callers that set only some fields; follow it with add calls and then
   * endFBS_ETEResult, with no other table, string or vector begun in between.
   */
  public static void startFBS_ETEResult(FlatBufferBuilder builder) { builder.startTable(24); }
  /**
   * Field 0 is an 8-byte long; addLong writes it only when it differs from 0L, unless the builder
   * forces defaults.
   */
  public static void addDataTimeStamp(FlatBufferBuilder builder, long dataTimeStamp) { builder.addLong(0, dataTimeStamp, 0L); }
  /**
   * Each add uses the field index its reader turns into a slot: index 1 here is read at slot 6 by
   * etecorrectedHr. Changing one side without the other makes values show up in the wrong
   * accessor.
   */
  public static void addEtecorrectedHr(FlatBufferBuilder builder, int etecorrectedHr) { builder.addInt(1, etecorrectedHr, 0); }
  public static void addEteartifactPercent(FlatBufferBuilder builder, int eteartifactPercent) { builder.addInt(2, eteartifactPercent, 0); }
  public static void addEteminimalHr(FlatBufferBuilder builder, int eteminimalHr) { builder.addInt(3, eteminimalHr, 0); }
  public static void addEtemaximalHr(FlatBufferBuilder builder, int etemaximalHr) { builder.addInt(4, etemaximalHr, 0); }
  /**
   * Floats are compared with 0.0f before writing, so 0.0f is omitted just like a missing value.
   */
  public static void addEteepoc(FlatBufferBuilder builder, float eteepoc) { builder.addFloat(5, eteepoc, 0.0f); }
  public static void addEtetrainingLoadPeak(FlatBufferBuilder builder, float etetrainingLoadPeak) { builder.addFloat(6, etetrainingLoadPeak, 0.0f); }
  public static void addEtetrainingEffect(FlatBufferBuilder builder, float etetrainingEffect) { builder.addFloat(7, etetrainingEffect, 0.0f); }
  public static void addEteenergyExpenditure(FlatBufferBuilder builder, float eteenergyExpenditure) { builder.addFloat(8, eteenergyExpenditure, 0.0f); }
  public static void addEteenergyExpenditureCumulative(FlatBufferBuilder builder, int eteenergyExpenditureCumulative) { builder.addInt(9, eteenergyExpenditureCumulative, 0); }
  public static void addEtemaximalMet(FlatBufferBuilder builder, float etemaximalMet) { builder.addFloat(10, etemaximalMet, 0.0f); }
  public static void addEtemaximalMetminutes(FlatBufferBuilder builder, int etemaximalMetminutes) { builder.addInt(11, etemaximalMetminutes, 0); }
  public static void addEterelaxStressIntensity(FlatBufferBuilder builder, int eterelaxStressIntensity) { builder.addInt(12, eterelaxStressIntensity, 0); }
  public static void addEtecurrentState(FlatBufferBuilder builder, int etecurrentState) { builder.addInt(13, etecurrentState, 0); }
  public static void addEtestressBalance(FlatBufferBuilder builder, int etestressBalance) { builder.addInt(14, etestressBalance, 0); }
  public static void addEterespirationRate(FlatBufferBuilder builder, int eterespirationRate) { builder.addInt(15, eterespirationRate, 0); }
  public static void addEteactivityScore(FlatBufferBuilder builder, int eteactivityScore) { builder.addInt(16, eteactivityScore, 0); }
  public static void addEtesleepQualityIndex(FlatBufferBuilder builder, int etesleepQualityIndex) { builder.addInt(17, etesleepQualityIndex, 0); }
  public static void addEtemaxSleepQualityIndex(FlatBufferBuilder builder, int etemaxSleepQualityIndex) { builder.addInt(18, etemaxSleepQualityIndex, 0); }
  public static void addEtesleepStart(FlatBufferBuilder builder, int etesleepStart) { builder.addInt(19, etesleepStart, 0); }
  public static void addEtesleepEnd(FlatBufferBuilder builder, int etesleepEnd) { builder.addInt(20, etesleepEnd, 0); }
  public static void addEtemaximalMetpercentage(FlatBufferBuilder builder, int etemaximalMetpercentage) { builder.addInt(21, etemaximalMetpercentage, 0); }
  public static void addEtemeanMad(FlatBufferBuilder builder, int etemeanMad) { builder.addInt(22, etemeanMad, 0); }
  /**
   * Index 23 is the highest and must stay below the 24 given to startTable.
   */
  public static void addEtesleepEndCandidate(FlatBufferBuilder builder, int etesleepEndCandidate) { builder.addInt(23, etesleepEndCandidate, 0); }
  /**
   * Returns this table's offset in the builder; FBS_SampleData.addEteResult takes it, and this
   * table must be finished before the FBS_SampleData table is started.
   */
  public static int endFBS_ETEResult(FlatBufferBuilder builder) {
    int o = builder.endTable();
    return o;
  }

  /**
   * Typed view over a vector whose elements are offsets to FBS_ETEResult tables.
   */
  public static final class Vector extends BaseVector {
    public Vector __assign(int _vector, int _element_size, ByteBuffer _bb) { __reset(_vector, _element_size, _bb); return this; }

    /**
     * Allocates a new view for every element read.
     */
    public FBS_ETEResult get(int j) { return get(new FBS_ETEResult(), j); }
    /**
     * __element(j) is the address of the j-th stored offset and __indirect follows it to the
     * table; obj is repointed and returned, so a result kept from an earlier call with the same
     * obj now shows element j. j must be below the vector length; it is not checked.
     */
    public FBS_ETEResult get(FBS_ETEResult obj, int j) {  return obj.__assign(__indirect(__element(j), bb), bb); }
  }
}
