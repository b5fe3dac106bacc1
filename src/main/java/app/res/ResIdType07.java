/*
 * Maps names to resource identifiers with package byte 0x7f and type byte 0x07, each value packing
 * the entry index in its low 16 bits. All 65 fields are static final ints set from literals, so
 * the compiler copies their values into any class that reads them; a value edited here takes
 * effect there only once that class is recompiled. Values increase strictly from item01 to item65
 * with no value repeated, but entries are skipped, so the item number is not the entry index.
 */
package app.res;

// resource ids of type 0x7f07
public final class ResIdType07
{
	/**
	 * item01 is entry 0x6f, or 111: 0x7f07006f minus the type base 0x7f070000.
	 */
	public static final int item01 = 0x7f07006f;
	public static final int item02 = 0x7f070070;
	public static final int item03 = 0x7f070071;
	public static final int item04 = 0x7f070074;
	public static final int item05 = 0x7f070076;
	public static final int item06 = 0x7f070077;
	public static final int item07 = 0x7f070079;
	public static final int item08 = 0x7f07007a;
	public static final int item09 = 0x7f07007e;
	public static final int item10 = 0x7f070082;
	public static final int item11 = 0x7f070083;
	public static final int item12 = 0x7f070088;
	public static final int item13 = 0x7f070096;
	public static final int item14 = 0x7f070097;
	public static final int item15 = 0x7f07009d;
	public static final int item16 = 0x7f0700b8;
	public static final int item17 = 0x7f0700b9;
	public static final int item18 = 0x7f0700ba;
	public static final int item19 = 0x7f0700bf;
	/**
	 * item20 to item29 run through entries 0xc6 to 0xcf without a gap, so each differs from the
	 * one before by exactly one.
	 */
	public static final int item20 = 0x7f0700c6;
	public static final int item21 = 0x7f0700c7;
	public static final int item22 = 0x7f0700c8;
	public static final int item23 = 0x7f0700c9;
	public static final int item24 = 0x7f0700ca;
	public static final int item25 = 0x7f0700cb;
	public static final int item26 = 0x7f0700cc;
	public static final int item27 = 0x7f0700cd;
	public static final int item28 = 0x7f0700ce;
	public static final int item29 = 0x7f0700cf;
	public static final int item30 = 0x7f0700d2;
	public static final int item31 = 0x7f0700d3;
	public static final int item32 = 0x7f0700d5;
	public static final int item33 = 0x7f0700d6;
	public static final int item34 = 0x7f0700d7;
	public static final int item35 = 0x7f0700d8;
	public static final int item36 = 0x7f0700da;
	public static final int item37 = 0x7f0700db;
	public static final int item38 = 0x7f0700dc;
	public static final int item39 = 0x7f0700dd;
	public static final int item40 = 0x7f0700e1;
	public static final int item41 = 0x7f0700e3;
	/**
	 * The entries jump from 0xe3 at item41 to 0x102 here, passing over 30 indices.
	 */
	public static final int item42 = 0x7f070102;
	public static final int item43 = 0x7f070103;
	public static final int item44 = 0x7f070105;
	public static final int item45 = 0x7f070109;
	public static final int item46 = 0x7f07010a;
	public static final int item47 = 0x7f07010b;
	public static final int item48 = 0x7f070117;
	public static final int item49 = 0x7f070118;
	public static final int item50 = 0x7f070119;
	public static final int item51 = 0x7f07011a;
	public static final int item52 = 0x7f07011b;
	public static final int item53 = 0x7f070131;
	public static final int item54 = 0x7f070132;
	public static final int item55 = 0x7f070134;
	public static final int item56 = 0x7f070153;
	public static final int item57 = 0x7f070154;
	public static final int item58 = 0x7f070155;
	public static final int item59 = 0x7f070175;
	public static final int item60 = 0x7f070181;
	public static final int item61 = 0x7f070186;
	public static final int item62 = 0x7f070189;
	public static final int item63 = 0x7f07018a;
	public static final int item64 = 0x7f07018b;
	/**
	 * item62 to item65 are the consecutive entries 0x189 to 0x18c, the largest in this class.
	 */
	public static final int item65 = 0x7f07018c;
}
