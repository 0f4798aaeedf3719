/*
 * Binds the joblist_options_number layout: a ConstraintLayout root, also exposed as
 * jobListOptionsNumber, with a Guideline, an ImageView, two ImageButtons, a TextView and an
 * EditText found by id. Both inflate overloads finish in bind, which checks the six children in
 * order and returns a binding only when all are present. A failure throws a NullPointerException
 * naming the first id it could not find, and no partial binding is returned.
 */
package cz.obranix.embedded.ricoh.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;

import cz.obranix.embedded.ricoh.app.R;

public final class JoblistOptionsNumberBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Guideline guideline;

  @NonNull
  public final ConstraintLayout jobListOptionsNumber;

  @NonNull
  public final ImageView lock;

  @NonNull
  public final ImageButton minus;

  @NonNull
  public final TextView name;

  @NonNull
  public final ImageButton plus;

  @NonNull
  public final EditText value;

  private JoblistOptionsNumberBinding(@NonNull ConstraintLayout rootView,
      @NonNull Guideline guideline, @NonNull ConstraintLayout jobListOptionsNumber,
      @NonNull ImageView lock, @NonNull ImageButton minus, @NonNull TextView name,
      @NonNull ImageButton plus, @NonNull EditText value) {
    this.rootView = rootView;
    this.guideline = guideline;
    this.jobListOptionsNumber = jobListOptionsNumber;
    this.lock = lock;
    this.minus = minus;
    this.name = name;
    this.plus = plus;
    this.value = value;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static JoblistOptionsNumberBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * If attachToParent is true, parent must be non-null because addView is called on it. Otherwise
   * parent only supplies the root's layout parameters.
   */
  @NonNull
  public static JoblistOptionsNumberBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.joblist_options_number, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static JoblistOptionsNumberBinding bind(@NonNull View rootView) {
    // Each lookup remembers its id so that a missing view can be named in the exception.
    int id;
    missingId: {
      id = R.id.guideline;
      Guideline guideline = rootView.findViewById(id);
      if (guideline == null) {
        break missingId;
      }

      // This sits between lookups but involves no search, so id keeps R.id.guideline here. A wrong
      // root type throws ClassCastException before lock is checked.
      ConstraintLayout jobListOptionsNumber = (ConstraintLayout) rootView;

      id = R.id.lock;
      ImageView lock = rootView.findViewById(id);
      if (lock == null) {
        break missingId;
      }

      id = R.id.minus;
      // minus and plus must be ImageButtons; a view of another type with either id fails the
      // assignment with ClassCastException.
      ImageButton minus = rootView.findViewById(id);
      if (minus == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = rootView.findViewById(id);
      if (name == null) {
        break missingId;
      }

      id = R.id.plus;
      ImageButton plus = rootView.findViewById(id);
      if (plus == null) {
        break missingId;
      }

      id = R.id.value;
      EditText value = rootView.findViewById(id);
      if (value == null) {
        break missingId;
      }

      return new JoblistOptionsNumberBinding((ConstraintLayout) rootView, guideline,
          jobListOptionsNumber, lock, minus, name, plus, value);
    }
    // Example: if guideline, lock and minus are found but name is missing, id stays at R.id.name,
    // so plus and value are never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
