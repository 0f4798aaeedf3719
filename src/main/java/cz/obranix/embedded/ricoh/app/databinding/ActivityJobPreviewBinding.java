/*
 * Gives the job-preview screen a holder whose final fields point at its action buttons, the job
 * name and page counter texts, the ZoomageView preview and the button scroll view. inflate builds
 * R.layout.activity_job_preview and passes the root to bind. bind looks up each required view by
 * id and only then calls the private constructor. It also accepts a tree inflated elsewhere if its
 * root is a ConstraintLayout. The root itself fills both rootView and jobpreviewLayout.
 */
package cz.obranix.embedded.ricoh.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.jsibbold.zoomage.ZoomageView;

import cz.obranix.embedded.ricoh.app.R;

public final class ActivityJobPreviewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton actionBack;

  @NonNull
  public final ScrollView actionButtons;

  @NonNull
  public final ImageButton actionDelete;

  @NonNull
  public final ImageButton actionFav;

  @NonNull
  public final ImageButton actionNextPage;

  @NonNull
  public final ImageButton actionOptions;

  @NonNull
  public final ImageButton actionPreviousPage;

  @NonNull
  public final ImageButton actionPrint;

  @NonNull
  public final ImageButton actionZoom;

  @NonNull
  public final TextView jobName;

  @NonNull
  public final ZoomageView jobPreview;

  /**
   * bind assigns the root here instead of searching for it, so this field and getRoot() return the
   * same instance.
   */
  @NonNull
  public final ConstraintLayout jobpreviewLayout;

  @NonNull
  public final TextView pageCounter;

  private ActivityJobPreviewBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton actionBack, @NonNull ScrollView actionButtons,
      @NonNull ImageButton actionDelete, @NonNull ImageButton actionFav,
      @NonNull ImageButton actionNextPage, @NonNull ImageButton actionOptions,
      @NonNull ImageButton actionPreviousPage, @NonNull ImageButton actionPrint,
      @NonNull ImageButton actionZoom, @NonNull TextView jobName,
      @NonNull ZoomageView jobPreview, @NonNull ConstraintLayout jobpreviewLayout,
      @NonNull TextView pageCounter) {
    this.rootView = rootView;
    this.actionBack = actionBack;
    this.actionButtons = actionButtons;
    this.actionDelete = actionDelete;
    this.actionFav = actionFav;
    this.actionNextPage = actionNextPage;
    this.actionOptions = actionOptions;
    this.actionPreviousPage = actionPreviousPage;
    this.actionPrint = actionPrint;
    this.actionZoom = actionZoom;
    this.jobName = jobName;
    this.jobPreview = jobPreview;
    this.jobpreviewLayout = jobpreviewLayout;
    this.pageCounter = pageCounter;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Convenience form with no parent: the root gets no layout params from a container and is left
   * unattached.
   */
  @NonNull
  public static ActivityJobPreviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityJobPreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater derive layout params while still
    // returning the new root, which is attached afterwards only when asked. A true attachToParent
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_job_preview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityJobPreviewBinding bind(@NonNull View rootView) {
    // Views are looked up in order; the first missing one aborts binding with its resource name.
    int id;
    missingId: {
      // break missingId skips the return and jumps to the throw after the block, with id still set
      // to the lookup that failed.
      id = R.id.action_back;
      ImageButton actionBack = rootView.findViewById(id);
      if (actionBack == null) {
        break missingId;
      }

      id = R.id.action_buttons;
      ScrollView actionButtons = rootView.findViewById(id);
      if (actionButtons == null) {
        break missingId;
      }

      id = R.id.action_delete;
      ImageButton actionDelete = rootView.findViewById(id);
      if (actionDelete == null) {
        break missingId;
      }

      id = R.id.action_fav;
      ImageButton actionFav = rootView.findViewById(id);
      if (actionFav == null) {
        break missingId;
      }

      id = R.id.action_next_page;
      ImageButton actionNextPage = rootView.findViewById(id);
      if (actionNextPage == null) {
        break missingId;
      }

      id = R.id.action_options;
      ImageButton actionOptions = rootView.findViewById(id);
      if (actionOptions == null) {
        break missingId;
      }

      id = R.id.action_previous_page;
      ImageButton actionPreviousPage = rootView.findViewById(id);
      if (actionPreviousPage == null) {
        break missingId;
      }

      id = R.id.action_print;
      ImageButton actionPrint = rootView.findViewById(id);
      if (actionPrint == null) {
        break missingId;
      }

      id = R.id.action_zoom;
      ImageButton actionZoom = rootView.findViewById(id);
      if (actionZoom == null) {
        break missingId;
      }

      id = R.id.job_name;
      TextView jobName = rootView.findViewById(id);
      if (jobName == null) {
        break missingId;
      }

      id = R.id.job_preview;
      // The lookup is typed as ZoomageView, so the view at job_preview must be that class or a
      // subclass. A view of a different class fails with ClassCastException rather than the
      // missing-view error.
      ZoomageView jobPreview = rootView.findViewById(id);
      if (jobPreview == null) {
        break missingId;
      }

      // No lookup or null check is needed here because the root is the layout itself. The cast
      // throws ClassCastException if the root is not a ConstraintLayout.
      ConstraintLayout jobpreviewLayout = (ConstraintLayout) rootView;

      id = R.id.page_counter;
      TextView pageCounter = rootView.findViewById(id);
      if (pageCounter == null) {
        break missingId;
      }

      return new ActivityJobPreviewBinding((ConstraintLayout) rootView, actionBack, actionButtons,
          actionDelete, actionFav, actionNextPage, actionOptions, actionPreviousPage, actionPrint,
          actionZoom, jobName, jobPreview, jobpreviewLayout, pageCounter);
    }
    // Only reached after a break. If action_zoom is absent, for instance, every lookup before it
    // succeeded and the exception message names action_zoom's resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
