/*
 * Resource identifier constants with package byte 0x7f and type byte 0x09, with values strictly
 * ascending and no value repeated. The low 16 bits of each value are an entry index; for example,
 * item01 is 0x7d, or 125. Because the entries are sparse, code must use the named constant rather
 * than derive one id from another.
 */
package app.res;

// resource ids of type 0x7f09
public final class ResIdType09
{
	public static final int item01 = 0x7f09007d;
	public static final int item02 = 0x7f09009b;
	public static final int item03 = 0x7f0900a2;
	public static final int item04 = 0x7f0900a9;
	public static final int item05 = 0x7f0900b8;
	public static final int item06 = 0x7f0900ba;
	public static final int item07 = 0x7f0900bb;
	public static final int item08 = 0x7f090164;
	public static final int item09 = 0x7f090165;
	public static final int item10 = 0x7f090166;
	public static final int item11 = 0x7f090168;
	public static final int item12 = 0x7f090169;
	public static final int item13 = 0x7f09016b;
	public static final int item14 = 0x7f09016c;
	public static final int item15 = 0x7f09016e;
	public static final int item16 = 0x7f090176;
	public static final int item17 = 0x7f09017a;
	/**
	 * item18 to item21 cover entries 0x17c to 0x17f, and item22 to item27 cover 0x181 to 0x186;
	 * entry 0x180 lies between them and has no name in this class.
	 */
	public static final int item18 = 0x7f09017c;
	public static final int item19 = 0x7f09017d;
	public static final int item20 = 0x7f09017e;
	public static final int item21 = 0x7f09017f;
	public static final int item22 = 0x7f090181;
	public static final int item23 = 0x7f090182;
	public static final int item24 = 0x7f090183;
	public static final int item25 = 0x7f090184;
	public static final int item26 = 0x7f090185;
	public static final int item27 = 0x7f090186;
	public static final int item28 = 0x7f090189;
	public static final int item29 = 0x7f09018a;
	public static final int item30 = 0x7f09018b;
	public static final int item31 = 0x7f09018c;
	public static final int item32 = 0x7f090190;
	public static final int item33 = 0x7f090192;
	public static final int item34 = 0x7f090196;
	public static final int item35 = 0x7f090197;
	public static final int item36 = 0x7f09019b;
	public static final int item37 = 0x7f09019c;
	public static final int item38 = 0x7f09019d;
	public static final int item39 = 0x7f09019e;
	/**
	 * A gap from entry 0x19e to 0x1d3 comes before item40.
	 */
	public static final int item40 = 0x7f0901d3;
	public static final int item41 = 0x7f0901f1;
	public static final int item42 = 0x7f0901fd;
	public static final int item43 = 0x7f0901fe;
	/**
	 * item44 is entry 0x23a; item45 to item50 follow as consecutive entries 0x23c to 0x241,
	 * leaving 0x23b without a name.
	 */
	public static final int item44 = 0x7f09023a;
	public static final int item45 = 0x7f09023c;
	public static final int item46 = 0x7f09023d;
	public static final int item47 = 0x7f09023e;
	public static final int item48 = 0x7f09023f;
	public static final int item49 = 0x7f090240;
	public static final int item50 = 0x7f090241;
	/**
	 * Largest value, entry 0x24c, or 588.
	 */
	public static final int item51 = 0x7f09024c;
}
