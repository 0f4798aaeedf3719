/*
 * Integer codes for destination kinds, with static predicates that group them into job categories
 * and a lookup for their log names; the class holds no state and its private constructor prevents
 * instances.
 */
package cz.obranix.embedded.core.scanprofile.destination;

public abstract class DstType {
	
	public static final int
		UNKNOWN	= -1,
		
		DEFAULT	= 0,
		
		EMAIL	= 2,
		EMAIL_CC = 3,
		EMAIL_BCC = 4,
		SMB		= 5,
		FTP		= 6,
		USB		= 7,
		FAX		= 8,
		PRN		= 9,
		BOX		= 10,
		FILE	= 11,

		DST_END	= 12;

	private DstType()
	{}

	public static boolean isBoxJob(int type) {
		return BOX == type;
	}
	
	public static boolean isCopyJob(int type) {
		return PRN == type;
	}
	
	public static boolean isFaxJob(int type) {
		return FAX == type;
	}

	public static boolean isFileJob(int type) {
		return FILE == type;
	}
	
	/**
	 * The send category covers the three mail variants, SMB, FTP and FAX, so FAX counts both as a
	 * fax job and as a send job.
	 */
	public static boolean isSendJob(int type) {
		return EMAIL == type || EMAIL_CC == type || EMAIL_BCC == type || SMB == type || FTP == type
			|| FAX == type;
	}
	
	public static boolean isUsbJob(int type) {
		return USB == type;
	}

	/**
	 * Two types are compatible when they are equal or both in the send category: EMAIL with FTP
	 * passes, PRN with BOX fails.
	 */
	public static boolean isCompatible(int type, int otherType) {
		return type == otherType  || isSendJob(type) && isSendJob(otherType);
	}
	
	/**
	 * UNKNOWN (-1) and DST_END (12) fall outside this range check.
	 */
	public static boolean isValid(int type) {
		return DEFAULT <= type && type < DST_END;
	}
	
	/**
	 * @return Name related to destination type.
	 */
	public static String toString(int type) {
		switch (type) {
		case EMAIL: return "Mail";
		case EMAIL_CC: return "Mail CC";
		case EMAIL_BCC: return "Mail BCC";
		case SMB: return "SMB";
		case FTP: return "FTP";
		case USB: return "USB";
		case FAX: return "FAX";
		case PRN: return "PRN";
		case BOX: return "BOX";
		case FILE: return "File";
		case DEFAULT: return "Default";
		}
		return "Unknown";
	}

} // DstType
