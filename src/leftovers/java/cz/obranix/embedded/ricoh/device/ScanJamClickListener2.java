/*
 * Click handler that, on each tap, starts a Scan$resolvePaperJam$1$2$1 task on the target Scan's
 * session through launchIO, passing the Scan.
 */
package cz.obranix.embedded.ricoh.device;

import android.view.View;

public final class ScanJamClickListener2 implements View.OnClickListener {
    public final Scan target;

    @Override
    public final void onClick(View view) {
        Scan scan = target;
        scan.session.launchIO(new Scan$resolvePaperJam$1$2$1(scan, null));
    }

    public ScanJamClickListener2(Scan target) {
        this.target = target;
    }
}
