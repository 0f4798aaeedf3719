/*
 * Wraps the spin_wheel layout, whose root RelativeLayout is the only view exposed; inflate builds
 * it and bind wraps it without any child lookup.
 */
package cz.obranix.embedded.ricoh.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import cz.obranix.embedded.ricoh.app.R;

public final class SpinWheelBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout spinWheel;

  private SpinWheelBinding(@NonNull RelativeLayout rootView, @NonNull RelativeLayout spinWheel) {
    this.rootView = rootView;
    this.spinWheel = spinWheel;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SpinWheelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SpinWheelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false so parent only supplies layout params; addView does the attaching and
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.spin_wheel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SpinWheelBinding bind(@NonNull View rootView) {
    // Explicit check despite @NonNull, since the annotation alone does not stop a null at run
    // time.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root itself becomes spinWheel, so the cast throws ClassCastException if it is not a
    // RelativeLayout.
    RelativeLayout spinWheel = (RelativeLayout) rootView;

    return new SpinWheelBinding((RelativeLayout) rootView, spinWheel);
  }
}
