/*
 * Gives typed access to the views of the alert_dialog_triple layout: a message area with icon,
 * text and progress bar, and a button row with yes, no and cancel. inflate builds the tree and
 * passes the root to bind. bind looks up the eight children by id in a fixed order. When all exist
 * it constructs the holder around the ConstraintLayout root; otherwise it throws a
 * NullPointerException naming the first missing one.
 */
package cz.obranix.embedded.ricoh.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import cz.obranix.embedded.ricoh.app.R;

public final class AlertDialogTripleBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout buttons;

  @NonNull
  public final Button cancel;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final LinearLayout message;

  @NonNull
  public final Button no;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView text;

  @NonNull
  public final Button yes;

  /**
   * Private; reached only from bind once all eight views are known to be non-null, and each field
   * is assigned once.
   */
  private AlertDialogTripleBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout buttons, @NonNull Button cancel, @NonNull ImageView icon,
      @NonNull LinearLayout message, @NonNull Button no, @NonNull ProgressBar progressBar,
      @NonNull TextView text, @NonNull Button yes) {
    this.rootView = rootView;
    this.buttons = buttons;
    this.cancel = cancel;
    this.icon = icon;
    this.message = message;
    this.no = no;
    this.progressBar = progressBar;
    this.text = text;
    this.yes = yes;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AlertDialogTripleBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attaching, so the root comes back detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AlertDialogTripleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater itself never attaches, so the returned view is always the layout root handed to
    // bind.
    View root = inflater.inflate(R.layout.alert_dialog_triple, parent, false);
    // A null parent combined with attachToParent true fails here with a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AlertDialogTripleBinding bind(@NonNull View rootView) {
    // Set before each lookup; after a break it identifies the view that was missing.
    int id;
    // Any failed lookup leaves this block early; finishing all eight returns from inside it.
    missingId: {
      id = R.id.buttons;
      LinearLayout buttons = (LinearLayout) rootView.findViewById(id);
      if (buttons == null) {
        break missingId;
      }

      id = R.id.cancel;
      Button cancel = (Button) rootView.findViewById(id);
      if (cancel == null) {
        break missingId;
      }

      id = R.id.icon;
      ImageView icon = (ImageView) rootView.findViewById(id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.message;
      LinearLayout message = (LinearLayout) rootView.findViewById(id);
      if (message == null) {
        break missingId;
      }

      id = R.id.no;
      Button no = (Button) rootView.findViewById(id);
      if (no == null) {
        break missingId;
      }

      id = R.id.progressBar;
      // Unlike the other ids here, this resource name is camelCase, so a failure would be reported
      // as package:id/progressBar.
      ProgressBar progressBar = (ProgressBar) rootView.findViewById(id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.text;
      TextView text = (TextView) rootView.findViewById(id);
      if (text == null) {
        break missingId;
      }

      id = R.id.yes;
      Button yes = (Button) rootView.findViewById(id);
      if (yes == null) {
        break missingId;
      }

      // The root is cast only now, after all lookups. A missing child is reported first, and a
      // root of another type throws ClassCastException here.
      return new AlertDialogTripleBinding((ConstraintLayout) rootView, buttons, cancel, icon,
          message, no, progressBar, text, yes);
    }
    // Turns the failing id into its resource name for the message, e.g. package:id/yes when only
    // the final lookup failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
