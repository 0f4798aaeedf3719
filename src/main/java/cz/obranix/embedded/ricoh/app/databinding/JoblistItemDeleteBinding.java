/*
 * Binds the joblist_item_delete layout, a LinearLayout root holding one ImageView found by id.
 * inflate passes the tree to bind. bind returns a binding only when that view exists; otherwise it
 * throws a NullPointerException naming it.
 */
package cz.obranix.embedded.ricoh.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import cz.obranix.embedded.ricoh.app.R;

public final class JoblistItemDeleteBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView rightMenuDel;

  private JoblistItemDeleteBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView rightMenuDel) {
    this.rootView = rootView;
    this.rightMenuDel = rightMenuDel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static JoblistItemDeleteBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The root is inflated against parent for its layout parameters but not attached, then added
   * only when attachToParent is true. That case requires a non-null parent.
   */
  @NonNull
  public static JoblistItemDeleteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.joblist_item_delete, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static JoblistItemDeleteBinding bind(@NonNull View rootView) {
    // Each lookup remembers its id so that a missing view can be named in the exception.
    int id;
    missingId: {
      id = R.id.right_menu_del;
      ImageView rightMenuDel = rootView.findViewById(id);
      if (rightMenuDel == null) {
        break missingId;
      }

      return new JoblistItemDeleteBinding((LinearLayout) rootView, rightMenuDel);
    }
    // With a single lookup, id can only be R.id.right_menu_del here.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
