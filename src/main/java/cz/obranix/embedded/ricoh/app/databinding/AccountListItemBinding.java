/*
 * Binds the account_list_item layout to a typed holder. Each inflate overload builds the view tree
 * and passes it to bind. bind looks up the one radio button by ID and keeps it together with the
 * root, so callers need no further lookups. If the button is absent, bind throws instead of
 * returning a holder with a null field.
 */
package cz.obranix.embedded.ricoh.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import cz.obranix.embedded.ricoh.app.R;

public final class AccountListItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatRadioButton accountCheckbox;

  private AccountListItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatRadioButton accountCheckbox) {
    this.rootView = rootView;
    this.accountCheckbox = accountCheckbox;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AccountListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AccountListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is always inflated with attach set to false, so a parent only supplies layout
    // parameters. Attaching, when requested, happens through addView, so attachToParent true needs
    // a non-null parent.
    View root = inflater.inflate(R.layout.account_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AccountListItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.account_checkbox;
      // If the lookup fails, the break leaves id holding R.id.account_checkbox, and the message
      // below names that resource.
      AppCompatRadioButton accountCheckbox = rootView.findViewById(id);
      if (accountCheckbox == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout, so binding a tree whose root is any other view type
      // fails with ClassCastException rather than the missing-view error.
      return new AccountListItemBinding((ConstraintLayout) rootView, accountCheckbox);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
