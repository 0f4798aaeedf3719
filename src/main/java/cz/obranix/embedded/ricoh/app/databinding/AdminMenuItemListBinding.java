/*
 * Gives typed access to the three child views of the admin_menu_item_list layout: a name label, a
 * select image and an editable value. inflate builds the tree and passes its root to bind. bind
 * fails with a NullPointerException naming the first missing id, or wraps the views with a
 * ConstraintLayout root.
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
import androidx.viewbinding.ViewBinding;

import cz.obranix.embedded.ricoh.app.R;

public final class AdminMenuItemListBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView name;

  @NonNull
  public final ImageView selectField;

  @NonNull
  public final EditText value;

  private AdminMenuItemListBinding(@NonNull ConstraintLayout rootView, @NonNull TextView name,
      @NonNull ImageView selectField, @NonNull EditText value) {
    this.rootView = rootView;
    this.name = name;
    this.selectField = selectField;
    this.value = value;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AdminMenuItemListBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AdminMenuItemListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps the returned view as the layout root. A parent, if given, is used
    // only for layout params.
    View root = inflater.inflate(R.layout.admin_menu_item_list, parent, false);
    // With attachToParent true, parent must not be null.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AdminMenuItemListBinding bind(@NonNull View rootView) {
    // Tracks the id being looked up so the error path can name it.
    int id;
    missingId: {
      id = R.id.name;
      TextView name = (TextView) rootView.findViewById(id);
      if (name == null) {
        break missingId;
      }

      id = R.id.select_field;
      ImageView selectField = (ImageView) rootView.findViewById(id);
      if (selectField == null) {
        break missingId;
      }

      id = R.id.value;
      // Must be an EditText; a plain TextView under this id throws ClassCastException here.
      EditText value = (EditText) rootView.findViewById(id);
      if (value == null) {
        break missingId;
      }

      // The root cast runs only after all three lookups pass, so a non-ConstraintLayout root
      // throws ClassCastException at this point.
      return new AdminMenuItemListBinding((ConstraintLayout) rootView, name, selectField, value);
    }
    // E.g. package:id/value when only the last lookup failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
