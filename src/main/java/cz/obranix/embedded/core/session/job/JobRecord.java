/*
 * Tracks one device job's page history and the login session it belongs to, and turns that history
 * into accounting counters. Print and scan page events move the job from STARTING to RUNNING,
 * record the job's first destination or source, copy page properties onto the job and append the
 * page to SheetCounters, which pairs duplex pages onto sheets. Counters are not stored:
 * getCounters and the getPrint*Pages methods rebuild them from the sheets on every call, weighted
 * by a clicks map that falls back to the global Accounting map when none is set. The login session
 * and payment handler are looked up through the session managers on each call rather than held.
 */
package cz.obranix.embedded.core.session.job;

import com.fasterxml.jackson.annotation.JsonIgnore;
import cz.obranix.embedded.core.Logger;
import cz.obranix.embedded.core.edupack.EduPackData;
import cz.obranix.embedded.core.net.dto.statistics.CounterInfo;
import cz.obranix.embedded.core.net.dto.statistics.CountersDTO;
import cz.obranix.embedded.core.net.dto.statistics.ImpressionInfo;
import cz.obranix.embedded.core.net.dto.statistics.SheetInfo;
import cz.obranix.embedded.core.session.Accounting;
import cz.obranix.embedded.core.session.Counter;
import cz.obranix.embedded.core.session.LoginSession;
import cz.obranix.embedded.core.session.LoginSessionsManager;
import cz.obranix.embedded.core.session.Price;
import cz.obranix.embedded.core.session.payment.AccountSessionHandler;
import cz.obranix.embedded.core.session.payment.AccountSessionsManager;
import cz.obranix.embedded.core.session.payment.NullAccountSessionHandler;

import java.util.ArrayList;
import java.util.List;

public class JobRecord extends JobBase {

  /**
   * makeSheetCounters runs during field initialisation, so an override cannot rely on fields of a
   * subclass being set yet.
   */
  private SheetCounters sheetCounters = makeSheetCounters();

  /**
   * Null means "use the global map"; getClicksMap resolves that on every call.
   */
  private Accounting.ClicksMap clicksMap;
  private String client;
  /**
   * Key for getLoginSession, getAccountSessionHandler and getJobPath.
   */
  private long loginSessionId;
  private int myqUserId;
  private String myqUserName;
  private EduPackData eduPackData;
  public String deviceJobId;
  public String driverJobName;
  public String driverUserName;
  private boolean duplex;
  /**
   * Together with the account handler this decides isPaymentPending.
   */
  private boolean paymentSent;

  public JobRecord() {

  }

  public JobRecord(String id) {
    super(id);
  }

  public JobRecord(String id, String deviceJobId) {
    super(id);
    this.deviceJobId = deviceJobId;
  }

  /**
   * Only the first non-zero destination is kept: with dst 0, addDst(2) sets 2, and a later
   * addDst(3) is ignored; addDst(0) never changes anything.
   */
  public void addDst(int dst) {
    if (0 == this.dst && this.dst != dst) {
      if (Logger.isDebug()) {
        Logger.debug("Job record "+getId().toString()+" dst "+SrcDst.toString(this.dst)+" -> "+SrcDst.toString(dst)+".");
      }
      this.dst = dst;
    }
  }

  /**
   * Same first-wins rule as addDst, applied to the source.
   */
  public void addSrc(int src) {
    if (0 == this.src && this.src != src) {
      if (Logger.isDebug()) {
        Logger.debug("Job record "+getId().toString()+" src "+SrcDst.toString(this.src)+" -> "+SrcDst.toString(src)+".");
      }
      this.src = src;
    }
  }

  @JsonIgnore
  public AccountSessionHandler getAccountSessionHandler() {
    LoginSession loginSession = getLoginSession();
    if (loginSession != null) {
      return loginSession.getAccountSessionHandler();
    }
    return AccountSessionsManager.getInstance().getAccountSessionHandler(loginSessionId);
  }

  public Accounting.ClicksMap getClicksMap() {
    return clicksMap == null ? Accounting.getInstance().getClicksMap() : clicksMap;
  }

  public String getClient() {
    return client;
  }

  /**
   * Scan, fax-tx and fax-box jobs get only the scanned impression count, copy jobs only the copy
   * section, and all others only the print section, because toSimpleCounter fills a single branch.
   */
  public Counter getCounters() {
    return sheetCounters.toSimpleCounter(isCopy(), isScan() || isFaxTx() || isFaxBox(), getClicksMap());
  }

  public String getDeviceJobId() {
    return deviceJobId;
  }

  public String getDriverJobName() {
    return driverJobName;
  }

  public String getDriverUserName() {
    return driverUserName;
  }

  public EduPackData getEduPackData() {
    return eduPackData;
  }

  public String getIdAsString() {
    return super.getId().toString();
  }

  /**
   * Yields "<loginSessionId>/<job id>", for example "42/" followed by the id text for session 42.
   */
  public String getJobPath() {
    return getLoginSessionId() + "/" + getIdAsString();
  }

  @Override
  public double getJobPrice(Price price) {
    // Pricing is delegated to Price, which receives the whole job.
    return price.get(this);
  }

  @JsonIgnore
  public LoginSession getLoginSession() {
    final LoginSession loginSession = LoginSessionsManager.getInstance().getSession(loginSessionId);
    return loginSession == null ? LoginSessionsManager.getInstance().getSessionByUserId(getMyqUserId()) : loginSession;
  }

  public long getLoginSessionId() {
    return loginSessionId;
  }

  public int getMyqUserId() {
    return myqUserId;
  }

  public String getMyqUserName() {
    return myqUserName;
  }

  @Override
  public int getPrintCopies() {
    return 1;
  }

  @Override
  public int getPrintColorPages() {
    // Print and copy sections are both added because getCounters fills only one of them, depending
    // on the job type.
    Counter counters = getCounters();
    return counters.print.getColor() +
           counters.print.getSingleColor() +
           counters.copy.getColor() + counters.copy.getSingleColor();
  }

  @Override
  public int getPrintMonoPages() {
    Counter counters = getCounters();
    return counters.print.getMono() + counters.copy.getMono();
  }

  @Override
  public int getPrintTotalPages() {
    Counter counters = getCounters();
    return counters.print.getTotal() + counters.copy.getTotal();
  }

  @Override
  public int getScanPages() {
    // Counts scanned impressions straight from the sheets, without clicks weighting: a duplex
    // sheet counts 2 and a simplex sheet counts 1.
    return sheetCounters.getScans().getTotalImpressions();
  }

  public SheetCounters getSheetCounters() {
    return sheetCounters;
  }

  @Override
  public boolean isDuplex() {
    return duplex;
  }

  public boolean isPaymentPending() {
    AccountSessionHandler accountSessionHandler = getAccountSessionHandler();
    // Pending only when a real handler (not the Null one) exists and the payment has not been
    // marked sent.
    return accountSessionHandler != null &&
        !(accountSessionHandler instanceof NullAccountSessionHandler) &&
        !paymentSent;
  }

  public boolean isPaymentSent() {
    return paymentSent;
  }

  public SheetCounters makeSheetCounters() {
    return new SheetCounters();
  }

  /**
   * Marks destination 2 (first-wins) and flags pagesProcessed so that resume returns to RUNNING
   * rather than STARTING. It then counts the page and merges its properties into the job.
   */
  public void processPrintPage(PageInfo pageInfo) {
    addDst(2);
    if (JobState.STARTING == getState()) {
      setState(JobState.RUNNING);
    }
    setPagesProcessed(true);
    sheetCounters.processPrintPage(pageInfo);
    setPropertiesFromPage(pageInfo);
  }

  /**
   * Unlike the print path, this never sets pagesProcessed. Page properties are merged only for
   * scan and fax-tx jobs, so a copy job's properties come from its printed pages.
   */
  public void processScanPage(PageInfo pageInfo) {
    addSrc(1);
    if (JobState.STARTING == getState()) {
      setState(JobState.RUNNING);
    }
    sheetCounters.processScanPage(pageInfo);
    if ((isScan() || isFaxTx())) {
      setPropertiesFromPage(pageInfo);
    }
  }

  @Override
  public void resume() {
    // A job that has processed no printed page goes back to STARTING, so its next print page
    // promotes it to RUNNING again.
    setState(pagesProcessed ? JobState.RUNNING : JobState.STARTING);
  }

  public void setClicksMap(Accounting.ClicksMap clicksMap) {
    this.clicksMap = clicksMap;
  }

  public void setClient(String client) {
    this.client = client;
  }

  public void setDeviceJobId(String deviceJobId) {
    this.deviceJobId = deviceJobId;
  }

  public void setDriverJobName(String driverJobName) {
    this.driverJobName = driverJobName;
  }

  public void setDriverUserName(String driverUserName) {
    this.driverUserName = driverUserName;
  }

  public void setDuplex(boolean duplex) {
    this.duplex = duplex;
  }

  public void setEduPackData(EduPackData eduPackData) {
    this.eduPackData = eduPackData;
  }

  public void setLoginSessionId(long loginSessionId) {
    this.loginSessionId = loginSessionId;
  }

  public void setMyqUserId(int myqUserId) {
    this.myqUserId = myqUserId;
  }

  public void setMyqUserName(String myqUserName) {
    this.myqUserName = myqUserName;
  }

  public void setPaymentSent(boolean paymentSent) {
    this.paymentSent = paymentSent;
  }

  /**
   * Flags only ever turn on, and single colour is set only when the job is not already colour. The
   * first page's format fills an unset (-1) format. A big-format page then replaces the format
   * unless the current one is 0 or 6. Example: format -1 with a page of format 3 gives 3; a later
   * big-format page of format 5 changes it to 5.
   */
  public void setPropertiesFromPage(PageInfo pageInfo) {
    if (pageInfo.isDuplex()) {
      setDuplex(true);
    }
    if (pageInfo.isColor()) {
      setColor(true);
    }
    if (pageInfo.isSingleColor() && !isColor()) {
      setSingleColor(true);
    }
    if (-1 == getFormat()) {
      setFormat(pageInfo.getFormat());
    }
    if (pageInfo.isBigFormat() && 0 != getFormat() && 6 != getFormat()) {
      setFormat(pageInfo.getFormat());
    }
  }

  public void setSheetCounters(SheetCounters sheetCounters) {
    this.sheetCounters = sheetCounters;
  }

  @Override
  public void suspend() {
    // Pauses from any state; resume decides between RUNNING and STARTING.
    setState(JobState.PAUSED);
  }

  /**
   * Keeps printed and scanned sheets in separate lists so the two are counted independently.
   */
  public static class SheetCounters {

    private Sheets prints = makeSheets();
    private Sheets scans = makeSheets();

    public Sheets getPrints() {
      return prints;
    }

    public Sheets getScans() {
      return scans;
    }

    public Sheets makeSheets() {
      return new Sheets();
    }

    public void processPrintPage(PageInfo pageInfo) {
      prints.addPage(pageInfo);
    }

    public void processScanPage(PageInfo pageInfo) {
      scans.addPage(pageInfo);
    }

    public void setPrints(Sheets prints) {
      this.prints = prints;
    }

    public void setScans(Sheets scans) {
      this.scans = scans;
    }

    public CountersDTO toDto(Accounting.ClicksMap clicksMap) {
      CountersDTO counters = new CountersDTO();
      counters.setPrints(prints.toDto(clicksMap));
      counters.setScans(scans.toDto(clicksMap));
      return counters;
    }

    /**
     * Scan takes precedence over copy. Scans give only the unweighted impression total, while
     * print and copy go through toOutput with click weighting. The casts hold because toOutput
     * returns the very object it was given.
     */
    public Counter toSimpleCounter(boolean isCopy, boolean isScan, Accounting.ClicksMap clicksMap) {
      Counter counters = new Counter();
      if (isScan) {
        counters.scan = scans.getTotalImpressions();
      } else if (isCopy) {
        counters.copy = (Counter.Copy) prints.toOutput(counters.new Copy(), clicksMap);
      } else {
        counters.print = (Counter.Print) prints.toOutput(counters.new Print(), clicksMap);
      }
      return counters;
    }

    public static class Sheets {

      public static final Class sheetsItemType = Sheet.class;
      private List<Sheet> sheets = new ArrayList<>();

      // Adds the clicks to the impression counters matching the page color
      private void processPage(ImpressionInfo impressions, int pageColor, int clicks) {
        // Colours 2–4 count as colour and also feed c1/c2/c3; any value outside 0–5, such as -1
        // for a side with no page, is counted as blank.
        switch (pageColor) {
          case 0:  impressions.a4Mono += clicks;                                      break;
          case 1:  impressions.a4Color += clicks;                                     break;
          case 2:  impressions.a4Color += clicks; impressions.c1 += clicks;           break;
          case 3:  impressions.a4Color += clicks; impressions.c2 += clicks;           break;
          case 4:  impressions.a4Color += clicks; impressions.c3 += clicks;           break;
          case 5:  impressions.a4Single += clicks;                                    break;
          default: impressions.a4Blank += clicks;                                     break;
        }
      }

      /**
       * A new sheet starts simplex with back -1 until addPage pairs a duplex page onto it.
       */
      public Sheet addNewSheet(PageInfo page) {
        Sheet sheet = new Sheet();
        sheet.front = page.getColor();
        sheet.mediaType = page.getMediaType();
        sheet.format = page.getFormat();
        sheets.add(sheet);
        return sheet;
      }

      /**
       * Null pages are ignored. A duplex page becomes the back of the last sheet only if that
       * sheet is not already duplex; otherwise it starts a new sheet. A simplex page always starts
       * a new sheet. Example: three duplex pages give sheet 1 with front and back, and sheet 2
       * with front only.
       */
      public void addPage(PageInfo pageInfo) {
        if (pageInfo == null) {
          return;
        }
        if (pageInfo.isDuplex() && !sheets.isEmpty() && !lastSheet().duplex) {
          lastSheet().back = pageInfo.getColor();
          lastSheet().duplex = true;
        } else {
          addNewSheet(pageInfo);
        }
      }

      public List<Sheet> getSheets() {
        return sheets;
      }

      /**
       * Jammed sheets are included; the three-duplex-page example above yields 2 + 1 = 3.
       */
      public int getTotalImpressions() {
        int impressions = 0;
        for (Sheet sheet : sheets) {
          impressions += sheet.duplex ? 2 : 1;
        }
        return impressions;
      }

      /**
       * Throws on an empty list, which is why addPage checks isEmpty first.
       */
      public Sheet lastSheet() {
        return sheets.get(sheets.size() - 1);
      }

      public void setSheets(List<Sheet> sheets) {
        this.sheets = sheets;
      }

      /**
       * Every sheet is listed in sheetInfo, but jammed sheets add no impressions. Each side adds
       * the clicks the map gives for its colour class and the sheet's format. Example: a duplex
       * sheet with front 0 and back 1, where mono costs 1 click and colour costs 2, gives a4Mono
       * 1, a4Color 2 and a4Total 3.
       */
      public CounterInfo toDto(Accounting.ClicksMap clicksMap) {
        CounterInfo counters = new CounterInfo();

        ImpressionInfo impressions = new ImpressionInfo();
        SheetInfo sheetInfo = new SheetInfo();

        for (Sheet sheet : sheets) {
          sheetInfo.addSheet(sheet);

          if (sheet.jammed) {
            continue;
          }
          int clicks = clicksMap.getClicksPerPage(PageColor.isFullColor(sheet.front) ||
                                                  PageColor.isSingleColor(sheet.front), sheet.getFormat());
          processPage(impressions, sheet.front, clicks);
          impressions.a4Total += clicks;
          if (sheet.duplex) {
            clicks = clicksMap.getClicksPerPage(PageColor.isFullColor(sheet.back) ||
                                                PageColor.isSingleColor(sheet.back), sheet.getFormat());
            processPage(impressions, sheet.back, clicks);
            impressions.a4Total += clicks;
          }
        }
        counters.setImpressionInfo(impressions);
        counters.setSheetInfo(sheetInfo);
        return counters;
      }

      /**
       * Adds 2 to formats for every sheet, simplex or duplex, and does not skip jammed sheets.
       * pages is indexed by side colour, and only sides 0–5 count, so a missing back (-1) adds
       * nothing. sheet.format is used as an array index and must lie within output.formats.
       */
      public Counter.Output toOutput(Counter.Output output, Accounting.ClicksMap clicksMap) {
        for (Sheet sheet : sheets) {
          output.formats[sheet.format] += 2;
          if (sheet.front >= 0 && sheet.front < 6) {
            output.pages[sheet.front] += clicksMap.getClicksPerPage(PageColor.isSingleOrFullColor(sheet.front), sheet.format);
          }
          if (sheet.back >= 0 && sheet.back < 6) {
            output.pages[sheet.back] += clicksMap.getClicksPerPage(PageColor.isSingleOrFullColor(sheet.back), sheet.format);
          }
        }
        return output;
      }

      /**
       * One physical sheet; front and back hold page colours, with -1 meaning no page on that
       * side.
       */
      public static class Sheet {

        public boolean duplex;
        public int front = -1;
        public int back = -1;
        public int format;
        public String mediaType;

        /**
         * Excluded from click counts in toDto but still listed in its sheet info and counted by
         * getTotalImpressions and toOutput.
         */
        private boolean jammed;

        /**
         * Ignores duplex and jammed, so sheets that differ only in those flags are equal; hashCode
         * uses the same four fields.
         */
        @Override
        public boolean equals(Object o) {
          if (this == o) {
            return true;
          }
          if (o == null || getClass() != o.getClass()) {
            return false;
          }

          Sheet sheet = (Sheet) o;

          if (front != sheet.front) {
            return false;
          }
          if (back != sheet.back) {
            return false;
          }
          if (format != sheet.format) {
            return false;
          }
          return mediaType != null ? mediaType.equals(sheet.mediaType) : sheet.mediaType == null;
        }

        public int getBack() {
          return back;
        }

        public int getFormat() {
          return format;
        }

        public int getFront() {
          return front;
        }

        public String getMediaType() {
          return mediaType;
        }

        @Override
        public int hashCode() {
          int result = format;
          // A null media type skips this multiply step, keeping equal sheets' hashes equal.
          result = mediaType != null ? 31 * result + mediaType.hashCode() : result;
          result = 31 * result + front;
          result = 31 * result + back;
          return result;
        }

        public boolean isDuplex() {
          return duplex;
        }

        public boolean isJammed() {
          return jammed;
        }

        /**
         * The label carries the same fields that equals compares, so equal sheets share a name.
         */
        public final String name() {
          return PageFormat.toString(format)+"_"+mediaType+"_"+front+":"+back;
        }

        public void setBack(int back) {
          this.back = back;
        }

        public void setDuplex(boolean duplex) {
          this.duplex = duplex;
        }

        public void setFormat(int format) {
          this.format = format;
        }

        public void setFront(int front) {
          this.front = front;
        }

        public void setJammed(boolean jammed) {
          this.jammed = jammed;
        }

        public void setMediaType(String mediaType) {
          this.mediaType = mediaType;
        }

        @Override
        public String toString() {
          return "Sheet{" + (duplex ? "duplex " : "simplex ") + PageFormat.toString(format) +
              ":" + PageColor.toString(front) + ',' + PageColor.toString(back) + '}';
        }
      }
    }
  }
}
