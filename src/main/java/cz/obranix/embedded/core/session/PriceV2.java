/*
 * Price list for version 2 server price lists, reading prices straight from the stored Pricelist
 * array on each call instead of copying them into fields. The array holds one mono price per paper
 * format from MONO_START up to MONO_END, one color price per format from COLOR_START up to
 * COLOR_END, then the scan and fax box prices. Finished jobs are priced per sheet side by format
 * and color, job estimates per page by format, and the free checks look for zeros across a whole
 * mono or color range.
 */
package cz.obranix.embedded.core.session;

import cz.obranix.embedded.core.Utils;
import cz.obranix.embedded.core.net.dto.user.Pricelist;
import cz.obranix.embedded.core.session.job.Job;
import cz.obranix.embedded.core.session.job.JobRecord;
import cz.obranix.embedded.core.session.job.JobType;

public class PriceV2 extends Price {

    /**
     * These are indexes into the counter price array, and each END value is exclusive, so each
     * range covers eleven format prices. COLOR_START equals MONO_END, which makes the two ranges
     * sit next to each other.
     */
    public static final int MONO_START = 0;
    public static final int MONO_A4 = MONO_START;
    public static final int MONO_A3 = 1;
    public static final int MONO_OTHER = 2;
    public static final int MONO_A5 = 3;
    public static final int MONO_B4 = 4;
    public static final int MONO_B5 = 5;
    public static final int MONO_FOLIO = 6;
    public static final int MONO_LEDGER = 7;
    public static final int MONO_LEGAL = 8;
    public static final int MONO_LETTER = 9;
    public static final int MONO_STATEMENT = 10;
    public static final int MONO_END = 11;

    public static final int COLOR_START = 11;
    public static final int COLOR_A4 = COLOR_START;
    public static final int COLOR_A3 = 12;
    public static final int COLOR_OTHER = 13;
    public static final int COLOR_A5 = 14;
    public static final int COLOR_B4 = 15;
    public static final int COLOR_B5 = 16;
    public static final int COLOR_FOLIO = 17;
    public static final int COLOR_LEDGER = 18;
    public static final int COLOR_LEGAL = 19;
    public static final int COLOR_LETTER = 20;
    public static final int COLOR_STATEMENT = 21;
    public static final int COLOR_END = 22;

    /**
     * SCAN shares index 22 with the exclusive COLOR_END, so the scan price sits right after the
     * color range.
     */
    public static final int SCAN = 22;

    public static final int FAX = 24;

    private final Pricelist pricelist;

    public PriceV2(final Pricelist pricelist) {
        super();
        this.pricelist = pricelist;

        // The scan and fax box prices are read once into the base fields as doubles, with no
        // clamping, and isScanFree and isFaxBoxFree test these stored values.
        setScan(pricelist.getCounterPrice()[SCAN]);
        setFaxBox(pricelist.getCounterPrice()[FAX]);
    }

    /**
     * Maps a job format id to its color price index: id 1 is A4, id 0 is A3, and ids 2 to 9 run
     * from A5 through Statement. Any other id, including 10, falls through to the OTHER price.
     */
    private double getColorCostByFormat(final int format) {
        switch (format) {
            case 1:
                return pricelist.getCounterPrice()[COLOR_A4];
            case 0:
                return pricelist.getCounterPrice()[COLOR_A3];
            case 2:
                return pricelist.getCounterPrice()[COLOR_A5];
            case 3:
                return pricelist.getCounterPrice()[COLOR_B4];
            case 4:
                return pricelist.getCounterPrice()[COLOR_B5];
            case 5:
                return pricelist.getCounterPrice()[COLOR_FOLIO];
            case 6:
                return pricelist.getCounterPrice()[COLOR_LEDGER];
            case 7:
                return pricelist.getCounterPrice()[COLOR_LEGAL];
            case 8:
                return pricelist.getCounterPrice()[COLOR_LETTER];
            case 9:
                return pricelist.getCounterPrice()[COLOR_STATEMENT];
        }
        return pricelist.getCounterPrice()[COLOR_OTHER];
    }

    /**
     * Uses the same id mapping as getColorCostByFormat, but into the mono range.
     */
    private double getMonoCostByFormat(final int format) {
        switch (format) {
            case 1:
                return pricelist.getCounterPrice()[MONO_A4];
            case 0:
                return pricelist.getCounterPrice()[MONO_A3];
            case 2:
                return pricelist.getCounterPrice()[MONO_A5];
            case 3:
                return pricelist.getCounterPrice()[MONO_B4];
            case 4:
                return pricelist.getCounterPrice()[MONO_B5];
            case 5:
                return pricelist.getCounterPrice()[MONO_FOLIO];
            case 6:
                return pricelist.getCounterPrice()[MONO_LEDGER];
            case 7:
                return pricelist.getCounterPrice()[MONO_LEGAL];
            case 8:
                return pricelist.getCounterPrice()[MONO_LETTER];
            case 9:
                return pricelist.getCounterPrice()[MONO_STATEMENT];
        }
        return pricelist.getCounterPrice()[MONO_OTHER];
    }

    /**
     * Prices a finished job sheet by sheet. A positive front or back count selects the color price
     * for the sheet's format and zero selects the mono price, and the back side is charged only on
     * duplex sheets. E.g. one duplex A4 sheet with a color front and a mono back costs COLOR_A4 +
     * MONO_A4.
     */
    private double getPrintedSheetsPrice(final JobRecord job) {
        double sum = 0;
        final JobRecord.SheetCounters.Sheets.Sheet[] sheets =
                job.getSheetCounters().getPrints().getSheets().toArray(new JobRecord.SheetCounters.Sheets.Sheet[0]);
        for (final JobRecord.SheetCounters.Sheets.Sheet sheet : sheets) {
            sum += (sheet.getFront() > 0) ? getColorCostByFormat(sheet.format) : getMonoCostByFormat(sheet.format);
            if (sheet.duplex) {
                sum += (sheet.getBack() > 0) ? getColorCostByFormat(sheet.format) : getMonoCostByFormat(sheet.format);
            }
        }
        return sum;
    }

    /**
     * Color is free only when the whole color range, across every format, is zero; both the print
     * and copy color checks rely on this.
     */
    private boolean isColorFree() {
        return Utils.isZero(pricelist.getCounterPrice(), COLOR_START, COLOR_END);
    }

    private boolean isMonoFree() {
        return Utils.isZero(pricelist.getCounterPrice(), MONO_START, MONO_END);
    }

    @Override
    public double get(final JobRecord job) {
        // Scan jobs are charged the scan price per scan impression.
        if (JobType.SCAN == job.getType()) {
            return getScan() * job.getSheetCounters().getScans().getTotalImpressions();
        } else {
            // sum prices calculated based on sheet format and color
            return getPrintedSheetsPrice(job);
        }
    }

    @Override
    public double get(final Counter counters) {
        return 0;
    }

    @Override
    public double get(final Job job, final boolean checkMono) {
        double price;

        // get job format
        int formatId = job.getFormat();
        // A format of -1 falls back to id 10, which no case in the cost lookups maps, so the OTHER
        // prices apply.
        if (-1 == formatId) {
            formatId = 10;
        }

        // Without checkMono, color and mono pages each use their own format price; with it, every
        // page is charged the mono price. E.g. 3 color and 2 mono A4 pages at 2.0 and 0.5 give
        // 7.0, or 2.5 with checkMono.
        if (!checkMono) {
            final double colorPrice = getColorCostByFormat(formatId);
            price = (colorPrice * job.getPrintColorPages()) + (getMonoCostByFormat(formatId) * job.getPrintMonoPages());
        } else {
            price = getMonoCostByFormat(formatId) * job.getPrintTotalPages();
        }

        return price;
    }

    @Override
    public double getMinPrice(final int jobType, final boolean forceColor) {
        double price;

        switch (jobType) {
            case JobType.SCAN:
            case JobType.FAX_TX:
            case JobType.FAX_BOX:
                price = getScan();
                break;

            default:
                final int priceEnd;
                int priceStart;
                if (forceColor) {
                    priceStart = COLOR_START;
                    priceEnd = COLOR_END;
                } else {
                    priceStart = MONO_START;
                    priceEnd = MONO_END;
                }

                // The value -1.0 means no minimum has been found yet, so the first entry is always
                // taken. The loop keeps the smallest entry and stops early once it reaches zero or
                // below, returning 0 so a negative price is never returned. E.g. {0.4, 0.3, 0.5,
                // ...} gives 0.3.
                price = -1.0;
                for (; priceStart < priceEnd; priceStart++) {
                    if ((-1.0 == price) || (pricelist.getCounterPrice()[priceStart] < price)) {
                        price = pricelist.getCounterPrice()[priceStart];
                    }

                    if (price <= 0) {
                        price = 0;
                        break;
                    }
                }
                break;
        }
        return price;
    }

    @Override
    public double getWarnLimit() {
        // The warning threshold is twenty A4 color pages.
        return getColorCostByFormat(1) * 20;
    }

    @Override
    public boolean isCopyColorFree() {
        return isColorFree();
    }

    @Override
    public boolean isCopyMonoFree() {
        return isMonoFree();
    }

    @Override
    public boolean isCopySingleColorFree() {
        // Single color copying shares the color range, so it is free exactly when color copying
        // is.
        return isCopyColorFree();
    }

    @Override
    public boolean isPrintColorFree() {
        return isColorFree();
    }

    @Override
    public boolean isPrintMonoFree() {
        return isMonoFree();
    }
}
