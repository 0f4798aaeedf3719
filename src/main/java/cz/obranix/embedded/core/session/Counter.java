/*
 * Tallies device usage per job kind: print and copy usage as weighted clicks by page color and
 * half-sheet units by page format, plus plain counts for scan, fax, simplex and duplex. add(Page)
 * routes each page by its job type code to Print or Copy, whose addPage takes weights from the
 * current Accounting instance, so an instance must be set first. Counters can be copied, summed,
 * subtracted and compared field by field, and appendToLog writes a compact braced summary. Print
 * and Copy are inner classes, each bound to the Counter that creates it.
 */
package cz.obranix.embedded.core.session;

import cz.obranix.embedded.core.Logger;
import cz.obranix.embedded.core.Utils;
import cz.obranix.embedded.core.session.job.Page;
import cz.obranix.embedded.core.session.job.PageColor;
import cz.obranix.embedded.core.session.job.PageFormat;

public class Counter {

    /**
     * Rounds half up: 5 pages give (5 + 1) >>> 1 = 3 sheets, 4 give 2, and 0 give 0.
     */
    public static int sheet(int pageCount) {
        return (pageCount + 1) >>> 1;
    }

    public static int[] sheets(int[] pages) {
        int[] result = new int[pages.length];
        for (int i = 0; i < pages.length; i++) {
            result[i] = sheet(pages[i]);
        }
        return result;
    }

    public abstract class Output {

        /**
         * pages is indexed by page color and holds clicks; formats is indexed by page format and
         * holds halves of a sheet, which appendToLog converts to sheets.
         */
        public int[] pages = new int[6];
        public int[] formats = new int[13];

        public Output() {
        }

        public Output(Output other) {
            copyFrom(other);
        }

        public void add(Output other) {
            Utils.add(other.pages, pages);
            Utils.add(other.formats, formats);
        }

        public void addFormat(Page page) {
            // A duplex page fills half a sheet (1 unit) and a simplex page a whole sheet (2
            // units); three duplex pages give 3 units, logged as sheet(3) = 2 sheets.
            int count = (page.isDuplex()) ? 1 : 2;

            if (!PageFormat.isValid(page.getFormat())) {
                Logger.warning("Job " + page.getJob().getId()
                        + " unknown page format '" + page.getFormat()
                        + "', page will be counted as 'OTHER1'.");
                formats[10] += count;
            } else {
                formats[page.getFormat()] += count;
            }
        }

        public void addPage(Page page) {
            // Only pages whose destination code is 2 are counted; all others change neither pages
            // nor formats.
            if (2 != page.getDst()) {
                return;
            }

            if (!PageColor.isValid(page.getColor())) {
                Logger.warning("Job " + page.getJob().getId()
                        + " unknown page color '" + page.getColor()
                        + "', page will not be counted.");
                return;
            }

            // Needs Accounting.setInstance to have run; otherwise getInstance() returns null and
            // this line throws.
            Accounting.ClicksMap clicksMap = Accounting.getInstance().getClicksMap();

            // Adds clicks rather than one per page, so a two-click format adds 2. Single-color
            // pages are weighted with the color table.
            // An unknown format is weighted as OTHER1, the slot addFormat counts it in.
            pages[page.getColor()] += clicksMap.getClicksPerPage(page.isColor() || page.isSingleColor(),
                    PageFormat.isValid(page.getFormat()) ? page.getFormat() : PageFormat.OTHER1);

            addFormat(page);
        }

        public void appendToLog(StringBuffer out) {
            // The guard also makes the final deleteCharAt safe: a non-zero output appends at least
            // one entry, so the character removed is that entry's trailing space.
            if (isZero()) {
                return;
            }

            for (int i = 0; i < pages.length; i++) {
                if (pages[i] != 0) {
                    out.append(PageColor.toString(i)).append(" ").append(pages[i]).append(" ");
                }
            }
            for (int i = 0; i < formats.length; i++) {
                if (formats[i] != 0) {
                    out.append(PageFormat.toString(i)).append(" ").append(sheet(formats[i])).append(" ");
                }
            }
            out.deleteCharAt(out.length() - 1);
        }

        public void copyFrom(Output other) {
            Utils.copy(other.pages, pages, 0);
            Utils.copy(other.formats, formats, 0);
        }

        public int getColor() {
            return (int) Utils.sum(pages, 1, 4);
        }

        public int getMono() {
            return pages[0];
        }

        public int getSingleColor() {
            return pages[5];
        }

        public int getTotal() {
            return (int) Utils.sum(pages);
        }

        public boolean isZero() {
            return Utils.isZero(pages) && Utils.isZero(formats);
        }

        public void reset() {
            Utils.set(pages, 0);
            Utils.set(formats, 0);
        }

        public void sub(Output other) {
            Utils.sub(other.pages, pages);
            Utils.sub(other.formats, formats);
        }

        public boolean valueEquals(Output other) {
            return Utils.valueEquals(pages, other.pages)
                    && Utils.valueEquals(formats, other.formats);
        }

    }

    public class Print extends Output {

        public Print() {
        }

        public Print(Print src) {
            super(src);
        }

        @Override
        public void appendToLog(StringBuffer out) {
            if (isZero()) {
                return;
            }
            // The prefix and trailing space frame this section so Counter.appendToLog can join
            // sections and strip the last space.
            out.append("Print ");
            super.appendToLog(out);
            out.append(" ");
        }

    }

    public class Copy extends Output {

        public Copy() {
        }

        public Copy(Copy src) {
            super(src);
        }

        @Override
        public void appendToLog(StringBuffer out) {
            if (isZero()) {
                return;
            }
            out.append("Copy ");
            super.appendToLog(out);
            out.append(" ");
        }

    }

    public Print print;
    public Copy copy;
    public int duplex;
    public int faxBox;
    public int scan;
    public int simplex;

    public Counter() {
        print = new Print();
        copy = new Copy();
    }

    public Counter(Counter src) {
        // this.new binds the copies to this counter rather than to src.
        print = this.new Print(src.print);
        copy = this.new Copy(src.copy);
        scan = src.scan;
        faxBox = src.faxBox;
        duplex = src.duplex;
        simplex = src.simplex;
    }

    public void add(Counter other) {
        print.add(other.print);
        copy.add(other.copy);
        scan += other.scan;
        faxBox += other.faxBox;
        duplex += other.duplex;
        simplex += other.simplex;
    }

    public void add(Page page) {
        // Job type codes 30 and 40 count a scan only when the page source is 1; 20 goes to copy,
        // 10, 15 and 60 go to print, and any other type is ignored.
        switch (page.getJob().getType()) {
            case 30:
            case 40:
                if (1 == page.getSrc()) {
                    scan++;
                }
                break;
            case 20:
                copy.addPage(page);
                break;
            case 10:
            case 15:
            case 60:
                print.addPage(page);
                break;
        }
    }

    public void appendToLog(StringBuffer out) {
        out.append("{");
        // isZero ignores fax, simplex and duplex, so a counter with only those set still logs as
        // {0}.
        if (isZero()) {
            out.append("0}");
            return;
        }
        print.appendToLog(out);
        copy.appendToLog(out);
        if (0 != scan) {
            out.append("Scan ").append(scan).append(' ');
        }
        if (0 != faxBox) {
            out.append("Fax ").append(faxBox).append(' ');
        }
        if (0 != simplex) {
            out.append("Simplex ").append(simplex).append(' ');
        }
        if (0 != duplex) {
            out.append("Duplex ").append(duplex).append(' ');
        }
        // Removes the trailing space left by the last section; at least one section wrote one,
        // since print, copy or scan is non-zero here.
        out.deleteCharAt(out.length() - 1);
        out.append("}");
    }

    public void copyFrom(Counter src) {
        print.copyFrom(src.print);
        copy.copyFrom(src.copy);
        scan = src.scan;
        faxBox = src.faxBox;
        duplex = src.duplex;
        simplex = src.simplex;
    }

    /**
     * Loads print totals from an array of at least 22 entries and returns this for chaining; copy
     * and the scalar counts are left unchanged.
     */
    public Counter initPrintCount(int[] api, boolean plugin) {
        print.pages[0] = api[0];
        // plugin selects where the color counts come from: without it, pages[1] comes from api[1]
        // and slots 2 to 4 are zero; with it, pages[1] is zero and slots 2 to 4 come from api[8]
        // to api[10].
        print.pages[1] = (plugin) ? 0 : api[1];
        // Format counts are doubled into half-sheet units, matching what addFormat adds for a
        // simplex page.
        print.formats[1] = api[5] * 2;
        print.formats[0] = api[6] * 2;
        print.formats[10] = api[7] * 2;
        // Slot 11 has no source entry and is cleared.
        print.formats[11] = 0;
        print.pages[2] = (plugin) ? api[8] : 0;
        print.pages[3] = (plugin) ? api[9] : 0;
        print.pages[4] = (plugin) ? api[10] : 0;
        print.formats[2] = api[14] * 2;
        print.formats[3] = api[15] * 2;
        print.formats[4] = api[16] * 2;
        print.formats[5] = api[17] * 2;
        print.formats[6] = api[18] * 2;
        print.formats[7] = api[19] * 2;
        print.formats[8] = api[20] * 2;
        print.formats[9] = api[21] * 2;

        return this;
    }

    public boolean isZero() {
        return print.isZero() && copy.isZero() && (0 == scan);
    }

    public void reset() {
        reset(true, true, true, true);
    }

    public void reset(boolean print, boolean copy, boolean scan, boolean fax) {
        if (print) {
            this.print.reset();
        }
        if (copy) {
            this.copy.reset();
        }
        if (scan) {
            this.scan = 0;
        }
        if (fax) {
            this.faxBox = 0;
        }
        // Simplex and duplex are cleared on every call, whatever the flags.
        this.duplex = 0;
        this.simplex = 0;
    }

    public void sub(Counter other) {
        print.sub(other.print);
        copy.sub(other.copy);
        scan -= other.scan;
        faxBox -= other.faxBox;
        duplex -= other.duplex;
        simplex -= other.simplex;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        appendToLog(sb);

        return sb.toString();
    }

    public boolean valueEquals(Counter other) {
        return print.valueEquals(other.print)
                && copy.valueEquals(other.copy)
                && scan == other.scan
                && faxBox == other.faxBox
                && duplex == other.duplex
                && simplex == other.simplex;
    }

}
