/*
 * Click handler that, on each tap, starts a Copy$resolvePaperJam$1$2$1 task on the target Copy's
 * session through launchIO, passing the Copy.
 */
package cz.obranix.embedded.ricoh.device;

import android.view.View;

public final class CopyJamClickListener2 implements View.OnClickListener {
    public final Copy target;

    @Override
    public final void onClick(View view) {
        Copy copy = target;
        copy.session.launchIO(new Copy$resolvePaperJam$1$2$1(copy, null));
    }

    public CopyJamClickListener2(Copy target) {
        this.target = target;
    }
}
