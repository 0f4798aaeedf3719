/*
 * Wraps the class_item layout. inflate builds the tree from the layout resource, and bind looks up
 * the checkbox, two text views, the divider and the image view under the root, then exposes them
 * as final fields. The lookups run in a fixed order and stop at the first null, so only one
 * missing id is reported even if several are absent. The root is exposed twice, through getRoot
 * and through the storageListItem field.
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

public final class ClassItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CheckBox classCheckbox;

  @NonNull
  public final TextView className;

  @NonNull
  public final TextView classSize;

  @NonNull
  public final View divider;

  @NonNull
  public final ImageView selectField;

  /**
   * This is the same object as rootView. bind casts the root itself instead of searching for it,
   * so no lookup or null check applies to it.
   */
  @NonNull
  public final ConstraintLayout storageListItem;

  private ClassItemBinding(@NonNull ConstraintLayout rootView, @NonNull CheckBox classCheckbox,
      @NonNull TextView className, @NonNull TextView classSize, @NonNull View divider,
      @NonNull ImageView selectField, @NonNull ConstraintLayout storageListItem) {
    this.rootView = rootView;
    this.classCheckbox = classCheckbox;
    this.className = className;
    this.classSize = classSize;
    this.divider = divider;
    this.selectField = selectField;
    this.storageListItem = storageListItem;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ClassItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The layout is inflated with attachToRoot false so the root still gets layout parameters from
   * parent, then it is attached explicitly when asked. A true flag with a null parent fails at
   * addView.
   */
  @NonNull
  public static ClassItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.class_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ClassItemBinding bind(@NonNull View rootView) {
    // Each lookup remembers its id so that a missing view can be named in the exception.
    int id;
    missingId: {
      id = R.id.class_checkbox;
      CheckBox classCheckbox = rootView.findViewById(id);
      if (classCheckbox == null) {
        break missingId;
      }

      id = R.id.class_name;
      TextView className = rootView.findViewById(id);
      if (className == null) {
        break missingId;
      }

      id = R.id.class_size;
      TextView classSize = rootView.findViewById(id);
      if (classSize == null) {
        break missingId;
      }

      // divider is looked up as a plain View, so a view of any type with this id satisfies it.
      id = R.id.divider;
      View divider = rootView.findViewById(id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.select_field;
      ImageView selectField = rootView.findViewById(id);
      if (selectField == null) {
        break missingId;
      }

      ConstraintLayout storageListItem = (ConstraintLayout) rootView;

      return new ClassItemBinding((ConstraintLayout) rootView, classCheckbox, className, classSize,
          divider, selectField, storageListItem);
    }
    // Example: if class_checkbox and class_name resolve but class_size does not, the break leaves
    // id at R.id.class_size and the message names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
