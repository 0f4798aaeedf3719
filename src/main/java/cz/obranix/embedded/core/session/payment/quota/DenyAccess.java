package cz.obranix.embedded.core.session.payment.quota;

/**
 * Bit flags for prohibited functions, combined with OR. Only the low eight bits (MASK) decide
 * whether the value counts as NONE, so bits above 0xff are ignored.
 */
public abstract class DenyAccess {

	/**
	 * Mask of all the DenyAccess flags.
	 */
	public static final int MASK = 0xff;
	
	/**
	 * Printer's access is not prohibited.
	 */
	public static final int NONE = 0x00;
	
	/**
	 * Access to the printing function (local or direct) prohibited.
	 */
	public static final int PRINT = 0x01;
	
	/**
	 * Access to the copying function prohibited.
	 */
	public static final int COPY = 0x02;
	
	/**
	 * Access to the scanning function prohibited.
	 */
	public static final int SCAN = 0x04;
	
	/**
	 * Access to the color printing, i.e. any kind of color job, prohibited.
	 */
	public static final int COLOR_PRINT = 0x08;
	
	/**
	 * Access to the color copying prohibited.
	 */
	public static final int COLOR_COPY = 0x10;
	
	/**
	 * Access to the monochrome printing, i.e. non-color or black-only job, prohibited.
	 */
	public static final int MONO_PRINT = 0x20;
	
	/**
	 * Access to the monochrome copying prohibited.
	 */
	public static final int MONO_COPY = 0x40;
	
	/**
	 * Joins the names of the set flags with '-' in declaration order. For example, PRINT | SCAN
	 * (0x05) gives "PRINT-SCAN".
	 */
	public static String toString(int denyFlags) {
		if ((denyFlags & MASK) == NONE)
			return "NONE";
		
		StringBuffer buff = new StringBuffer(32);
		
		if ((denyFlags & PRINT) != 0)
			buff.append("PRINT-");
		if ((denyFlags & COPY) != 0)
			buff.append("COPY-");
		if ((denyFlags & SCAN) != 0)
			buff.append("SCAN-");
		if ((denyFlags & COLOR_PRINT) != 0)
			buff.append("COLOR_PRINT-");
		if ((denyFlags & COLOR_COPY) != 0)
			buff.append("COLOR_COPY-");
		if ((denyFlags & MONO_PRINT) != 0)
			buff.append("MONO_PRINT-");
		if ((denyFlags & MONO_COPY) != 0)
			buff.append("MONO_COPY-");
		
		// Drops the trailing '-' left after the last name.
		buff.deleteCharAt(buff.length() - 1);
		
		return buff.toString();
	}
	
	public static boolean hasColorCopyFlag(int denyFlags) {
		return (denyFlags & COLOR_COPY) != 0;
	}
	
	public static boolean hasColorPrintFlag(int denyFlags) {
		return (denyFlags & COLOR_PRINT) != 0;
	}
	
	public static boolean hasCopyFlag(int denyFlags) {
		return (denyFlags & COPY) != 0;
	}
	
	public static boolean hasMonoCopyFlag(int denyFlags) {
		return (denyFlags & MONO_COPY) != 0;
	}
	
	public static boolean hasMonoPrintFlag(int denyFlags) {
		return (denyFlags & MONO_PRINT) != 0;
	}
	
	public static boolean hasPrintFlag(int denyFlags) {
		return (denyFlags & PRINT) != 0;
	}
	
	public static boolean hasScanFlag(int denyFlags) {
		return (denyFlags & SCAN) != 0;
	}

}
