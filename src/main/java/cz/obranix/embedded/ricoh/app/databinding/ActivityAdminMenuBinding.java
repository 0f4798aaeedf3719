/*
 * Gives typed access to the admin menu screen's views: its header, list, title text, back and
 * confirm buttons, tab header and version text. inflate creates the layout and always ends in
 * bind. bind resolves each view by ID from the given root, in a fixed order, and only then calls
 * the private constructor. As a result every holder it returns has all fields non-null. The first
 * view that cannot be found aborts binding with a NullPointerException that names its resource.
 */
package cz.obranix.embedded.ricoh.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import cz.obranix.embedded.ricoh.app.R;

public final class ActivityAdminMenuBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout adminMenuHeader;

  @NonNull
  public final ListView adminMenuList;

  @NonNull
  public final ConstraintLayout adminMenuRoot;

  @NonNull
  public final TextView adminMenuText;

  @NonNull
  public final ImageButton confirmProperties;

  @NonNull
  public final ImageButton headerBack;

  @NonNull
  public final ConstraintLayout tabsHeader;

  @NonNull
  public final TextView versionText;

  private ActivityAdminMenuBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout adminMenuHeader, @NonNull ListView adminMenuList,
      @NonNull ConstraintLayout adminMenuRoot, @NonNull TextView adminMenuText,
      @NonNull ImageButton confirmProperties, @NonNull ImageButton headerBack,
      @NonNull ConstraintLayout tabsHeader, @NonNull TextView versionText) {
    this.rootView = rootView;
    this.adminMenuHeader = adminMenuHeader;
    this.adminMenuList = adminMenuList;
    this.adminMenuRoot = adminMenuRoot;
    this.adminMenuText = adminMenuText;
    this.confirmProperties = confirmProperties;
    this.headerBack = headerBack;
    this.tabsHeader = tabsHeader;
    this.versionText = versionText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAdminMenuBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAdminMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches directly, so the parent contributes layout parameters only. The
    // explicit addView performs the attach, and it requires a non-null parent whenever
    // attachToParent is true.
    View root = inflater.inflate(R.layout.activity_admin_menu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAdminMenuBinding bind(@NonNull View rootView) {
    int id;
    // id is assigned before each lookup, so when a break leaves the block it still holds the ID
    // that failed. Because the checks run in the order written, only the first absent view is
    // reported even if several are missing.
    missingId: {
      id = R.id.admin_menu_header;
      ConstraintLayout adminMenuHeader = rootView.findViewById(id);
      if (adminMenuHeader == null) {
        break missingId;
      }

      id = R.id.admin_menu_list;
      ListView adminMenuList = rootView.findViewById(id);
      if (adminMenuList == null) {
        break missingId;
      }

      // adminMenuRoot is not searched for. It is the root itself, so this field and getRoot return
      // the same object.
      ConstraintLayout adminMenuRoot = (ConstraintLayout) rootView;

      id = R.id.admin_menu_text;
      TextView adminMenuText = rootView.findViewById(id);
      if (adminMenuText == null) {
        break missingId;
      }

      id = R.id.confirm_properties;
      ImageButton confirmProperties = rootView.findViewById(id);
      if (confirmProperties == null) {
        break missingId;
      }

      id = R.id.header_back;
      ImageButton headerBack = rootView.findViewById(id);
      if (headerBack == null) {
        break missingId;
      }

      id = R.id.tabs_header;
      ConstraintLayout tabsHeader = rootView.findViewById(id);
      if (tabsHeader == null) {
        break missingId;
      }

      id = R.id.version_text;
      TextView versionText = rootView.findViewById(id);
      if (versionText == null) {
        break missingId;
      }

      return new ActivityAdminMenuBinding((ConstraintLayout) rootView, adminMenuHeader, adminMenuList,
          adminMenuRoot, adminMenuText, confirmProperties, headerBack, tabsHeader, versionText);
    }
    // getResourceName turns the numeric ID into its resource name for the message. For example, if
    // admin_menu_header and admin_menu_list are found but admin_menu_text is not, id still equals
    // R.id.admin_menu_text and the exception names that ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
