/*
 * Defines integer codes for profile dialog fields, grouped in numeric ranges: scan settings from
 * 100 up to but excluding 116, destinations from 300 up to but excluding 304, and custom fields
 * from 500 to 509. Static helpers classify a code by its range, map a scan parameter type to its
 * field code through the IntScanParam predicates, pick a default scan parameter for a field, and
 * name a field for display. The instance isValid override routes dialog validation to the same
 * static range checks, so both paths accept exactly the same codes.
 */
package cz.obranix.embedded.core.scanprofile;

import cz.obranix.embedded.core.gui.dialog.DialogFieldType;
import cz.obranix.embedded.core.scanprofile.param.IntScanParam;

/**
 * Profile field type.
 */
public class ProfileFieldType extends DialogFieldType {
	
	/**
	 * Defines the field type for all ranges of scan settings options.
	 */
	public static final int
		INVALID					= 0,
		
		SCAN_START				= 100,
		SCAN_RESOLUTION			= SCAN_START,
		SCAN_COLOR				= 101,
		SCAN_FORMAT				= 102,
		SCAN_SIDES				= 103,
		SCAN_CONTINUOUS			= 104,
		SCAN_SEPARATION			= 105,
		SCAN_IMAGE				= 106,
		SCAN_ORIENTATION		= 107,
		SCAN_DENSITY			= 108,
		SCAN_SIZE				= 109,
		SCAN_COPIES				= 110,
		FAX_TX_RESOLUTION		= 111,
		SCAN_MIXED_SIZE			= 112,
		SCAN_SKIP_BLANK_PAGE	= 113,
		SCAN_OUTPUT_SIZE		= 114,
		COPY_DUPLEX				= 115,
		SCAN_END 				= 116,
		
		DST_START				= 300,
		DST_STATIC				= DST_START,
		DST_FAX_SERVER			= 301,
		DST_FAX_RECIPIENT		= 302,
		DST_FAX_BOOK			= 303,
		DST_END					= 304;
	
	/**
	 * Tests the predicates in order and returns the field of the first match, so if a parameter
	 * satisfied two predicates the earlier line would win; a parameter matching none gives INVALID
	 * (0), which lies outside every range that isTypeValid accepts.
	 */
	public static int getScanParamFieldType(int paramType) {
		if (IntScanParam.isResParam(paramType)) return SCAN_RESOLUTION;
		if (IntScanParam.isColorParam(paramType)) return SCAN_COLOR;
		if (IntScanParam.isFormatParam(paramType)) return SCAN_FORMAT;
		if (IntScanParam.isSidesParam(paramType)) return SCAN_SIDES;
		if (IntScanParam.isContinuousParam(paramType)) return SCAN_CONTINUOUS;
		if (IntScanParam.isSeparationParam(paramType)) return SCAN_SEPARATION;
		if (IntScanParam.isImageParam(paramType)) return SCAN_IMAGE;
		if (IntScanParam.isOrientParam(paramType)) return SCAN_ORIENTATION;
		if (IntScanParam.isDensityParam(paramType)) return SCAN_DENSITY;
		if (IntScanParam.isSizeParam(paramType)) return SCAN_SIZE;
		if (IntScanParam.isCopiesParam(paramType)) return SCAN_COPIES;
		if (IntScanParam.isFaxResParam(paramType)) return FAX_TX_RESOLUTION;
		if (IntScanParam.isMixedSizeParam(paramType)) return SCAN_MIXED_SIZE;
		if (IntScanParam.isSkipBlankPageParam(paramType)) return SCAN_SKIP_BLANK_PAGE;
		if (IntScanParam.isOutputSizeParam(paramType)) return SCAN_OUTPUT_SIZE;
		return INVALID;
	}	
	
	@Override
	public boolean isValid(int fieldType) {
		return isTypeValid(fieldType);
	}
	
	public static boolean isTypeValid(int fieldType) {
		return isScanSetting(fieldType) || isDestination(fieldType) || isCustom(fieldType);
	}
	
	/**
	 * Half-open range: COPY_DUPLEX (115) passes, while SCAN_END (116) itself does not.
	 */
	public static boolean isScanSetting(int fieldType) {
		return SCAN_START <= fieldType && fieldType < SCAN_END;
	}
	
	/**
	 * Half-open as well: DST_FAX_BOOK (303) passes and DST_END (304) fails.
	 */
	public static boolean isDestination(int fieldType) {
		return DST_START <= fieldType && fieldType < DST_END;
	}

	/**
	 * Returns a fixed scan parameter code for each scan-setting field; any other code, including
	 * destinations and COPY_DUPLEX, falls through to the same value as the SCAN_RESOLUTION case.
	 */
	public static int getDefaultScanParam(int fieldType) {
		switch (fieldType) {
		case SCAN_SIDES: return 300;
		case FAX_TX_RESOLUTION: return 1600;
		case SCAN_COPIES: return 1400;
		case SCAN_RESOLUTION: return 500;
		case SCAN_COLOR: return 700;
		case SCAN_FORMAT: return 100;
		case SCAN_CONTINUOUS: return 800;
		case SCAN_SEPARATION: return 900;
		case SCAN_IMAGE: return 1000;
		case SCAN_ORIENTATION: return 1100;
		case SCAN_DENSITY: return 1200;
		case SCAN_SIZE: return 1300;
		case SCAN_MIXED_SIZE: return 1700;
		case SCAN_SKIP_BLANK_PAGE: return 1800;
		case SCAN_OUTPUT_SIZE: return 1900;
		}	

		return 500;
	}
	
	/**
	 * Custom fields occupy 500 through 509; 510 is excluded.
	 */
	public static boolean isCustom(int fieldType) {
		return 500 <= fieldType && fieldType < 510;
	}

	/**
	 * Codes without a case, such as INVALID or any custom field, yield "invalid".
	 */
	public static String toString(int fieldType) {
		switch (fieldType) {
		case SCAN_RESOLUTION: return "scan resolution";
		case SCAN_COLOR: return "scan color";
		case SCAN_FORMAT: return "scan format";
		case SCAN_SIDES: return "scan duplex";
		case SCAN_CONTINUOUS: return "scan continuous";
		case SCAN_SEPARATION: return "scan separation";
		case SCAN_IMAGE: return "scan image";
		case SCAN_ORIENTATION: return "scan orientation";
		case SCAN_DENSITY: return "scan density";
		case SCAN_SIZE: return "scan size";
		case SCAN_COPIES: return "scan copies";
		case FAX_TX_RESOLUTION: return "fax resolution";
		case SCAN_MIXED_SIZE: return "mixed size";
		case SCAN_SKIP_BLANK_PAGE: return "skip blank page";
		case SCAN_OUTPUT_SIZE: return "output size";
		case DST_STATIC: return "destination static";
		case DST_FAX_SERVER: return "destination FAX server";
		case DST_FAX_RECIPIENT: return "destination FAX recipient";
		}
		return "invalid";
	}
}
