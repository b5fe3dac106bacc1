/*
 * Eight resource id constants with package byte 0x7f and type byte 0x08, running from entry 0xa8
 * to 0x14f.
 */
package app.res;

// resource ids of type 0x7f08
public final class ResIdType08
{
	public static final int item01 = 0x7f0800a8;
	public static final int item02 = 0x7f08013c;
	public static final int item03 = 0x7f08013e;
	public static final int item04 = 0x7f080146;
	public static final int item05 = 0x7f080147;
	public static final int item06 = 0x7f080149;
	public static final int item07 = 0x7f08014b;
	public static final int item08 = 0x7f08014f;
}
