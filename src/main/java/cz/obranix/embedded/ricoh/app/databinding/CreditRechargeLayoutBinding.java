/*
 * Binds the credit_recharge_layout layout: an EditText and a TextView under a LinearLayout root.
 * inflate builds the tree from the resource, then bind finds both children by id and fails fast
 * with the name of the first one it cannot find. The binding keeps no other state.
 */
package cz.obranix.embedded.ricoh.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import cz.obranix.embedded.ricoh.app.R;

public final class CreditRechargeLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText codeEntry;

  @NonNull
  public final TextView codeTitle;

  private CreditRechargeLayoutBinding(@NonNull LinearLayout rootView, @NonNull EditText codeEntry,
      @NonNull TextView codeTitle) {
    this.rootView = rootView;
    this.codeEntry = codeEntry;
    this.codeTitle = codeTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CreditRechargeLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent supplies the root's layout parameters even when the root is not attached. If
   * attachToParent is true and parent is null, the call throws at addView.
   */
  @NonNull
  public static CreditRechargeLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.credit_recharge_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CreditRechargeLayoutBinding bind(@NonNull View rootView) {
    // Each lookup remembers its id so that a missing view can be named in the exception.
    int id;
    missingId: {
      id = R.id.code_entry;
      // The result goes into an EditText variable, so a view of another type with this id fails
      // with ClassCastException instead of the missing-view error.
      EditText codeEntry = rootView.findViewById(id);
      if (codeEntry == null) {
        break missingId;
      }

      id = R.id.code_title;
      TextView codeTitle = rootView.findViewById(id);
      if (codeTitle == null) {
        break missingId;
      }

      return new CreditRechargeLayoutBinding((LinearLayout) rootView, codeEntry, codeTitle);
    }
    // Reached only through a break, with id set to code_entry or code_title, whichever lookup
    // failed first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
