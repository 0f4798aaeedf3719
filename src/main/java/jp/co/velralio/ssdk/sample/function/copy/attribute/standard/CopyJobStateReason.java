/*
 * Reasons a copy job can give for its state, covering resource and memory limits, jams, empty
 * supplies, open covers and batch interruptions. Each constant holds the lowercase string the
 * device reports, and toString returns it. The enum has no lookup method of its own. Instead,
 * CopyJobStateReasons fills the shared reasons table on first use and resolves strings through it,
 * dropping any string that matches no constant.
 */
package jp.co.velralio.ssdk.sample.function.copy.attribute.standard;

import java.util.Map;

public enum CopyJobStateReason {

    /**
     * Declaration order sets the iteration order of the EnumSet in CopyJobStateReasons, so
     * reordering these constants changes the order in which reasons are printed and iterated.
     */
    RESOURCES_ARE_NOT_READY("resources_are_not_ready"),

    MEMORY_OVER("memory_over"),

    JOB_FULL("job_full"),

    SUB_MACHINE_ERROR("sub_machine_error"),

    INTERNAL_ERROR("internal_error"),

    NOT_AVAILABLE_PAPER("not_available_paper"),

    NOT_AVAILABLE_SETTING("not_available_setting"),

    OPTION_LIMIT("option_limit"),

    PRINT_VOLUME_LIMIT("print_volume_limit"),

    CHARGE_UNIT_LIMIT("charge_unit_limit"),

    TIMEOUT("timeout"),

    PREPARING_JOB_START("preparing_job_start"),

    SCANNER_JAM("scanner_jam"),

    WAIT_FOR_NEXT_ORIGINAL("wait_for_next_original"),

    WAIT_FOR_NEXT_ORIGINAL_AND_CONTINUE("wait_for_next_original_and_continue"),

    PLOTTER_JAM("plotter_jam"),

    NO_PAPER("no_paper"),

    USER_REQUEST("user_request"),

    CANNOT_DETECT_ORIGINAL_SIZE("cannot_detect_original_size"),

    ORIGINAL_SET_ERROR("original_set_error"),

    DOUBLE_FEED_OCCURRED("double_feed_occurred"),

    EXIT_FULL("exit_full"),

    INPUT_TRAY_ERROR("input_tray_error"),

    NO_TONER("no_toner"),

    NOT_AVAILABLE_PAPER_CHANGE_SETTING("not_available_paper_change_setting"),

    OPTION_ERROR("option_error"),

    OPTION_ERROR_RELEASE("option_error_release"),

    OTHER_SUPPLY_EMPTY("other_supply_empty"),

    OTHER_UNIT_ERROR("other_unit_error"),

    OUTPUT_AREA_UNUSABLE("output_area_unusable"),

    OUTPUT_TRAY_MISSING("output_tray_missing"),

    REMAIN_PAPER("remain_paper"),

    WAIT_FOR_CHECK_OF_COPY("wait_for_check_of_copy"),

    BAD_DIRECTION("bad_direction"),

    WAIT_FOR_CONFIRM("wait_for_confirm"),

    SCANNER_COVER_OPEN("scanner_cover_open"),

    PLOTTER_COVER_OPEN("plotter_cover_open"),

    MARKER_WASTE_FULL("marker_waste_full"),

    OPTION_LIMIT_PROCESSING_BY_DIVIDING("option_limit_processing_by_dividing"),

    REMAIN_PAPER_RELEASE("remain_paper_release"),

    WAIT_FOR_CHECK_DIRECTION("wait_for_check_direction"),

    PAPER_SIZE_UNMATCH("paper_size_unmatch"),

    PAPER_THICKNESS_UNMATCH("paper_thickness_unmatch"),

    RESOURCES_ARE_NOT_READY_RESERVABLE("resources_are_not_ready_reservable"),

    MEMORY_OVER_AUTO_RESTART("memory_over_auto_restart"),

    MEMORY_OVER_PROCESSING_BY_DIVIDING("memory_over_processing_by_dividing"),

    RESTART_AFTER_MEMORY_OVER("restart_after_memory_over"),

    HOLD_JOB_DISK_OUT_OF_SPACE("hold_job_disk_out_of_space"),

    DISK_OUT_OF_SPACE("disk_out_of_space"),

    BATCH_STOPPED_SCANNER_CANCELED("batch_stopped_scanner_canceled"),

    MISSING_PRINT_UNIT("missing_print_unit"),

    PRINT_UNIT_MANUAL_FEEDER_EMPTY("print_unit_manual_feeder_empty"),

    PRINT_UNIT_JAM("print_unit_jam"),

    BATCH_STOPPED_MACHINE_PRINT_UNIT_JAM("batch_stopped_machine_print_unit_jam"),

    BATCH_STOPPED_SCANNER_OPEN("batch_stopped_scanner_open"),

    BATCH_STOPPED_DEVICE_COVER_OPEN("batch_stopped_device_cover_open"),

    NECESSARY_PROCESSING_ALL_MODE_CANCEL("necessary_processing_all_mode_cancel"),

    NEXT_BATCH("next_batch"),

    BATCH_STOPPED_ORIGINALS_REMAINING("batch_stopped_originals_remaining");

    /**
     * In every constant this is the constant name in lower case, e.g. SCANNER_JAM holds
     * scanner_jam. The reverse lookup relies on these strings being distinct.
     */
    public final String value;

    CopyJobStateReason(String value) {
        this.value = value;
    }

    /**
     * String-to-constant table shared with CopyJobStateReasons, which builds it from the toString
     * values. It stays null until the first reason list is parsed.
     */
    public static volatile Map<String, CopyJobStateReason> reasons;

    @Override
    public String toString() {
        return value;
    }
}
