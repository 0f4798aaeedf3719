/*
 * Aggregates sheets from a job record into statistics: each sheet is counted once per format,
 * split into duplex and simplex, and once per distinct sheet name together with its attributes.
 * Jammed sheets go to their own name-keyed map and never reach the per-format counts. The list
 * getters turn the name-keyed maps into arrays for output.
 */
package cz.obranix.embedded.core.net.dto.statistics;

import cz.obranix.embedded.core.session.job.JobRecord;
import cz.obranix.embedded.core.session.job.PageFormat;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SheetInfo {
    private Map<String, SheetCount> jammedSheetsList = new HashMap<>();
    private Map<String, Sheet> sheets = new HashMap<>();
    private Map<String, SheetCount> sheetsList = new HashMap<>();

    public void addSheet(JobRecord.SheetCounters.Sheets.Sheet sheet) {
        // Jammed sheets are not included in the per-format statistics
        if (sheet.isJammed()) {
            addSheet(sheet, null, this.jammedSheetsList);
        } else {
            addSheet(sheet, this.sheets, this.sheetsList);
        }
    }

    /**
     * With sheetsStat null only countMap is updated. The attributes stored for a name come from
     * the first sheet seen with it; later sheets with that name only raise count. Example: two
     * non-jammed duplex sheets of one format and name leave that format's Sheet at count 2, duplex
     * 2, simplex 0, and one SheetCount with count 2.
     */
    public void addSheet(JobRecord.SheetCounters.Sheets.Sheet sheet, Map<String, Sheet> sheetsStat, Map<String, SheetCount> countMap) {
        if (sheetsStat != null) {
            String format = PageFormat.toString(sheet.format);
            Sheet sheetCount;
            if (sheetsStat.containsKey(format)) {
                sheetCount = sheetsStat.get(format);
            } else {
                sheetCount = new Sheet();
                sheetsStat.put(format, sheetCount);
            }
            sheetCount.count++;
            if (sheet.duplex) {
                sheetCount.duplex++;
            } else {
                sheetCount.simplex++;
            }
        }
        String uname = sheet.name();
        SheetCount sheetCount2;
        if (countMap.containsKey(uname)) {
            sheetCount2 = countMap.get(uname);
        } else {
            sheetCount2 = new SheetCount();
            sheetCount2.back = sheet.back;
            sheetCount2.front = sheet.front;
            sheetCount2.duplex = sheet.duplex;
            sheetCount2.format = PageFormat.toString(sheet.format);
            sheetCount2.mediaType = sheet.mediaType;
            countMap.put(uname, sheetCount2);
        }
        sheetCount2.count++;
    }

    /**
     * Array order follows HashMap iteration and is not fixed.
     */
    public SheetCount[] getJammedSheetsList() {
        return this.jammedSheetsList.values().toArray(new SheetCount[0]);
    }

    public Map<String, Sheet> getSheets() {
        return this.sheets;
    }

    public SheetCount[] getSheetsList() {
        return this.sheetsList.values().toArray(new SheetCount[0]);
    }

    public void setSheets(Map<String, Sheet> sheets) {
        this.sheets = sheets;
    }

    public void setSheetsList(List list) {
    }
}
