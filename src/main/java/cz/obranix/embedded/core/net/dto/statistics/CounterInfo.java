/*
 * Pairs impression counters with sheet counters for one kind of output.
 */
package cz.obranix.embedded.core.net.dto.statistics;

public class CounterInfo {

  /**
   * Both parts are created eagerly, so the getters return non-null objects unless a setter is
   * handed null.
   */
  private ImpressionInfo impressionInfo = new ImpressionInfo();

  private SheetInfo sheetInfo = new SheetInfo();
  
  public ImpressionInfo getImpressionInfo() {
    return this.impressionInfo;
  }

  public SheetInfo getSheetInfo() {
    return this.sheetInfo;
  }

  public void setImpressionInfo(ImpressionInfo impressionInfo) {
    this.impressionInfo = impressionInfo;
  }

  public void setSheetInfo(SheetInfo sheetInfo) {
    this.sheetInfo = sheetInfo;
  }
}
