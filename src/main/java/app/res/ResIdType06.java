/*
 * Seven resource id constants with package byte 0x7f and type byte 0x06, ascending from entry 0xa2
 * to 0x15b with gaps.
 */
package app.res;

// resource ids of type 0x7f06
public final class ResIdType06
{
	public static final int item01 = 0x7f0600a2;
	public static final int item02 = 0x7f0600be;
	public static final int item03 = 0x7f060125;
	public static final int item04 = 0x7f060140;
	public static final int item05 = 0x7f060157;
	public static final int item06 = 0x7f060158;
	public static final int item07 = 0x7f06015b;
}
