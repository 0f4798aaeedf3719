/*
 * Holds the log-viewer screen's views: a back button, a lock checkbox, a text view for the log and
 * a scroll view. inflate builds R.layout.activity_log_viewer and hands the root to bind. bind
 * finds each required child by id, uses the root itself as joblistRoot, and throws with the
 * resource name of the first view it cannot find.
 */
package cz.obranix.embedded.ricoh.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import cz.obranix.embedded.ricoh.app.R;

public final class ActivityLogViewerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton buttonBack;

  @NonNull
  public final CheckBox buttonLock;

  /**
   * Same instance as rootView and getRoot(); bind assigns it without a lookup.
   */
  @NonNull
  public final ConstraintLayout joblistRoot;

  @NonNull
  public final TextView log;

  @NonNull
  public final ScrollView scrollView;

  private ActivityLogViewerBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton buttonBack, @NonNull CheckBox buttonLock,
      @NonNull ConstraintLayout joblistRoot, @NonNull TextView log, @NonNull ScrollView scrollView) {
    this.rootView = rootView;
    this.buttonBack = buttonBack;
    this.buttonLock = buttonLock;
    this.joblistRoot = joblistRoot;
    this.log = log;
    this.scrollView = scrollView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLogViewerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLogViewerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params. The root is attached below when attachToParent is
    // true, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_log_viewer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLogViewerBinding bind(@NonNull View rootView) {
    // Views are looked up in order; the first missing one aborts binding with its resource name.
    int id;
    missingId: {
      id = R.id.button_back;
      ImageButton buttonBack = rootView.findViewById(id);
      if (buttonBack == null) {
        break missingId;
      }

      id = R.id.button_lock;
      // Typed lookup: a view with this id that is not a CheckBox throws ClassCastException instead
      // of the missing-view error.
      CheckBox buttonLock = rootView.findViewById(id);
      if (buttonLock == null) {
        break missingId;
      }

      // The root is cast rather than searched for, so a root that is not a ConstraintLayout fails
      // here with ClassCastException.
      ConstraintLayout joblistRoot = (ConstraintLayout) rootView;

      id = R.id.log;
      TextView log = rootView.findViewById(id);
      if (log == null) {
        break missingId;
      }

      id = R.id.scroll_view;
      ScrollView scrollView = rootView.findViewById(id);
      if (scrollView == null) {
        break missingId;
      }

      return new ActivityLogViewerBinding((ConstraintLayout) rootView, buttonBack, buttonLock,
          joblistRoot, log, scrollView);
    }
    // id still holds the lookup that broke out of the block, for example scroll_view when only
    // that view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
