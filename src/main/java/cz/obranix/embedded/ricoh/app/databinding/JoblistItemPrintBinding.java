/*
 * Binds joblist_item_print: a LinearLayout root and the ImageView with id left_menu_print_right.
 * inflate builds the tree and hands it to bind, which checks the one required child before
 * constructing the binding.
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

public final class JoblistItemPrintBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView leftMenuPrintRight;

  private JoblistItemPrintBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView leftMenuPrintRight) {
    this.rootView = rootView;
    this.leftMenuPrintRight = leftMenuPrintRight;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static JoblistItemPrintBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static JoblistItemPrintBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while attachToRoot is false lets the root take layout parameters from it. The
    // root is attached only through the addView call below.
    View root = inflater.inflate(R.layout.joblist_item_print, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static JoblistItemPrintBinding bind(@NonNull View rootView) {
    // Each lookup remembers its id so that a missing view can be named in the exception.
    int id;
    missingId: {
      id = R.id.left_menu_print_right;
      ImageView leftMenuPrintRight = rootView.findViewById(id);
      if (leftMenuPrintRight == null) {
        break missingId;
      }

      return new JoblistItemPrintBinding((LinearLayout) rootView, leftMenuPrintRight);
    }
    // getResourceName turns the numeric id into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
