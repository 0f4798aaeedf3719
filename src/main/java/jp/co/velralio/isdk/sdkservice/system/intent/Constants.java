/*
 * Declares a flat set of string constants with no methods and no state. ACTION_ fields hold long
 * dotted names under one shared prefix, EXTRA_ fields hold short upper-case keys, and a few fields
 * hold permission-style names. The only link between an action and the keys listed beside it is
 * their nearness in the listing, and many keys are generic enough to serve several groups. Paired
 * names such as REQ_/RES_, GET_/_RESULT and LOCK_/UNLOCK_ differ by a word or suffix, so both
 * sides of an exchange need the exact value from here for their strings to compare equal.
 */
package jp.co.velralio.isdk.sdkservice.system.intent;

/**
 * Every member is a public static final String set from a literal, so each is a compile-time
 * constant: it can stand in a switch case label, and each class that uses it holds its own copy of
 * the text, so a changed value reaches other classes only after they are rebuilt. Nothing here
 * checks that values are unique; two fields with equal text would be indistinguishable to any code
 * comparing by content.
 */
public class Constants {

	/**
	 * Each action value is the shared prefix, then a component segment such as
	 * system.PreferenceManager, then the event word. The reply on the next line differs only by
	 * the _RES suffix, so an exact comparison against one never matches the other.
	 */
	public static final String ACTION_IMPORT_ITEM = "jp.co.velralio.isdk.sdkservice.system.PreferenceManager.IMPORT_ITEM";
	public static final String ACTION_IMPORT_ITEM_RES = "jp.co.velralio.isdk.sdkservice.system.PreferenceManager.IMPORT_ITEM_RES";
	/**
	 * The keys from here down to EXTRA_TYPE sit beside the import actions, but nothing binds them
	 * to those actions; EXTRA_CAN_EXPORT, for example, could equally travel with the export
	 * actions further down. Keys compare as plain text, so editing one here breaks any peer that
	 * spells the literal out itself instead of reading this field.
	 */
	public static final String EXTRA_CAN_EXPORT = "CAN_EXPORT";
	public static final String EXTRA_DISPLAY_NAME = "DISPLAY_NAME";
	public static final String EXTRA_EXPORT_TARGET = "EXPORT_TARGET";
	public static final String EXTRA_OVERWRITE_DISPLAY_NAME = "OVERWRITE_DISPLAY_NAME";
	public static final String EXTRA_FILE_PATH = "FILE_PATH";
	public static final String EXTRA_RESULT_FILE_PATH = "RESULT_FILE_PATH";
	public static final String EXTRA_TYPE = "TYPE";

	/**
	 * The value spells COMFIRM exactly as the field name does, and the two export actions below
	 * use the same spelling. A peer comparing by text needs that identical spelling, so changing
	 * the word in one value alone stops the exchange from matching.
	 */
	public static final String ACTION_IMPORT_PRE_COMFIRM = "jp.co.velralio.isdk.sdkservice.system.PreferenceManager.IMPORT_PRE_COMFIRM";
	public static final String EXTRA_CAN_IMPORT = "CAN_IMPORT";
	public static final String EXTRA_EMMC_ENABLE = "EMMC_ENABLE";

	/**
	 * IMPORT_RETURN, NOTIFY_END and the two export confirm actions share the PreferenceManager
	 * segment with the import actions, so within this group the values differ only after the last
	 * dot.
	 */
	public static final String ACTION_IMPORT_RETURN = "jp.co.velralio.isdk.sdkservice.system.PreferenceManager.IMPORT_RETURN";
	public static final String EXTRA_DETAIL = "DETAIL";

	public static final String ACTION_NOTIFY_END = "jp.co.velralio.isdk.sdkservice.system.PreferenceManager.NOTIFY_END";

	public static final String ACTION_EXPORT_COMFIRM = "jp.co.velralio.isdk.sdkservice.system.PreferenceManager.EXPORT_COMFIRM";

	public static final String ACTION_EXPORT_PRE_COMFIRM = "jp.co.velralio.isdk.sdkservice.system.PreferenceManager.EXPORT_PRE_COMFIRM";

	public static final String ACTION_EXPORT_ITEM = "jp.co.velralio.isdk.sdkservice.system.PreferenceManager.EXPORT_ITEM";
	/**
	 * The keys from EXTRA_RECEIVE_SETTING to EXTRA_RES_MAX are listed under the export item
	 * action. Several OVERWRITE_ keys have a plain counterpart declared later, for example
	 * OVERWRITE_EMAIL here and EMAIL in the user-info group. These are separate entries, so a
	 * lookup under one key never returns a value stored under the other.
	 */
	public static final String EXTRA_RECEIVE_SETTING = "RECEIVE_SETTING";
	public static final String EXTRA_APP_NAME = "APP_NAME";
	public static final String EXTRA_BASE_TIME = "BASE_TIME";
	public static final String EXTRA_BILLING_CODE = "BILLING_CODE";
	public static final String EXTRA_BILLING_CODE_LABEL = "BILLING_CODE_LABEL";
	public static final String EXTRA_LIMIT_SECONDS = "LIMIT_SECONDS";
	public static final String EXTRA_OVERWRITE_EMAIL = "OVERWRITE_EMAIL";
	public static final String EXTRA_OVERWRITE_FAX_NUMBER = "OVERWRITE_FAX_NUMBER";
	public static final String EXTRA_OVERWRITE_FOLDER_AUTH_ID = "OVERWRITE_FOLDER_AUTH_ID";
	public static final String EXTRA_OVERWRITE_FOLDER_AUTH_PASSWORD = "OVERWRITE_FOLDER_AUTH_PASSWORD";
	public static final String EXTRA_OVERWRITE_PASSWORD = "OVERWRITE_PASSWORD";
	public static final String EXTRA_OVERWRITE_SERIAL_ID = "OVERWRITE_SERIAL_ID";
	public static final String EXTRA_OVERWRITE_SMB_FOLDER_PATH = "OVERWRITE_SMB_FOLDER_PATH";
	public static final String EXTRA_SOLUTION_MODEL = "SOLUTION_MODEL";
	public static final String EXTRA_OVERWRITE_USER_NAME = "OVERWRITE_USER_NAME";
	public static final String EXTRA_RES_NOW = "RES_NOW";
	public static final String EXTRA_RES_MAX = "RES_MAX";

	/**
	 * The action and the extra end in the same words, CONFIG_CHANGE_EVENT, but only the action
	 * carries the prefix and segment, so the two strings never compare equal. The same
	 * action-and-key pattern recurs for the user-info, log, tray, addressbook, animation and
	 * detection events below.
	 */
	public static final String ACTION_CONFIG_CHANGE_EVENT = "jp.co.velralio.isdk.sdkservice.system.AsyncConfigChangeEvent.CONFIG_CHANGE_EVENT";
	public static final String EXTRA_CONFIG_CHANGE_EVENT = "CONFIG_CHANGE_EVENT";

	/**
	 * All three values share the AppManager segment. ACTION_ACTIVATION_STATE and
	 * ACTION_ACTIVATION_STATE_RESULT differ only by the _RESULT suffix, while APLI_STATE_INFO has
	 * no partner in this listing.
	 */
	public static final String ACTION_ACTIVATION_STATE = "jp.co.velralio.isdk.sdkservice.system.AppManager.ACTIVATION_STATE";
	public static final String ACTION_ACTIVATION_STATE_RESULT = "jp.co.velralio.isdk.sdkservice.system.AppManager.ACTIVATION_STATE_RESULT";
	public static final String ACTION_APLI_STATE_INFO = "jp.co.velralio.isdk.sdkservice.system.AppManager.APLI_STATE_INFO";
	// Extra info
	public static final String EXTRA_PACKAGE_NAME = "PACKAGE_NAME";
	public static final String EXTRA_ACTIVATION_STATE = "ACTIVATION_STATE";
	public static final String EXTRA_CUSTOM_AUTH_PACKAGE_NAME = "CUSTOM_AUTH_PACKAGE_NAME";
	public static final String EXTRA_SUPPLICANT_DEVICE = "SUPPLICANT_DEVICE";
	public static final String EXTRA_SUPPLICANT_REQUEST_APPLICATION = "SUPPLICANT_REQUEST_APPLICATION";
	public static final String EXTRA_SUPPLICANT_TERM_TYPE = "SUPPLICANT_TERM_TYPE";

	/**
	 * Power-mode actions are spread over several groups further down (state requests, lock and
	 * unlock, wakeup time, get power mode). They all share the PowerMode segment, so searching for
	 * that segment finds the whole set.
	 */
	public static final String ACTION_CONTROLLER_STATE_REQUEST = "jp.co.velralio.isdk.sdkservice.system.PowerMode.CONTROLLER_STATE_REQUEST";
	public static final String EXTRA_COUNTER_INDEX = "COUNTER_INDEX";
	public static final String EXTRA_REASON = "REASON";
	
	/**
	 * This value is the previous action's value plus _ONE_WAY, and the next one adds _RES on top
	 * of that. An exact equals test keeps all three apart, but a startsWith or contains test on
	 * CONTROLLER_STATE_REQUEST would match every one of them.
	 */
	public static final String ACTION_CONTROLLER_STATE_REQUEST_ONE_WAY = "jp.co.velralio.isdk.sdkservice.system.PowerMode.CONTROLLER_STATE_REQUEST_ONE_WAY";

	public static final String ACTION_CONTROLLER_STATE_REQUEST_ONE_WAY_RES = "jp.co.velralio.isdk.sdkservice.system.PowerMode.CONTROLLER_STATE_REQUEST_ONE_WAY_RES";

	public static final String ACTION_POWER_MODE_RESULT = "jp.co.velralio.isdk.sdkservice.system.PowerMode.POWER_MODE_RESULT";
	/**
	 * Although listed with the power-mode result, RESULT is a generic key. It is a different
	 * string from RESULT_ENABLED and RESULT_FILE_PATH, so each of those is looked up separately.
	 */
	public static final String EXTRA_RESULT = "RESULT";

	/**
	 * These interrupt-mode and priority-list actions have no class segment after system., unlike
	 * most actions here, so their values are one segment shorter. A peer must copy the exact value
	 * rather than assume the usual segment layout.
	 */
	public static final String ACTION_NOTIFY_INTERRUPT_MODE = "jp.co.velralio.isdk.sdkservice.system.NOTIFY_INTERRUPT_MODE";
	public static final String EXTRA_APPLI_KIND = "APPLI_KIND";

	public static final String ACTION_LOCK_INTERRUPT_MODE = "jp.co.velralio.isdk.sdkservice.system.LOCK_INTERRUPT_MODE";
	public static final String ACTION_LOCK_INTERRUPT_MODE_RESULT = "jp.co.velralio.isdk.sdkservice.system.LOCK_INTERRUPT_MODE_RESULT";
	public static final String EXTRA_INTERRUPT_MODE = "INTERRUPT_MODE";
	public static final String EXTRA_REQUEST_ID = "REQUEST_ID";
	public static final String EXTRA_DISPLAY = "DISPLAY";

	public static final String ACTION_UNLOCK_INTERRUPT_MODE = "jp.co.velralio.isdk.sdkservice.system.UNLOCK_INTERRUPT_MODE";
	public static final String ACTION_PRIORITY_APP_LIST = "jp.co.velralio.isdk.sdkservice.system.PRIORITY_APP_LIST";
	public static final String EXTRA_PRIORITY_APP_MAP = "PRIORITY_APP_MAP";
	/**
	 * ACTION_PRIORITY_APP_LIST, this action and ACTION_REQ_GET_PRIORITY_APP_LIST further down are
	 * three different strings. That last value adds both a setting segment and a REQ_ word, so
	 * none of the three compares equal to another.
	 */
	public static final String ACTION_GET_PRIORITY_APP_LIST = "jp.co.velralio.isdk.sdkservice.system.GET_PRIORITY_APP_LIST";

	public static final String ACTION_EXT_USER_INFO_INTERNAL_EVENT = "jp.co.velralio.isdk.sdkservice.system.AsyncUserInfoEvent.EXT_USER_INFO_INTERNAL_EVENT";
	public static final String EXTRA_EXT_USER_INFO_INTERNAL_EVENT = "EXT_USER_INFO_INTERNAL_EVENT";
	/**
	 * The keys from EXTRA_ACTION_KIND to EXTRA_SMB_FOLDER_PATH are the plain forms of fields that
	 * the export group also lists with an OVERWRITE_ prefix, for example USER_NAME here and
	 * OVERWRITE_USER_NAME there.
	 */
	public static final String EXTRA_ACTION_KIND = "ACTION_KIND";
	public static final String EXTRA_USER_NAME = "USER_NAME";
	public static final String EXTRA_USER_ID = "USER_ID";
	public static final String EXTRA_EMAIL = "EMAIL";
	public static final String EXTRA_DISPLAY_DELEGATION = "DISPLAY_DELEGATION";
	public static final String EXTRA_PASSWORD = "PASSWORD";
	public static final String EXTRA_FAX_NUMBER = "FAX_NUMBER";
	public static final String EXTRA_FOLDER_AUTH_ID = "FOLDER_AUTH_ID";
	public static final String EXTRA_FOLDER_AUTH_PASSWORD = "FOLDER_AUTH_PASSWORD";
	public static final String EXTRA_SMB_FOLDER_PATH = "SMB_FOLDER_PATH";

	/**
	 * Each storage pair follows the same shape: the query action is the answering action's last
	 * word with GET_ in front, for example GET_CTL_RAMDISK_AVAILABILITY and
	 * CTL_RAMDISK_AVAILABILITY. The same holds for the HDD pair below.
	 */
	public static final String ACTION_GET_CTL_RAMDISK_AVAILABILITY = "jp.co.velralio.isdk.sdkservice.system.Ramdisk.GET_CTL_RAMDISK_AVAILABILITY";
	public static final String ACTION_CTL_RAMDISK_AVAILABILITY = "jp.co.velralio.isdk.sdkservice.system.Ramdisk.CTL_RAMDISK_AVAILABILITY";
	/**
	 * RAMDISK_AVAILABLE is spelled without the underscore that RAM_DISK_EXIST uses further down,
	 * so the two are distinct keys and a lookup must use the exact spelling.
	 */
	public static final String EXTRA_RAMDISK_AVAILABLE = "RAMDISK_AVAILABLE";

	public static final String ACTION_GET_CTL_HDD_AVAILABILITY = "jp.co.velralio.isdk.sdkservice.system.Hdd.GET_CTL_HDD_AVAILABILITY";
	public static final String ACTION_CTL_HDD_AVAILABILITY = "jp.co.velralio.isdk.sdkservice.system.Hdd.CTL_HDD_AVAILABILITY";
	public static final String EXTRA_HDD_AVAILABLE = "HDD_AVAILABLE";
	public static final String EXTRA_HDD_CONNECT = "HDD_CONNECT";
	public static final String ACTION_POWER_ON_HDD = "jp.co.velralio.isdk.sdkservice.system.Hdd.POWER_ON_HDD";

	/**
	 * Three actions end in CONNECT_STATE: this one, ACTION_LOG_CONNECT_STATE and
	 * ACTION_ADDRESSBOOK_CONNECT_STATE. Only their segment differs, so the full value, not the
	 * suffix, identifies which connection an action refers to.
	 */
	public static final String ACTION_CONNECT_STATE = "jp.co.velralio.isdk.sdkservice.system.AsyncConnection.CONNECT_STATE";
	public static final String EXTRA_CONNECTED = "CONNECTED";

	public static final String ACTION_GET_SHUTDOWN_READY = "jp.co.velralio.isdk.sdkservice.system.SystemManager.GET_SHUTDOWN_READY";
	public static final String ACTION_SHUTDOWN_READY = "jp.co.velralio.isdk.sdkservice.system.SystemManager.SHUTDOWN_READY";

	/**
	 * Each LOCK_ action here has an UNLOCK_ counterpart with the same segment and object: power
	 * mode, power off and panel off. A lock value and its unlock value differ only by the UN
	 * letters.
	 */
	public static final String ACTION_LOCK_POWER_MODE = "jp.co.velralio.isdk.sdkservice.system.PowerMode.LOCK_POWER_MODE";
	public static final String ACTION_LOCK_POWER_OFF = "jp.co.velralio.isdk.sdkservice.system.PowerMode.LOCK_POWER_OFF";
	public static final String ACTION_UNLOCK_POWER_MODE = "jp.co.velralio.isdk.sdkservice.system.PowerMode.UNLOCK_POWER_MODE";
	public static final String ACTION_UNLOCK_POWER_OFF = "jp.co.velralio.isdk.sdkservice.system.PowerMode.UNLOCK_POWER_OFF";
	public static final String ACTION_LOCK_PANEL_OFF = "jp.co.velralio.isdk.sdkservice.system.PowerMode.LOCK_PANEL_OFF";
	public static final String ACTION_UNLOCK_PANEL_OFF = "jp.co.velralio.isdk.sdkservice.system.PowerMode.UNLOCK_PANEL_OFF";
	public static final String ACTION_WAKEUP_TIME_SETTING_RESULT = "jp.co.velralio.isdk.sdkservice.system.PowerMode.WAKEUP_TIME_SETTING_RESULT";
	/**
	 * ERROR, ERROR_STATE, ERROR_CODE and ERROR_MESSAGE are four separate keys. A value stored
	 * under one is not found under the others.
	 */
	public static final String EXTRA_ERROR = "ERROR";
	public static final String EXTRA_ERROR_STATE = "ERROR_STATE";

	/**
	 * The REQ_ and RES_ values differ only in those three letters, both here for power mode and
	 * next for offline mode. Swapping them at a call site yields a string that still looks valid
	 * but names the opposite direction.
	 */
	public static final String ACTION_REQ_GET_POWER_MODE = "jp.co.velralio.isdk.sdkservice.system.PowerMode.REQ_GET_POWER_MODE";
	public static final String ACTION_RES_GET_POWER_MODE = "jp.co.velralio.isdk.sdkservice.system.PowerMode.RES_GET_POWER_MODE";
	public static final String EXTRA_CURRENT_POWER_MODE = "CURRENT_POWER_MODE";
	/**
	 * POWER_MODE and CURRENT_POWER_MODE are separate keys even though one name contains the other.
	 */
	public static final String EXTRA_POWER_MODE = "POWER_MODE";

	public static final String ACTION_REQ_GET_OFFLINE_MODE = "jp.co.velralio.isdk.sdkservice.system.OfflineManager.REQ_GET_OFFLINE_MODE";
	public static final String ACTION_RES_GET_OFFLINE_MODE = "jp.co.velralio.isdk.sdkservice.system.OfflineManager.RES_GET_OFFLINE_MODE";

	public static final String ACTION_GET_SYSCONFIG = "jp.co.velralio.isdk.sdkservice.system.SystemManager.GET_SYSCONFIG";
	public static final String ACTION_GET_SYSCONFIG_RESULT = "jp.co.velralio.isdk.sdkservice.system.SystemManager.GET_SYSCONFIG_RESULT";
	public static final String EXTRA_SERIAL_ID = "SERIAL_ID";
	public static final String EXTRA_PRODUCT_ID = "PRODUCT_ID";
	public static final String EXTRA_ERROR_CODE = "ERROR_CODE";

	/**
	 * Custom-auth settings use four actions: get and set, each in a REQ_ and a RES_ form. The
	 * NEXT_ keys below are separate strings from their unprefixed forms, so a current value and a
	 * next value can be carried side by side.
	 */
	public static final String ACTION_REQ_GET_CUSTOM_AUTH_SETTINGS = "jp.co.velralio.isdk.sdkservice.system.REQ_GET_CUSTOM_AUTH_SETTINGS";
	public static final String ACTION_RES_GET_CUSTOM_AUTH_SETTINGS = "jp.co.velralio.isdk.sdkservice.system.RES_GET_CUSTOM_AUTH_SETTINGS";
	public static final String ACTION_REQ_SET_CUSTOM_AUTH_SETTINGS = "jp.co.velralio.isdk.sdkservice.system.REQ_SET_CUSTOM_AUTH_SETTINGS";
	public static final String ACTION_RES_SET_CUSTOM_AUTH_SETTINGS = "jp.co.velralio.isdk.sdkservice.system.RES_SET_CUSTOM_AUTH_SETTINGS";
	public static final String EXTRA_CUSTOMIZABLE_LAUNCHER_PACKAGE_NAME = "CUSTOMIZABLE_LAUNCHER_PACKAGE_NAME";
	public static final String EXTRA_NEXT_CUSTOMIZABLE_LAUNCHER_PACKAGE_NAME = "NEXT_CUSTOMIZABLE_LAUNCHER_PACKAGE_NAME";
	public static final String EXTRA_NEXT_CUSTOM_AUTH_PACKAGE_NAME = "NEXT_CUSTOM_AUTH_PACKAGE_NAME";

	public static final String ACTION_CONTROLLER_REBOOTED = "jp.co.velralio.isdk.sdkservice.system.SystemManager.CONTROLLER_REBOOTED";

	public static final String ACTION_REQ_GET_USER_CUSTOMIZE_SETTINGS = "jp.co.velralio.isdk.sdkservice.system.REQ_GET_USER_CUSTOMIZE_SETTINGS";
	public static final String ACTION_RES_GET_USER_CUSTOMIZE_SETTINGS = "jp.co.velralio.isdk.sdkservice.system.RES_GET_USER_CUSTOMIZE_SETTINGS";
	/**
	 * The SETTING_ variants put a setting segment before the same event name.
	 * ACTION_REQ_GET_USER_CUSTOMIZE_SETTINGS and ACTION_SETTING_REQ_GET_USER_CUSTOMIZE_SETTINGS
	 * are therefore different strings, and an exact comparison never treats them as one action.
	 */
	public static final String ACTION_SETTING_REQ_GET_USER_CUSTOMIZE_SETTINGS = "jp.co.velralio.isdk.sdkservice.system.setting.REQ_GET_USER_CUSTOMIZE_SETTINGS";
	public static final String ACTION_SETTING_RES_GET_USER_CUSTOMIZE_SETTINGS = "jp.co.velralio.isdk.sdkservice.system.setting.RES_GET_USER_CUSTOMIZE_SETTINGS";
	public static final String EXTRA_SUB_PARAM = "SUB_PARAM";
	public static final String EXTRA_MODULE_ID = "MODULE_ID";
	public static final String EXTRA_FUNCTION_COUNTER = "FUNCTION_COUNTER";
	public static final String EXTRA_LANGUAGE = "LANGUAGE";
	/**
	 * Six keys each end in _PERMISSION and name one function, while SDKJ_APPLICATION_PERMISSIONS
	 * is plural and stands apart. These are short keys and do not compare equal to the permission
	 * names declared further down.
	 */
	public static final String EXTRA_BROWSER_PERMISSION = "BROWSER_PERMISSION";
	public static final String EXTRA_COPIER_PERMISSION = "COPIER_PERMISSION";
	public static final String EXTRA_DOCUMENT_SERVER_PERMISSION = "DOCUMENT_SERVER_PERMISSION";
	public static final String EXTRA_FAX_PERMISSION = "FAX_PERMISSION";
	public static final String EXTRA_PRINTER_PERMISSION = "PRINTER_PERMISSION";
	public static final String EXTRA_SCANNER_PERMISSION = "SCANNER_PERMISSION";
	public static final String EXTRA_SDKJ_APPLICATION_PERMISSIONS = "SDKJ_APPLICATION_PERMISSIONS";
	public static final String EXTRA_DISPLAY_SYSTEM_CONTENTS = "DISPLAY_SYSTEM_CONTENTS";
	public static final String EXTRA_USE_SYSTEM_ADDRESSBOOK = "USE_SYSTEM_ADDRESSBOOK";
	public static final String EXTRA_RECEIVE_DEVICE_LOG_EVENT = "RECEIVE_DEVICE_LOG_EVENT";

	public static final String ACTION_SETTING_REQ_SET_USER_CUSTOMIZE_SETTINGS = "jp.co.velralio.isdk.sdkservice.system.setting.REQ_SET_USER_CUSTOMIZE_SETTINGS";
	public static final String ACTION_SETTING_RES_SET_USER_CUSTOMIZE_SETTINGS = "jp.co.velralio.isdk.sdkservice.system.setting.RES_SET_USER_CUSTOMIZE_SETTINGS";
	public static final String ACTION_REQ_SET_USER_CUSTOMIZE_SETTINGS = "jp.co.velralio.isdk.sdkservice.system.REQ_SET_USER_CUSTOMIZE_SETTINGS";
	public static final String ACTION_RES_SET_USER_CUSTOMIZE_SETTINGS = "jp.co.velralio.isdk.sdkservice.system.RES_SET_USER_CUSTOMIZE_SETTINGS";

	public static final String ACTION_REQ_GET_CUSTOMIZABLE_LAUNCHER_SETTINGS = "jp.co.velralio.isdk.sdkservice.system.REQ_GET_CUSTOMIZABLE_LAUNCHER_SETTINGS";
	public static final String ACTION_RES_GET_CUSTOMIZABLE_LAUNCHER_SETTINGS = "jp.co.velralio.isdk.sdkservice.system.RES_GET_CUSTOMIZABLE_LAUNCHER_SETTINGS";
	public static final String ACTION_REQ_SET_CUSTOMIZABLE_LAUNCHER_SETTINGS = "jp.co.velralio.isdk.sdkservice.system.REQ_SET_CUSTOMIZABLE_LAUNCHER_SETTINGS";
	public static final String ACTION_RES_SET_CUSTOMIZABLE_LAUNCHER_SETTINGS = "jp.co.velralio.isdk.sdkservice.system.RES_SET_CUSTOMIZABLE_LAUNCHER_SETTINGS";

	/**
	 * Lock, its _RESULT reply and unlock follow the same pattern as the power-mode locks, here
	 * under the SystemManager segment. SYSTEM_RESET_INFO is a fourth action in the same group.
	 */
	public static final String ACTION_LOCK_SYSTEM_RESET = "jp.co.velralio.isdk.sdkservice.system.SystemManager.LOCK_SYSTEM_RESET";
	public static final String ACTION_LOCK_SYSTEM_RESET_RESULT = "jp.co.velralio.isdk.sdkservice.system.SystemManager.LOCK_SYSTEM_RESET_RESULT";
	public static final String ACTION_UNLOCK_SYSTEM_RESET = "jp.co.velralio.isdk.sdkservice.system.SystemManager.UNLOCK_SYSTEM_RESET";
	public static final String ACTION_SYSTEM_RESET_INFO = "jp.co.velralio.isdk.sdkservice.system.SystemManager.SYSTEM_RESET_INFO";

	/**
	 * The log request and its _RESULT reply sit under AsyncLogEvent, while the log connection
	 * action uses AsyncLogConnection. Each log event kind pairs an action with a key sharing its
	 * last words, plus a RECEIVE_ key (for example RECEIVE_IMAGE_LOG_EVENT) that differs from the
	 * event key only by that prefix.
	 */
	public static final String ACTION_RECEIVE_LOG_EVENT = "jp.co.velralio.isdk.sdkservice.system.AsyncLogEvent.RECEIVE_LOG_EVENT";
	public static final String ACTION_RECEIVE_LOG_EVENT_RESULT = "jp.co.velralio.isdk.sdkservice.system.AsyncLogEvent.RECEIVE_LOG_EVENT_RESULT";
	public static final String ACTION_LOG_CONNECT_STATE = "jp.co.velralio.isdk.sdkservice.system.AsyncLogConnection.CONNECT_STATE";
	public static final String ACTION_DEVICE_LOG_EVENT = "jp.co.velralio.isdk.sdkservice.system.AsyncLogEvent.DEVICE_LOG_EVENT";
	public static final String EXTRA_DEVICE_LOG_EVENT = "DEVICE_LOG_EVENT";
	public static final String ACTION_IMAGE_LOG_EVENT = "jp.co.velralio.isdk.sdkservice.system.AsyncLogEvent.IMAGE_LOG_EVENT";
	public static final String EXTRA_IMAGE_LOG_EVENT = "IMAGE_LOG_EVENT";
	public static final String EXTRA_RECEIVE_IMAGE_LOG_EVENT = "RECEIVE_IMAGE_LOG_EVENT";
	public static final String ACTION_CHANGE_SETTING_EVENT = "jp.co.velralio.isdk.sdkservice.system.AsyncLogEvent.CHANGE_SETTING_EVENT";
	public static final String EXTRA_CHANGE_SETTING_EVENT = "CHANGE_SETTING_EVENT";
	public static final String EXTRA_RECEIVE_CHANGE_SETTING_EVENT = "RECEIVE_CHANGE_SETTING_EVENT";

	/**
	 * This shares its segment with ACTION_CONFIG_CHANGE_EVENT near the top, and only the RECEIVE_
	 * word separates the two values.
	 */
	public static final String ACTION_RECEIVE_CONFIG_CHANGE_EVENT = "jp.co.velralio.isdk.sdkservice.system.AsyncConfigChangeEvent.RECEIVE_CONFIG_CHANGE_EVENT";

	/**
	 * The three tray action values all end in TRAY_EVENT and differ only in their leading words
	 * (ASYNC_RECEIVE_, RECEIVE_, none), so only an exact comparison tells them apart.
	 */
	public static final String ACTION_ASYNC_RECEIVE_TRAY_EVENT = "jp.co.velralio.isdk.sdkservice.system.AsyncTrayEvent.ASYNC_RECEIVE_TRAY_EVENT";
	public static final String ACTION_RECEIVE_TRAY_EVENT = "jp.co.velralio.isdk.sdkservice.system.AsyncTrayEvent.RECEIVE_TRAY_EVENT";
	public static final String ACTION_TRAY_EVENT = "jp.co.velralio.isdk.sdkservice.system.AsyncTrayEvent.TRAY_EVENT";
	public static final String EXTRA_TRAY_EVENT = "TRAY_EVENT";

	public static final String ACTION_RECEIVE_ADDRESSBOOK_EVENT = "jp.co.velralio.isdk.sdkservice.system.AsyncAddressbookEvent.RECEIVE_ADDRESSBOOK_EVENT";
	public static final String ACTION_ADDRESSBOOK_EVENT = "jp.co.velralio.isdk.sdkservice.system.AsyncAddressbookEvent.ADDRESSBOOK_EVENT";
	/**
	 * Despite the ACTION_ in its field name, this holds the short key ADDRESSBOOK_EVENT, not a
	 * dotted action name, so it is used as a key.
	 */
	public static final String EXTRA_ACTION_ADDRESSBOOK_EVENT = "ADDRESSBOOK_EVENT";
	public static final String ACTION_ADDRESSBOOK_CONNECT_STATE = "jp.co.velralio.isdk.sdkservice.system.AsyncAddressbookConnection.CONNECT_STATE";
	public static final String EXTRA_SUBJECT_LIST = "SUBJECT_LIST";

	public static final String ACTION_MAINTENANCE_ANIMATION_EVENT = "jp.co.velralio.isdk.sdkservice.system.AsyncAnimationEvent.MAINTENANCE_ANIMATION_EVENT";
	public static final String ACTION_RECEIVE_MAINTENANCE_ANIMATION_EVENT = "jp.co.velralio.isdk.sdkservice.system.AsyncAnimationEvent.RECEIVE_MAINTENANCE_ANIMATION_EVENT";
	/**
	 * The value carries the MAINTENANCE word that the field name leaves out, so code looking up
	 * the key by text needs the full value.
	 */
	public static final String EXTRA_ANIMATION_EVENT = "MAINTENANCE_ANIMATION_EVENT";

	/**
	 * The field name has no ACTION_ prefix, yet its value is a full dotted name under the
	 * auth.detection segment. EXTRA_DETECTION_EVENT right below is the short key with the same
	 * last words.
	 */
	public static final String DETECTION_EVENT = "jp.co.velralio.isdk.sdkservice.auth.detection.AsyncDetectionEvent.DETECTION_EVENT";
	public static final String EXTRA_DETECTION_EVENT = "DETECTION_EVENT";
	public static final String EXTRA_DISABLE_APP_LIST = "DISABLE_APP_LIST";
	public static final String EXTRA_PRE_DETECTION_EVENT = "PRE_DETECTION_EVENT";

	public static final String ACTION_REQ_GET_PRIORITY_APP_LIST = "jp.co.velralio.isdk.sdkservice.system.setting.REQ_GET_PRIORITY_APP_LIST";
	public static final String ACTION_RES_GET_PRIORITY_APP_LIST = "jp.co.velralio.isdk.sdkservice.system.setting.RES_GET_PRIORITY_APP_LIST";
	public static final String EXTRA_PRIORITY_FUNCTION_ID = "PRIORITY_FUNCTION_ID";
	public static final String EXTRA_PRIORITY_APP_ASSIGN = "PRIORITY_APP_ASSIGN";

	public static final String ACTION_REQ_SET_USER_CUSTOMIZE_AVAILABILITY_PRIORITY_FUNC = "jp.co.velralio.isdk.sdkservice.system.REQ_SET_USER_CUSTOMIZE_AVAILABILITY_PRIORITY_FUNC";
	public static final String ACTION_RES_SET_USER_CUSTOMIZE_AVAILABILITY_PRIORITY_FUNC = "jp.co.velralio.isdk.sdkservice.system.RES_SET_USER_CUSTOMIZE_AVAILABILITY_PRIORITY_FUNC";

	/**
	 * LOCK_OFFLINE_DETAIL and UNLOCK_OFFLINE_DETAIL extend the plain lock and unlock values with
	 * _DETAIL. As with the controller-state actions, only an exact comparison keeps each pair
	 * apart from its plain form.
	 */
	public static final String ACTION_LOCK_OFFLINE = "jp.co.velralio.isdk.sdkservice.system.OfflineManager.LOCK_OFFLINE";
	public static final String ACTION_UNLOCK_OFFLINE = "jp.co.velralio.isdk.sdkservice.system.OfflineManager.UNLOCK_OFFLINE";
	public static final String ACTION_OFFLINE_RESULT = "jp.co.velralio.isdk.sdkservice.system.OfflineManager.OFFLINE_RESULT";
	public static final String EXTRA_OFFLINE_MODE = "OFFLINE_MODE";
	public static final String EXTRA_LOCK_IN_OFFLINE = "LOCK_IN_OFFLINE";
	public static final String ACTION_LOCK_OFFLINE_DETAIL = "jp.co.velralio.isdk.sdkservice.system.OfflineManager.LOCK_OFFLINE_DETAIL";
	public static final String ACTION_UNLOCK_OFFLINE_DETAIL = "jp.co.velralio.isdk.sdkservice.system.OfflineManager.UNLOCK_OFFLINE_DETAIL";
	public static final String EXTRA_OFFLINE_MODE_DETAIL = "OFFLINE_MODE_DETAIL";

	/**
	 * Four AppCounter actions share a segment. GET_COUNTER and GET_COUNTER_RESULT differ only by
	 * the _RESULT suffix.
	 */
	public static final String ACTION_NOTIFY_LAUNCH = "jp.co.velralio.isdk.sdkservice.system.AppCounter.NOTIFY_LAUNCH";
	public static final String ACTION_COUNT_UP = "jp.co.velralio.isdk.sdkservice.system.AppCounter.COUNT_UP";
	public static final String ACTION_GET_COUNTER = "jp.co.velralio.isdk.sdkservice.system.AppCounter.GET_COUNTER";
	public static final String ACTION_GET_COUNTER_RESULT = "jp.co.velralio.isdk.sdkservice.system.AppCounter.GET_COUNTER_RESULT";

	public static final String ACTION_REGISTER_SYSTEM_ALERT_INFO = "jp.co.velralio.isdk.sdkservice.system.REGISTER_SYSTEM_ALERT_INFO";
	public static final String EXTRA_TARGET = "TARGET";
	public static final String EXTRA_FIRST_USED = "FIRST_USED";
	public static final String EXTRA_LAST_USED = "LAST_USED";
	public static final String EXTRA_USE_COUNT = "USE_COUNT";
	public static final String EXTRA_WINDOW_TYPE = "WINDOW_TYPE";

	public static final String ACTION_SET_NOTIFY_SYSTEM_ALERT_INFO = "jp.co.velralio.isdk.sdkservice.system.SET_NOTIFY_SYSTEM_ALERT_INFO";
	public static final String EXTRA_NOTIFY_SETTING = "NOTIFY_SETTING";
	public static final String EXTRA_INTERVAL = "INTERVAL";

	public static final String ACTION_NOTIFY_PANEL_BOOTED = "jp.co.velralio.isdk.sdkservice.system.SystemManager.NOTIFY_PANEL_BOOTED";
	public static final String EXTRA_SUCCESS_COUNT = "SUCCESS_COUNT";
	public static final String EXTRA_TOTAL_NUM = "TOTAL_NUM";
	public static final String ACTION_NETWORK_CONNECTED = "jp.co.velralio.isdk.sdkservice.system.SystemManager.NETWORK_CONNECTED";

	/**
	 * The keys from DISP_STATE to TITLE_BUTTON_LEFT_WORDING mostly pair by stem: each button (AA,
	 * NA, NB, NC and title buttons A and B) has an _EVENT key and a _WORDING key. The left title
	 * button has only a wording key.
	 */
	public static final String ACTION_SYS_ASK_CUSTOM_AUTH_KIND = "jp.co.velralio.isdk.sdkservice.auth.custom.SYS_ASK_CUSTOM_AUTH_KIND";
	public static final String EXTRA_DISP_STATE = "DISP_STATE";
	public static final String EXTRA_SECRET_INFO = "SECRET_INFO";
	public static final String EXTRA_BUTTON_AA_EVENT = "BUTTON_AA_EVENT";
	public static final String EXTRA_BUTTON_AA_WORDING = "BUTTON_AA_WORDING";
	public static final String EXTRA_BUTTON_NA_EVENT = "BUTTON_NA_EVENT";
	public static final String EXTRA_BUTTON_NA_WORDING = "BUTTON_NA_WORDING";
	public static final String EXTRA_BUTTON_NB_EVENT = "BUTTON_NB_EVENT";
	public static final String EXTRA_BUTTON_NB_WORDING = "BUTTON_NB_WORDING";
	public static final String EXTRA_BUTTON_NC_EVENT = "BUTTON_NC_EVENT";
	public static final String EXTRA_BUTTON_NC_WORDING = "BUTTON_NC_WORDING";
	public static final String EXTRA_BUTTON_TYPE = "BUTTON_TYPE";
	public static final String EXTRA_CLOSE_BUTTON = "CLOSE_BUTTON";
	public static final String EXTRA_FRAME = "FRAME";
	public static final String EXTRA_GRAPHIC = "GRAPHIC";
	public static final String EXTRA_GRAPHIC_TYPE = "GRAPHIC_TYPE";
	public static final String EXTRA_MACHINE_STATE_FOR_GRAPHIC = "MACHINE_STATE_FOR_GRAPHIC";
	public static final String EXTRA_MESSAGE_A1_WORDING = "MESSAGE_A1_WORDING";
	public static final String EXTRA_MESSAGE_ICON = "MESSAGE_ICON";
	public static final String EXTRA_MESSAGE_N1_WORDING = "MESSAGE_N1_WORDING";
	public static final String EXTRA_PROGRESS_BAR_WORDING = "PROGRESS_BAR_WORDING";
	public static final String EXTRA_TITLE_ICON = "TITLE_ICON";
	public static final String EXTRA_TITLE_WORDING = "TITLE_WORDING";
	public static final String EXTRA_TITLE_BUTTON_A_EVENT = "TITLE_BUTTON_A_EVENT";
	public static final String EXTRA_TITLE_BUTTON_A_WORDING = "TITLE_BUTTON_A_WORDING";
	public static final String EXTRA_TITLE_BUTTON_B_EVENT = "TITLE_BUTTON_B_EVENT";
	public static final String EXTRA_TITLE_BUTTON_B_WORDING = "TITLE_BUTTON_B_WORDING";
	public static final String EXTRA_TITLE_BUTTON_LEFT_WORDING = "TITLE_BUTTON_LEFT_WORDING";

	/**
	 * These four actions share the auth.custom.ui segment, apart from the auth.custom segment of
	 * SYS_ASK_CUSTOM_AUTH_KIND above, so the two groups cannot be matched by one segment test.
	 */
	public static final String ACTION_SYS_NOTIFY_AUTH_BUTTON_PRESSED = "jp.co.velralio.isdk.sdkservice.auth.custom.ui.SYS_NOTIFY_AUTH_BUTTON_PRESSED";
	public static final String ACTION_SYS_NOTIFY_RESTRICT_DISP_AUTH_SCREEN = "jp.co.velralio.isdk.sdkservice.auth.custom.ui.SYS_NOTIFY_RESTRICT_DISP_AUTH_SCREEN";
	public static final String ACTION_REQ_LOGOUT = "jp.co.velralio.isdk.sdkservice.auth.custom.ui.REQ_LOGOUT";
	public static final String ACTION_REQ_LOGIN = "jp.co.velralio.isdk.sdkservice.auth.custom.ui.REQ_LOGIN";
	public static final String EXTRA_UNIQUE_INFO = "UNIQUE_INFO";

	public static final String ACTION_REQ_RESET_SLEEP_TIMER = "jp.co.velralio.isdk.sdkservice.system.SystemManager.REQ_RESET_SLEEP_TIMER";
	public static final String ACTION_RES_RESET_SLEEP_TIMER = "jp.co.velralio.isdk.sdkservice.system.SystemManager.RES_RESET_SLEEP_TIMER";

	/**
	 * Each of the four Addressbook operations (register and unregister app, create and drop table)
	 * has an action and a _RESULT reply under the auth.custom.Addressbook segment. The column keys
	 * near the end of the class are separate and not tied to these actions by anything but their
	 * names.
	 */
	public static final String ACTION_REGISTER_APP = "jp.co.velralio.isdk.sdkservice.auth.custom.Addressbook.REGISTER_APP";
	public static final String ACTION_REGISTER_APP_RESULT = "jp.co.velralio.isdk.sdkservice.auth.custom.Addressbook.REGISTER_APP_RESULT";

	public static final String ACTION_UNREGISTER_APP = "jp.co.velralio.isdk.sdkservice.auth.custom.Addressbook.UNREGISTER_APP";
	public static final String ACTION_UNREGISTER_APP_RESULT = "jp.co.velralio.isdk.sdkservice.auth.custom.Addressbook.UNREGISTER_APP_RESULT";

	public static final String ACTION_CREATE_TABLE = "jp.co.velralio.isdk.sdkservice.auth.custom.Addressbook.CREATE_TABLE";
	public static final String ACTION_CREATE_TABLE_RESULT = "jp.co.velralio.isdk.sdkservice.auth.custom.Addressbook.CREATE_TABLE_RESULT";

	public static final String ACTION_DROP_TABLE = "jp.co.velralio.isdk.sdkservice.auth.custom.Addressbook.DROP_TABLE";
	public static final String ACTION_DROP_TABLE_RESULT = "jp.co.velralio.isdk.sdkservice.auth.custom.Addressbook.DROP_TABLE_RESULT";
	public static final String EXTRA_TABLE_NAME = "TABLE_NAME";

	public static final String EXTRA_MEDIA_PATH = "MEDIA_PATH";

	public static final String EXTRA_MEDIA_TYPE = "MEDIA_TYPE";

	public static final String EXTRA_URI = "URI";

	/**
	 * The media mounted and unmounted actions use the panel segment. The MEDIA_PATH, MEDIA_TYPE
	 * and URI keys are listed just above them.
	 */
	public static final String ACTION_MEDIA_MOUNTED = "jp.co.velralio.isdk.sdkservice.panel.MEDIA_MOUNTED";
	public static final String ACTION_MEDIA_UNMOUNTED = "jp.co.velralio.isdk.sdkservice.panel.MEDIA_UNMOUNTED";

	/**
	 * The request value starts with SYS_REQ_ while the response starts with RES_ and has no SYS_
	 * part, so the two are not a simple REQ_/RES_ swap of each other.
	 */
	public static final String ACTION_SYS_REQ_EXTERNAL_AUTH = "jp.co.velralio.isdk.sdkservice.auth.custom.logic.SYS_REQ_EXTERNAL_AUTH";
	public static final String ACTION_RES_EXTERNAL_AUTH = "jp.co.velralio.isdk.sdkservice.auth.custom.logic.RES_EXTERNAL_AUTH";

	public static final String ACTION_SYS_NOTIFY_ACCEPT_EXTERNAL_AUTH_RESULT = "jp.co.velralio.isdk.sdkservice.auth.custom.logic.SYS_NOTIFY_ACCEPT_EXTERNAL_AUTH_RESULT";

	public static final String ACTION_SYS_NOTIFY_AUTH_SERVICE_STATE_CHANGED = "jp.co.velralio.isdk.sdkservice.auth.custom.ui.SYS_NOTIFY_AUTH_SERVICE_STATE_CHANGED";

	public static final String ACTION_NOTIFY_ALLOCATED_APP_STATE = "jp.co.velralio.isdk.sdkservice.system.NOTIFY_ALLOCATED_APP_STATE";
	public static final String EXTRA_APP_STATE = "APP_STATE";

	public static final String ACTION_NOTIFY_CUSTOM_AUTH_READY = "jp.co.velralio.isdk.sdkservice.auth.custom.NOTIFY_CUSTOM_AUTH_READY";
	public static final String EXTRA_ERROR_MESSAGE = "ERROR_MESSAGE";
	public static final String EXTRA_FAIL_REASON = "FAIL_REASON";

	public static final String ACTION_SET_USER_PERMISSIONS = "jp.co.velralio.isdk.sdkservice.auth.extlimit.ExtLimitManager.SET_USER_PERMISSIONS";

	public static final String ACTION_SET_TRACKING_OPTION = "jp.co.velralio.isdk.sdkservice.auth.extlimit.ExtLimitManager.SET_TRACKING_OPTION";

	public static final String ACTION_SET_WAKEUP_TIME = "jp.co.velralio.isdk.sdkservice.system.PowerMode.SET_WAKEUP_TIME";
	public static final String ACTION_NOTIFY_WAKEUP_TIME = "jp.co.velralio.isdk.sdkservice.system.PowerMode.NOTIFY_WAKEUP_TIME";

	public static final String ACTION_REQ_CONTROLLER_WAKEUP_REQUEST = "jp.co.velralio.isdk.sdkservice.system.REQ_CONTROLLER_WAKEUP_REQUEST";
	public static final String ACTION_RES_CONTROLLER_WAKEUP_REQUEST = "jp.co.velralio.isdk.sdkservice.system.RES_CONTROLLER_WAKEUP_REQUEST";

	/**
	 * The field name reads USER_PERMISSIONS_SET_REQUEST, but the value ends in
	 * SET_PERMISSIONS_REQUEST, and the READY action below follows the same reordering. Peers see
	 * only the value, so any matching text has to follow the value, not the field name.
	 */
	public static final String ACTION_USER_PERMISSIONS_SET_REQUEST = "jp.co.velralio.isdk.sdkservice.auth.extlimit.ExtLimitManager.SET_PERMISSIONS_REQUEST";
	public static final String ACTION_USER_PERMISSIONS_READY = "jp.co.velralio.isdk.sdkservice.auth.extlimit.ExtLimitManager.SET_PERMISSIONS_READY";
	/**
	 * These five values are permission-style names ending in _PERMISSION, not actions. They share
	 * the dotted prefix but are different strings from the short _PERMISSION keys in the
	 * user-customize group.
	 */
	public static final String APP_EVENT_PERMISSION = "jp.co.velralio.isdk.sdkservice.common.SdkService.APP_EVENT_PERMISSION";
	public static final String CUSTOM_AUTH_CMD_PERMISSION = "jp.co.velralio.isdk.sdkservice.auth.CUSTOM_AUTH_CMD_PERMISSION";
	public static final String CUSTOM_LOGIC_EVENT_PERMISSION = "jp.co.velralio.isdk.sdkservice.auth.CUSTOM_LOGIC_EVENT_PERMISSION";
	public static final String CUSTOM_TRACKING_CMD_PERMISSION = "jp.co.velralio.isdk.sdkservice.auth.CUSTOM_TRACKING_CMD_PERMISSION";
	public static final String CUSTOM_UI_EVENT_PERMISSION = "jp.co.velralio.isdk.sdkservice.auth.CUSTOM_UI_EVENT_PERMISSION";

	public static final String EXTRA_ACL_INFO = "ACL_INFO";

	public static final String ACTION_LOCK_LOGOUT = "jp.co.velralio.isdk.sdkservice.auth.LOCK_LOGOUT";
	public static final String ACTION_UNLOCK_LOGOUT = "jp.co.velralio.isdk.sdkservice.auth.UNLOCK_LOGOUT";

	/**
	 * This pairs with ACTION_EXT_USER_INFO_INTERNAL_EVENT in the user-info group by sharing its
	 * AsyncUserInfoEvent segment. Only the RECEIVE_ word separates the two values.
	 */
	public static final String ACTION_RECEIVE_EXT_USER_INFO_INTERNAL_EVENT = "jp.co.velralio.isdk.sdkservice.system.AsyncUserInfoEvent.RECEIVE_EXT_USER_INFO_INTERNAL_EVENT";

	public static final String EXTRA_STATE = "STATE";

	public static final String EXTRA_APP_TYPE = "APP_TYPE";
	public static final String EXTRA_LOCK_KEY = "LOCK_KEY";
	public static final String EXTRA_ENABLED = "ENABLED";
	public static final String EXTRA_RESULT_ENABLED = "RESULT_ENABLED";
	public static final String EXTRA_MICROSD_EXIST = "MICROSD_EXIST";
	public static final String EXTRA_RAM_DISK_EXIST = "RAM_DISK_EXIST";
	public static final String EXTRA_STORAGE_TYPE = "STORAGE_TYPE";

	/**
	 * Both language exchanges use the panel.Language segment with REQ_ and RES_ forms. The keys
	 * LANGUAGE, LANG and LANGUAGE_LIST are three distinct strings, so each must be read under its
	 * exact name.
	 */
	public static final String ACTION_REQ_GET_LANGUAGE_LIST = "jp.co.velralio.isdk.sdkservice.panel.Language.REQ_GET_LANGUAGE_LIST";
	public static final String ACTION_RES_GET_LANGUAGE_LIST = "jp.co.velralio.isdk.sdkservice.panel.Language.RES_GET_LANGUAGE_LIST";

	public static final String ACTION_REQ_SET_LANGUAGE = "jp.co.velralio.isdk.sdkservice.panel.Language.REQ_SET_LANGUAGE";
	public static final String ACTION_RES_SET_LANGUAGE = "jp.co.velralio.isdk.sdkservice.panel.Language.RES_SET_LANGUAGE";

	public static final String EXTRA_LANGUAGE_LIST = "LANGUAGE_LIST";
	public static final String EXTRA_LANG = "LANG";

	public static final String EXTRA_MAX_LOGIN_CACHE = "MAX_LOGIN_CACHE";

	public static final String EXTRA_EXTENSION_INFO = "EXTENSION_INFO";

	/**
	 * INT_APLI and INT_MODE are separate keys from APPLI_KIND and INTERRUPT_MODE declared earlier.
	 * A value stored under one of them is not found under the other.
	 */
	public static final String EXTRA_INT_APLI = "INT_APLI";
	public static final String EXTRA_INT_MODE = "INT_MODE";
	public static final String EXTRA_PRIORITY = "PRIORITY";

	/**
	 * COLUMNS, ADDITIONAL_COLUMNS and UNIQUE_COLUMNS are three independent keys; nothing here
	 * relates them beyond their shared word.
	 */
	public static final String EXTRA_COLUMNS = "COLUMNS";
	public static final String EXTRA_ADDITIONAL_COLUMNS = "ADDITIONAL_COLUMNS";
	public static final String EXTRA_UNIQUE_COLUMNS = "UNIQUE_COLUMNS";
	
	/**
	 * Constants ACTION and Key to control built-in app like Smart Printer
	 */
	public static final String ACTION_START_SERVICE_SMARTCOPY = "jp.co.velralio.isdk.sdkservice.system.START_SERVICE_SMARTCOPY";
	/**
	 * All four start actions share the same prefix and lack a class segment, so they differ only
	 * in their last word.
	 */
	public static final String ACTION_START_SERVICE_SMARTFAX = "jp.co.velralio.isdk.sdkservice.system.START_SERVICE_SMARTFAX";
	public static final String ACTION_START_SERVICE_SMARTPRINTER = "jp.co.velralio.isdk.sdkservice.system.START_SERVICE_SMARTPRINTER";
	public static final String ACTION_START_SERVICE_SMARTSCANNER = "jp.co.velralio.isdk.sdkservice.system.START_SERVICE_SMARTSCANNER";
	/**
	 * Each of the seven LOCK_ keys has a companion formed by appending _APPLI_KIND, for example
	 * LOCK_NET and LOCK_NET_APPLI_KIND. The two lists run in the same order, NET through SYS.
	 */
	public static final String EXTRA_LOCK_NET = "LOCK_NET";
	public static final String EXTRA_LOCK_EX = "LOCK_EX";
	public static final String EXTRA_LOCK_UP = "LOCK_UP";
	public static final String EXTRA_LOCK_PAPER = "LOCK_PAPER";
	public static final String EXTRA_LOCK_SP = "LOCK_SP";
	public static final String EXTRA_LOCK_ADDRESS_BOOK = "LOCK_ADDRESS_BOOK";
	public static final String EXTRA_LOCK_SYS = "LOCK_SYS";
	public static final String EXTRA_LOCK_NET_APPLI_KIND = "LOCK_NET_APPLI_KIND";
	public static final String EXTRA_LOCK_EX_APPLI_KIND = "LOCK_EX_APPLI_KIND";
	public static final String EXTRA_LOCK_UP_APPLI_KIND = "LOCK_UP_APPLI_KIND";
	public static final String EXTRA_LOCK_PAPER_APPLI_KIND = "LOCK_PAPER_APPLI_KIND";
	public static final String EXTRA_LOCK_SP_APPLI_KIND = "LOCK_SP_APPLI_KIND";
	public static final String EXTRA_LOCK_ADDRESS_BOOK_APPLI_KIND = "LOCK_ADDRESS_BOOK_APPLI_KIND";
	public static final String EXTRA_LOCK_SYS_APPLI_KIND = "LOCK_SYS_APPLI_KIND";
	
}
