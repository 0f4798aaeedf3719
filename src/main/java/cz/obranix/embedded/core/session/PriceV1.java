/*
 * Price list chosen by Price.createPrice for any price list version other than 2, or when no price
 * list is given. The constructor unpacks a flat server array once into three fixed arrays: click
 * prices per color level for prints and for copies, and a sheet price per paper format. The
 * pricing methods then combine them: counter totals go through dot products, live jobs are priced
 * from page counts, the shared Accounting clicks map and a format sheet price, and the free checks
 * look for zero entries. Scan and fax box prices live in the base-class fields.
 */
package cz.obranix.embedded.core.session;

import cz.obranix.embedded.core.Logger;
import cz.obranix.embedded.core.PropManager;
import cz.obranix.embedded.core.Utils;
import cz.obranix.embedded.core.device.Device;
import cz.obranix.embedded.core.net.dto.user.Pricelist;
import cz.obranix.embedded.core.session.job.Job;
import cz.obranix.embedded.core.session.job.JobRecord;
import cz.obranix.embedded.core.session.job.JobType;

public class PriceV1 extends Price {

    /**
     * Represents printer clicks costs array.<br>
     * Index 0 is the monochrome click cost, indexes 1 - 4 are color click costs, index 5 is single color.
     */
    public final double[] prints = new double[6];

    /**
     * Represents copier clicks costs array.<br>
     * Index 0 is the monochrome click cost, indexes 1 - 4 are color click costs, index 5 is single color.
     */
    public final double[] copies = new double[6];

    /**
     * Represents sheet costs array indexed by format.
     */
    public final double[] formats = new double[13];

    /**
     * With no price list every array stays all zeros, so every price is 0 and every free check
     * returns true.
     */
    public PriceV1() {
        super();
        setScan(0);
        setFaxBox(0);
    }

    /**
     * @return Lowest format price from pricelist.
     */
    private double getMinFormatPrice() {
        // Starting at Double.MAX_VALUE makes the first entry always replace it, and with 13 fixed
        // entries the sentinel is never returned.
        double min = Double.MAX_VALUE;
        for (int i = 0; i < formats.length; i++) {
            if (formats[i] < min) {
                min = formats[i];
            }
        }

        return min;
    }

    /**
     * Prices one counter output as the dot product of per-level page counts with the click prices,
     * plus the dot product of the sheet counts from Counter.sheets with the format prices. E.g.
     * pages {10, 2, 0, ...} with click prices {0.5, 2, ...} give 5 + 4 = 9 before sheets are
     * added.
     */
    private double getPriceByCounters(Counter.Output output, double[] prices) {
        final double clickPrice = Utils.dot(output.pages, prices);
        final double sheetPrice = Utils.dot(Counter.sheets(output.formats), formats);

        return clickPrice + sheetPrice;
    }

    /**
     * Method returns true if all format prices are zero.
     */
    private boolean isSheetFree() {
        return Utils.isZero(formats);
    }

    public PriceV1(final Pricelist pricelist) {
        super();

        final double[] prices = pricelist.getCounterPrice();
        // Fewer than 25 entries, or none, takes the warning branch and leaves all click and sheet
        // prices at zero. Every Math.max below clamps negative server prices to 0, and because the
        // server order interleaves prints, copies, scan and formats, each index is mapped one by
        // one.
        if ((prices != null) && (prices.length >= 25)) {
            prints[0] = Math.max(0, prices[0]);
            prints[1] = Math.max(0, prices[1]);
            copies[0] = Math.max(0, prices[2]);
            copies[1] = Math.max(0, prices[3]);
            // Guest logins are never charged for scans here, whatever the price list holds.
            setScan(LoginManager.getInstance().isGuestLogin() ? 0d : Math.max(0, prices[4]));
            formats[1] = Math.max(0, prices[5]);
            formats[0] = Math.max(0, prices[6]);
            formats[10] = Math.max(0, prices[7]);
            prints[2] = Math.max(0, prices[8]);
            prints[3] = Math.max(0, prices[9]);
            prints[4] = Math.max(0, prices[10]);

            // Without coverage accounting on the device, or with coverage turned off, color levels
            // 2 to 4 are overwritten with level 1, so every color page costs the level 1 price;
            // copies get the same treatment below.
            if (!Device.getInstance().hasCoverageAccounting() || !PropManager.getInstance().isCoverage()) {
                prints[2] = prints[1];
                prints[3] = prints[1];
                prints[4] = prints[1];
            }

            copies[2] = Math.max(0, prices[11]);
            copies[3] = Math.max(0, prices[12]);
            copies[4] = Math.max(0, prices[13]);
            if (!Device.getInstance().hasCoverageAccounting() || !PropManager.getInstance().isCoverage()) {
                copies[2] = copies[1];
                copies[3] = copies[1];
                copies[4] = copies[1];
            }
            formats[2] = Math.max(0, prices[14]);
            formats[3] = Math.max(0, prices[15]);
            formats[4] = Math.max(0, prices[16]);
            formats[5] = Math.max(0, prices[17]);
            formats[6] = Math.max(0, prices[18]);
            formats[7] = Math.max(0, prices[19]);
            formats[8] = Math.max(0, prices[20]);
            formats[9] = Math.max(0, prices[21]);
            setFaxBox(Math.max(0, prices[22]));

            // Format slots 11 and 12 have no server entry of their own and reuse the prices of
            // slots 10 and 5.
            formats[11] = formats[10];
            formats[12] = formats[5];

            copies[5] = Math.max(0, prices[24]);

            // Single color printing always costs nothing in this model; only copies carry a
            // single-color price.
            prints[5] = 0;

        } else {
            Logger.warning("Wrong server price list length, ignoring.");

            setScan(0);
            setFaxBox(0);
        }
    }

    @Override
    public double get(final JobRecord job) {
        return this.get(job.getCounters());
    }

    @Override
    public double get(final Counter counter) {
        // Prints and copies are each priced against their own click array but share the same
        // format prices, and scan and fax box counts are multiplied by their unit prices.
        final double printsPrice = getPriceByCounters(counter.print, prints);
        final double copiesPrice = getPriceByCounters(counter.copy, copies);

        return (getFaxBox() * counter.faxBox) + ((getScan() * counter.scan) + (printsPrice + copiesPrice));
    }

    @Override
    public double get(final Job job, final boolean checkMono) {
        double price;
        switch (job.getType()) {
            // Scan, fax send and fax box jobs cost only the scan unit price per scanned page.
            case JobType.SCAN:
            case JobType.FAX_TX:
            case JobType.FAX_BOX:
                price = getScan() * job.getScanPages();
                break;

            default:
                final double[] priceMap;
                switch (job.getType()) {
                    // Print-like job types use the print click prices; every other type, copies
                    // included, falls through to the copy prices.
                    case JobType.HOST_PRINT:
                    case JobType.BOX_PRINT:
                    case JobType.REPORT:
                    case JobType.FAX_RX:
                    case JobType.OTHER:
                        priceMap = prints;
                        break;

                    default:
                        priceMap = copies;
                        break;
                }

                // get job format
                int formatIndex = job.getFormat();
                // A format of -1 means the job has none yet; the Accounting default is used so
                // that formats[formatIndex] below gets a real index.
                if (-1 == formatIndex) {
                    formatIndex = Accounting.getInstance().getDefaultFormat();
                }

                // get mono price
                final Accounting.ClicksMap map = Accounting.getInstance().getClicksMap();
                double priceMono = priceMap[0] * job.getPrintMonoPages() * map.getClicksPerPage(false, formatIndex);
                double priceColor;
                // With checkMono, color pages are charged the mono click price at mono clicks per
                // page; otherwise they use the level 4 color click price at color clicks per page.
                if (checkMono) // color pages are accounted at mono price
                {
                    priceColor = priceMap[0] * job.getPrintColorPages() * map.getClicksPerPage(false, formatIndex);
                } else {
                    priceColor =
                            priceMap[4] * job.getPrintColorPages() * map.getClicksPerPage(true,
                                    formatIndex);
                }

                price = priceMono + priceColor;

                int pages = job.getPrintTotalPages();

                // account only each 2nd page in case job is duplex
                if (job.isDuplex()) {
                    // Duplex rounds the sheet count up: 5 pages give (5 + 1) / 2 = 3 sheets, and
                    // each sheet is charged the format price once.
                    pages = (pages + 1) / 2;
                }

                price += formats[formatIndex] * pages;
                break;
        }
        return price;
    }

    @Override
    public double getMinPrice(final int jobType, final boolean forceColor) {
        double price;

        // The cheapest single page is the lowest sheet price over all formats plus the mono click
        // price, or the level 4 color click price when forceColor is set. E.g. a minimum sheet
        // price of 0.1 and a mono click of 0.5 give 0.6.
        switch (jobType) {
            case JobType.SCAN:
            case JobType.FAX_TX:
            case JobType.FAX_BOX:
                price = getScan();
                break;

            default:
                final double[] priceMap;
                switch (jobType) {
                    case JobType.HOST_PRINT:
                    case JobType.BOX_PRINT:
                    case JobType.REPORT:
                    case JobType.FAX_RX:
                    case JobType.OTHER:
                        priceMap = prints;
                        break;

                    default:
                        priceMap = copies;
                        break;
                }

                // get click price
                double priceMono = forceColor ? priceMap[4] : priceMap[0];
                price = getMinFormatPrice() + priceMono;
                break;
        }
        return price;
    }

    @Override
    public double getWarnLimit() {
        // The warning threshold is twenty mono print clicks, e.g. 0.5 per click gives 10.
        return prints[0] * 20;
    }

    @Override
    public boolean isCopyColorFree() {
        // Color copying is free only when all four color levels and every sheet format cost zero;
        // the single-color level 5 is checked on its own.
        return (0 == copies[1])
                && (0 == copies[2])
                && (0 == copies[3])
                && (0 == copies[4])
                && isSheetFree();
    }

    @Override
    public boolean isCopyFree() {
        return isCopyMonoFree() && isCopyColorFree() && isCopySingleColorFree();
    }

    @Override
    public boolean isCopyMonoFree() {
        // Any nonzero format price makes mono copying paid, even when the click price is zero.
        return (0 == copies[0]) && isSheetFree();
    }

    @Override
    public boolean isCopySingleColorFree() {
        return (0 == copies[5]) && isSheetFree();
    }

    @Override
    public boolean isPrintColorFree() {
        return (0 == prints[1])
                && (0 == prints[2])
                && (0 == prints[3])
                && (0 == prints[4])
                && isSheetFree();
    }

    @Override
    public boolean isPrintFree() {
        return isPrintMonoFree() && isPrintColorFree();
    }

    @Override
    public boolean isPrintMonoFree() {
        // As with copies, sheet prices count too, so any nonzero format price makes mono printing
        // not free.
        return (0 == prints[0]) && isSheetFree();
    }
}
