/*
 * Binds the credit_page_format layout. Its LinearLayout root is exposed both through getRoot and
 * as dialogOption, plus one TextView looked up by id. The name view is the only child that can be
 * missing, so its id is the only one that can appear in the exception.
 */
package cz.obranix.embedded.ricoh.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import cz.obranix.embedded.ricoh.app.R;

public final class CreditPageFormatBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout dialogOption;

  @NonNull
  public final TextView name;

  private CreditPageFormatBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout dialogOption, @NonNull TextView name) {
    this.rootView = rootView;
    this.dialogOption = dialogOption;
    this.name = name;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CreditPageFormatBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CreditPageFormatBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.credit_page_format, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CreditPageFormatBinding bind(@NonNull View rootView) {
    // Each lookup remembers its id so that a missing view can be named in the exception.
    int id;
    missingId: {
      // No lookup is involved, so no null check is needed: rootView is the argument itself. A root
      // that is not a LinearLayout fails here with ClassCastException.
      LinearLayout dialogOption = (LinearLayout) rootView;

      id = R.id.name;
      TextView name = rootView.findViewById(id);
      if (name == null) {
        break missingId;
      }

      return new CreditPageFormatBinding((LinearLayout) rootView, dialogOption, name);
    }
    // id always holds R.id.name at this point, because that is the only lookup that can break out.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
