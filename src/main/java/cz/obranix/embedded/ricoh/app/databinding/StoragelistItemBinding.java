/*
 * Wraps one storagelist_item row: a divider view, a CheckBox, an icon and a name label, plus the
 * root as storageListItem. inflate builds the row, and bind finds each child by ID in order,
 * throwing NullPointerException that names the first absent ID. The binding holds references only.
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

public final class StoragelistItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as plain View, so any view carrying the divider ID satisfies bind.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final CheckBox fileCheckbox;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView itemName;

  @NonNull
  public final ConstraintLayout storageListItem;

  private StoragelistItemBinding(@NonNull ConstraintLayout rootView, @NonNull View divider,
      @NonNull CheckBox fileCheckbox, @NonNull ImageView icon, @NonNull TextView itemName,
      @NonNull ConstraintLayout storageListItem) {
    this.rootView = rootView;
    this.divider = divider;
    this.fileCheckbox = fileCheckbox;
    this.icon = icon;
    this.itemName = itemName;
    this.storageListItem = storageListItem;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StoragelistItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StoragelistItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent supplies layout params for the row's root, while addView below does the attaching,
    // which needs parent to be non-null.
    View root = inflater.inflate(R.layout.storagelist_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StoragelistItemBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id keeps the ID of the last lookup, so breaking on a null leaves the failing ID for the
    // message; with icon absent, it is R.id.icon.
    missingId: {
      id = R.id.divider;
      View divider = rootView.findViewById(id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.file_checkbox;
      CheckBox fileCheckbox = rootView.findViewById(id);
      if (fileCheckbox == null) {
        break missingId;
      }

      id = R.id.icon;
      ImageView icon = rootView.findViewById(id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.item_name;
      TextView itemName = rootView.findViewById(id);
      if (itemName == null) {
        break missingId;
      }

      // The cast happens only after all four lookups succeed; a root that is not a
      // ConstraintLayout throws ClassCastException here.
      ConstraintLayout storageListItem = (ConstraintLayout) rootView;

      return new StoragelistItemBinding((ConstraintLayout) rootView, divider, fileCheckbox, icon,
          itemName, storageListItem);
    }
    // getResourceName converts the numeric ID into its readable resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
