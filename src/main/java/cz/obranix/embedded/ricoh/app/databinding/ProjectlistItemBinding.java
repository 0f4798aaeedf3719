/*
 * Wraps one projectlist_item row: two TextView fields for the project code and name, and the
 * item_checkbox and project_favorite CheckBox fields. inflate builds the row and bind resolves
 * each child by ID, throwing if any is missing. A returned binding therefore has all four views
 * set.
 */
package cz.obranix.embedded.ricoh.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import cz.obranix.embedded.ricoh.app.R;

public final class ProjectlistItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CheckBox itemCheckbox;

  @NonNull
  public final TextView projectCode;

  @NonNull
  public final CheckBox projectFavorite;

  @NonNull
  public final TextView projectName;

  private ProjectlistItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull CheckBox itemCheckbox, @NonNull TextView projectCode,
      @NonNull CheckBox projectFavorite, @NonNull TextView projectName) {
    this.rootView = rootView;
    this.itemCheckbox = itemCheckbox;
    this.projectCode = projectCode;
    this.projectFavorite = projectFavorite;
    this.projectName = projectName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProjectlistItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProjectlistItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach false lets it supply layout params for the row; addView then
    // attaches it and needs parent to be non-null.
    View root = inflater.inflate(R.layout.projectlist_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProjectlistItemBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Checks run in the order the IDs are listed; the first missing one breaks out with id still
    // naming it, so later IDs are never looked up.
    missingId: {
      id = R.id.item_checkbox;
      CheckBox itemCheckbox = rootView.findViewById(id);
      if (itemCheckbox == null) {
        break missingId;
      }

      id = R.id.project_code;
      TextView projectCode = rootView.findViewById(id);
      if (projectCode == null) {
        break missingId;
      }

      id = R.id.project_favorite;
      CheckBox projectFavorite = rootView.findViewById(id);
      if (projectFavorite == null) {
        break missingId;
      }

      id = R.id.project_name;
      TextView projectName = rootView.findViewById(id);
      if (projectName == null) {
        break missingId;
      }

      // The root is cast only after all four lookups succeed, so a root that is not a
      // ConstraintLayout fails here with ClassCastException.
      return new ProjectlistItemBinding((ConstraintLayout) rootView, itemCheckbox, projectCode,
          projectFavorite, projectName);
    }
    // Builds the message from the resource name of whichever ID broke out above.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
