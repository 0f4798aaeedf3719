/*
 * Wraps the scan_options_check layout, exposing its CheckBox, guideline, lock icon and label as
 * final fields. inflate creates the tree from the layout, and bind looks up every child by ID,
 * throwing NullPointerException that names the first ID it cannot find. scanOptionsCheck is the
 * root view itself, which getRoot also returns.
 */
package cz.obranix.embedded.ricoh.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;

import cz.obranix.embedded.ricoh.app.R;

public final class ScanOptionsCheckBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CheckBox checkbox;

  @NonNull
  public final Guideline guideline;

  @NonNull
  public final ImageView lock;

  @NonNull
  public final TextView name;

  /**
   * Set from the root in bind, so it is the same object as rootView.
   */
  @NonNull
  public final ConstraintLayout scanOptionsCheck;

  private ScanOptionsCheckBinding(@NonNull ConstraintLayout rootView,
      @NonNull CheckBox checkbox, @NonNull Guideline guideline, @NonNull ImageView lock,
      @NonNull TextView name, @NonNull ConstraintLayout scanOptionsCheck) {
    this.rootView = rootView;
    this.checkbox = checkbox;
    this.guideline = guideline;
    this.lock = lock;
    this.name = name;
    this.scanOptionsCheck = scanOptionsCheck;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ScanOptionsCheckBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ScanOptionsCheckBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent only provides layout params during inflation; the optional addView does the attaching
    // and requires parent to be non-null.
    View root = inflater.inflate(R.layout.scan_options_check, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ScanOptionsCheckBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Labeled block: each lookup that returns null breaks to the throw with id still set, e.g.
    // R.id.lock if checkbox and guideline were found.
    missingId: {
      id = R.id.checkbox;
      CheckBox checkbox = rootView.findViewById(id);
      if (checkbox == null) {
        break missingId;
      }

      id = R.id.guideline;
      Guideline guideline = rootView.findViewById(id);
      if (guideline == null) {
        break missingId;
      }

      id = R.id.lock;
      ImageView lock = rootView.findViewById(id);
      if (lock == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = rootView.findViewById(id);
      if (name == null) {
        break missingId;
      }

      // Reached only when all four children exist; a root that is not a ConstraintLayout then
      // throws ClassCastException here.
      ConstraintLayout scanOptionsCheck = (ConstraintLayout) rootView;

      return new ScanOptionsCheckBinding((ConstraintLayout) rootView, checkbox, guideline, lock,
          name, scanOptionsCheck);
    }
    // The message uses the resource name of the ID that broke out of the block.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
