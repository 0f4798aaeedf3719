/*
 * Binds joblist_item_fav: a LinearLayout root with one ImageView that bind finds by id. Both
 * inflate overloads end in bind, so a returned binding always has a non-null rightMenuFav. If the
 * view is missing, a NullPointerException is raised with its resource name.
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

public final class JoblistItemFavBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView rightMenuFav;

  private JoblistItemFavBinding(@NonNull LinearLayout rootView, @NonNull ImageView rightMenuFav) {
    this.rootView = rootView;
    this.rightMenuFav = rightMenuFav;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Equivalent to passing a null parent and false, which leaves the root detached.
   */
  @NonNull
  public static JoblistItemFavBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static JoblistItemFavBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.joblist_item_fav, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static JoblistItemFavBinding bind(@NonNull View rootView) {
    // Each lookup remembers its id so that a missing view can be named in the exception.
    int id;
    missingId: {
      id = R.id.right_menu_fav;
      ImageView rightMenuFav = rootView.findViewById(id);
      if (rightMenuFav == null) {
        break missingId;
      }

      // If the root is another layout type, this cast throws ClassCastException even when the
      // image view was found.
      return new JoblistItemFavBinding((LinearLayout) rootView, rightMenuFav);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
