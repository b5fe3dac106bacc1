package app.res;

// resource ids of type 0x7f0a
public final class ResIdType0A
{
	/**
	 * Type 0x0a ids; the low 16 bits give entries 2 and 29.
	 */
	public static final int item01 = 0x7f0a0002;
	public static final int item02 = 0x7f0a001d;
}
