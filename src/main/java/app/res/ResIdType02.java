package app.res;

// resource ids of type 0x7f02
public final class ResIdType02
{
	/**
	 * Low 16 bits are the entry index, so item01 is entry 1.
	 */
	public static final int item01 = 0x7f020001;
	public static final int item02 = 0x7f020002;
	public static final int item03 = 0x7f020012;
	public static final int item04 = 0x7f020013;
}
