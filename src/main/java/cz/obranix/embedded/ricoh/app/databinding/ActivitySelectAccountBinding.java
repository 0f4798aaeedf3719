/*
 * Gives typed access to the views of the account selection layout,
 * R.layout.activity_select_account. inflate builds the tree and passes the root to bind. bind
 * looks up each required child by id in a fixed order and either constructs the holder or throws a
 * NullPointerException naming the first missing id. accountListRoot is not looked up; it is the
 * root itself, the same object getRoot returns.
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

public final class ActivitySelectAccountBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ListView accountList;

  @NonNull
  public final ConstraintLayout accountListHeader;

  @NonNull
  public final ConstraintLayout accountListRoot;

  @NonNull
  public final TextView accountListTabText;

  @NonNull
  public final ImageButton headerBack;

  @NonNull
  public final ImageButton selectAccount;

  /**
   * Only bind calls this, once every argument has been found non-null, so none of the public
   * fields can hold null.
   */
  private ActivitySelectAccountBinding(@NonNull ConstraintLayout rootView,
      @NonNull ListView accountList, @NonNull ConstraintLayout accountListHeader,
      @NonNull ConstraintLayout accountListRoot, @NonNull TextView accountListTabText,
      @NonNull ImageButton headerBack, @NonNull ImageButton selectAccount) {
    this.rootView = rootView;
    this.accountList = accountList;
    this.accountListHeader = accountListHeader;
    this.accountListRoot = accountListRoot;
    this.accountListTabText = accountListTabText;
    this.headerBack = headerBack;
    this.selectAccount = selectAccount;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySelectAccountBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching, which yields a detached root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySelectAccountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false always returns the layout's own root, which bind needs.
    // The parent, if given, only supplies layout params.
    View root = inflater.inflate(R.layout.activity_select_account, parent, false);
    // A true attachToParent with a null parent fails here with a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySelectAccountBinding bind(@NonNull View rootView) {
    // Holds the id of the current lookup, so a break leaves the failing id for the message.
    int id;
    missingId: {
      id = R.id.account_list;
      ListView accountList = (ListView) rootView.findViewById(id);
      if (accountList == null) {
        break missingId;
      }

      id = R.id.account_list_header;
      ConstraintLayout accountListHeader = (ConstraintLayout) rootView.findViewById(id);
      if (accountListHeader == null) {
        break missingId;
      }

      // A direct cast of the root with no id lookup. It throws ClassCastException if the root is
      // another layout type, and it happens after two lookups have already passed.
      ConstraintLayout accountListRoot = (ConstraintLayout) rootView;

      id = R.id.account_list_tab_text;
      TextView accountListTabText = (TextView) rootView.findViewById(id);
      if (accountListTabText == null) {
        break missingId;
      }

      id = R.id.header_back;
      ImageButton headerBack = (ImageButton) rootView.findViewById(id);
      if (headerBack == null) {
        break missingId;
      }

      id = R.id.select_account;
      ImageButton selectAccount = (ImageButton) rootView.findViewById(id);
      if (selectAccount == null) {
        break missingId;
      }

      // The root is cast again for the private field; the earlier cast already guarantees this
      // succeeds.
      return new ActivitySelectAccountBinding((ConstraintLayout) rootView, accountList,
          accountListHeader, accountListRoot, accountListTabText, headerBack, selectAccount);
    }
    // Looks up the resource name, e.g. package:id/select_account when that last lookup failed, so
    // the message names the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
