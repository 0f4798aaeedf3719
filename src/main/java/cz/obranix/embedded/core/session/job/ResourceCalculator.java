/*
 * Builds a Resources record for one print job: its cost, click counts at counter 0 or 1, and a
 * sheet count at the format's server index. Clicks are the page totals, which already include
 * copies, times the per-page rate from the Accounting clicks map.
 */
package cz.obranix.embedded.core.session.job;

import cz.obranix.embedded.core.net.dto.Resources;
import cz.obranix.embedded.core.session.Accounting;
import cz.obranix.embedded.core.session.LoginSession;

public class ResourceCalculator
{

  private final Accounting agent;

  public ResourceCalculator(Accounting agent)
  {
    this.agent = agent;
  }

  public Resources calculate(LoginSession session, PrintJob job, boolean forRestricted)
  {
    Resources resources = new Resources();

    resources.setAmount(job.getCost( session, forRestricted));

    // counters indexed by server counter index: 0 mono clicks, 1 color clicks
    int[] summaryResources = new int[33];

    int pageFormat = job.getFormat();

    // A job with no format is counted as OTHER1, which also puts its sheet count at index 7.
    if (-1 == pageFormat)
    {
      pageFormat = PageFormat.OTHER1;
    }

    Accounting.ClicksMap clicksMap = agent.getClicksMap();

    int room = 0;

    int monoPages = job.getPrintMonoPages();

    int clicksPerMonoPage = clicksMap.getClicksPerPage(false, pageFormat);

    summaryResources[0] = monoPages * clicksPerMonoPage;

    // In restricted mode colour pages are charged at the mono click rate and added to counter 0,
    // which leaves counter 1 at zero.
    if (forRestricted)
    {
      room = summaryResources[0];

      int colorPages = job.getPrintColorPages();

      int clicksPerColorPage = clicksMap.getClicksPerPage(false, pageFormat);

      summaryResources[0] = room + colorPages * clicksPerColorPage;
    }
    else
    {
      int colorPages = job.getPrintColorPages();

      int clicksPerColorPage = clicksMap.getClicksPerPage(true, pageFormat);

      summaryResources[1] = colorPages * clicksPerColorPage;
    }

    int totalPages = job.getPrintTotalPages();

    // Duplex counts sheets and rounds up: 5 pages give (5+1)/2 = 3, and 4 pages give 5/2 = 2.
    if (job.isDuplex())
    {
      totalPages++;
      totalPages /= 2;
    }

    summaryResources[PageFormat.toServerIndex(pageFormat)] = totalPages;

    resources.setCounters(summaryResources);

    return resources;
  }
}
