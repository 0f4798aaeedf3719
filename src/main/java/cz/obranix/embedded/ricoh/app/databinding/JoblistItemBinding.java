/*
 * Binds the joblist_item row: a checkbox, four image views and three text views under a
 * ConstraintLayout root, all kept as final public fields. Callers either inflate the layout, which
 * passes it to bind, or hand an existing tree to bind directly. bind looks up the eight children
 * in alphabetical field order and stops at the first null. A successful return therefore means
 * every field is non-null, and a failure reports exactly one id.
 */
package cz.obranix.embedded.ricoh.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import cz.obranix.embedded.ricoh.app.R;

public final class JoblistItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CheckBox jobCheckbox;

  @NonNull
  public final ImageView jobColor;

  @NonNull
  public final TextView jobDesc;

  @NonNull
  public final ImageView jobDuplex;

  @NonNull
  public final ImageView jobFav;

  @NonNull
  public final TextView jobName;

  @NonNull
  public final TextView jobOwner;

  @NonNull
  public final ImageView jobProhibited;

  /**
   * Only bind calls this constructor, and only after every lookup has succeeded, which is what
   * backs the NonNull annotations.
   */
  private JoblistItemBinding(@NonNull ConstraintLayout rootView, @NonNull CheckBox jobCheckbox,
      @NonNull ImageView jobColor, @NonNull TextView jobDesc, @NonNull ImageView jobDuplex,
      @NonNull ImageView jobFav, @NonNull TextView jobName, @NonNull TextView jobOwner,
      @NonNull ImageView jobProhibited) {
    this.rootView = rootView;
    this.jobCheckbox = jobCheckbox;
    this.jobColor = jobColor;
    this.jobDesc = jobDesc;
    this.jobDuplex = jobDuplex;
    this.jobFav = jobFav;
    this.jobName = jobName;
    this.jobOwner = jobOwner;
    this.jobProhibited = jobProhibited;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * This overload passes no parent, so the root gets no container layout parameters and is
   * returned detached.
   */
  @NonNull
  public static JoblistItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static JoblistItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.joblist_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Accepts any view whose subtree contains these ids, and findViewById also checks the view
   * itself. The cast at the return requires the root to be a ConstraintLayout.
   */
  @NonNull
  public static JoblistItemBinding bind(@NonNull View rootView) {
    // Each lookup remembers its id so that a missing view can be named in the exception.
    int id;
    missingId: {
      id = R.id.job_checkbox;
      CheckBox jobCheckbox = rootView.findViewById(id);
      if (jobCheckbox == null) {
        break missingId;
      }

      id = R.id.job_color;
      ImageView jobColor = rootView.findViewById(id);
      if (jobColor == null) {
        break missingId;
      }

      id = R.id.job_desc;
      TextView jobDesc = rootView.findViewById(id);
      if (jobDesc == null) {
        break missingId;
      }

      id = R.id.job_duplex;
      ImageView jobDuplex = rootView.findViewById(id);
      if (jobDuplex == null) {
        break missingId;
      }

      id = R.id.job_fav;
      ImageView jobFav = rootView.findViewById(id);
      if (jobFav == null) {
        break missingId;
      }

      id = R.id.job_name;
      TextView jobName = rootView.findViewById(id);
      if (jobName == null) {
        break missingId;
      }

      id = R.id.job_owner;
      TextView jobOwner = rootView.findViewById(id);
      if (jobOwner == null) {
        break missingId;
      }

      id = R.id.job_prohibited;
      ImageView jobProhibited = rootView.findViewById(id);
      if (jobProhibited == null) {
        break missingId;
      }

      return new JoblistItemBinding((ConstraintLayout) rootView, jobCheckbox, jobColor, jobDesc,
          jobDuplex, jobFav, jobName, jobOwner, jobProhibited);
    }
    // Example: if the first six lookups succeed and job_owner is missing, id is R.id.job_owner
    // here and the message ends with that resource's full name. job_prohibited is never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
