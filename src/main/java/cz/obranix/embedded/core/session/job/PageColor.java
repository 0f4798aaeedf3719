package cz.obranix.embedded.core.session.job;

public class PageColor {
	public static final int BW = 0;
	public static final int UNKNOWN = -1;
	public static final int C0 = 1; // full color
	public static final int C1 = 2; // full color
	public static final int C2 = 3; // full color 
	public static final int C3 = 4; // full color
	public static final int SC = 5;	// single color
	/**
	 * One past the last valid constant; isValid relies on it, so new colors belong below it.
	 */
	public static final int COLORS_END = 6;
	public static boolean isSingleOrFullColor(int color) {
	    return isSingleColor(color) || isFullColor(color);
	}
	/**
	 * Maps the server's color index to a local constant: 0 to BW, 1 to C0, 8 to C1, 9 to C2, 10 to
	 * C3, 24 to SC. Any other index gives UNKNOWN.
	 */
	public static int fromServerIndex(int index) {
		switch (index) {
		case 0:
			return BW;
		case 1:
			return C0;
		case 8:
			return C1;
		case 9:
			return C2;
		case 10:
			return C3;
		case 24:
		    return SC;
		default:
			return UNKNOWN;		
		}
	}
	
	/**
	 * @param color
	 * @return true for a color (not a single-color)
	 */
	public static boolean isFullColor(int color) {
	    return ((C0 == color) || (C1 == color) || (C2 == color) || (C3 == color));
	}
	
	/**
	 * @param color
	 * @return true for {@link #BW}
	 */
	public static boolean isGrayscaleOrBW(int color) {
	    return BW == color;
	}
	
	/**
	 * @param color
	 * @return true for {@link #SC}
	 */
	public static boolean isSingleColor(int color) {
	    return SC == color;
	}
	
	/**
	 * Accepts 0 to 5, so UNKNOWN (-1) and COLORS_END (6) are both invalid.
	 */
	public static boolean isValid(int color) {
	    return color >= 0 && color < COLORS_END;
	}
	
	public static String toString(int color) {
		switch (color) {		
		case BW:
			return "BW";
		case C0:
			return "C0";
		case C1:
			return "C1";			
		case C2:
			return "C2";
		case C3:
			return "C3";
		case SC:
		    return "SC";
		// UNKNOWN is named separately so it can be told apart from any other out-of-range value.
		case UNKNOWN:
			return "UNKNOWN";
		default:
			return "OTHER-UNKNOWN";
		}
	}
}
