/*
 * Holds a LoginSession captured at construction and, when run as a Utils.AsyncRunnable, clears
 * that session's unconfirmed jobs.
 */
package cz.obranix.embedded.core.job;

import cz.obranix.embedded.core.Utils;
import cz.obranix.embedded.core.session.LoginSession;

public final class _$$Lambda$JobRecordsManager$OncNMsb4xkGgVKPEzDEp00EkzRk implements Utils.AsyncRunnable {
   public final LoginSession f$0;

   public _$$Lambda$JobRecordsManager$OncNMsb4xkGgVKPEzDEp00EkzRk(LoginSession session) {
      this.f$0 = session;
   }

   public final void payload() {
      LoginSession session = this.f$0;
      JobRecordsManager instance = JobRecordsManager.instance;
      session.clearUnconfirmedJobs();
   }
}
