/*
 * Binds the joblist_options_item_list row: the ConstraintLayout root, exposed again as
 * dialogOption, plus a Guideline, two TextViews, an ImageView and an EditText looked up by id.
 * inflate passes the tree to bind. bind finds the children in a fixed order and constructs a
 * binding only once all five are found; otherwise it throws, naming the first id it could not
 * find.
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

public final class JoblistOptionsItemListBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * This is the same object as rootView, obtained by casting the root instead of by lookup.
   */
  @NonNull
  public final ConstraintLayout dialogOption;

  @NonNull
  public final Guideline guideline;

  @NonNull
  public final TextView name;

  @NonNull
  public final ImageView selectField;

  @NonNull
  public final TextView value;

  @NonNull
  public final EditText valueEdit;

  private JoblistOptionsItemListBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout dialogOption, @NonNull Guideline guideline, @NonNull TextView name,
      @NonNull ImageView selectField, @NonNull TextView value, @NonNull EditText valueEdit) {
    this.rootView = rootView;
    this.dialogOption = dialogOption;
    this.guideline = guideline;
    this.name = name;
    this.selectField = selectField;
    this.value = value;
    this.valueEdit = valueEdit;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static JoblistOptionsItemListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static JoblistOptionsItemListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.joblist_options_item_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static JoblistOptionsItemListBinding bind(@NonNull View rootView) {
    // Each lookup remembers its id so that a missing view can be named in the exception.
    int id;
    missingId: {
      // This cast comes before any id is assigned. Because it is not a lookup, a failure here is a
      // ClassCastException, never the missing-view exception.
      ConstraintLayout dialogOption = (ConstraintLayout) rootView;

      id = R.id.guideline;
      Guideline guideline = rootView.findViewById(id);
      if (guideline == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = rootView.findViewById(id);
      if (name == null) {
        break missingId;
      }

      id = R.id.select_field;
      ImageView selectField = rootView.findViewById(id);
      if (selectField == null) {
        break missingId;
      }

      id = R.id.value;
      TextView value = rootView.findViewById(id);
      if (value == null) {
        break missingId;
      }

      // This id constant is written in camel case, unlike the snake-case ids around it, so the
      // layout id must match this exact spelling.
      id = R.id.valueEdit;
      EditText valueEdit = rootView.findViewById(id);
      if (valueEdit == null) {
        break missingId;
      }

      return new JoblistOptionsItemListBinding((ConstraintLayout) rootView, dialogOption, guideline,
          name, selectField, value, valueEdit);
    }
    // Example: with guideline, name and select_field present but value missing, id is R.id.value
    // here and valueEdit is never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
