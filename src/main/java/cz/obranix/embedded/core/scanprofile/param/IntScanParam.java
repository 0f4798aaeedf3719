/*
 * Integer codes for scan and print job settings, grouped by setting, with each group starting at a
 * multiple of one hundred and spanning a half-open range from its START to its END. In every group
 * that has a DEFAULT, it equals START, so a group's first code means use the default. The
 * is...Param predicates test group membership through isInRange, and isValid, isDefault,
 * getDefault and isSpecific combine them to classify any code. NONE and UNKNOWN sit below every
 * group, so isValid rejects both.
 */
package cz.obranix.embedded.core.scanprofile.param;

import cz.obranix.embedded.core.session.job.PageFormat;

public class IntScanParam {

	public static final int NONE = 0;
	public static final int UNKNOWN = -1;
	
	public static final int FMT_START = 100;
	public static final int FMT_DEFAULT = 100;
	public static final int FMT_PDF = 101;
	public static final int FMT_JPEG = 102;
	public static final int FMT_TIFF = 103;
	public static final int FMT_XPS = 104;
	public static final int FMT_HCPDF = 105;
	/**
	 * END is one past the last format code and is not a format code itself, so isFormatParam(106)
	 * is false.
	 */
	public static final int FMT_END = 106;
	
	public static final int SIDES_START = 300;
	public static final int SIDES_DEFAULT = 300;
	public static final int SIDES_ONE_SIDED = 301;
	public static final int SIDES_TWO_SIDED_SE = 302;
	public static final int SIDES_TWO_SIDED_LE = 303;
	public static final int SIDES_BOOK_LEFT_BIND = 304;
	public static final int SIDES_BOOK_RIGHT_BIND = 305;
	public static final int SIDES_END = 306;
	
	/**
	 * Resolution codes are not ordered by dpi: RES_72 is 507, after RES_1200.
	 */
	public static final int RES_START = 500;
	public static final int RES_DEFAULT = 500;
	public static final int RES_100 = 501;
	public static final int RES_200 = 502;
	public static final int RES_300 = 503;
	public static final int RES_400 = 504;
	public static final int RES_600 = 505;
	public static final int RES_1200 = 506;
	public static final int RES_72 = 507;
	public static final int RES_END = 508;
	
	public static final int COLOR_START = 700;
	public static final int COLOR_DEFAULT = 700;
	public static final int COLOR_MONO = 701;
	public static final int COLOR_GRAY = 702;
	public static final int COLOR_AUTO = 703;
	public static final int COLOR_FULL = 704;
	public static final int COLOR_END = 705;
	
	public static final int CONTINUOUS_START = 800;
	public static final int CONTINUOUS_DEFAULT = 800;
	public static final int CONTINUOUS_ON = 801;
	public static final int CONTINUOUS_OFF = 802;
	public static final int CONTINUOUS_END = 803;

	public static final int SEPARATION_START = 900;
	public static final int SEPARATION_DEFAULT = 900;
	public static final int SEPARATION_ON = 901;
	public static final int SEPARATION_OFF = 902;
	public static final int SEPARATION_END = 903;

	public static final int IMAGE_START = 1000;
	public static final int IMAGE_DEFAULT = 1000;
	public static final int IMAGE_TEXT_PHOTO = 1001;
	public static final int IMAGE_PHOTO = 1002;
	public static final int IMAGE_TEXT = 1003;
	public static final int IMAGE_END = 1004;

	public static final int ORIENT_START = 1100;
	public static final int ORIENT_DEFAULT = 1100;
	public static final int ORIENT_TOP_ON_TOP = 1101;
	public static final int ORIENT_TOP_ON_LEFT = 1102;
	public static final int ORIENT_END = 1103;

	public static final int DENSITY_START = 1200;
	public static final int DENSITY_DEFAULT = 1200;
	public static final int DENSITY_LOWEST = 1202;
	public static final int DENSITY_LOWER = 1203;
	public static final int DENSITY_LOW = 1204;
	public static final int DENSITY_NORMAL = 1205;
	public static final int DENSITY_HIGH = 1206;
	public static final int DENSITY_HIGHER = 1207;
	public static final int DENSITY_HIGHEST = 1208;
	/**
	 * AUTO is declared last but numbered 1201, just below DENSITY_LOWEST, so the density codes run
	 * from 1201 to 1208 and 1200 stays the default.
	 */
	public static final int DENSITY_AUTO = 1201;
	public static final int DENSITY_END = 1209;

	public static final int SIZE_START = 1300;
	public static final int SIZE_DEFAULT = 1300;
	public static final int SIZE_AUTO = 1301;
	public static final int SIZE_A3 = 1302;
	public static final int SIZE_A4 = 1303;
	public static final int SIZE_A5 = 1304;
	public static final int SIZE_A6 = 1305;
	public static final int SIZE_B4 = 1306;
	public static final int SIZE_B5 = 1307;
	public static final int SIZE_B6 = 1308;
	public static final int SIZE_FOLIO = 1309;
	public static final int SIZE_LEDGER = 1310;
	public static final int SIZE_LETTER = 1311;
	public static final int SIZE_LEGAL = 1312;
	public static final int SIZE_STATEMENT = 1313;
	public static final int SIZE_OFICIO_II = 1314;
	public static final int SIZE_END = 1315;

	public static final int COPIES_START = 1400;
	public static final int COPIES_DEFAULT = 1400;
	/**
	 * COPIES_END equals DUPLEX_START; because the end is exclusive, 1500 is a duplex code, not a
	 * copies code.
	 */
	public static final int COPIES_END = 1500;

	public static final int DUPLEX_START = 1500;
	public static final int DUPLEX_DEFAULT = 1500;
	public static final int DUPLEX_ONE_SIDED = 1501;
	public static final int DUPLEX_TWO_SIDED_LR = 1502;
	public static final int DUPLEX_SIMPLEX_TO_DUPLEX = 1503;
	public static final int DUPLEX_DUPLEX_TO_SIMPLEX = 1504;
	public static final int DUPLEX_TWO_SIDED_TOP = 1505;
	public static final int DUPLEX_END = 1506;

	public static final int FAX_RES_START = 1600;
	public static final int FAX_RES_DEFAULT = 1600;
	public static final int FAX_RES_NORMAL = 1601;
	public static final int FAX_RES_FINE = 1602;
	public static final int FAX_RES_SUPER = 1603;
	public static final int FAX_RES_ULTRA = 1604;
	public static final int FAX_RES_END = 1605;

	/**
	 * Declared before the mixed-size group although its codes are higher; the predicates depend
	 * only on the numbers, not on declaration order.
	 */
	public static final int SKIP_BLANK_PAGE_START = 1800;
	public static final int SKIP_BLANK_PAGE_DEFAULT = 1800;
	public static final int SKIP_BLANK_PAGE_ON = 1801;
	public static final int SKIP_BLANK_PAGE_OFF = 1802;
	public static final int SKIP_BLANK_PAGE_END = 1803;

	public static final int MIXED_SIZE_START = 1700;
	public static final int MIXED_SIZE_DEFAULT = 1700;
	public static final int MIXED_SIZE_ON = 1701;
	public static final int MIXED_SIZE_OFF = 1702;
	public static final int MIXED_SIZE_END = 1703;

	/**
	 * Mirrors the SIZE group shifted by 600, without OFICIO_II; isSizeParam(1903) is false because
	 * output sizes form their own group.
	 */
	public static final int OUTPUT_SIZE_START = 1900;
	public static final int OUTPUT_SIZE_DEFAULT = 1900;
	public static final int OUTPUT_SIZE_AUTO = 1901;
	public static final int OUTPUT_SIZE_A3 = 1902;
	public static final int OUTPUT_SIZE_A4 = 1903;
	public static final int OUTPUT_SIZE_A5 = 1904;
	public static final int OUTPUT_SIZE_A6 = 1905;
	public static final int OUTPUT_SIZE_B4 = 1906;
	public static final int OUTPUT_SIZE_B5 = 1907;
	public static final int OUTPUT_SIZE_B6 = 1908;
	public static final int OUTPUT_SIZE_FOLIO = 1909;
	public static final int OUTPUT_SIZE_LEDGER = 1910;
	public static final int OUTPUT_SIZE_LETTER = 1911;
	public static final int OUTPUT_SIZE_LEGAL = 1912;
	public static final int OUTPUT_SIZE_STATEMENT = 1913;
	public static final int OUTPUT_SIZE_END = 1914;

	/**
	 * This group has no DEFAULT and no predicate, so isValid, isDefault and getDefault do not
	 * recognise its codes: getDefault(2001) returns UNKNOWN and isSpecific(2001) is false.
	 */
	public static final int COMBINE_SETTING_START = 2000;
	public static final int COMBINE_SETTING_OFF = 2001;
	public static final int COMBINE_SETTING_ON = 2002;
	public static final int COMBINE_SETTING_END = 2003;

	/**
	 * Not instantiable; every member is static.
	 */
	private IntScanParam() {
	}

	/**
	 * Converts the code to a page format through PageFormat.fromIntScanParam and lets
	 * PageFormat.isBig decide; how non-size codes convert is decided there.
	 */
	public static boolean isBigSize(int value) {
		return PageFormat.isBig(PageFormat.fromIntScanParam(value));
	}

	public static boolean isColorParam(int value) {
		return isInRange(value, COLOR_START, COLOR_END);
	}

	public static boolean isContinuousParam(int value) {
		return isInRange(value, CONTINUOUS_START, CONTINUOUS_END);
	}

	/**
	 * Accepts every code from 1400 to 1499, so a code such as 1405 counts here even though it has
	 * no named constant.
	 */
	public static boolean isCopiesParam(int value) {
		return isInRange(value, COPIES_START, COPIES_END);
	}

	/**
	 * Exact match against each group's DEFAULT, which is also its START: 1300 is true and 1301 is
	 * false. The combine-setting group has no default to match.
	 */
	public static boolean isDefault(int value) {
		return FMT_DEFAULT == value
				|| SIDES_DEFAULT == value
				|| RES_DEFAULT == value
				|| COLOR_DEFAULT == value
				|| CONTINUOUS_DEFAULT == value
				|| SEPARATION_DEFAULT == value
				|| IMAGE_DEFAULT == value
				|| ORIENT_DEFAULT == value
				|| DENSITY_DEFAULT == value
				|| SIZE_DEFAULT == value
				|| COPIES_DEFAULT == value
				|| DUPLEX_DEFAULT == value
				|| FAX_RES_DEFAULT == value
				|| SKIP_BLANK_PAGE_DEFAULT == value
				|| MIXED_SIZE_DEFAULT == value
				|| OUTPUT_SIZE_DEFAULT == value;
	}

	public static boolean isDensityParam(int value) {
		return isInRange(value, DENSITY_START, DENSITY_END);
	}

	/**
	 * The range starts at 1500, right where copies end, so the two predicates split at that value
	 * with no overlap.
	 */
	public static boolean isDuplexParam(int value) {
		return isInRange(value, DUPLEX_START, DUPLEX_END);
	}

	public static boolean isFaxResParam(int value) {
		return isInRange(value, FAX_RES_START, FAX_RES_END);
	}

	public static boolean isFormatParam(int value) {
		return isInRange(value, FMT_START, FMT_END);
	}

	public static boolean isImageParam(int value) {
		return isInRange(value, IMAGE_START, IMAGE_END);
	}

	public static boolean isMixedSizeParam(int value) {
		return isInRange(value, MIXED_SIZE_START, MIXED_SIZE_END);
	}

	public static boolean isOrientParam(int value) {
		return isInRange(value, ORIENT_START, ORIENT_END);
	}

	public static boolean isOutputSizeParam(int value) {
		return isInRange(value, OUTPUT_SIZE_START, OUTPUT_SIZE_END);
	}

	public static boolean isResParam(int value) {
		return isInRange(value, RES_START, RES_END);
	}

	public static boolean isSeparationParam(int value) {
		return isInRange(value, SEPARATION_START, SEPARATION_END);
	}

	public static boolean isSidesParam(int value) {
		return isInRange(value, SIDES_START, SIDES_END);
	}

	public static boolean isSizeParam(int value) {
		return isInRange(value, SIZE_START, SIZE_END);
	}

	public static boolean isSkipBlankPageParam(int value) {
		return isInRange(value, SKIP_BLANK_PAGE_START, SKIP_BLANK_PAGE_END);
	}

	/**
	 * Finds the group the code falls in and returns that group's DEFAULT. The groups are disjoint,
	 * so the order of the tests does not change the answer: 1503 fails every test up to
	 * isCopiesParam (1503 is not below 1500), then matches isDuplexParam and gives 1500. Codes
	 * outside all listed groups, including NONE, UNKNOWN and the combine-setting codes, give
	 * UNKNOWN.
	 */
	public static int getDefault(int value) {
		return isFormatParam(value) ? FMT_DEFAULT :
				isSidesParam(value) ? SIDES_DEFAULT :
						isResParam(value) ? RES_DEFAULT :
								isColorParam(value) ? COLOR_DEFAULT :
										isContinuousParam(value) ? CONTINUOUS_DEFAULT :
												isSeparationParam(value) ? SEPARATION_DEFAULT :
														isImageParam(value) ? IMAGE_DEFAULT :
																isOrientParam(value) ? ORIENT_DEFAULT :
																		isDensityParam(value) ? DENSITY_DEFAULT :
																				isSizeParam(value) ? SIZE_DEFAULT :
																						isCopiesParam(value) ? COPIES_DEFAULT :
																								isDuplexParam(value) ? DUPLEX_DEFAULT :
																										isFaxResParam(value) ? FAX_RES_DEFAULT :
																												isMixedSizeParam(value) ? MIXED_SIZE_DEFAULT :
																														isSkipBlankPageParam(value) ? SKIP_BLANK_PAGE_DEFAULT :
																																isOutputSizeParam(value) ? OUTPUT_SIZE_DEFAULT :
																																		UNKNOWN;
	}

	/**
	 * True for a recognised code that picks a concrete setting: 503 is true, 500 is false because
	 * it is a default, and 0 is false because it is unrecognised.
	 */
	public static boolean isSpecific(int value) {
		return isValid(value) && !isDefault(value);
	}

	/**
	 * A code is recognised when it lies in any of the sixteen groups listed. END values are
	 * rejected unless another group starts there, as with COPIES_END.
	 */
	public static boolean isValid(int value) {
		return isFormatParam(value)
				|| isSidesParam(value)
				|| isResParam(value)
				|| isColorParam(value)
				|| isContinuousParam(value)
				|| isSeparationParam(value)
				|| isImageParam(value)
				|| isOrientParam(value)
				|| isDensityParam(value)
				|| isSizeParam(value)
				|| isCopiesParam(value)
				|| isDuplexParam(value)
				|| isFaxResParam(value)
				|| isSkipBlankPageParam(value)
				|| isMixedSizeParam(value)
				|| isOutputSizeParam(value)
				;
	}

	// start inclusive, end exclusive
	private static boolean isInRange(int value, int start, int end) {
		// For example, isInRange(305, 300, 306) is true and isInRange(306, 300, 306) is false.
		return start <= value && value < end;
	}

}
