/*
 * Holds fixed tables of integer attribute ids in 142 public int arrays, ATTRS_1 through ATTRS_142,
 * plus int constants that name positions inside some of those arrays. A constant named
 * ATTRS_n_INDEX_k holds the value k and pairs by name with the array ATTRS_n, so
 * ATTRS_n[ATTRS_n_INDEX_k] reads entry k of that array. The class has no methods and no instance
 * state; callers read the static members directly, and no call order is needed. The arrays are
 * filled when the class is initialized. The constants are declared interleaved across arrays, so
 * their order in the source carries no meaning.
 */
package app.resid;

/**
 * Attribute id arrays and the indices of their entries.
 */
public final class ResourceIds {

  /**
   * Every index constant below is a plain literal equal to the number after INDEX in its name, not
   * a value computed from the array. Worked example: ATTRS_29[ATTRS_29_INDEX_18] reads position 18
   * of ATTRS_29, which holds 2130968792. If an id is inserted into or removed from ATTRS_29 before
   * that position, this constant keeps the value 18 and would then read a different id. Every
   * constant that names that array would need to move with it.
   */
  public static final int ATTRS_29_INDEX_18 = 18;
  /**
   * ATTRS_77 has ten entries, and constants exist for each of its positions 0 through 9, spread
   * through this list. Because each is a static final int with a constant initializer, it is a
   * compile-time constant and can serve, for example, as a case label in a switch.
   */
  public static final int ATTRS_77_INDEX_1 = 1;
  public static final int ATTRS_88_INDEX_2 = 2;
  /**
   * ATTRS_113 has thirteen entries, and constants cover all of its positions 0 through 12. Its
   * last entry, read through ATTRS_113_INDEX_12, is 2130969893.
   */
  public static final int ATTRS_113_INDEX_1 = 1;
  public static final int ATTRS_120_INDEX_6 = 6;
  /**
   * ATTRS_132 has 74 entries, indices 0 to 73. Constants exist for positions 0 through 61 and 64
   * through 73, but none for 62 and 63, which hold 2130969670 and 2130969678. Code that needs
   * those two entries has no named index for them here.
   */
  public static final int ATTRS_132_INDEX_22 = 22;
  public static final int ATTRS_133_INDEX_1 = 1;
  /**
   * ATTRS_23 has five entries, but only positions 0, 1 and 2 have constants. Positions 3 and 4,
   * holding 2130969670 and 2130969678, are unnamed. A lookup with index 5 or more on this array
   * throws ArrayIndexOutOfBoundsException.
   */
  public static final int ATTRS_23_INDEX_0 = 0;
  public static final int ATTRS_29_INDEX_19 = 19;
  /**
   * ATTRS_47 has seven entries, and its constants cover 0 and 2 through 6, skipping 1. Position 1
   * holds 2130969020, the same id that ATTRS_46 holds as its only entry and that ATTRS_11 holds at
   * position 3.
   */
  public static final int ATTRS_47_INDEX_0 = 0;
  public static final int ATTRS_77_INDEX_2 = 2;
  public static final int ATTRS_88_INDEX_3 = 3;
  public static final int ATTRS_113_INDEX_2 = 2;
  /**
   * ATTRS_120 has ten entries, and constants cover all of its positions 0 through 9.
   */
  public static final int ATTRS_120_INDEX_7 = 7;
  public static final int ATTRS_132_INDEX_23 = 23;
  public static final int ATTRS_133_INDEX_2 = 2;
  public static final int ATTRS_23_INDEX_1 = 1;
  /**
   * ATTRS_29 has 42 entries, indices 0 to 41. Constants cover every position except 38, which
   * holds 2130969678.
   */
  public static final int ATTRS_29_INDEX_20 = 20;
  public static final int ATTRS_47_INDEX_2 = 2;
  public static final int ATTRS_77_INDEX_3 = 3;
  public static final int ATTRS_88_INDEX_4 = 4;
  public static final int ATTRS_113_INDEX_3 = 3;
  public static final int ATTRS_120_INDEX_8 = 8;
  public static final int ATTRS_132_INDEX_24 = 24;
  public static final int ATTRS_23_INDEX_2 = 2;
  public static final int ATTRS_29_INDEX_21 = 21;
  public static final int ATTRS_47_INDEX_3 = 3;
  public static final int ATTRS_77_INDEX_4 = 4;
  public static final int ATTRS_113_INDEX_4 = 4;
  public static final int ATTRS_120_INDEX_9 = 9;
  public static final int ATTRS_132_INDEX_25 = 25;
  public static final int ATTRS_29_INDEX_22 = 22;
  public static final int ATTRS_47_INDEX_4 = 4;
  public static final int ATTRS_77_INDEX_5 = 5;
  public static final int ATTRS_113_INDEX_5 = 5;
  public static final int ATTRS_132_INDEX_26 = 26;
  /**
   * ATTRS_24 has 24 entries, indices 0 to 23. Constants cover 0 through 21 and 23, and skip
   * position 22, which holds 2130969678.
   */
  public static final int ATTRS_24_INDEX_0 = 0;
  public static final int ATTRS_29_INDEX_23 = 23;
  public static final int ATTRS_47_INDEX_5 = 5;
  public static final int ATTRS_77_INDEX_6 = 6;
  public static final int ATTRS_113_INDEX_6 = 6;
  public static final int ATTRS_132_INDEX_27 = 27;
  /**
   * ATTRS_20 has 27 entries, and constants exist for every position 0 through 26, so each id in
   * that array can be reached by name.
   */
  public static final int ATTRS_20_INDEX_0 = 0;
  public static final int ATTRS_24_INDEX_1 = 1;
  public static final int ATTRS_29_INDEX_24 = 24;
  public static final int ATTRS_47_INDEX_6 = 6;
  public static final int ATTRS_77_INDEX_7 = 7;
  public static final int ATTRS_113_INDEX_7 = 7;
  public static final int ATTRS_132_INDEX_28 = 28;
  public static final int ATTRS_20_INDEX_1 = 1;
  public static final int ATTRS_24_INDEX_2 = 2;
  public static final int ATTRS_29_INDEX_25 = 25;
  /**
   * ATTRS_73 has seven entries, and constants cover all of its positions 0 through 6.
   */
  public static final int ATTRS_73_INDEX_0 = 0;
  public static final int ATTRS_77_INDEX_8 = 8;
  public static final int ATTRS_113_INDEX_8 = 8;
  public static final int ATTRS_132_INDEX_29 = 29;
  public static final int ATTRS_20_INDEX_2 = 2;
  public static final int ATTRS_24_INDEX_3 = 3;
  public static final int ATTRS_29_INDEX_26 = 26;
  /**
   * ATTRS_48 has two entries, both named. Its entry 0, 2130968692, is also the only entry of
   * ATTRS_50, so that id sits at index 0 in both arrays.
   */
  public static final int ATTRS_48_INDEX_0 = 0;
  public static final int ATTRS_73_INDEX_1 = 1;
  public static final int ATTRS_77_INDEX_9 = 9;
  public static final int ATTRS_113_INDEX_9 = 9;
  public static final int ATTRS_132_INDEX_30 = 30;
  public static final int ATTRS_20_INDEX_3 = 3;
  public static final int ATTRS_24_INDEX_4 = 4;
  public static final int ATTRS_29_INDEX_27 = 27;
  public static final int ATTRS_48_INDEX_1 = 1;
  public static final int ATTRS_73_INDEX_2 = 2;
  public static final int ATTRS_113_INDEX_10 = 10;
  public static final int ATTRS_132_INDEX_31 = 31;
  public static final int ATTRS_20_INDEX_4 = 4;
  public static final int ATTRS_24_INDEX_5 = 5;
  public static final int ATTRS_29_INDEX_28 = 28;
  public static final int ATTRS_73_INDEX_3 = 3;
  /**
   * ATTRS_78 has thirteen entries. Its constants cover 0 through 7, 11 and 12, leaving 8, 9 and 10
   * without names. The next named position after 7 is 11, which holds 2130969748.
   */
  public static final int ATTRS_78_INDEX_0 = 0;
  public static final int ATTRS_113_INDEX_11 = 11;
  public static final int ATTRS_132_INDEX_32 = 32;
  public static final int ATTRS_20_INDEX_5 = 5;
  public static final int ATTRS_24_INDEX_6 = 6;
  public static final int ATTRS_29_INDEX_29 = 29;
  /**
   * ATTRS_49 has seventeen entries. Constants cover 0 through 12, 15 and 16; positions 13 and 14,
   * holding 2130969670 and 2130969678, are unnamed.
   */
  public static final int ATTRS_49_INDEX_0 = 0;
  public static final int ATTRS_73_INDEX_4 = 4;
  public static final int ATTRS_78_INDEX_1 = 1;
  public static final int ATTRS_113_INDEX_12 = 12;
  public static final int ATTRS_132_INDEX_33 = 33;
  public static final int ATTRS_20_INDEX_6 = 6;
  public static final int ATTRS_24_INDEX_7 = 7;
  public static final int ATTRS_29_INDEX_30 = 30;
  public static final int ATTRS_49_INDEX_1 = 1;
  public static final int ATTRS_73_INDEX_5 = 5;
  public static final int ATTRS_78_INDEX_2 = 2;
  public static final int ATTRS_132_INDEX_34 = 34;
  public static final int ATTRS_20_INDEX_7 = 7;
  public static final int ATTRS_24_INDEX_8 = 8;
  public static final int ATTRS_29_INDEX_31 = 31;
  public static final int ATTRS_49_INDEX_2 = 2;
  public static final int ATTRS_73_INDEX_6 = 6;
  public static final int ATTRS_78_INDEX_3 = 3;
  /**
   * ATTRS_98 has five entries, all named. Its last entry, ATTRS_98[ATTRS_98_INDEX_4], is
   * 2130969670, the same id found at ATTRS_29[37] and ATTRS_120[8]. An id therefore has no single
   * index; the position depends on which array is read.
   */
  public static final int ATTRS_98_INDEX_0 = 0;
  /**
   * ATTRS_114 has 29 entries, but only a sparse set of its positions is named: 0, 3, 4, 7 through
   * 11, 16, 17, 24 and 27. Worked example: ATTRS_114[ATTRS_114_INDEX_3] is 16843087, and
   * ATTRS_114[ATTRS_114_INDEX_27] is 2130969966.
   */
  public static final int ATTRS_114_INDEX_0 = 0;
  public static final int ATTRS_132_INDEX_35 = 35;
  public static final int ATTRS_20_INDEX_8 = 8;
  public static final int ATTRS_24_INDEX_9 = 9;
  public static final int ATTRS_29_INDEX_32 = 32;
  public static final int ATTRS_49_INDEX_3 = 3;
  public static final int ATTRS_78_INDEX_4 = 4;
  public static final int ATTRS_98_INDEX_1 = 1;
  public static final int ATTRS_114_INDEX_3 = 3;
  /**
   * ATTRS_130 has sixteen entries. Its constants cover 0 through 10, 12 and 14; positions 11, 13
   * and 15 have none. ATTRS_130[ATTRS_130_INDEX_12] reads 2130969130.
   */
  public static final int ATTRS_130_INDEX_0 = 0;
  public static final int ATTRS_132_INDEX_36 = 36;
  public static final int ATTRS_20_INDEX_9 = 9;
  public static final int ATTRS_24_INDEX_10 = 10;
  public static final int ATTRS_29_INDEX_33 = 33;
  public static final int ATTRS_49_INDEX_4 = 4;
  /**
   * ATTRS_74 has 22 entries, indices 0 to 21. Constants cover 0 through 16 and 19 through 21;
   * positions 17 and 18, which hold 2130969670 and 2130969678, are skipped.
   */
  public static final int ATTRS_74_INDEX_0 = 0;
  public static final int ATTRS_78_INDEX_5 = 5;
  public static final int ATTRS_98_INDEX_2 = 2;
  public static final int ATTRS_114_INDEX_4 = 4;
  public static final int ATTRS_130_INDEX_1 = 1;
  public static final int ATTRS_132_INDEX_37 = 37;
  public static final int ATTRS_20_INDEX_10 = 10;
  public static final int ATTRS_24_INDEX_11 = 11;
  public static final int ATTRS_29_INDEX_34 = 34;
  public static final int ATTRS_49_INDEX_5 = 5;
  public static final int ATTRS_74_INDEX_1 = 1;
  public static final int ATTRS_78_INDEX_6 = 6;
  public static final int ATTRS_98_INDEX_3 = 3;
  public static final int ATTRS_114_INDEX_7 = 7;
  public static final int ATTRS_130_INDEX_2 = 2;
  public static final int ATTRS_132_INDEX_38 = 38;
  public static final int ATTRS_20_INDEX_11 = 11;
  public static final int ATTRS_24_INDEX_12 = 12;
  public static final int ATTRS_29_INDEX_35 = 35;
  public static final int ATTRS_49_INDEX_6 = 6;
  public static final int ATTRS_74_INDEX_2 = 2;
  public static final int ATTRS_78_INDEX_7 = 7;
  public static final int ATTRS_98_INDEX_4 = 4;
  public static final int ATTRS_114_INDEX_8 = 8;
  public static final int ATTRS_130_INDEX_3 = 3;
  public static final int ATTRS_132_INDEX_39 = 39;
  public static final int ATTRS_20_INDEX_12 = 12;
  public static final int ATTRS_24_INDEX_13 = 13;
  public static final int ATTRS_29_INDEX_36 = 36;
  public static final int ATTRS_49_INDEX_7 = 7;
  public static final int ATTRS_74_INDEX_3 = 3;
  /**
   * Here the run of ATTRS_78 constants resumes at 11 after stopping at 7. Index 11 still lies
   * inside the thirteen-entry array, and ATTRS_78_INDEX_12 names its last entry, 2130969749.
   */
  public static final int ATTRS_78_INDEX_11 = 11;
  public static final int ATTRS_114_INDEX_9 = 9;
  public static final int ATTRS_130_INDEX_4 = 4;
  public static final int ATTRS_132_INDEX_40 = 40;
  public static final int ATTRS_20_INDEX_13 = 13;
  public static final int ATTRS_24_INDEX_14 = 14;
  public static final int ATTRS_29_INDEX_37 = 37;
  public static final int ATTRS_49_INDEX_8 = 8;
  public static final int ATTRS_74_INDEX_4 = 4;
  public static final int ATTRS_78_INDEX_12 = 12;
  /**
   * ATTRS_99 has sixteen entries, and constants cover each position 0 through 15.
   */
  public static final int ATTRS_99_INDEX_0 = 0;
  public static final int ATTRS_114_INDEX_10 = 10;
  public static final int ATTRS_130_INDEX_5 = 5;
  public static final int ATTRS_132_INDEX_41 = 41;
  public static final int ATTRS_20_INDEX_14 = 14;
  public static final int ATTRS_24_INDEX_15 = 15;
  /**
   * ATTRS_29 has no constant for 38, so this one follows 37 directly. ATTRS_29[ATTRS_29_INDEX_39]
   * is 2130969690, and ATTRS_29_INDEX_41 names the array's last entry, 2130969863.
   */
  public static final int ATTRS_29_INDEX_39 = 39;
  public static final int ATTRS_49_INDEX_9 = 9;
  public static final int ATTRS_74_INDEX_5 = 5;
  public static final int ATTRS_99_INDEX_1 = 1;
  public static final int ATTRS_114_INDEX_11 = 11;
  public static final int ATTRS_130_INDEX_6 = 6;
  public static final int ATTRS_132_INDEX_42 = 42;
  public static final int ATTRS_20_INDEX_15 = 15;
  public static final int ATTRS_24_INDEX_16 = 16;
  public static final int ATTRS_29_INDEX_40 = 40;
  public static final int ATTRS_49_INDEX_10 = 10;
  public static final int ATTRS_74_INDEX_6 = 6;
  /**
   * ATTRS_79 has eleven entries. Constants cover 0 through 4 and 6 through 10, skipping 5, which
   * holds 2130968745. That same id is reachable by name as ATTRS_82[ATTRS_82_INDEX_0].
   */
  public static final int ATTRS_79_INDEX_0 = 0;
  public static final int ATTRS_99_INDEX_2 = 2;
  public static final int ATTRS_114_INDEX_16 = 16;
  public static final int ATTRS_130_INDEX_7 = 7;
  public static final int ATTRS_132_INDEX_43 = 43;
  public static final int ATTRS_20_INDEX_16 = 16;
  public static final int ATTRS_24_INDEX_17 = 17;
  public static final int ATTRS_29_INDEX_41 = 41;
  public static final int ATTRS_49_INDEX_11 = 11;
  public static final int ATTRS_74_INDEX_7 = 7;
  public static final int ATTRS_79_INDEX_1 = 1;
  public static final int ATTRS_99_INDEX_3 = 3;
  public static final int ATTRS_114_INDEX_17 = 17;
  public static final int ATTRS_130_INDEX_8 = 8;
  public static final int ATTRS_132_INDEX_44 = 44;
  public static final int ATTRS_20_INDEX_17 = 17;
  public static final int ATTRS_24_INDEX_18 = 18;
  public static final int ATTRS_49_INDEX_12 = 12;
  public static final int ATTRS_74_INDEX_8 = 8;
  public static final int ATTRS_79_INDEX_2 = 2;
  public static final int ATTRS_99_INDEX_4 = 4;
  public static final int ATTRS_114_INDEX_24 = 24;
  public static final int ATTRS_130_INDEX_9 = 9;
  public static final int ATTRS_132_INDEX_45 = 45;
  public static final int ATTRS_20_INDEX_18 = 18;
  public static final int ATTRS_24_INDEX_19 = 19;
  /**
   * ATTRS_30 has seven entries, and constants cover all of them, 0 through 6.
   */
  public static final int ATTRS_30_INDEX_0 = 0;
  public static final int ATTRS_49_INDEX_15 = 15;
  public static final int ATTRS_74_INDEX_9 = 9;
  public static final int ATTRS_79_INDEX_3 = 3;
  public static final int ATTRS_99_INDEX_5 = 5;
  public static final int ATTRS_114_INDEX_27 = 27;
  public static final int ATTRS_130_INDEX_10 = 10;
  public static final int ATTRS_132_INDEX_46 = 46;
  public static final int ATTRS_20_INDEX_19 = 19;
  public static final int ATTRS_24_INDEX_20 = 20;
  public static final int ATTRS_30_INDEX_1 = 1;
  public static final int ATTRS_49_INDEX_16 = 16;
  public static final int ATTRS_74_INDEX_10 = 10;
  public static final int ATTRS_79_INDEX_4 = 4;
  public static final int ATTRS_99_INDEX_6 = 6;
  public static final int ATTRS_130_INDEX_12 = 12;
  public static final int ATTRS_132_INDEX_47 = 47;
  public static final int ATTRS_20_INDEX_20 = 20;
  public static final int ATTRS_24_INDEX_21 = 21;
  public static final int ATTRS_30_INDEX_2 = 2;
  public static final int ATTRS_74_INDEX_11 = 11;
  public static final int ATTRS_79_INDEX_6 = 6;
  public static final int ATTRS_99_INDEX_7 = 7;
  /**
   * ATTRS_115 has ten entries, and constants cover each position 0 through 9.
   */
  public static final int ATTRS_115_INDEX_0 = 0;
  public static final int ATTRS_130_INDEX_14 = 14;
  public static final int ATTRS_132_INDEX_48 = 48;
  public static final int ATTRS_20_INDEX_21 = 21;
  public static final int ATTRS_24_INDEX_23 = 23;
  public static final int ATTRS_30_INDEX_3 = 3;
  public static final int ATTRS_50_INDEX_0 = 0;
  public static final int ATTRS_74_INDEX_12 = 12;
  public static final int ATTRS_79_INDEX_7 = 7;
  public static final int ATTRS_99_INDEX_8 = 8;
  public static final int ATTRS_115_INDEX_1 = 1;
  public static final int ATTRS_132_INDEX_49 = 49;
  public static final int ATTRS_20_INDEX_22 = 22;
  public static final int ATTRS_30_INDEX_4 = 4;
  public static final int ATTRS_74_INDEX_13 = 13;
  public static final int ATTRS_79_INDEX_8 = 8;
  public static final int ATTRS_99_INDEX_9 = 9;
  public static final int ATTRS_115_INDEX_2 = 2;
  /**
   * ATTRS_131 holds a single id, 2130969853, so index 0 is its only valid position.
   */
  public static final int ATTRS_131_INDEX_0 = 0;
  public static final int ATTRS_132_INDEX_50 = 50;
  public static final int ATTRS_20_INDEX_23 = 23;
  public static final int ATTRS_30_INDEX_5 = 5;
  public static final int ATTRS_51_INDEX_0 = 0;
  public static final int ATTRS_74_INDEX_14 = 14;
  public static final int ATTRS_79_INDEX_9 = 9;
  public static final int ATTRS_99_INDEX_10 = 10;
  public static final int ATTRS_115_INDEX_3 = 3;
  public static final int ATTRS_132_INDEX_51 = 51;
  public static final int ATTRS_20_INDEX_24 = 24;
  public static final int ATTRS_30_INDEX_6 = 6;
  public static final int ATTRS_51_INDEX_1 = 1;
  public static final int ATTRS_74_INDEX_15 = 15;
  public static final int ATTRS_79_INDEX_10 = 10;
  public static final int ATTRS_99_INDEX_11 = 11;
  public static final int ATTRS_115_INDEX_4 = 4;
  /**
   * This constant and ATTRS_132_INDEX_52 are declared next to each other, but they name the first
   * entry of ATTRS_132, 16842766, and a position far inside it. Declaration order does not follow
   * array position.
   */
  public static final int ATTRS_132_INDEX_0 = 0;
  public static final int ATTRS_132_INDEX_52 = 52;
  public static final int ATTRS_20_INDEX_25 = 25;
  /**
   * ATTRS_27 has thirteen entries, and this is the only constant that names one of them.
   * ATTRS_27[3] is 2130968749.
   */
  public static final int ATTRS_27_INDEX_3 = 3;
  public static final int ATTRS_74_INDEX_16 = 16;
  public static final int ATTRS_99_INDEX_12 = 12;
  public static final int ATTRS_115_INDEX_5 = 5;
  public static final int ATTRS_132_INDEX_1 = 1;
  public static final int ATTRS_132_INDEX_53 = 53;
  public static final int ATTRS_20_INDEX_26 = 26;
  public static final int ATTRS_74_INDEX_19 = 19;
  public static final int ATTRS_99_INDEX_13 = 13;
  public static final int ATTRS_115_INDEX_6 = 6;
  public static final int ATTRS_132_INDEX_2 = 2;
  public static final int ATTRS_132_INDEX_54 = 54;
  /**
   * ATTRS_32 has two entries, and constants cover both.
   */
  public static final int ATTRS_32_INDEX_0 = 0;
  public static final int ATTRS_74_INDEX_20 = 20;
  public static final int ATTRS_99_INDEX_14 = 14;
  public static final int ATTRS_115_INDEX_7 = 7;
  public static final int ATTRS_132_INDEX_3 = 3;
  public static final int ATTRS_132_INDEX_55 = 55;
  /**
   * ATTRS_29[ATTRS_29_INDEX_0] is 16842804. The same id also opens ATTRS_18, ATTRS_86, ATTRS_113,
   * ATTRS_114, ATTRS_133 and ATTRS_135.
   */
  public static final int ATTRS_29_INDEX_0 = 0;
  public static final int ATTRS_32_INDEX_1 = 1;
  public static final int ATTRS_54_INDEX_0 = 0;
  public static final int ATTRS_74_INDEX_21 = 21;
  public static final int ATTRS_82_INDEX_0 = 0;
  public static final int ATTRS_99_INDEX_15 = 15;
  public static final int ATTRS_115_INDEX_8 = 8;
  public static final int ATTRS_132_INDEX_4 = 4;
  public static final int ATTRS_132_INDEX_56 = 56;
  /**
   * ATTRS_22 has seventeen entries, and constants cover all of them, 0 through 16.
   */
  public static final int ATTRS_22_INDEX_0 = 0;
  public static final int ATTRS_29_INDEX_1 = 1;
  public static final int ATTRS_54_INDEX_1 = 1;
  public static final int ATTRS_82_INDEX_1 = 1;
  public static final int ATTRS_115_INDEX_9 = 9;
  public static final int ATTRS_132_INDEX_5 = 5;
  public static final int ATTRS_132_INDEX_57 = 57;
  public static final int ATTRS_22_INDEX_1 = 1;
  public static final int ATTRS_29_INDEX_2 = 2;
  /**
   * ATTRS_33 has three entries, all named. Its entry 1, 2130969407, is also the only entry of
   * ATTRS_107.
   */
  public static final int ATTRS_33_INDEX_0 = 0;
  public static final int ATTRS_54_INDEX_2 = 2;
  public static final int ATTRS_75_INDEX_0 = 0;
  public static final int ATTRS_132_INDEX_6 = 6;
  public static final int ATTRS_132_INDEX_58 = 58;
  /**
   * ATTRS_11 has nine entries, and constants cover each of them, 0 through 8.
   */
  public static final int ATTRS_11_INDEX_0 = 0;
  public static final int ATTRS_22_INDEX_2 = 2;
  public static final int ATTRS_29_INDEX_3 = 3;
  public static final int ATTRS_33_INDEX_1 = 1;
  public static final int ATTRS_75_INDEX_1 = 1;
  public static final int ATTRS_83_INDEX_0 = 0;
  public static final int ATTRS_132_INDEX_7 = 7;
  public static final int ATTRS_132_INDEX_59 = 59;
  public static final int ATTRS_11_INDEX_1 = 1;
  public static final int ATTRS_22_INDEX_3 = 3;
  public static final int ATTRS_29_INDEX_4 = 4;
  public static final int ATTRS_33_INDEX_2 = 2;
  public static final int ATTRS_75_INDEX_2 = 2;
  public static final int ATTRS_83_INDEX_1 = 1;
  /**
   * ATTRS_117 has eight entries, but constants exist only for positions 2 through 6. Position 6
   * holds 2130969670, and position 7 holds 2130969678 with no constant.
   */
  public static final int ATTRS_117_INDEX_2 = 2;
  public static final int ATTRS_132_INDEX_8 = 8;
  public static final int ATTRS_132_INDEX_60 = 60;
  public static final int ATTRS_11_INDEX_2 = 2;
  public static final int ATTRS_22_INDEX_4 = 4;
  public static final int ATTRS_29_INDEX_5 = 5;
  public static final int ATTRS_75_INDEX_3 = 3;
  public static final int ATTRS_117_INDEX_3 = 3;
  public static final int ATTRS_132_INDEX_9 = 9;
  public static final int ATTRS_132_INDEX_61 = 61;
  public static final int ATTRS_11_INDEX_3 = 3;
  public static final int ATTRS_22_INDEX_5 = 5;
  public static final int ATTRS_29_INDEX_6 = 6;
  public static final int ATTRS_117_INDEX_4 = 4;
  public static final int ATTRS_132_INDEX_10 = 10;
  /**
   * After ATTRS_132_INDEX_61 the constants for ATTRS_132 jump to 64. Positions 62 and 63 have no
   * name. ATTRS_132_INDEX_73, declared further down, names the final entry, 2130969763.
   */
  public static final int ATTRS_132_INDEX_64 = 64;
  public static final int ATTRS_11_INDEX_4 = 4;
  public static final int ATTRS_22_INDEX_6 = 6;
  public static final int ATTRS_29_INDEX_7 = 7;
  /**
   * ATTRS_76 has eleven entries. Constants cover 1 through 5 and 7 through 10, leaving position 0
   * (16843277) and position 6 (2130969510) unnamed.
   */
  public static final int ATTRS_76_INDEX_1 = 1;
  public static final int ATTRS_85_INDEX_0 = 0;
  public static final int ATTRS_117_INDEX_5 = 5;
  public static final int ATTRS_132_INDEX_11 = 11;
  public static final int ATTRS_132_INDEX_65 = 65;
  public static final int ATTRS_11_INDEX_5 = 5;
  public static final int ATTRS_22_INDEX_7 = 7;
  public static final int ATTRS_29_INDEX_8 = 8;
  public static final int ATTRS_76_INDEX_2 = 2;
  public static final int ATTRS_85_INDEX_1 = 1;
  public static final int ATTRS_117_INDEX_6 = 6;
  public static final int ATTRS_132_INDEX_12 = 12;
  public static final int ATTRS_132_INDEX_66 = 66;
  public static final int ATTRS_11_INDEX_6 = 6;
  public static final int ATTRS_22_INDEX_8 = 8;
  public static final int ATTRS_29_INDEX_9 = 9;
  /**
   * ATTRS_60 has eight entries, and only positions 3, 4 and 5 are named. They hold 2130969525,
   * 2130969527 and 2130969528, the same ids that ATTRS_24 holds at positions 17, 18 and 19.
   */
  public static final int ATTRS_60_INDEX_3 = 3;
  public static final int ATTRS_76_INDEX_3 = 3;
  public static final int ATTRS_85_INDEX_2 = 2;
  /**
   * ATTRS_107 holds one id, so this constant names its only entry.
   */
  public static final int ATTRS_107_INDEX_0 = 0;
  public static final int ATTRS_132_INDEX_13 = 13;
  public static final int ATTRS_132_INDEX_67 = 67;
  public static final int ATTRS_11_INDEX_7 = 7;
  public static final int ATTRS_22_INDEX_9 = 9;
  public static final int ATTRS_29_INDEX_10 = 10;
  public static final int ATTRS_60_INDEX_4 = 4;
  public static final int ATTRS_76_INDEX_4 = 4;
  public static final int ATTRS_132_INDEX_14 = 14;
  public static final int ATTRS_132_INDEX_68 = 68;
  public static final int ATTRS_11_INDEX_8 = 8;
  public static final int ATTRS_22_INDEX_10 = 10;
  public static final int ATTRS_29_INDEX_11 = 11;
  public static final int ATTRS_60_INDEX_5 = 5;
  public static final int ATTRS_76_INDEX_5 = 5;
  public static final int ATTRS_86_INDEX_0 = 0;
  public static final int ATTRS_132_INDEX_15 = 15;
  public static final int ATTRS_132_INDEX_69 = 69;
  public static final int ATTRS_22_INDEX_11 = 11;
  public static final int ATTRS_29_INDEX_12 = 12;
  public static final int ATTRS_76_INDEX_7 = 7;
  public static final int ATTRS_86_INDEX_1 = 1;
  /**
   * ATTRS_120[ATTRS_120_INDEX_0] is 16843039, an id that also appears at index 0 of ATTRS_117 and
   * at index 4 of ATTRS_29.
   */
  public static final int ATTRS_120_INDEX_0 = 0;
  public static final int ATTRS_132_INDEX_16 = 16;
  public static final int ATTRS_132_INDEX_70 = 70;
  public static final int ATTRS_22_INDEX_12 = 12;
  public static final int ATTRS_29_INDEX_13 = 13;
  public static final int ATTRS_76_INDEX_8 = 8;
  public static final int ATTRS_86_INDEX_2 = 2;
  public static final int ATTRS_120_INDEX_1 = 1;
  public static final int ATTRS_132_INDEX_17 = 17;
  public static final int ATTRS_132_INDEX_71 = 71;
  /**
   * ATTRS_13 has three entries, and constants cover all three.
   */
  public static final int ATTRS_13_INDEX_0 = 0;
  public static final int ATTRS_22_INDEX_13 = 13;
  public static final int ATTRS_29_INDEX_14 = 14;
  public static final int ATTRS_76_INDEX_9 = 9;
  public static final int ATTRS_120_INDEX_2 = 2;
  public static final int ATTRS_132_INDEX_18 = 18;
  public static final int ATTRS_132_INDEX_72 = 72;
  public static final int ATTRS_13_INDEX_1 = 1;
  public static final int ATTRS_22_INDEX_14 = 14;
  public static final int ATTRS_29_INDEX_15 = 15;
  public static final int ATTRS_76_INDEX_10 = 10;
  /**
   * ATTRS_112 holds one id, 2130968699, which is the entry this constant selects.
   */
  public static final int ATTRS_112_INDEX_0 = 0;
  public static final int ATTRS_120_INDEX_3 = 3;
  public static final int ATTRS_132_INDEX_19 = 19;
  public static final int ATTRS_132_INDEX_73 = 73;
  public static final int ATTRS_13_INDEX_2 = 2;
  public static final int ATTRS_22_INDEX_15 = 15;
  public static final int ATTRS_29_INDEX_16 = 16;
  public static final int ATTRS_88_INDEX_0 = 0;
  public static final int ATTRS_120_INDEX_4 = 4;
  public static final int ATTRS_132_INDEX_20 = 20;
  public static final int ATTRS_22_INDEX_16 = 16;
  public static final int ATTRS_29_INDEX_17 = 17;
  public static final int ATTRS_77_INDEX_0 = 0;
  public static final int ATTRS_88_INDEX_1 = 1;
  public static final int ATTRS_113_INDEX_0 = 0;
  public static final int ATTRS_120_INDEX_5 = 5;
  public static final int ATTRS_132_INDEX_21 = 21;
  /**
   * Last index constant. ATTRS_133 has three entries, all named. An index constant from another
   * array can exceed its length: ATTRS_133[ATTRS_132_INDEX_64] would throw
   * ArrayIndexOutOfBoundsException.
   */
  public static final int ATTRS_133_INDEX_0 = 0;
  /**
   * The arrays start here. For each one, final fixes only the reference; the elements stay
   * writable, and every reader shares the same array object, so writing an element changes what
   * all readers see. ATTRS_1 has 29 entries in ascending order and has no index constants.
   */
  public static final int[] ATTRS_1 = {2130968660, 2130968667, 2130968668, 2130968910, 2130968911, 2130968912, 2130968913, 2130968914, 2130968915, 2130968959, 2130968983, 2130968984, 2130969020, 2130969153, 2130969161, 2130969167, 2130969168, 2130969172, 2130969189, 2130969214, 2130969371, 2130969505, 2130969564, 2130969574, 2130969575, 2130969756, 2130969760, 2130969894, 2130969908};
  /**
   * A one-element array. Its only id, 16842931, is also the first entry of ATTRS_43, ATTRS_68 and
   * ATTRS_101.
   */
  public static final int[] ATTRS_2 = {16842931};
  public static final int[] ATTRS_3 = {16843071};
  /**
   * Empty array: its length is zero, so any index lookup on it throws
   * ArrayIndexOutOfBoundsException. No index constant names it. ATTRS_14 is empty as well.
   */
  public static final int[] ATTRS_4 = {};
  public static final int[] ATTRS_5 = {2130968660, 2130968667, 2130968826, 2130969153, 2130969760, 2130969908};
  public static final int[] ATTRS_6 = {2130969049, 2130969195};
  public static final int[] ATTRS_7 = {16842994, 2130968739, 2130968742, 2130969351, 2130969352, 2130969500, 2130969693, 2130969702};
  /**
   * ATTRS_123 lists the same six ids in the same order. The two initializers create separate array
   * objects, so comparing them with == gives false while Arrays.equals gives true. A write to one
   * does not change the other.
   */
  public static final int[] ATTRS_8 = {16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
  public static final int[] ATTRS_9 = {16842960, 16843161};
  public static final int[] ATTRS_10 = {16843161, 16843849, 16843850, 16843851};
  public static final int[] ATTRS_11 = {16842964, 16843919, 16844096, 2130969020, 2130969050, 2130969340, 2130969341, 2130969342, 2130969746};
  public static final int[] ATTRS_12 = {2130969737, 2130969738, 2130969742, 2130969743};
  public static final int[] ATTRS_13 = {2130969333, 2130969334, 2130969335};
  /**
   * Second empty array. Iterating over it runs zero times, and any indexed read throws.
   */
  public static final int[] ATTRS_14 = {};
  public static final int[] ATTRS_15 = {16843033, 2130969725, 2130969891, 2130969892};
  public static final int[] ATTRS_16 = {16843074, 2130969885, 2130969886, 2130969887};
  public static final int[] ATTRS_17 = {16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667};
  public static final int[] ATTRS_18 = {16842804, 2130968653, 2130968654, 2130968655, 2130968656, 2130968657, 2130969000, 2130969001, 2130969002, 2130969003, 2130969005, 2130969006, 2130969007, 2130969008, 2130969024, 2130969092, 2130969130, 2130969139, 2130969243, 2130969344, 2130969803, 2130969858};
  /**
   * ATTRS_19 is long and ascending from start to end, which lets Arrays.binarySearch locate an id
   * in it. It has no index constants.
   */
  public static final int[] ATTRS_19 = {16842839, 16842926, 2130968579, 2130968580, 2130968581, 2130968582, 2130968583, 2130968584, 2130968585, 2130968586, 2130968587, 2130968588, 2130968589, 2130968590, 2130968591, 2130968593, 2130968594, 2130968595, 2130968596, 2130968597, 2130968598, 2130968599, 2130968600, 2130968601, 2130968602, 2130968603, 2130968604, 2130968605, 2130968606, 2130968607, 2130968608, 2130968609, 2130968610, 2130968611, 2130968617, 2130968626, 2130968627, 2130968628, 2130968629, 2130968651, 2130968708, 2130968731, 2130968732, 2130968733, 2130968734, 2130968735, 2130968743, 2130968744, 2130968772, 2130968783, 2130968839, 2130968840, 2130968841, 2130968843, 2130968844, 2130968845, 2130968846, 2130968871, 2130968873, 2130968894, 2130968925, 2130968979, 2130968980, 2130968981, 2130968989, 2130968994, 2130969013, 2130969014, 2130969017, 2130969018, 2130969019, 2130969167, 2130969183, 2130969347, 2130969348, 2130969349, 2130969350, 2130969353, 2130969354, 2130969355, 2130969356, 2130969357, 2130969358, 2130969359, 2130969360, 2130969361, 2130969535, 2130969536, 2130969537, 2130969563, 2130969565, 2130969582, 2130969585, 2130969586, 2130969587, 2130969660, 2130969663, 2130969664, 2130969665, 2130969713, 2130969714, 2130969767, 2130969826, 2130969828, 2130969829, 2130969830, 2130969832, 2130969833, 2130969834, 2130969835, 2130969846, 2130969847, 2130969912, 2130969913, 2130969915, 2130969916, 2130969971, 2130969997, 2130969998, 2130969999, 2130970000, 2130970001, 2130970002, 2130970003, 2130970004, 2130970005, 2130970006};
  /**
   * Each position of ATTRS_20 has a named index. Its last two entries, 2130969969 and 2130969970,
   * are read through ATTRS_20_INDEX_25 and ATTRS_20_INDEX_26.
   */
  public static final int[] ATTRS_20 = {2130968649, 2130968661, 2130968671, 2130968672, 2130968673, 2130968674, 2130968675, 2130968677, 2130968678, 2130968679, 2130968680, 2130968681, 2130968682, 2130968683, 2130968684, 2130968685, 2130968686, 2130968687, 2130969169, 2130969170, 2130969242, 2130969429, 2130969434, 2130969512, 2130969514, 2130969969, 2130969970};
  public static final int[] ATTRS_21 = {16843065, 2130969158, 2130969190, 2130969444, 2130969683, 2130969685, 2130969925, 2130969928, 2130969933};
  public static final int[] ATTRS_22 = {2130968619, 2130968669, 2130969020, 2130969068, 2130969069, 2130969070, 2130969071, 2130969072, 2130969073, 2130969074, 2130969162, 2130969439, 2130969504, 2130969525, 2130969527, 2130969528, 2130969604};
  /**
   * ATTRS_23 ends with 2130969670 and 2130969678 at positions 3 and 4; only 0 to 2 are named.
   */
  public static final int[] ATTRS_23 = {16843072, 2130968900, 2130969208, 2130969670, 2130969678};
  public static final int[] ATTRS_24 = {16843039, 16843040, 16843840, 2130968669, 2130968694, 2130968695, 2130968696, 2130968697, 2130968698, 2130968700, 2130968701, 2130968702, 2130968703, 2130969146, 2130969376, 2130969377, 2130969378, 2130969525, 2130969527, 2130969528, 2130969532, 2130969670, 2130969678, 2130969682};
  public static final int[] ATTRS_25 = {2130968632};
  /**
   * ATTRS_26 has two entries and no index constants.
   */
  public static final int[] ATTRS_26 = {2130969581, 2130969681};
  public static final int[] ATTRS_27 = {16843071, 16843072, 2130968748, 2130968749, 2130968750, 2130968752, 2130968753, 2130968754, 2130968916, 2130968917, 2130968919, 2130968920, 2130968922};
  public static final int[] ATTRS_28 = {16843016, 2130968769, 2130968770, 2130968771};
  /**
   * ATTRS_29 has 42 entries in ascending order. 2130969670 sits at position 37 and is named by
   * ATTRS_29_INDEX_37. 2130969678 follows at 38 without a constant.
   */
  public static final int[] ATTRS_29 = {16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968775, 2130968776, 2130968780, 2130968781, 2130968784, 2130968785, 2130968786, 2130968788, 2130968789, 2130968790, 2130968791, 2130968792, 2130968793, 2130968794, 2130968799, 2130968800, 2130968801, 2130968803, 2130968819, 2130968820, 2130968821, 2130968822, 2130968823, 2130968824, 2130968825, 2130969036, 2130969159, 2130969173, 2130969177, 2130969608, 2130969670, 2130969678, 2130969690, 2130969848, 2130969863};
  public static final int[] ATTRS_30 = {2130968774, 2130968795, 2130968796, 2130968797, 2130969667, 2130969703, 2130969704};
  public static final int[] ATTRS_31 = {2130969191, 2130969193, 2130969194};
  public static final int[] ATTRS_32 = {2130968815, 2130968818};
  public static final int[] ATTRS_33 = {2130968816, 2130969407, 2130969668};
  public static final int[] ATTRS_34 = {2130968830, 2130968831, 2130968832, 2130968923, 2130969052, 2130969053, 2130969054, 2130969055, 2130969056, 2130969057, 2130969058, 2130969059, 2130969067, 2130969141, 2130969433, 2130969654, 2130969656, 2130969747, 2130969894, 2130969896, 2130969897, 2130969904, 2130969907, 2130969911};
  public static final int[] ATTRS_35 = {2130969255, 2130969256};
  public static final int[] ATTRS_36 = {16843173, 16843551, 16844359, 2130968633, 2130969238};
  public static final int[] ATTRS_37 = {16843015, 2130968736, 2130968745, 2130968746};
  /**
   * ATTRS_38 is one of the largest arrays and has no index constants. Code that reads it must use
   * literal positions or search it.
   */
  public static final int[] ATTRS_38 = {16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968637, 2130968640, 2130968689, 2130968690, 2130968691, 2130968768, 2130968905, 2130968906, 2130968999, 2130969110, 2130969111, 2130969112, 2130969113, 2130969114, 2130969115, 2130969116, 2130969117, 2130969118, 2130969119, 2130969120, 2130969121, 2130969122, 2130969124, 2130969125, 2130969126, 2130969127, 2130969128, 2130969149, 2130969257, 2130969258, 2130969259, 2130969260, 2130969261, 2130969262, 2130969263, 2130969264, 2130969265, 2130969266, 2130969267, 2130969268, 2130969269, 2130969270, 2130969271, 2130969272, 2130969273, 2130969274, 2130969275, 2130969276, 2130969277, 2130969278, 2130969279, 2130969280, 2130969281, 2130969282, 2130969283, 2130969284, 2130969285, 2130969286, 2130969287, 2130969288, 2130969289, 2130969290, 2130969291, 2130969292, 2130969293, 2130969294, 2130969295, 2130969296, 2130969297, 2130969298, 2130969299, 2130969300, 2130969301, 2130969302, 2130969304, 2130969305, 2130969309, 2130969310, 2130969311, 2130969312, 2130969313, 2130969314, 2130969315, 2130969319, 2130969338, 2130969494, 2130969495, 2130969543, 2130969550, 2130969556, 2130969576, 2130969577, 2130969578, 2130969936, 2130969938, 2130969940, 2130969976};
  public static final int[] ATTRS_39 = {16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 16842972, 16842996, 16842997, 16842998, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843699, 16843700, 16843701, 16843702, 16843840, 16844091, 16844092, 2130968689, 2130968690, 2130968691, 2130968768, 2130968806, 2130968807, 2130968808, 2130968809, 2130968810, 2130968902, 2130968905, 2130968906, 2130969110, 2130969111, 2130969112, 2130969113, 2130969114, 2130969115, 2130969116, 2130969117, 2130969118, 2130969119, 2130969120, 2130969121, 2130969122, 2130969124, 2130969125, 2130969126, 2130969127, 2130969128, 2130969149, 2130969247, 2130969257, 2130969258, 2130969259, 2130969260, 2130969261, 2130969262, 2130969263, 2130969264, 2130969265, 2130969266, 2130969267, 2130969268, 2130969269, 2130969270, 2130969271, 2130969272, 2130969273, 2130969274, 2130969275, 2130969276, 2130969277, 2130969278, 2130969279, 2130969280, 2130969281, 2130969282, 2130969283, 2130969284, 2130969285, 2130969286, 2130969287, 2130969288, 2130969289, 2130969290, 2130969291, 2130969292, 2130969293, 2130969294, 2130969295, 2130969296, 2130969297, 2130969298, 2130969299, 2130969300, 2130969301, 2130969302, 2130969304, 2130969305, 2130969309, 2130969310, 2130969311, 2130969312, 2130969313, 2130969314, 2130969315, 2130969319, 2130969331, 2130969338};
  public static final int[] ATTRS_40 = {2130968908, 2130969555};
  public static final int[] ATTRS_41 = {16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843189, 16843190, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968637, 2130968640, 2130968689, 2130968690, 2130968691, 2130968768, 2130968901, 2130968905, 2130968906, 2130968977, 2130968999, 2130969110, 2130969111, 2130969112, 2130969113, 2130969114, 2130969115, 2130969116, 2130969117, 2130969118, 2130969119, 2130969120, 2130969121, 2130969122, 2130969124, 2130969125, 2130969126, 2130969127, 2130969128, 2130969149, 2130969257, 2130969258, 2130969259, 2130969260, 2130969261, 2130969262, 2130969263, 2130969264, 2130969265, 2130969266, 2130969267, 2130969268, 2130969269, 2130969270, 2130969271, 2130969272, 2130969273, 2130969274, 2130969276, 2130969277, 2130969278, 2130969279, 2130969280, 2130969281, 2130969282, 2130969283, 2130969284, 2130969285, 2130969286, 2130969287, 2130969288, 2130969289, 2130969290, 2130969291, 2130969292, 2130969293, 2130969294, 2130969295, 2130969296, 2130969297, 2130969299, 2130969300, 2130969301, 2130969302, 2130969304, 2130969305, 2130969309, 2130969310, 2130969311, 2130969312, 2130969313, 2130969314, 2130969315, 2130969319, 2130969338, 2130969494, 2130969495, 2130969543, 2130969550, 2130969556, 2130969578, 2130969938, 2130969940};
  public static final int[] ATTRS_42 = {2130969237, 2130969745};
  public static final int[] ATTRS_43 = {16842931, 2130969251, 2130969252, 2130969254, 2130969303, 2130969317, 2130969318};
  public static final int[] ATTRS_44 = {2130968648, 2130968953, 2130968954, 2130968955, 2130968956, 2130968957, 2130968958, 2130968960, 2130968961, 2130968962, 2130969441};
  public static final int[] ATTRS_45 = {2130968646, 2130968647, 2130968688, 2130968838, 2130969004, 2130969145, 2130969712, 2130969869};
  public static final int[] ATTRS_46 = {2130969020};
  public static final int[] ATTRS_47 = {2130968829, 2130969020, 2130969060, 2130969061, 2130969159, 2130969690, 2130969695};
  public static final int[] ATTRS_48 = {2130968692, 2130968693};
  public static final int[] ATTRS_49 = {16842766, 2130968669, 2130968670, 2130968707, 2130969020, 2130969036, 2130969075, 2130969076, 2130969159, 2130969171, 2130969431, 2130969570, 2130969608, 2130969670, 2130969678, 2130969690, 2130969965};
  public static final int[] ATTRS_50 = {2130968692};
  public static final int[] ATTRS_51 = {2130969225, 2130969345};
  public static final int[] ATTRS_52 = {2130969131, 2130969132, 2130969133, 2130969134, 2130969135, 2130969136, 2130969137};
  public static final int[] ATTRS_53 = {16844082, 16844083, 16844095, 16844143, 16844144, 2130969129, 2130969138, 2130969139, 2130969140, 2130969945};
  public static final int[] ATTRS_54 = {16843017, 16843264, 2130969143};
  public static final int[] ATTRS_55 = {16842755, 16842960, 16842961};
  public static final int[] ATTRS_56 = {16842755, 16842961};
  public static final int[] ATTRS_57 = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
  public static final int[] ATTRS_58 = {16843173, 16844052};
  public static final int[] ATTRS_59 = {2130968635, 2130968704, 2130968730, 2130968924, 2130968945, 2130969184, 2130969185, 2130969186, 2130969187, 2130969523, 2130969610, 2130969611, 2130969648, 2130969984};
  /**
   * ATTRS_60 has eight entries; only indices 3, 4 and 5 have constants.
   */
  public static final int[] ATTRS_60 = {2130969376, 2130969377, 2130969378, 2130969525, 2130969527, 2130969528, 2130969530, 2130969532};
  public static final int[] ATTRS_61 = {16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130968952, 2130969144, 2130969494, 2130969496, 2130969936, 2130969938, 2130969940};
  public static final int[] ATTRS_62 = {16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130968952, 2130969144, 2130969494, 2130969496, 2130969938, 2130969940, 2130969986, 2130969987, 2130969988, 2130969989, 2130969990};
  public static final int[] ATTRS_63 = {2130968952, 2130968999, 2130969144, 2130969235, 2130969496, 2130969543, 2130969545, 2130969546, 2130969547, 2130969548, 2130969705, 2130969938};
  public static final int[] ATTRS_64 = {16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130968952, 2130969144, 2130969494, 2130969496, 2130969938, 2130969940, 2130969985, 2130969986, 2130969987, 2130969988, 2130969989};
  public static final int[] ATTRS_65 = {2130969144, 2130969496, 2130969497, 2130969498, 2130969515, 2130969517, 2130969518, 2130969942, 2130969943, 2130969944, 2130969973, 2130969974, 2130969975};
  public static final int[] ATTRS_66 = {16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843701, 16843702, 2130968689, 2130968690, 2130968691, 2130968768, 2130968905, 2130968906, 2130969149, 2130969257, 2130969258, 2130969259, 2130969260, 2130969261, 2130969262, 2130969263, 2130969264, 2130969265, 2130969266, 2130969267, 2130969268, 2130969269, 2130969270, 2130969271, 2130969272, 2130969273, 2130969274, 2130969275, 2130969276, 2130969277, 2130969278, 2130969279, 2130969280, 2130969281, 2130969282, 2130969283, 2130969284, 2130969285, 2130969286, 2130969287, 2130969288, 2130969289, 2130969290, 2130969292, 2130969293, 2130969294, 2130969295, 2130969296, 2130969297, 2130969298, 2130969299, 2130969300, 2130969301, 2130969302, 2130969304, 2130969305, 2130969309, 2130969310, 2130969311, 2130969312, 2130969313, 2130969314, 2130969315, 2130969319, 2130969338, 2130969430, 2130969436, 2130969443, 2130969447};
  public static final int[] ATTRS_67 = {16842927, 16842948, 16843046, 16843047, 16843048, 2130968984, 2130968992, 2130969437, 2130969689};
  public static final int[] ATTRS_68 = {16842931, 16842996, 16842997, 16843137};
  public static final int[] ATTRS_69 = {2130969188, 2130969192};
  public static final int[] ATTRS_70 = {16843436, 16843437};
  public static final int[] ATTRS_71 = {2130968662, 2130968663, 2130968664, 2130968665, 2130968669};
  public static final int[] ATTRS_72 = {2130969379, 2130969380, 2130969381, 2130969382, 2130969383, 2130969384};
  public static final int[] ATTRS_73 = {16843296, 16843916, 2130969012, 2130969698, 2130969699, 2130969700, 2130969701};
  public static final int[] ATTRS_74 = {16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968669, 2130968670, 2130968933, 2130969020, 2130969172, 2130969174, 2130969175, 2130969176, 2130969178, 2130969179, 2130969608, 2130969670, 2130969678, 2130969748, 2130969749, 2130969909};
  public static final int[] ATTRS_75 = {16842766, 2130968773, 2130969667, 2130969704};
  public static final int[] ATTRS_76 = {16843277, 2130968669, 2130968965, 2130968966, 2130968967, 2130968968, 2130969510, 2130969584, 2130970007, 2130970008, 2130970009};
  /**
   * ATTRS_77 begins with four consecutive ids, 16843191 to 16843194, which ATTRS_74 holds at
   * positions 1 to 4. The same ids therefore have different indices in the two arrays.
   */
  public static final int[] ATTRS_77 = {16843191, 16843192, 16843193, 16843194, 2130969206, 2130969218, 2130969219, 2130969226, 2130969227, 2130969232};
  public static final int[] ATTRS_78 = {16843237, 2130968751, 2130968775, 2130968777, 2130968778, 2130968779, 2130968780, 2130969608, 2130969670, 2130969678, 2130969739, 2130969748, 2130969749};
  public static final int[] ATTRS_79 = {16843015, 2130968736, 2130968738, 2130968740, 2130968741, 2130968745, 2130968766, 2130968782, 2130969038, 2130969045, 2130969967};
  public static final int[] ATTRS_80 = {2130969740, 2130969741};
  public static final int[] ATTRS_81 = {2130968985, 2130968990, 2130968991, 2130968993, 2130969244};
  public static final int[] ATTRS_82 = {2130968745, 2130969967};
  /**
   * ATTRS_83 holds only 2130969670 and 2130969678, at named positions 0 and 1. Elsewhere the same
   * pair sits at ATTRS_29[37..38], ATTRS_132[62..63] and ATTRS_49[13..14], so an index constant is
   * valid only with the array its name gives.
   */
  public static final int[] ATTRS_83 = {2130969670, 2130969678};
  public static final int[] ATTRS_84 = {2130969872, 2130969873, 2130969874, 2130969875, 2130969929, 2130969930, 2130969931};
  /**
   * ATTRS_85 and ATTRS_86 share their entries at positions 1 and 2 (16844159, 2130969344) and
   * differ only at index 0.
   */
  public static final int[] ATTRS_85 = {16843958, 16844159, 2130969344};
  public static final int[] ATTRS_86 = {16842804, 16844159, 2130969344};
  public static final int[] ATTRS_87 = {2130968669, 2130968817, 2130969236};
  public static final int[] ATTRS_88 = {2130969372, 2130969374, 2130969504, 2130969757, 2130969895};
  public static final int[] ATTRS_89 = {16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
  public static final int[] ATTRS_90 = {16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234, 16843235, 16843236, 16843237, 16843375, 2130968592, 2130968612, 2130968614, 2130968634, 2130968909, 2130969178, 2130969179, 2130969513, 2130969684, 2130969918};
  public static final int[] ATTRS_91 = {16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969569, 2130969750};
  public static final int[] ATTRS_92 = {2130969448, 2130969449, 2130969450, 2130969451, 2130969452, 2130969453};
  public static final int[] ATTRS_93 = {2130968637, 2130968640, 2130968999, 2130969493, 2130969495, 2130969543, 2130969576, 2130969577, 2130969578, 2130969938};
  public static final int[] ATTRS_94 = {2130969516, 2130969519};
  public static final int[] ATTRS_95 = {2130968643, 2130968949, 2130969247, 2130969454, 2130969494, 2130969691};
  public static final int[] ATTRS_96 = {2130968969, 2130969248};
  public static final int[] ATTRS_97 = {2130969800, 2130969801, 2130969802};
  public static final int[] ATTRS_98 = {16843093, 16843097, 16843173, 2130969375, 2130969670};
  /**
   * ATTRS_99 has sixteen entries, each with a named index.
   */
  public static final int[] ATTRS_99 = {2130968615, 2130968669, 2130969020, 2130969204, 2130969205, 2130969210, 2130969211, 2130969215, 2130969216, 2130969217, 2130969229, 2130969230, 2130969231, 2130969232, 2130969241, 2130969438};
  public static final int[] ATTRS_100 = {2130969152, 2130969213, 2130969440, 2130969525, 2130969530, 2130969532, 2130969670, 2130969678};
  public static final int[] ATTRS_101 = {16842931, 16842964, 16842973, 16843039, 2130968711, 2130968990, 2130968991, 2130969010, 2130969020, 2130969152, 2130969205, 2130969207, 2130969209, 2130969210, 2130969211, 2130969212, 2130969217, 2130969218, 2130969219, 2130969220, 2130969221, 2130969222, 2130969223, 2130969224, 2130969228, 2130969230, 2130969232, 2130969233, 2130969438, 2130969670, 2130969678, 2130969751, 2130969752, 2130969753, 2130969754, 2130969920};
  public static final int[] ATTRS_102 = {2130968813, 2130969798};
  public static final int[] ATTRS_103 = {2130968650, 2130968995, 2130968996, 2130968997, 2130969343, 2130969426, 2130969435, 2130969499, 2130969508, 2130969521, 2130969609, 2130969720, 2130969721, 2130969722, 2130969723, 2130969724, 2130969921, 2130969922, 2130969923};
  public static final int[] ATTRS_104 = {16843126, 16843465, 2130969522};
  public static final int[] ATTRS_105 = {2130969736};
  public static final int[] ATTRS_106 = {16842972, 16843551, 2130969291, 2130969494, 2130969976};
  public static final int[] ATTRS_107 = {2130969407};
  public static final int[] ATTRS_108 = {2130969445, 2130969968};
  public static final int[] ATTRS_109 = {2130969524, 2130969531};
  public static final int[] ATTRS_110 = {16842948, 16842987, 16842993, 2130969077, 2130969078, 2130969079, 2130969080, 2130969081, 2130969249, 2130969606, 2130969711, 2130969726};
  public static final int[] ATTRS_111 = {2130969196};
  public static final int[] ATTRS_112 = {2130968699};
  public static final int[] ATTRS_113 = {16842804, 16843087, 16843088, 2130968669, 2130968970, 2130968973, 2130969020, 2130969142, 2130969160, 2130969504, 2130969748, 2130969749, 2130969893};
  /**
   * ATTRS_114 has 29 entries, and only twelve of its positions have constants.
   */
  public static final int[] ATTRS_114 = {16842804, 16842970, 16843039, 16843087, 16843088, 16843296, 16843364, 2130968638, 2130968639, 2130968652, 2130968659, 2130968669, 2130968819, 2130968899, 2130968972, 2130969147, 2130969152, 2130969160, 2130969180, 2130969246, 2130969579, 2130969580, 2130969657, 2130969658, 2130969659, 2130969755, 2130969764, 2130969966, 2130969977};
  public static final int[] ATTRS_115 = {2130968928, 2130968929, 2130968930, 2130968931, 2130968932, 2130968934, 2130968935, 2130968936, 2130968937, 2130968938};
  public static final int[] ATTRS_116 = {2130968916, 2130968917, 2130968918, 2130968919, 2130968920, 2130968921, 2130968922, 2130969670, 2130969678, 2130969748, 2130969749};
  public static final int[] ATTRS_117 = {16843039, 16843040, 16843840, 2130968669, 2130968694, 2130968927, 2130969670, 2130969678};
  public static final int[] ATTRS_118 = {16842766, 16842788, 16843078, 16843486, 16843487, 2130969150, 2130969151, 2130969239, 2130969240, 2130969446, 2130969870, 2130969871, 2130969876, 2130969877, 2130969878, 2130969882, 2130969883, 2130969884, 2130969888, 2130969889, 2130969890, 2130969925, 2130969926, 2130969927, 2130969932};
  public static final int[] ATTRS_119 = {2130969707, 2130969708, 2130969709};
  public static final int[] ATTRS_120 = {16843039, 2130968613, 2130968641, 2130968666, 2130968669, 2130968670, 2130969020, 2130969427, 2130969670, 2130969678};
  public static final int[] ATTRS_121 = {16842930, 16843126, 16843131, 16843362, 2130969564};
  public static final int[] ATTRS_122 = {16842960, 2130968907};
  /**
   * Same contents as ATTRS_8, but a distinct array object.
   */
  public static final int[] ATTRS_123 = {16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
  public static final int[] ATTRS_124 = {16843161};
  public static final int[] ATTRS_125 = {2130968974};
  public static final int[] ATTRS_126 = {16843044, 16843045, 16843074, 2130969692, 2130969719, 2130969765, 2130969766, 2130969768, 2130969879, 2130969880, 2130969881, 2130969924, 2130969934, 2130969935};
  public static final int[] ATTRS_127 = {2130969967};
  public static final int[] ATTRS_128 = {16842754, 16842994, 16843087};
  public static final int[] ATTRS_129 = {2130969769, 2130969770, 2130969771, 2130969772, 2130969773, 2130969774, 2130969775, 2130969776, 2130969777, 2130969778, 2130969779, 2130969780, 2130969781, 2130969782, 2130969783, 2130969784, 2130969785, 2130969786, 2130969787, 2130969788, 2130969789, 2130969790, 2130969792, 2130969793, 2130969795, 2130969796, 2130969797};
  public static final int[] ATTRS_130 = {16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107, 16843108, 16843692, 16844165, 2130969130, 2130969139, 2130969803, 2130969858};
  public static final int[] ATTRS_131 = {2130969853};
  /**
   * ATTRS_132 has 74 entries in ascending order; its last index is 73.
   */
  public static final int[] ATTRS_132 = {16842766, 16842906, 16843039, 16843071, 16843088, 16843095, 16843098, 2130968719, 2130968720, 2130968721, 2130968722, 2130968723, 2130968724, 2130968725, 2130968726, 2130968727, 2130968728, 2130968729, 2130968939, 2130968940, 2130968941, 2130968942, 2130968943, 2130968944, 2130968950, 2130968951, 2130969026, 2130969027, 2130969028, 2130969029, 2130969030, 2130969031, 2130969032, 2130969033, 2130969039, 2130969040, 2130969041, 2130969042, 2130969043, 2130969044, 2130969046, 2130969047, 2130969051, 2130969154, 2130969155, 2130969156, 2130969157, 2130969163, 2130969164, 2130969165, 2130969166, 2130969538, 2130969539, 2130969540, 2130969541, 2130969542, 2130969552, 2130969553, 2130969554, 2130969566, 2130969567, 2130969568, 2130969670, 2130969678, 2130969729, 2130969730, 2130969731, 2130969732, 2130969733, 2130969734, 2130969735, 2130969761, 2130969762, 2130969763};
  /**
   * ATTRS_133 has three entries. Its first, 16842804, also opens ATTRS_29.
   */
  public static final int[] ATTRS_133 = {16842804, 2130969034, 2130969035};
  public static final int[] ATTRS_134 = {16842927, 16843072, 2130968737, 2130968827, 2130968828, 2130968910, 2130968911, 2130968912, 2130968913, 2130968914, 2130968915, 2130969371, 2130969373, 2130969428, 2130969438, 2130969502, 2130969503, 2130969564, 2130969756, 2130969758, 2130969759, 2130969894, 2130969898, 2130969899, 2130969900, 2130969901, 2130969902, 2130969903, 2130969905, 2130969906};
  public static final int[] ATTRS_135 = {16842804, 16842904, 16842965, 16842998, 16843071, 16843072, 16843087, 2130968669};
  public static final int[] ATTRS_136 = {16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130969936};
  public static final int[] ATTRS_137 = {16842960, 2130968658, 2130968903, 2130968904, 2130969015, 2130969248, 2130969491, 2130969543, 2130969727, 2130969937, 2130969939};
  public static final int[] ATTRS_138 = {2130968907, 2130969600, 2130969601, 2130969602, 2130969603};
  public static final int[] ATTRS_139 = {16842752, 16842970, 2130969526, 2130969529, 2130969868};
  public static final int[] ATTRS_140 = {16842964, 2130968669, 2130968670};
  public static final int[] ATTRS_141 = {16842948};
  /**
   * Last array, with three entries and no index constants.
   */
  public static final int[] ATTRS_142 = {16842960, 16842994, 16842995};
}
