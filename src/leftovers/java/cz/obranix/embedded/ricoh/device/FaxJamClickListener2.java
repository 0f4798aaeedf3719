/*
 * Click handler that, on each tap, starts a Fax$resolvePaperJam$1$2$1 task on the target Fax's
 * session through launchIO, passing the Fax.
 */
package cz.obranix.embedded.ricoh.device;

import android.view.View;

public final class FaxJamClickListener2 implements View.OnClickListener {
    public final Fax target;

    @Override
    public final void onClick(View view) {
        Fax fax = target;
        fax.session.launchIO(new Fax$resolvePaperJam$1$2$1(fax, null));
    }

    public FaxJamClickListener2(Fax target) {
        this.target = target;
    }
}
