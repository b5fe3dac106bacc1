/*
 * Holds integer resource identifiers whose top byte is 0x7f and second byte is 0x04, and the low
 * 16 bits carry the entry index. Values rise strictly with the item number but skip entries.
 */
package app.res;

// resource ids of type 0x7f04
public final class ResIdType04
{
	/**
	 * The entry index is the low 16 bits: 0x7f040028 & 0xffff gives 0x28, or 40, so the item
	 * number and the entry index differ.
	 */
	public static final int item01 = 0x7f040028;
	public static final int item02 = 0x7f040034;
	public static final int item03 = 0x7f04003b;
	public static final int item04 = 0x7f040065;
	public static final int item05 = 0x7f040066;
	public static final int item06 = 0x7f040067;
	public static final int item07 = 0x7f040096;
	public static final int item08 = 0x7f0400a3;
	public static final int item09 = 0x7f0400b2;
	public static final int item10 = 0x7f0400d4;
	public static final int item11 = 0x7f0400d5;
	public static final int item12 = 0x7f0400dd;
	public static final int item13 = 0x7f0400de;
	public static final int item14 = 0x7f0400e1;
	public static final int item15 = 0x7f0400e5;
	/**
	 * After item15 at entry 0xe5 the next value jumps to entry 0x14f, or 335, so a neighbouring id
	 * cannot be reached by adding one.
	 */
	public static final int item16 = 0x7f04014f;
	public static final int item17 = 0x7f040151;
	public static final int item18 = 0x7f040152;
	public static final int item19 = 0x7f040154;
	public static final int item20 = 0x7f0401da;
	public static final int item21 = 0x7f04025c;
	public static final int item22 = 0x7f040261;
	public static final int item23 = 0x7f040262;
	public static final int item24 = 0x7f04026e;
	public static final int item25 = 0x7f040271;
	public static final int item26 = 0x7f040273;
	public static final int item27 = 0x7f040274;
	public static final int item28 = 0x7f0402b7;
	public static final int item29 = 0x7f0402fd;
	/**
	 * item30 to item32 and item33 to item37 are each runs of consecutive entries, 0x339 to 0x33b
	 * and 0x34f to 0x353.
	 */
	public static final int item30 = 0x7f040339;
	public static final int item31 = 0x7f04033a;
	public static final int item32 = 0x7f04033b;
	public static final int item33 = 0x7f04034f;
	public static final int item34 = 0x7f040350;
	public static final int item35 = 0x7f040351;
	public static final int item36 = 0x7f040352;
	public static final int item37 = 0x7f040353;
	public static final int item38 = 0x7f04036a;
	public static final int item39 = 0x7f040399;
	public static final int item40 = 0x7f0403ae;
	public static final int item41 = 0x7f0403b9;
	/**
	 * Last and largest value, entry 0x3da, or 986.
	 */
	public static final int item42 = 0x7f0403da;
}
