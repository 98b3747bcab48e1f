/*
 * Holds static lookup data and no behaviour: int constants ID_1 through ID_360, whose values are
 * positions between 0 and 71, and int arrays IDS_1 through IDS_142 holding large id values. A
 * position constant means something only when paired with one particular array, and it must be
 * less than that array's length, or reading the array at it throws ArrayIndexOutOfBoundsException.
 * The ID_ constants are compile-time constants, so javac copies their values into the classes that
 * use them, and a changed value takes effect there only after those classes are recompiled. The
 * arrays are built once when the class is initialised and all readers share those instances; final
 * fixes only the reference, so an element written by one caller is seen by every other.
 */
package app.resources;

/**
 * Attribute id arrays used to read styled attributes, and the index constants
 * of attributes within those arrays.
 */
public final class ResourceIds {
  /**
   * Values in this list are neither unique nor in the order of the names: ID_1 is 6 while ID_2 and
   * ID_3 are both 0. A constant's value cannot be inferred from its number and has to be read
   * here.
   */
  public static final int ID_1 = 6;

  /**
   * ID_2 and ID_3 both hold 0, so a comparison with == cannot tell them apart, and using both as
   * case labels in one switch statement fails to compile as a duplicate label.
   */
  public static final int ID_2 = 0;

  public static final int ID_3 = 0;

  public static final int ID_4 = 1;

  public static final int ID_5 = 8;

  /**
   * Index 23 is in range only for an array with at least 24 entries. Among the arrays below, IDS_1
   * with 29 entries and IDS_24 with exactly 24 qualify, while IDS_22 with 17 does not.
   */
  public static final int ID_6 = 23;

  public static final int ID_7 = 7;

  public static final int ID_8 = 1;

  public static final int ID_9 = 1;

  public static final int ID_10 = 2;

  public static final int ID_11 = 9;

  /**
   * Worked case: IDS_24 has exactly 24 entries, numbered 0 to 23, so reading it at 24 throws
   * ArrayIndexOutOfBoundsException, whereas IDS_1 with 29 entries accepts the same index. Whether
   * a position is valid depends entirely on the array it is paired with.
   */
  public static final int ID_12 = 24;

  public static final int ID_13 = 8;

  public static final int ID_14 = 2;

  public static final int ID_15 = 3;

  public static final int ID_16 = 25;

  public static final int ID_17 = 9;

  public static final int ID_18 = 3;

  public static final int ID_19 = 4;

  public static final int ID_20 = 26;

  public static final int ID_21 = 10;

  /**
   * Zero addresses the first entry and is valid for every array here except the two empty ones,
   * IDS_4 and IDS_14, where even index 0 lies past the end.
   */
  public static final int ID_22 = 0;

  public static final int ID_23 = 4;

  public static final int ID_24 = 0;

  public static final int ID_25 = 27;

  public static final int ID_26 = 11;

  public static final int ID_27 = 1;

  public static final int ID_28 = 5;

  public static final int ID_29 = 28;

  public static final int ID_30 = 12;

  public static final int ID_31 = 2;

  public static final int ID_32 = 6;

  /**
   * 29 is one past the last index of IDS_1, whose 29 entries are numbered 0 to 28. Arrays long
   * enough for it include IDS_29 with 42 entries and IDS_101 with 35.
   */
  public static final int ID_33 = 29;

  public static final int ID_34 = 1;

  public static final int ID_35 = 13;

  public static final int ID_36 = 3;

  public static final int ID_37 = 7;

  public static final int ID_38 = 30;

  public static final int ID_39 = 2;

  public static final int ID_40 = 14;

  public static final int ID_41 = 8;

  public static final int ID_42 = 31;

  public static final int ID_43 = 3;

  public static final int ID_44 = 15;

  public static final int ID_45 = 9;

  /**
   * ID_46, ID_47, ID_51 and ID_52 are all 0, so at any use site each of them selects the first
   * entry of whatever array it is applied to.
   */
  public static final int ID_46 = 0;

  public static final int ID_47 = 0;

  public static final int ID_48 = 32;

  public static final int ID_49 = 4;

  public static final int ID_50 = 16;

  public static final int ID_51 = 0;

  public static final int ID_52 = 0;

  public static final int ID_53 = 33;

  public static final int ID_54 = 5;

  public static final int ID_55 = 17;

  public static final int ID_56 = 1;

  public static final int ID_57 = 1;

  public static final int ID_58 = 0;

  public static final int ID_59 = 0;

  /**
   * Index 34 is the last valid position of IDS_101, which has 35 entries, and lies beyond the end
   * of IDS_134, which has 30.
   */
  public static final int ID_60 = 34;

  public static final int ID_61 = 6;

  public static final int ID_62 = 18;

  public static final int ID_63 = 2;

  public static final int ID_64 = 1;

  public static final int ID_65 = 35;

  public static final int ID_66 = 7;

  public static final int ID_67 = 19;

  public static final int ID_68 = 0;

  public static final int ID_69 = 3;

  public static final int ID_70 = 2;

  public static final int ID_71 = 0;

  public static final int ID_72 = 36;

  public static final int ID_73 = 8;

  public static final int ID_74 = 20;

  public static final int ID_75 = 1;

  public static final int ID_76 = 4;

  public static final int ID_77 = 3;

  public static final int ID_78 = 1;

  public static final int ID_79 = 37;

  public static final int ID_80 = 21;

  public static final int ID_81 = 2;

  public static final int ID_82 = 5;

  public static final int ID_83 = 4;

  public static final int ID_84 = 0;

  public static final int ID_85 = 2;

  public static final int ID_86 = 38;

  public static final int ID_87 = 22;

  public static final int ID_88 = 3;

  public static final int ID_89 = 5;

  public static final int ID_90 = 1;

  public static final int ID_91 = 3;

  public static final int ID_92 = 39;

  public static final int ID_93 = 23;

  public static final int ID_94 = 4;

  public static final int ID_95 = 0;

  public static final int ID_96 = 6;

  public static final int ID_97 = 0;

  public static final int ID_98 = 2;

  public static final int ID_99 = 4;

  /**
   * Index 40 fits IDS_29, whose 42 entries run from 0 to 41, but not IDS_101 with 35. Removing two
   * or more entries from IDS_29 would push this position out of its range.
   */
  public static final int ID_100 = 40;

  public static final int ID_101 = 0;

  public static final int ID_102 = 24;

  public static final int ID_103 = 5;

  public static final int ID_104 = 1;

  public static final int ID_105 = 7;

  public static final int ID_106 = 1;

  public static final int ID_107 = 3;

  public static final int ID_108 = 5;

  public static final int ID_109 = 41;

  public static final int ID_110 = 1;

  public static final int ID_111 = 25;

  public static final int ID_112 = 6;

  public static final int ID_113 = 2;

  public static final int ID_114 = 11;

  public static final int ID_115 = 2;

  public static final int ID_116 = 4;

  public static final int ID_117 = 6;

  /**
   * 42 equals the length of IDS_29, so it is one past that array's last index. IDS_66 with 76
   * entries and IDS_132 with 72 reach this far.
   */
  public static final int ID_118 = 42;

  public static final int ID_119 = 2;

  public static final int ID_120 = 26;

  public static final int ID_121 = 7;

  public static final int ID_122 = 3;

  public static final int ID_123 = 12;

  public static final int ID_124 = 3;

  public static final int ID_125 = 5;

  public static final int ID_126 = 7;

  public static final int ID_127 = 43;

  public static final int ID_128 = 3;

  public static final int ID_129 = 27;

  public static final int ID_130 = 8;

  public static final int ID_131 = 4;

  public static final int ID_132 = 4;

  public static final int ID_133 = 6;

  public static final int ID_134 = 8;

  public static final int ID_135 = 44;

  public static final int ID_136 = 4;

  public static final int ID_137 = 28;

  public static final int ID_138 = 9;

  public static final int ID_139 = 5;

  public static final int ID_140 = 0;

  public static final int ID_141 = 5;

  public static final int ID_142 = 7;

  public static final int ID_143 = 9;

  public static final int ID_144 = 45;

  public static final int ID_145 = 5;

  public static final int ID_146 = 29;

  public static final int ID_147 = 10;

  public static final int ID_148 = 6;

  public static final int ID_149 = 1;

  public static final int ID_150 = 6;

  public static final int ID_151 = 8;

  public static final int ID_152 = 10;

  public static final int ID_153 = 46;

  public static final int ID_154 = 6;

  public static final int ID_155 = 30;

  public static final int ID_156 = 11;

  public static final int ID_157 = 7;

  public static final int ID_158 = 2;

  public static final int ID_159 = 7;

  public static final int ID_160 = 9;

  public static final int ID_161 = 12;

  public static final int ID_162 = 47;

  public static final int ID_163 = 7;

  public static final int ID_164 = 31;

  public static final int ID_165 = 12;

  public static final int ID_166 = 8;

  public static final int ID_167 = 3;

  public static final int ID_168 = 8;

  public static final int ID_169 = 14;

  /**
   * 48 needs an array of at least 49 entries. IDS_29 at 42 falls short, while IDS_66 and IDS_132
   * cover it.
   */
  public static final int ID_170 = 48;

  public static final int ID_171 = 8;

  public static final int ID_172 = 32;

  public static final int ID_173 = 15;

  public static final int ID_174 = 9;

  public static final int ID_175 = 4;

  public static final int ID_176 = 9;

  public static final int ID_177 = 0;

  public static final int ID_178 = 49;

  public static final int ID_179 = 9;

  public static final int ID_180 = 33;

  public static final int ID_181 = 16;

  public static final int ID_182 = 10;

  public static final int ID_183 = 6;

  public static final int ID_184 = 10;

  public static final int ID_185 = 1;

  public static final int ID_186 = 0;

  public static final int ID_187 = 50;

  public static final int ID_188 = 10;

  public static final int ID_189 = 34;

  public static final int ID_190 = 11;

  public static final int ID_191 = 7;

  public static final int ID_192 = 11;

  public static final int ID_193 = 2;

  public static final int ID_194 = 51;

  public static final int ID_195 = 11;

  public static final int ID_196 = 35;

  public static final int ID_197 = 0;

  public static final int ID_198 = 12;

  public static final int ID_199 = 8;

  public static final int ID_200 = 12;

  public static final int ID_201 = 3;

  public static final int ID_202 = 0;

  public static final int ID_203 = 52;

  public static final int ID_204 = 12;

  public static final int ID_205 = 36;

  public static final int ID_206 = 13;

  public static final int ID_207 = 9;

  public static final int ID_208 = 13;

  public static final int ID_209 = 4;

  public static final int ID_210 = 1;

  public static final int ID_211 = 53;

  public static final int ID_212 = 13;

  public static final int ID_213 = 37;

  public static final int ID_214 = 14;

  public static final int ID_215 = 10;

  public static final int ID_216 = 14;

  public static final int ID_217 = 5;

  public static final int ID_218 = 2;

  public static final int ID_219 = 54;

  public static final int ID_220 = 14;

  /**
   * The values 39, 40 and 41 occur twice: ID_92, ID_100 and ID_109 hold them, and ID_221, ID_228
   * and ID_235 hold them again. Because javac inlines these values, compiled code keeps only the
   * number, and a search by value cannot tell which constant a call site named; search by name
   * instead.
   */
  public static final int ID_221 = 39;

  public static final int ID_222 = 15;

  public static final int ID_223 = 15;

  public static final int ID_224 = 6;

  public static final int ID_225 = 3;

  public static final int ID_226 = 55;

  public static final int ID_227 = 15;

  public static final int ID_228 = 40;

  public static final int ID_229 = 16;

  public static final int ID_230 = 16;

  public static final int ID_231 = 9;

  public static final int ID_232 = 4;

  public static final int ID_233 = 56;

  public static final int ID_234 = 16;

  public static final int ID_235 = 41;

  public static final int ID_236 = 0;

  public static final int ID_237 = 19;

  public static final int ID_238 = 17;

  public static final int ID_239 = 10;

  public static final int ID_240 = 5;

  public static final int ID_241 = 57;

  public static final int ID_242 = 17;

  public static final int ID_243 = 1;

  public static final int ID_244 = 20;

  public static final int ID_245 = 0;

  public static final int ID_246 = 18;

  public static final int ID_247 = 6;

  public static final int ID_248 = 58;

  public static final int ID_249 = 18;

  public static final int ID_250 = 2;

  public static final int ID_251 = 21;

  public static final int ID_252 = 1;

  public static final int ID_253 = 19;

  public static final int ID_254 = 2;

  public static final int ID_255 = 7;

  /**
   * No constant in the class holds 60 or 61, so values jump from 59 here to 62 at ID_263, and
   * positions 60 and 61 of any array long enough to have them are not named by this class.
   */
  public static final int ID_256 = 59;

  public static final int ID_257 = 0;

  public static final int ID_258 = 19;

  public static final int ID_259 = 0;

  public static final int ID_260 = 20;

  public static final int ID_261 = 3;

  public static final int ID_262 = 8;

  public static final int ID_263 = 62;

  public static final int ID_264 = 1;

  public static final int ID_265 = 20;

  public static final int ID_266 = 1;

  public static final int ID_267 = 0;

  public static final int ID_268 = 0;

  public static final int ID_269 = 21;

  public static final int ID_270 = 4;

  public static final int ID_271 = 9;

  public static final int ID_272 = 63;

  public static final int ID_273 = 2;

  public static final int ID_274 = 21;

  public static final int ID_275 = 2;

  public static final int ID_276 = 1;

  public static final int ID_277 = 1;

  public static final int ID_278 = 22;

  public static final int ID_279 = 5;

  public static final int ID_280 = 10;

  public static final int ID_281 = 64;

  public static final int ID_282 = 3;

  public static final int ID_283 = 23;

  public static final int ID_284 = 2;

  public static final int ID_285 = 23;

  public static final int ID_286 = 6;

  public static final int ID_287 = 11;

  public static final int ID_288 = 65;

  public static final int ID_289 = 4;

  public static final int ID_290 = 0;

  public static final int ID_291 = 3;

  public static final int ID_292 = 24;

  public static final int ID_293 = 12;

  /**
   * 66 lies within IDS_132, which has 72 entries, and within IDS_66, which has 76. Every shorter
   * array shown here would throw on it.
   */
  public static final int ID_294 = 66;

  public static final int ID_295 = 5;

  public static final int ID_296 = 1;

  public static final int ID_297 = 0;

  public static final int ID_298 = 25;

  public static final int ID_299 = 13;

  public static final int ID_300 = 67;

  public static final int ID_301 = 6;

  public static final int ID_302 = 1;

  public static final int ID_303 = 1;

  public static final int ID_304 = 26;

  public static final int ID_305 = 14;

  public static final int ID_306 = 68;

  public static final int ID_307 = 7;

  public static final int ID_308 = 3;

  public static final int ID_309 = 0;

  public static final int ID_310 = 2;

  public static final int ID_311 = 2;

  public static final int ID_312 = 27;

  public static final int ID_313 = 0;

  public static final int ID_314 = 15;

  public static final int ID_315 = 69;

  public static final int ID_316 = 8;

  public static final int ID_317 = 1;

  public static final int ID_318 = 3;

  public static final int ID_319 = 30;

  public static final int ID_320 = 1;

  public static final int ID_321 = 16;

  public static final int ID_322 = 70;

  public static final int ID_323 = 2;

  public static final int ID_324 = 4;

  public static final int ID_325 = 0;

  public static final int ID_326 = 31;

  public static final int ID_327 = 2;

  public static final int ID_328 = 17;

  /**
   * 71 is the largest value in the class. It is the last index of IDS_132, which has exactly 72
   * entries, and lies inside IDS_66 with 76; an array such as IDS_29, with 42 entries, cannot take
   * it.
   */
  public static final int ID_329 = 71;

  public static final int ID_330 = 0;

  public static final int ID_331 = 6;

  public static final int ID_332 = 1;

  public static final int ID_333 = 32;

  public static final int ID_334 = 3;

  public static final int ID_335 = 18;

  public static final int ID_336 = 0;

  public static final int ID_337 = 1;

  public static final int ID_338 = 7;

  public static final int ID_339 = 2;

  public static final int ID_340 = 33;

  public static final int ID_341 = 4;

  public static final int ID_342 = 19;

  public static final int ID_343 = 0;

  public static final int ID_344 = 1;

  public static final int ID_345 = 3;

  public static final int ID_346 = 8;

  public static final int ID_347 = 34;

  public static final int ID_348 = 5;

  public static final int ID_349 = 20;

  public static final int ID_350 = 1;

  public static final int ID_351 = 2;

  public static final int ID_352 = 4;

  public static final int ID_353 = 9;

  public static final int ID_354 = 6;

  public static final int ID_355 = 21;

  public static final int ID_356 = 2;

  public static final int ID_357 = 5;

  public static final int ID_358 = 0;

  public static final int ID_359 = 7;

  /**
   * 22 is one past the end of IDS_18, IDS_20 and IDS_74, each of which has 22 entries, but it fits
   * IDS_90, which has 23.
   */
  public static final int ID_360 = 22;

  /**
   * 29 entries, numbered 0 to 28. One id can sit at different positions in different arrays:
   * 2130969025 is index 12 here, index 3 in IDS_11, index 2 in IDS_22 and index 0 in IDS_46. A
   * position constant must therefore be used with the array it belongs to.
   */
  public static final int[] IDS_1 = new int[] {2130968653, 2130968660, 2130968661, 2130968919, 2130968920, 2130968921, 2130968922, 2130968923, 2130968924, 2130968963, 2130968991, 2130968992, 2130969025, 2130969151, 2130969159, 2130969165, 2130969166, 2130969170, 2130969190, 2130969214, 2130969343, 2130969474, 2130969528, 2130969548, 2130969549, 2130969687, 2130969691, 2130969831, 2130969845};

  /**
   * A single entry, so 0 is the only valid index. The same value also opens IDS_43, IDS_68 and
   * IDS_101, each at index 0.
   */
  public static final int[] IDS_2 = new int[] {16842931};

  /**
   * One entry. The same value is index 0 of IDS_27 but index 11 of IDS_38 and IDS_41, so appearing
   * in a longer array does not fix where it sits.
   */
  public static final int[] IDS_3 = new int[] {16843071};

  /**
   * Empty, with length 0: every index, 0 included, throws ArrayIndexOutOfBoundsException, and a
   * loop over the array runs zero times.
   */
  public static final int[] IDS_4 = new int[] {};

  public static final int[] IDS_5 = new int[] {2130968653, 2130968660, 2130968820, 2130969151, 2130969691, 2130969845};

  public static final int[] IDS_6 = new int[] {2130969056, 2130969196};

  /**
   * Eight entries, numbered 0 to 7, in ascending order. Inserting a value at its sorted place
   * moves every later entry up by one, and any position constant that pointed past the insertion
   * point then selects a different id.
   */
  public static final int[] IDS_7 = new int[] {16842994, 2130968726, 2130968729, 2130969331, 2130969332, 2130969470, 2130969619, 2130969627};

  /**
   * Holds the same six values in the same order as IDS_123, but the two are separate array
   * objects. IDS_8 == IDS_123 is false while Arrays.equals(IDS_8, IDS_123) is true, and a write
   * into one leaves the other unchanged.
   */
  public static final int[] IDS_8 = new int[] {16843036, 16843156, 16843157, 16843158, 16843532, 16843533};

  public static final int[] IDS_9 = new int[] {16842960, 16843161};

  /**
   * Four entries. The value at index 0 here, 16843161, is also the only entry of IDS_124 and index
   * 1 of IDS_9.
   */
  public static final int[] IDS_10 = new int[] {16843161, 16843849, 16843850, 16843851};

  public static final int[] IDS_11 = new int[] {16842964, 16843919, 16844096, 2130969025, 2130969057, 2130969320, 2130969321, 2130969322, 2130969674};

  public static final int[] IDS_12 = new int[] {2130969665, 2130969666, 2130969670, 2130969671};

  public static final int[] IDS_13 = new int[] {2130969316, 2130969317, 2130969318};

  /**
   * Empty like IDS_4, but a distinct object: both have length 0, yet IDS_4 == IDS_14 is false
   * because each initializer creates its own array.
   */
  public static final int[] IDS_14 = new int[] {};

  public static final int[] IDS_15 = new int[] {16843033, 2130969654, 2130969828, 2130969829};

  public static final int[] IDS_16 = new int[] {16843074, 2130969822, 2130969823, 2130969824};

  public static final int[] IDS_17 = new int[] {16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667};

  /**
   * 22 entries, numbered 0 to 21. Its first value, 16842804, also heads IDS_17, IDS_29, IDS_86,
   * IDS_113, IDS_114, IDS_133 and IDS_135.
   */
  public static final int[] IDS_18 = new int[] {16842804, 2130968647, 2130968648, 2130968649, 2130968650, 2130968651, 2130969004, 2130969005, 2130969006, 2130969007, 2130969009, 2130969010, 2130969011, 2130969012, 2130969029, 2130969092, 2130969128, 2130969137, 2130969241, 2130969324, 2130969741, 2130969796};

  /**
   * Only the first two entries are below 2130968578. The rest ascend with gaps; for example,
   * 2130968590 is followed directly by 2130968592, so consecutive indices do not imply consecutive
   * values.
   */
  public static final int[] IDS_19 = new int[] {16842839, 16842926, 2130968578, 2130968579, 2130968580, 2130968581, 2130968582, 2130968583, 2130968584, 2130968585, 2130968586, 2130968587, 2130968588, 2130968589, 2130968590, 2130968592, 2130968593, 2130968594, 2130968595, 2130968596, 2130968597, 2130968598, 2130968599, 2130968600, 2130968601, 2130968602, 2130968603, 2130968604, 2130968605, 2130968606, 2130968607, 2130968608, 2130968609, 2130968610, 2130968615, 2130968619, 2130968620, 2130968621, 2130968622, 2130968645, 2130968699, 2130968718, 2130968719, 2130968720, 2130968721, 2130968722, 2130968731, 2130968732, 2130968766, 2130968777, 2130968833, 2130968834, 2130968835, 2130968837, 2130968838, 2130968839, 2130968840, 2130968865, 2130968867, 2130968889, 2130968934, 2130968982, 2130968987, 2130968988, 2130968994, 2130968999, 2130969016, 2130969017, 2130969021, 2130969022, 2130969024, 2130969165, 2130969184, 2130969327, 2130969328, 2130969329, 2130969330, 2130969333, 2130969334, 2130969335, 2130969336, 2130969337, 2130969338, 2130969339, 2130969340, 2130969341, 2130969503, 2130969504, 2130969505, 2130969527, 2130969529, 2130969556, 2130969558, 2130969559, 2130969560, 2130969585, 2130969590, 2130969592, 2130969593, 2130969639, 2130969640, 2130969703, 2130969764, 2130969766, 2130969767, 2130969768, 2130969770, 2130969771, 2130969772, 2130969773, 2130969784, 2130969785, 2130969848, 2130969849, 2130969851, 2130969852, 2130969899, 2130969914, 2130969915, 2130969916, 2130969917, 2130969918, 2130969919, 2130969920, 2130969921, 2130969922, 2130969923};

  /**
   * 22 entries. The run 2130968670 to 2130968678 fills indices 6 to 14 while 2130968669 is absent,
   * so a value's index cannot be worked out from its distance to the first entry.
   */
  public static final int[] IDS_20 = new int[] {2130968654, 2130968664, 2130968665, 2130968666, 2130968667, 2130968668, 2130968670, 2130968671, 2130968672, 2130968673, 2130968674, 2130968675, 2130968676, 2130968677, 2130968678, 2130969167, 2130969168, 2130969401, 2130969481, 2130969483, 2130969897, 2130969898};

  public static final int[] IDS_21 = new int[] {16843065, 2130969156, 2130969191, 2130969414, 2130969611, 2130969613, 2130969860, 2130969863, 2130969868};

  /**
   * 17 entries, numbered 0 to 16. The run 2130969075 to 2130969081 occupies indices 3 to 9.
   */
  public static final int[] IDS_22 = new int[] {2130968617, 2130968662, 2130969025, 2130969075, 2130969076, 2130969077, 2130969078, 2130969079, 2130969080, 2130969081, 2130969160, 2130969409, 2130969473, 2130969496, 2130969498, 2130969499, 2130969570};

  public static final int[] IDS_23 = new int[] {16843072, 2130968909, 2130969208};

  /**
   * Exactly 24 entries, numbered 0 to 23, so 23 is the last valid position and 24 is already out
   * of range.
   */
  public static final int[] IDS_24 = new int[] {16843039, 16843040, 16843840, 2130968662, 2130968685, 2130968686, 2130968687, 2130968688, 2130968689, 2130968691, 2130968692, 2130968693, 2130968694, 2130969145, 2130969350, 2130969351, 2130969352, 2130969496, 2130969498, 2130969499, 2130969502, 2130969597, 2130969605, 2130969610};

  public static final int[] IDS_25 = new int[] {2130968626};

  public static final int[] IDS_26 = new int[] {2130969555, 2130969608};

  public static final int[] IDS_27 = new int[] {16843071, 16843072, 2130968742, 2130968743, 2130968744, 2130968746, 2130968747, 2130968748, 2130968925, 2130968926, 2130968928, 2130968929, 2130968931};

  public static final int[] IDS_28 = new int[] {16843016, 2130968763, 2130968764, 2130968765};

  /**
   * 42 entries, numbered 0 to 41. The first seven values are far below the rest.
   */
  public static final int[] IDS_29 = new int[] {16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968769, 2130968770, 2130968774, 2130968775, 2130968778, 2130968779, 2130968780, 2130968782, 2130968783, 2130968784, 2130968785, 2130968786, 2130968787, 2130968788, 2130968793, 2130968794, 2130968795, 2130968797, 2130968813, 2130968814, 2130968815, 2130968816, 2130968817, 2130968818, 2130968819, 2130969043, 2130969157, 2130969171, 2130969176, 2130969572, 2130969597, 2130969605, 2130969615, 2130969786, 2130969801};

  public static final int[] IDS_30 = new int[] {2130968768, 2130968789, 2130968790, 2130968791, 2130969594, 2130969628, 2130969630};

  public static final int[] IDS_31 = new int[] {2130969192, 2130969194, 2130969195};

  public static final int[] IDS_32 = new int[] {2130968809, 2130968812};

  public static final int[] IDS_33 = new int[] {2130968810, 2130969381, 2130969595};

  /**
   * 24 entries. The run 2130969059 to 2130969066 sits at indices 4 to 11.
   */
  public static final int[] IDS_34 = new int[] {2130968824, 2130968825, 2130968826, 2130968932, 2130969059, 2130969060, 2130969061, 2130969062, 2130969063, 2130969064, 2130969065, 2130969066, 2130969074, 2130969139, 2130969404, 2130969579, 2130969581, 2130969675, 2130969831, 2130969833, 2130969834, 2130969841, 2130969844, 2130969847};

  public static final int[] IDS_35 = new int[] {2130969254, 2130969255};

  public static final int[] IDS_36 = new int[] {16843173, 16843551, 16844359, 2130968627, 2130969237};

  public static final int[] IDS_37 = new int[] {16843015, 2130968723, 2130968733, 2130968734};

  /**
   * Shares its first 13 entries, indices 0 to 12, with IDS_41, but IDS_41 then inserts 16843189
   * and 16843190. As a result 16843551 is index 13 here and index 15 there, so a position taken
   * from one of the two arrays is off by two at that entry in the other.
   */
  public static final int[] IDS_38 = new int[] {16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968632, 2130968635, 2130968680, 2130968681, 2130968682, 2130968761, 2130968914, 2130968915, 2130969003, 2130969108, 2130969109, 2130969110, 2130969111, 2130969112, 2130969113, 2130969114, 2130969115, 2130969116, 2130969117, 2130969118, 2130969119, 2130969120, 2130969122, 2130969123, 2130969124, 2130969125, 2130969126, 2130969147, 2130969256, 2130969257, 2130969258, 2130969259, 2130969260, 2130969261, 2130969262, 2130969263, 2130969264, 2130969265, 2130969266, 2130969267, 2130969268, 2130969269, 2130969270, 2130969271, 2130969272, 2130969273, 2130969274, 2130969275, 2130969276, 2130969277, 2130969278, 2130969279, 2130969280, 2130969281, 2130969282, 2130969283, 2130969284, 2130969285, 2130969286, 2130969287, 2130969288, 2130969289, 2130969290, 2130969291, 2130969292, 2130969293, 2130969294, 2130969295, 2130969296, 2130969297, 2130969298, 2130969299, 2130969300, 2130969301, 2130969303, 2130969304, 2130969305, 2130969306, 2130969307, 2130969308, 2130969309, 2130969310, 2130969311, 2130969314, 2130969319, 2130969464, 2130969465, 2130969511, 2130969519, 2130969525, 2130969550, 2130969551, 2130969552, 2130969871, 2130969873, 2130969875, 2130969904};

  /**
   * Starts with 16842948, as IDS_38, IDS_41 and IDS_66 do. Its second entry, 16842965, differs
   * from theirs, so positions stop matching from index 1 onward.
   */
  public static final int[] IDS_39 = new int[] {16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 16842972, 16842996, 16842997, 16842998, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843699, 16843700, 16843701, 16843702, 16843840, 16844091, 16844092, 2130968680, 2130968681, 2130968682, 2130968761, 2130968801, 2130968802, 2130968803, 2130968804, 2130968805, 2130968911, 2130968914, 2130968915, 2130969108, 2130969109, 2130969110, 2130969111, 2130969112, 2130969113, 2130969114, 2130969115, 2130969116, 2130969117, 2130969118, 2130969119, 2130969120, 2130969122, 2130969123, 2130969124, 2130969125, 2130969126, 2130969147, 2130969248, 2130969256, 2130969257, 2130969258, 2130969259, 2130969260, 2130969261, 2130969262, 2130969263, 2130969264, 2130969265, 2130969266, 2130969267, 2130969268, 2130969269, 2130969270, 2130969271, 2130969272, 2130969273, 2130969274, 2130969275, 2130969276, 2130969277, 2130969278, 2130969279, 2130969280, 2130969281, 2130969282, 2130969283, 2130969284, 2130969285, 2130969286, 2130969287, 2130969288, 2130969289, 2130969290, 2130969291, 2130969292, 2130969293, 2130969294, 2130969295, 2130969296, 2130969297, 2130969298, 2130969299, 2130969300, 2130969301, 2130969303, 2130969304, 2130969305, 2130969306, 2130969307, 2130969308, 2130969309, 2130969310, 2130969311, 2130969314, 2130969315, 2130969319};

  public static final int[] IDS_40 = new int[] {2130968917, 2130969524};

  /**
   * In its run from 2130969256 it omits 2130969274 and 2130969297, which IDS_38 contains, so the
   * offset between matching entries of the two arrays changes more than once along their length.
   */
  public static final int[] IDS_41 = new int[] {16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843189, 16843190, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968632, 2130968635, 2130968680, 2130968681, 2130968682, 2130968761, 2130968910, 2130968914, 2130968915, 2130968981, 2130969003, 2130969108, 2130969109, 2130969110, 2130969111, 2130969112, 2130969113, 2130969114, 2130969115, 2130969116, 2130969117, 2130969118, 2130969119, 2130969120, 2130969122, 2130969123, 2130969124, 2130969125, 2130969126, 2130969147, 2130969256, 2130969257, 2130969258, 2130969259, 2130969260, 2130969261, 2130969262, 2130969263, 2130969264, 2130969265, 2130969266, 2130969267, 2130969268, 2130969269, 2130969270, 2130969271, 2130969272, 2130969273, 2130969275, 2130969276, 2130969277, 2130969278, 2130969279, 2130969280, 2130969281, 2130969282, 2130969283, 2130969284, 2130969285, 2130969286, 2130969287, 2130969288, 2130969289, 2130969290, 2130969291, 2130969292, 2130969293, 2130969294, 2130969295, 2130969296, 2130969298, 2130969299, 2130969300, 2130969301, 2130969303, 2130969304, 2130969305, 2130969306, 2130969307, 2130969308, 2130969309, 2130969310, 2130969311, 2130969314, 2130969319, 2130969464, 2130969465, 2130969511, 2130969519, 2130969525, 2130969552, 2130969873, 2130969875};

  public static final int[] IDS_42 = new int[] {2130969236, 2130969673};

  public static final int[] IDS_43 = new int[] {16842931, 2130969251, 2130969252, 2130969253, 2130969302, 2130969312, 2130969313};

  public static final int[] IDS_44 = new int[] {2130968643, 2130968957, 2130968958, 2130968959, 2130968960, 2130968961, 2130968962, 2130968964, 2130968965, 2130968966, 2130969411};

  public static final int[] IDS_45 = new int[] {2130968641, 2130968642, 2130968679, 2130968832, 2130969008, 2130969144, 2130969638, 2130969807};

  public static final int[] IDS_46 = new int[] {2130969025};

  public static final int[] IDS_47 = new int[] {2130968823, 2130969025, 2130969067, 2130969068, 2130969157, 2130969615, 2130969620};

  /**
   * IDS_50 holds only the first entry of this array, so index 0 means the same id in both, while
   * index 1 exists only here.
   */
  public static final int[] IDS_48 = new int[] {2130968683, 2130968684};

  /**
   * 17 entries. The pair 2130969597, 2130969605, which forms IDS_83 on its own, appears here at
   * indices 13 and 14.
   */
  public static final int[] IDS_49 = new int[] {16842766, 2130968662, 2130968663, 2130968698, 2130969025, 2130969043, 2130969082, 2130969083, 2130969157, 2130969169, 2130969403, 2130969545, 2130969572, 2130969597, 2130969605, 2130969615, 2130969891};

  public static final int[] IDS_50 = new int[] {2130968683};

  public static final int[] IDS_51 = new int[] {2130969225, 2130969325};

  public static final int[] IDS_52 = new int[] {2130969129, 2130969130, 2130969131, 2130969132, 2130969133, 2130969134, 2130969135};

  public static final int[] IDS_53 = new int[] {16844082, 16844083, 16844095, 16844143, 16844144, 2130969127, 2130969136, 2130969137, 2130969138, 2130969880};

  public static final int[] IDS_54 = new int[] {16843017, 16843264, 2130969141};

  /**
   * IDS_56 is this array without its middle entry, so 16842961 is index 2 here but index 1 in
   * IDS_56.
   */
  public static final int[] IDS_55 = new int[] {16842755, 16842960, 16842961};

  public static final int[] IDS_56 = new int[] {16842755, 16842961};

  public static final int[] IDS_57 = new int[] {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};

  public static final int[] IDS_58 = new int[] {16843173, 16844052};

  public static final int[] IDS_59 = new int[] {2130968629, 2130968695, 2130968717, 2130968933, 2130968954, 2130969185, 2130969186, 2130969187, 2130969188, 2130969494, 2130969574, 2130969575, 2130969576, 2130969906};

  public static final int[] IDS_60 = new int[] {2130969350, 2130969351, 2130969352, 2130969496, 2130969498, 2130969499, 2130969502};

  /**
   * 19 entries. Ten consecutive values from 16843551 to 16843560 fill indices 0 to 9, and the list
   * continues with 16843770.
   */
  public static final int[] IDS_61 = new int[] {16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130968956, 2130969143, 2130969464, 2130969466, 2130969871, 2130969873, 2130969875};

  /**
   * 21 entries that match IDS_64 up to index 15 and differ after it: here indices 16 to 20 hold
   * 2130969908 to 2130969912, while in IDS_64 they hold 2130969907 to 2130969911. Index 16
   * therefore selects different ids in the two arrays.
   */
  public static final int[] IDS_62 = new int[] {16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130968956, 2130969143, 2130969464, 2130969466, 2130969873, 2130969875, 2130969908, 2130969909, 2130969910, 2130969911, 2130969912};

  public static final int[] IDS_63 = new int[] {2130968956, 2130969003, 2130969143, 2130969234, 2130969466, 2130969511, 2130969513, 2130969514, 2130969515, 2130969516, 2130969631, 2130969873};

  /**
   * Same length as IDS_62, 21 entries, so one position constant stays in range for both even where
   * it picks different values.
   */
  public static final int[] IDS_64 = new int[] {16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130968956, 2130969143, 2130969464, 2130969466, 2130969873, 2130969875, 2130969907, 2130969908, 2130969909, 2130969910, 2130969911};

  public static final int[] IDS_65 = new int[] {2130969143, 2130969466, 2130969467, 2130969468, 2130969484, 2130969486, 2130969487, 2130969877, 2130969878, 2130969879, 2130969901, 2130969902, 2130969903};

  /**
   * 76 entries, numbered 0 to 75. The run from 2130969256, at index 16, omits 2130969290, so
   * 2130969291 sits at index 50 rather than the 51 a plain count would give.
   */
  public static final int[] IDS_66 = new int[] {16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843701, 16843702, 2130968680, 2130968681, 2130968682, 2130968761, 2130968914, 2130968915, 2130969147, 2130969256, 2130969257, 2130969258, 2130969259, 2130969260, 2130969261, 2130969262, 2130969263, 2130969264, 2130969265, 2130969266, 2130969267, 2130969268, 2130969269, 2130969270, 2130969271, 2130969272, 2130969273, 2130969274, 2130969275, 2130969276, 2130969277, 2130969278, 2130969279, 2130969280, 2130969281, 2130969282, 2130969283, 2130969284, 2130969285, 2130969286, 2130969287, 2130969288, 2130969289, 2130969291, 2130969292, 2130969293, 2130969294, 2130969295, 2130969296, 2130969297, 2130969298, 2130969299, 2130969300, 2130969301, 2130969303, 2130969304, 2130969305, 2130969306, 2130969307, 2130969308, 2130969309, 2130969310, 2130969311, 2130969314, 2130969319, 2130969402, 2130969406, 2130969413, 2130969417};

  public static final int[] IDS_67 = new int[] {16842927, 16842948, 16843046, 16843047, 16843048, 2130968992, 2130968997, 2130969407, 2130969614};

  public static final int[] IDS_68 = new int[] {16842931, 16842996, 16842997, 16843137};

  public static final int[] IDS_69 = new int[] {2130969189, 2130969193};

  public static final int[] IDS_70 = new int[] {16843436, 16843437};

  public static final int[] IDS_71 = new int[] {2130968655, 2130968656, 2130968657, 2130968658};

  public static final int[] IDS_72 = new int[] {2130969353, 2130969354, 2130969355, 2130969356, 2130969357, 2130969358};

  public static final int[] IDS_73 = new int[] {16843296, 16843916, 2130969623, 2130969624, 2130969625, 2130969626};

  public static final int[] IDS_74 = new int[] {16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968662, 2130968663, 2130968942, 2130969025, 2130969170, 2130969172, 2130969173, 2130969174, 2130969177, 2130969178, 2130969572, 2130969597, 2130969605, 2130969677, 2130969678, 2130969846};

  public static final int[] IDS_75 = new int[] {16842766, 2130968767, 2130969594, 2130969630};

  public static final int[] IDS_76 = new int[] {16843277, 2130968968, 2130968969, 2130968970, 2130968971, 2130969480, 2130969557, 2130969924, 2130969925, 2130969926};

  /**
   * Its first four entries, 16843191 to 16843194, are the same values IDS_74 holds at indices 1 to
   * 4, shifted down by one position.
   */
  public static final int[] IDS_77 = new int[] {16843191, 16843192, 16843193, 16843194, 2130969206, 2130969218, 2130969219, 2130969226, 2130969227, 2130969231};

  public static final int[] IDS_78 = new int[] {16843237, 2130968745, 2130968769, 2130968771, 2130968772, 2130968773, 2130968774, 2130969572, 2130969597, 2130969605, 2130969667, 2130969677, 2130969678};

  public static final int[] IDS_79 = new int[] {16843015, 2130968723, 2130968725, 2130968727, 2130968728, 2130968733, 2130968760, 2130968776, 2130969046, 2130969053, 2130969893};

  public static final int[] IDS_80 = new int[] {2130969668, 2130969669};

  public static final int[] IDS_81 = new int[] {2130968993, 2130968995, 2130968996, 2130968998, 2130969242};

  public static final int[] IDS_82 = new int[] {2130968733, 2130969893};

  /**
   * Two entries. The same pair appears consecutively inside IDS_24, IDS_49, IDS_74 and other
   * arrays, at a different offset in each.
   */
  public static final int[] IDS_83 = new int[] {2130969597, 2130969605};

  public static final int[] IDS_84 = new int[] {2130969810, 2130969811, 2130969812, 2130969864, 2130969865, 2130969866};

  /**
   * IDS_85 and IDS_86 agree at indices 1 and 2 and differ only at index 0, so index 1 or 2 reads
   * the same id from either array.
   */
  public static final int[] IDS_85 = new int[] {16843958, 16844159, 2130969324};

  public static final int[] IDS_86 = new int[] {16842804, 16844159, 2130969324};

  public static final int[] IDS_87 = new int[] {2130968811, 2130969235};

  public static final int[] IDS_88 = new int[] {2130969344, 2130969346, 2130969473, 2130969688, 2130969832};

  public static final int[] IDS_89 = new int[] {16842766, 16842960, 16843156, 16843230, 16843231, 16843232};

  /**
   * 23 entries. 16843375 at index 12 closes the group of smaller values, and the list continues at
   * index 13 with 2130968591.
   */
  public static final int[] IDS_90 = new int[] {16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234, 16843235, 16843236, 16843237, 16843375, 2130968591, 2130968611, 2130968613, 2130968628, 2130968918, 2130969177, 2130969178, 2130969482, 2130969612, 2130969854};

  public static final int[] IDS_91 = new int[] {16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969544, 2130969681};

  public static final int[] IDS_92 = new int[] {2130969418, 2130969419, 2130969420, 2130969421, 2130969422, 2130969423};

  public static final int[] IDS_93 = new int[] {2130968632, 2130968635, 2130969003, 2130969463, 2130969465, 2130969511, 2130969550, 2130969551, 2130969552, 2130969873};

  public static final int[] IDS_94 = new int[] {2130969485, 2130969488};

  public static final int[] IDS_95 = new int[] {2130968639, 2130968955, 2130969248, 2130969424, 2130969464, 2130969616};

  public static final int[] IDS_96 = new int[] {2130968972, 2130969249};

  public static final int[] IDS_97 = new int[] {2130969738, 2130969739, 2130969740};

  public static final int[] IDS_98 = new int[] {16843093, 16843097, 16843173, 2130969349, 2130969597};

  public static final int[] IDS_99 = new int[] {2130968662, 2130969025, 2130969204, 2130969205, 2130969210, 2130969211, 2130969215, 2130969216, 2130969217, 2130969229, 2130969230, 2130969231, 2130969240, 2130969408};

  public static final int[] IDS_100 = new int[] {2130969150, 2130969213, 2130969410, 2130969496, 2130969502};

  /**
   * 35 entries, numbered 0 to 34.
   */
  public static final int[] IDS_101 = new int[] {16842931, 16842964, 16842973, 16843039, 2130968701, 2130968995, 2130968996, 2130969014, 2130969025, 2130969150, 2130969205, 2130969207, 2130969209, 2130969210, 2130969211, 2130969212, 2130969217, 2130969218, 2130969219, 2130969220, 2130969221, 2130969222, 2130969223, 2130969224, 2130969228, 2130969231, 2130969232, 2130969408, 2130969597, 2130969605, 2130969682, 2130969683, 2130969684, 2130969685, 2130969855};

  public static final int[] IDS_102 = new int[] {2130968808, 2130969737};

  public static final int[] IDS_103 = new int[] {2130968644, 2130969000, 2130969001, 2130969002, 2130969323, 2130969398, 2130969405, 2130969469, 2130969478, 2130969490, 2130969573, 2130969649, 2130969650, 2130969651, 2130969652, 2130969653, 2130969856, 2130969857, 2130969858};

  public static final int[] IDS_104 = new int[] {16843126, 16843465, 2130969493};

  public static final int[] IDS_105 = new int[] {2130969664};

  public static final int[] IDS_106 = new int[] {16842972, 16843551, 2130969290, 2130969464, 2130969904};

  public static final int[] IDS_107 = new int[] {2130969381};

  public static final int[] IDS_108 = new int[] {2130969415, 2130969896};

  public static final int[] IDS_109 = new int[] {2130969495, 2130969501};

  public static final int[] IDS_110 = new int[] {16842948, 16842987, 16842993, 2130969084, 2130969085, 2130969086, 2130969087, 2130969088, 2130969250, 2130969571, 2130969637, 2130969655};

  public static final int[] IDS_111 = new int[] {2130969198};

  public static final int[] IDS_112 = new int[] {2130968690};

  public static final int[] IDS_113 = new int[] {16842804, 16843087, 16843088, 2130968973, 2130968975, 2130969025, 2130969140, 2130969158, 2130969473, 2130969677, 2130969678, 2130969830};

  public static final int[] IDS_114 = new int[] {16842804, 16842970, 16843039, 16843087, 16843088, 16843296, 16843364, 2130968633, 2130968634, 2130968646, 2130968813, 2130968908, 2130968974, 2130969146, 2130969150, 2130969158, 2130969179, 2130969247, 2130969553, 2130969554, 2130969582, 2130969583, 2130969584, 2130969686, 2130969695, 2130969892, 2130969905};

  /**
   * Ten entries. 2130968942 is absent, so 2130968943 sits at index 5, right after the run
   * 2130968937 to 2130968941 at indices 0 to 4.
   */
  public static final int[] IDS_115 = new int[] {2130968937, 2130968938, 2130968939, 2130968940, 2130968941, 2130968943, 2130968944, 2130968945, 2130968946, 2130968947};

  public static final int[] IDS_116 = new int[] {2130968925, 2130968926, 2130968927, 2130968928, 2130968929, 2130968930, 2130968931, 2130969597, 2130969605, 2130969677, 2130969678};

  public static final int[] IDS_117 = new int[] {16843039, 16843040, 16843840, 2130968662, 2130968685, 2130968936, 2130969597, 2130969605};

  public static final int[] IDS_118 = new int[] {16842766, 16842788, 16843078, 16843486, 16843487, 2130969148, 2130969149, 2130969238, 2130969239, 2130969416, 2130969808, 2130969809, 2130969813, 2130969814, 2130969815, 2130969819, 2130969820, 2130969821, 2130969825, 2130969826, 2130969827, 2130969860, 2130969861, 2130969862, 2130969867};

  public static final int[] IDS_119 = new int[] {2130969633, 2130969634, 2130969635};

  public static final int[] IDS_120 = new int[] {16843039, 2130968612, 2130968637, 2130968659, 2130968662, 2130968663, 2130969025, 2130969399, 2130969597, 2130969605};

  public static final int[] IDS_121 = new int[] {16842930, 16843126, 16843131, 16843362, 2130969528};

  public static final int[] IDS_122 = new int[] {16842960, 2130968916};

  /**
   * Same values as IDS_8; see the note there about identity and equality.
   */
  public static final int[] IDS_123 = new int[] {16843036, 16843156, 16843157, 16843158, 16843532, 16843533};

  public static final int[] IDS_124 = new int[] {16843161};

  public static final int[] IDS_125 = new int[] {2130968976};

  public static final int[] IDS_126 = new int[] {16843044, 16843045, 16843074, 2130969618, 2130969648, 2130969699, 2130969700, 2130969704, 2130969816, 2130969817, 2130969818, 2130969859, 2130969869, 2130969870};

  public static final int[] IDS_127 = new int[] {2130969893};

  public static final int[] IDS_128 = new int[] {16842754, 16842994, 16843087};

  /**
   * 27 entries ascending from 2130969707. 2130969729 and 2130969732 are absent, so 2130969730 sits
   * at index 22 and 2130969733 at index 24.
   */
  public static final int[] IDS_129 = new int[] {2130969707, 2130969708, 2130969709, 2130969710, 2130969711, 2130969712, 2130969713, 2130969714, 2130969715, 2130969716, 2130969717, 2130969718, 2130969719, 2130969720, 2130969721, 2130969722, 2130969723, 2130969724, 2130969725, 2130969726, 2130969727, 2130969728, 2130969730, 2130969731, 2130969733, 2130969734, 2130969735};

  public static final int[] IDS_130 = new int[] {16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107, 16843108, 16843692, 16844165, 2130969128, 2130969137, 2130969741, 2130969796};

  public static final int[] IDS_131 = new int[] {2130969791};

  /**
   * 72 entries, numbered 0 to 71. The largest position value in the class, 71, is exactly its last
   * valid index.
   */
  public static final int[] IDS_132 = new int[] {16842766, 16842906, 16843039, 16843071, 16843088, 16843095, 16843098, 2130968706, 2130968707, 2130968708, 2130968709, 2130968710, 2130968711, 2130968712, 2130968713, 2130968714, 2130968715, 2130968716, 2130968948, 2130968949, 2130968950, 2130968951, 2130968952, 2130968953, 2130969033, 2130969034, 2130969035, 2130969036, 2130969037, 2130969038, 2130969039, 2130969040, 2130969047, 2130969048, 2130969049, 2130969050, 2130969051, 2130969052, 2130969054, 2130969055, 2130969058, 2130969152, 2130969153, 2130969154, 2130969155, 2130969161, 2130969162, 2130969163, 2130969164, 2130969506, 2130969507, 2130969508, 2130969509, 2130969510, 2130969521, 2130969522, 2130969523, 2130969541, 2130969542, 2130969543, 2130969597, 2130969605, 2130969657, 2130969658, 2130969659, 2130969660, 2130969661, 2130969662, 2130969663, 2130969692, 2130969693, 2130969694};

  public static final int[] IDS_133 = new int[] {16842804, 2130969041, 2130969042};

  /**
   * 30 entries. 2130968919 to 2130968924 fill indices 5 to 10 here, the same six values IDS_1
   * holds at indices 3 to 8.
   */
  public static final int[] IDS_134 = new int[] {16842927, 16843072, 2130968724, 2130968821, 2130968822, 2130968919, 2130968920, 2130968921, 2130968922, 2130968923, 2130968924, 2130969343, 2130969345, 2130969400, 2130969408, 2130969471, 2130969472, 2130969528, 2130969687, 2130969689, 2130969690, 2130969831, 2130969835, 2130969836, 2130969837, 2130969838, 2130969839, 2130969840, 2130969842, 2130969843};

  public static final int[] IDS_135 = new int[] {16842804, 16842904, 16842965, 16842998, 16843071, 16843072, 16843087, 2130968662};

  public static final int[] IDS_136 = new int[] {16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130969871};

  public static final int[] IDS_137 = new int[] {16842960, 2130968652, 2130968912, 2130968913, 2130969019, 2130969249, 2130969461, 2130969511, 2130969656, 2130969872, 2130969874};

  public static final int[] IDS_138 = new int[] {2130968916, 2130969566, 2130969567, 2130969568, 2130969569};

  public static final int[] IDS_139 = new int[] {16842752, 16842970, 2130969497, 2130969500, 2130969806};

  public static final int[] IDS_140 = new int[] {16842964, 2130968662, 2130968663};

  /**
   * One entry, the value that also opens IDS_38, IDS_39, IDS_41, IDS_66 and IDS_110.
   */
  public static final int[] IDS_141 = new int[] {16842948};

  /**
   * Three entries, numbered 0 to 2. Its 16842994 is index 0 of IDS_7 and index 1 of IDS_128.
   */
  public static final int[] IDS_142 = new int[] {16842960, 16842994, 16842995};
}
