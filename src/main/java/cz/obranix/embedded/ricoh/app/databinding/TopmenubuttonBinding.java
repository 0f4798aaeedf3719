/*
 * Wraps the topmenubutton layout, giving callers two ImageView and two TextView children (icon,
 * title, extraIcon, extraText) as final fields. inflate builds the tree and bind resolves every
 * child by ID, so a returned binding never holds a null view. A missing view raises
 * NullPointerException naming it.
 */
package cz.obranix.embedded.ricoh.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import cz.obranix.embedded.ricoh.app.R;

public final class TopmenubuttonBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView extraIcon;

  @NonNull
  public final TextView extraText;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView title;

  private TopmenubuttonBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView extraIcon,
      @NonNull TextView extraText, @NonNull ImageView icon, @NonNull TextView title) {
    this.rootView = rootView;
    this.extraIcon = extraIcon;
    this.extraText = extraText;
    this.icon = icon;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TopmenubuttonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TopmenubuttonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false so parent only provides layout params; when attachToParent is true,
    // addView attaches and parent must not be null.
    View root = inflater.inflate(R.layout.topmenubutton, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TopmenubuttonBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The first null lookup breaks out with id still set to it, e.g. R.id.title if the three
    // before it were found, and no further IDs are checked.
    missingId: {
      id = R.id.extra_icon;
      ImageView extraIcon = rootView.findViewById(id);
      if (extraIcon == null) {
        break missingId;
      }

      id = R.id.extra_text;
      TextView extraText = rootView.findViewById(id);
      if (extraText == null) {
        break missingId;
      }

      id = R.id.icon;
      ImageView icon = rootView.findViewById(id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      // The root is cast here, after all lookups, so a root that is not a ConstraintLayout throws
      // ClassCastException.
      return new TopmenubuttonBinding((ConstraintLayout) rootView, extraIcon, extraText, icon,
          title);
    }
    // The resource name of the failing ID makes the message readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
