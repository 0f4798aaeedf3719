/*
 * Declares integer slot indices for counters as constants in an abstract class, which therefore
 * cannot be created directly. The indices run from 0 to 32, each used once, matching COUNTER_COUNT
 * of 33, so an array sized by COUNTER_COUNT has exactly one slot per constant.
 */
package cz.obranix.embedded.core.net.dto.user;

public abstract class ServerCounterType {

    public static final int COUNTER_COUNT = 33;

    /**
     * These are listed out of numeric order: PAGE_PC is 1 and PAGE_PM is 0, so rely on the values,
     * not on the declaration order.
     */
    public static final int PAGE_PC = 1;
    public static final int PAGE_PM = 0;

    public static final int PAGE_CM = 2;
    public static final int PAGE_CC = 3;
    public static final int PAGE_SCANNER = 4;

    public static final int PAPER_A4 = 5;
    public static final int PAPER_A3 = 6;

    public static final int PAPER_OTHER = 7;

    public static final int PAGE_PCCL1 = 8;
    public static final int PAGE_PCCL2 = 9;
    public static final int PAGE_PCCL3 = 10;

    public static final int PAGE_CCCL1 = 11;
    public static final int PAGE_CCCL2 = 12;
    public static final int PAGE_CCCL3 = 13;

    public static final int PAPER_A5 = 14;

    public static final int PAPER_B4 = 15;
    public static final int PAPER_B5 = 16;
    public static final int PAPER_FOLIO = 17;
    public static final int PAPER_LEDGER = 18;
    public static final int PAPER_LEGAL = 19;
    public static final int PAPER_LETTER = 20;
    public static final int PAPER_STATEMENT = 21;

    public static final int PAGE_INCOMING_FAX = 22;
    public static final int PAPER_OTHER2 = 23;

    public static final int PAGE_CC1 = 24;

    public static final int PAPER_SMALL_MONO = 25;
    public static final int PAPER_LARGE_MONO = 26;

    public static final int PAPER_SMALL_COLOR = 27;
    public static final int PAPER_LARGE_COLOR = 28;

    public static final int PAPER_SMALL_SINGLE_COLOR = 29;
    public static final int PAPER_LARGE_SINGLE_COLOR = 30;

    public static final int PAGE_SIMPLEX = 31;
    public static final int PAGE_DUPLEX = 32;

    /**
     * Has the same value, 25, as PAPER_SMALL_MONO; counting from 0 up to but not including it
     * spans 25 slots, ending at PAGE_CC1 at 24.
     */
    public static final int PRICE_V1_END = 25;
}
