/*
 * Wraps the joblist_options_range layout so callers reach its two EditText fields, guideline, lock
 * icon and label directly. inflate builds the view tree and hands it to bind. bind looks up each
 * child by ID, throws if one is absent, and stores the results in final fields. The binding only
 * holds references and changes no view state.
 */
package cz.obranix.embedded.ricoh.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;

import cz.obranix.embedded.ricoh.app.R;

public final class JoblistOptionsRangeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final EditText first;

  @NonNull
  public final Guideline guideline;

  /**
   * Refers to the same object as rootView, because bind casts the root instead of searching for
   * it.
   */
  @NonNull
  public final ConstraintLayout jobListOptionsNumber;

  @NonNull
  public final EditText last;

  @NonNull
  public final ImageView lock;

  @NonNull
  public final TextView name;

  private JoblistOptionsRangeBinding(@NonNull ConstraintLayout rootView, @NonNull EditText first,
      @NonNull Guideline guideline, @NonNull ConstraintLayout jobListOptionsNumber,
      @NonNull EditText last, @NonNull ImageView lock, @NonNull TextView name) {
    this.rootView = rootView;
    this.first = first;
    this.guideline = guideline;
    this.jobListOptionsNumber = jobListOptionsNumber;
    this.last = last;
    this.lock = lock;
    this.name = name;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static JoblistOptionsRangeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static JoblistOptionsRangeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params for the root, while attaching is left to addView below;
    // parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.joblist_options_range, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static JoblistOptionsRangeBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The first null lookup breaks out with id still holding that lookup's ID, so the message
    // names it; e.g. with first and guideline present but last absent, it names R.id.last.
    missingId: {
      id = R.id.first;
      EditText first = rootView.findViewById(id);
      if (first == null) {
        break missingId;
      }

      id = R.id.guideline;
      Guideline guideline = rootView.findViewById(id);
      if (guideline == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a ConstraintLayout, after first and guideline
      // are checked but before the remaining three.
      ConstraintLayout jobListOptionsNumber = (ConstraintLayout) rootView;

      id = R.id.last;
      EditText last = rootView.findViewById(id);
      if (last == null) {
        break missingId;
      }

      id = R.id.lock;
      ImageView lock = rootView.findViewById(id);
      if (lock == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = rootView.findViewById(id);
      if (name == null) {
        break missingId;
      }

      return new JoblistOptionsRangeBinding((ConstraintLayout) rootView, first, guideline,
          jobListOptionsNumber, last, lock, name);
    }
    // getResourceName gives the package:type/entry form of the ID for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
