/*
 * Wraps the app_error_item layout and keeps typed references to its root ConstraintLayout and
 * three child views, so callers skip repeated lookups. Both inflate overloads end in bind. bind
 * finds each child by id in a fixed order. It either returns a complete binding or throws, naming
 * the first id it could not find. The fields are final and set once in the private constructor, so
 * a binding always matches the view tree it was built from.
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

public final class AppErrorItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView deviceType;

  @NonNull
  public final TextView errorText;

  @NonNull
  public final ImageView selectField;

  private AppErrorItemBinding(@NonNull ConstraintLayout rootView, @NonNull TextView deviceType,
      @NonNull TextView errorText, @NonNull ImageView selectField) {
    this.rootView = rootView;
    this.deviceType = deviceType;
    this.errorText = errorText;
    this.selectField = selectField;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AppErrorItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater gets parent only so the root can take its layout parameters; attaching is done
   * separately below. When attachToParent is true, parent must be non-null because addView is
   * called on it.
   */
  @NonNull
  public static AppErrorItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.app_error_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AppErrorItemBinding bind(@NonNull View rootView) {
    // Each lookup remembers its id so that a missing view can be named in the exception.
    int id;
    missingId: {
      id = R.id.device_type;
      TextView deviceType = rootView.findViewById(id);
      if (deviceType == null) {
        break missingId;
      }

      id = R.id.error_text;
      TextView errorText = rootView.findViewById(id);
      if (errorText == null) {
        break missingId;
      }

      id = R.id.select_field;
      ImageView selectField = rootView.findViewById(id);
      if (selectField == null) {
        break missingId;
      }

      // The cast throws ClassCastException, not the NullPointerException below, if the given root
      // is not a ConstraintLayout.
      return new AppErrorItemBinding((ConstraintLayout) rootView, deviceType, errorText,
          selectField);
    }
    // This code is reached only through a break, and id still holds the first id whose lookup
    // returned null. For example, if device_type was found but error_text was not, id is
    // R.id.error_text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
