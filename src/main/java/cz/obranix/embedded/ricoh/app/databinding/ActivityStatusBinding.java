/*
 * Gives typed access to the views of the status layout, R.layout.activity_status. inflate builds
 * the tree and passes the root to bind, which finds each of the six children by id in a fixed
 * order. bind throws a NullPointerException naming the first id it cannot find, and otherwise
 * constructs the holder. No view field aliases the root here; only getRoot exposes it.
 */
package cz.obranix.embedded.ricoh.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import cz.obranix.embedded.ricoh.app.R;

public final class ActivityStatusBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ListView appErrorList;

  @NonNull
  public final ImageButton buttonBack;

  @NonNull
  public final ImageButton buttonLogout;

  @NonNull
  public final ImageView imgLogo;

  /**
   * Typed as RelativeLayout, so bind requires the view with this id to be a RelativeLayout.
   */
  @NonNull
  public final RelativeLayout ricohSystemTopBannerHeight;

  @NonNull
  public final TextView statusMsg;

  /**
   * Private: the only way to obtain an instance is through bind, which has already rejected every
   * null.
   */
  private ActivityStatusBinding(@NonNull ConstraintLayout rootView,
      @NonNull ListView appErrorList, @NonNull ImageButton buttonBack,
      @NonNull ImageButton buttonLogout, @NonNull ImageView imgLogo,
      @NonNull RelativeLayout ricohSystemTopBannerHeight, @NonNull TextView statusMsg) {
    this.rootView = rootView;
    this.appErrorList = appErrorList;
    this.buttonBack = buttonBack;
    this.buttonLogout = buttonLogout;
    this.imgLogo = imgLogo;
    this.ricohSystemTopBannerHeight = ricohSystemTopBannerHeight;
    this.statusMsg = statusMsg;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityStatusBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityStatusBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the returned view is the layout root and not the parent;
    // attaching, if requested, happens on the next lines.
    View root = inflater.inflate(R.layout.activity_status, parent, false);
    // Requires a non-null parent whenever attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityStatusBinding bind(@NonNull View rootView) {
    // Updated before each lookup so that the error path can report exactly which id failed.
    int id;
    // A break from anywhere inside this block skips the constructor and lands on the error path
    // below it.
    missingId: {
      id = R.id.app_error_list;
      ListView appErrorList = (ListView) rootView.findViewById(id);
      if (appErrorList == null) {
        break missingId;
      }

      id = R.id.button_back;
      ImageButton buttonBack = (ImageButton) rootView.findViewById(id);
      if (buttonBack == null) {
        break missingId;
      }

      id = R.id.button_logout;
      ImageButton buttonLogout = (ImageButton) rootView.findViewById(id);
      if (buttonLogout == null) {
        break missingId;
      }

      id = R.id.img_logo;
      ImageView imgLogo = (ImageView) rootView.findViewById(id);
      if (imgLogo == null) {
        break missingId;
      }

      id = R.id.ricoh_system_top_banner_height;
      // A view with this id that is not a RelativeLayout makes this cast throw ClassCastException
      // rather than take the missing-view path.
      RelativeLayout ricohSystemTopBannerHeight = (RelativeLayout) rootView.findViewById(id);
      if (ricohSystemTopBannerHeight == null) {
        break missingId;
      }

      id = R.id.status_msg;
      TextView statusMsg = (TextView) rootView.findViewById(id);
      if (statusMsg == null) {
        break missingId;
      }

      // The root is cast only here, after all six lookups. A missing child is therefore reported
      // before a root of the wrong type, which would throw ClassCastException.
      return new ActivityStatusBinding((ConstraintLayout) rootView, appErrorList, buttonBack,
          buttonLogout, imgLogo, ricohSystemTopBannerHeight, statusMsg);
    }
    // Converts the stored id to its full resource name, such as package:id/status_msg when only
    // the last lookup failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
