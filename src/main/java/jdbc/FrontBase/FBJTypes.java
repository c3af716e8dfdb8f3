/*
 * Declares constants shared within the package: integer codes for the column types, length limits,
 * default precisions, and a table of uppercase hexadecimal digits.
 */
package jdbc.FrontBase;

/**
 * Package-private, so only classes in this package can see these constants; interface fields are
 * implicitly public, static and final.
 */
interface FBJTypes
{

	// Types 
	final static int FB_PrimaryKey		=  0;
	final static int FB_Boolean			=  1;
	final static int FB_Integer			=  2;
	final static int FB_SmallInteger	=  3;
	final static int FB_Float			=  4;
	final static int FB_Real			=  5;
	final static int FB_Double			=  6;
	final static int FB_Numeric			=  7;
	final static int FB_Decimal			=  8;
	final static int FB_Character		=  9;
	final static int FB_VCharacter		= 10;
	final static int FB_Bit				= 11;
	final static int FB_VBit			= 12;
	final static int FB_Date			= 13;
	final static int FB_Time			= 14;
	final static int FB_TimeTZ			= 15;
	final static int FB_Timestamp		= 16;
	final static int FB_TimestampTZ		= 17;
	final static int FB_YearMonth		= 18;
	final static int FB_DayTime			= 19;
	final static int FB_CLOB			= 20;
	final static int FB_BLOB			= 21;

	/**
	 * These two codes come after FB_BLOB, so the type codes run from 0 to 23 without gaps.
	 */
	final static int FB_TinyInteger		= 22;
	final static int FB_LongInteger		= 23;

	/**
	 * Integer.MAX_VALUE - 1 is 2147483646.
	 */
	final static int FBCharacterMaxLength		= Integer.MAX_VALUE - 1;
	final static int FBBitMaxLength				= Integer.MAX_VALUE - 1;
	final static int FBBLOBMaxLength			= Integer.MAX_VALUE - 1;

	final static int FBReal_precision			= 19;
	final static int FBFloat_precision			= 19;
	final static int FBNumeric_precision		= 19;
	final static int FBDouble_precision			= 38;
	final static int FBDecimal_precision		= 38;
	/**
	 * Indexed by digit value, for example hexDigits[10] is 'A', so a 4-bit value maps straight to
	 * its character.
	 */
	final static char[] hexDigits =
	{ '0', '1', '2', '3', '4', '5', '6', '7',
	  '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
}
