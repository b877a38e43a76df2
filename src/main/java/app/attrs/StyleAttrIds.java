/*
 * Collects static final integer constants: twelve named index values and six arrays of integer
 * identifiers, with no methods or shared logic among them.
 */
package app.attrs;

public abstract class StyleAttrIds {
	/**
	 * The twelve index constants take each value from 0 to 11 exactly once, a count equal to the
	 * lengths of returnAttrs and classAttrs.
	 */
	public static final int caseIndex = 2;
	public static final int defaultIndex = 0;
	public static final int doIndex = 6;
	public static final int finalIndex = 7;
	public static final int gotoIndex = 1;
	public static final int instanceofIndex = 5;
	public static final int publicIndex = 11;
	public static final int staticIndex = 4;
	public static final int strictfpIndex = 10;
	public static final int thisIndex = 9;
	public static final int throwsIndex = 3;
	public static final int whileIndex = 8;
	
	/**
	 * Each array below lists its entries in ascending order; this one shares its first entry,
	 * 16843173, with superAttrs.
	 */
	public static final int[] finallyAttrs = {
		16843173,
		16843551,
		16844359,
		2130968628,
		2130969213,
	};

	/**
	 * Holds seven consecutive values.
	 */
	public static final int[] volatileAttrs = {
		2130969099,
		2130969100,
		2130969101,
		2130969102,
		2130969103,
		2130969104,
		2130969105,
	};

	public static final int[] abstractAttrs = {
		16844082,
		16844083,
		16844095,
		16844143,
		16844144,
		2130969097,
		2130969106,
		2130969107,
		2130969108,
		2130969855,
	};

	public static final int[] returnAttrs = {
		16843165,
		16843166,
		16843169,
		16843170,
		16843171,
		16843172,
		16843265,
		16843275,
		16844048,
		16844049,
		16844050,
		16844051,
	};

	public static final int[] superAttrs = {
		16843173,
		16844052,
	};

	public static final int[] classAttrs = {
		16842948,
		16842987,
		16842993,
		2130969057,
		2130969058,
		2130969059,
		2130969060,
		2130969061,
		2130969222,
		2130969546,
		2130969615,
		2130969626,
	};
}
