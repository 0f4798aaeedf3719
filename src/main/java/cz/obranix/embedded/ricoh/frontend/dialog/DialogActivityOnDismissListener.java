/*
 * Finishes the owning DialogActivity as soon as its dialog is dismissed, so the activity does not
 * stay open without a dialog.
 */
package cz.obranix.embedded.ricoh.frontend.dialog;

import android.content.DialogInterface;

public final class DialogActivityOnDismissListener
implements DialogInterface.OnDismissListener {
    public final DialogActivity activity;

    public DialogActivityOnDismissListener(DialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        activity.finish();
    }
}
