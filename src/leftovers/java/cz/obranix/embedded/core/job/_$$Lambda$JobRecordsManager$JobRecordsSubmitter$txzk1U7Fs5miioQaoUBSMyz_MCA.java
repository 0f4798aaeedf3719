/*
 * Logs an error saying that processing of finished job payments and statistics failed and will
 * pause for the given number of seconds, attaching the IOException captured at construction.
 */
package cz.obranix.embedded.core.job;

import cz.obranix.embedded.core.Logger;
import cz.obranix.embedded.core.Utils;

import java.io.IOException;

public final class _$$Lambda$JobRecordsManager$JobRecordsSubmitter$txzk1U7Fs5miioQaoUBSMyz_MCA implements Utils.LongConsumer {
   public final IOException f$0;

   public _$$Lambda$JobRecordsManager$JobRecordsSubmitter$txzk1U7Fs5miioQaoUBSMyz_MCA(IOException e) {
      this.f$0 = e;
   }

   public final void accept(long seconds) {
      IOException e = this.f$0;
      Logger.error("Error processing finished jobs payments and statistics, pausing for " + seconds + " seconds.", e);
   }
}
