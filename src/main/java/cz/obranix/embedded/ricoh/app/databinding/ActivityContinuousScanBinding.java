/*
 * Gives typed access to the continuous scan screen's views: its header, tab text, back button, the
 * finish and next-batch buttons, and the project list area. inflate builds the layout and always
 * finishes in bind. bind takes the root as the continuousScan view and finds the other views by ID
 * in order. It builds the holder only when all of them exist; otherwise it throws a
 * NullPointerException naming the first missing one.
 */
package cz.obranix.embedded.ricoh.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import cz.obranix.embedded.ricoh.app.R;

public final class ActivityContinuousScanBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout continuousScan;

  @NonNull
  public final ConstraintLayout continuousScanHeader;

  @NonNull
  public final TextView continuousScanTabText;

  @NonNull
  public final Button finishScan;

  @NonNull
  public final ImageButton headerBack;

  @NonNull
  public final Button nextBatch;

  @NonNull
  public final ConstraintLayout projectlist;

  private ActivityContinuousScanBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout continuousScan, @NonNull ConstraintLayout continuousScanHeader,
      @NonNull TextView continuousScanTabText, @NonNull Button finishScan,
      @NonNull ImageButton headerBack, @NonNull Button nextBatch,
      @NonNull ConstraintLayout projectlist) {
    this.rootView = rootView;
    this.continuousScan = continuousScan;
    this.continuousScanHeader = continuousScanHeader;
    this.continuousScanTabText = continuousScanTabText;
    this.finishScan = finishScan;
    this.headerBack = headerBack;
    this.nextBatch = nextBatch;
    this.projectlist = projectlist;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityContinuousScanBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityContinuousScanBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation keeps attach false so the parent only provides layout parameters. addView then
    // attaches if asked, which needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_continuous_scan, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityContinuousScanBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // This is the root itself, not a lookup, so no ID is assigned yet. A non-ConstraintLayout
      // root fails here with ClassCastException before any lookup runs. Every break below follows
      // an assignment to id, which satisfies Java's definite-assignment rule for the read on the
      // error path.
      ConstraintLayout continuousScan = (ConstraintLayout) rootView;

      id = R.id.continuous_scan_header;
      ConstraintLayout continuousScanHeader = rootView.findViewById(id);
      if (continuousScanHeader == null) {
        break missingId;
      }

      id = R.id.continuous_scan_tab_text;
      TextView continuousScanTabText = rootView.findViewById(id);
      if (continuousScanTabText == null) {
        break missingId;
      }

      id = R.id.finish_scan;
      Button finishScan = rootView.findViewById(id);
      if (finishScan == null) {
        break missingId;
      }

      id = R.id.header_back;
      ImageButton headerBack = rootView.findViewById(id);
      if (headerBack == null) {
        break missingId;
      }

      id = R.id.next_batch;
      Button nextBatch = rootView.findViewById(id);
      if (nextBatch == null) {
        break missingId;
      }

      // projectlist is checked last. If only it is missing, the five earlier lookups still run,
      // and the message names projectlist.
      id = R.id.projectlist;
      ConstraintLayout projectlist = rootView.findViewById(id);
      if (projectlist == null) {
        break missingId;
      }

      // rootView is passed twice, as the root and as continuousScan, so both refer to the same
      // object.
      return new ActivityContinuousScanBinding((ConstraintLayout) rootView, continuousScan,
          continuousScanHeader, continuousScanTabText, finishScan, headerBack, nextBatch,
          projectlist);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
