/*
 * Wraps the job-options screen in an object whose final fields point at the views it names, so
 * callers reach them without repeated lookups. The inflate overloads build
 * R.layout.activity_job_options and pass the root to bind. bind finds each required view by id,
 * wraps the nested spin wheel in its own SpinWheelBinding, and calls the private constructor only
 * once every lookup has succeeded. bind also accepts a tree inflated elsewhere, as long as its
 * root is a ConstraintLayout.
 */
package cz.obranix.embedded.ricoh.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import cz.obranix.embedded.ricoh.app.R;

public final class ActivityJobOptionsBinding implements ViewBinding {
  /**
   * Root of the bound tree, exposed only through getRoot. It is typed as ConstraintLayout because
   * bind casts the passed root to that class.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView accountStatus;

  @NonNull
  public final ImageButton actionBack;

  @NonNull
  public final ImageButton actionOk;

  @NonNull
  public final ImageButton actionPrint;

  @NonNull
  public final RadioButton customFields;

  @NonNull
  public final RadioButton destinationFields;

  @NonNull
  public final ListView dialogOptions;

  @NonNull
  public final TextView dialogTitle;

  @NonNull
  public final TextView idCopyCardInstructions;

  @NonNull
  public final ConstraintLayout jobOptionsHeader;

  @NonNull
  public final RadioGroup scanprofileTabs;

  @NonNull
  public final View separator;

  @NonNull
  public final RadioButton settingsFields;

  /**
   * Holds the binding of the nested spin-wheel layout rather than its root view, so the wheel's
   * inner views are reached through that binding's own fields.
   */
  @NonNull
  public final SpinWheelBinding spinWheel;

  /**
   * Only reached from bind after every lookup has succeeded, so each argument is non-null as the
   * annotations state.
   */
  private ActivityJobOptionsBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView accountStatus, @NonNull ImageButton actionBack,
      @NonNull ImageButton actionOk, @NonNull ImageButton actionPrint,
      @NonNull RadioButton customFields, @NonNull RadioButton destinationFields,
      @NonNull ListView dialogOptions, @NonNull TextView dialogTitle,
      @NonNull TextView idCopyCardInstructions, @NonNull ConstraintLayout jobOptionsHeader,
      @NonNull RadioGroup scanprofileTabs, @NonNull View separator, @NonNull RadioButton settingsFields,
      @NonNull SpinWheelBinding spinWheel) {
    this.rootView = rootView;
    this.accountStatus = accountStatus;
    this.actionBack = actionBack;
    this.actionOk = actionOk;
    this.actionPrint = actionPrint;
    this.customFields = customFields;
    this.destinationFields = destinationFields;
    this.dialogOptions = dialogOptions;
    this.dialogTitle = dialogTitle;
    this.idCopyCardInstructions = idCopyCardInstructions;
    this.jobOptionsHeader = jobOptionsHeader;
    this.scanprofileTabs = scanprofileTabs;
    this.separator = separator;
    this.settingsFields = settingsFields;
    this.spinWheel = spinWheel;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Convenience form with no parent: the root's layout params are not resolved against any
   * container, and the root stays unattached.
   */
  @NonNull
  public static ActivityJobOptionsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityJobOptionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build the root's layout params from it.
    // attachToRoot stays false so the inflater returns the new root instead of the parent;
    // attaching is done separately below.
    View root = inflater.inflate(R.layout.activity_job_options, parent, false);
    // A true attachToParent needs a non-null parent, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityJobOptionsBinding bind(@NonNull View rootView) {
    // Views are looked up in order; the first missing one aborts binding with its resource name.
    int id;
    missingId: {
      // id is reassigned before each lookup. After a break it therefore still holds the id that
      // was not found, which the code after the block turns into a resource name.
      id = R.id.account_status;
      TextView accountStatus = rootView.findViewById(id);
      if (accountStatus == null) {
        break missingId;
      }

      id = R.id.action_back;
      ImageButton actionBack = rootView.findViewById(id);
      if (actionBack == null) {
        break missingId;
      }

      id = R.id.action_ok;
      ImageButton actionOk = rootView.findViewById(id);
      if (actionOk == null) {
        break missingId;
      }

      id = R.id.action_print;
      ImageButton actionPrint = rootView.findViewById(id);
      if (actionPrint == null) {
        break missingId;
      }

      id = R.id.custom_fields;
      RadioButton customFields = rootView.findViewById(id);
      if (customFields == null) {
        break missingId;
      }

      id = R.id.destination_fields;
      RadioButton destinationFields = rootView.findViewById(id);
      if (destinationFields == null) {
        break missingId;
      }

      id = R.id.dialog_options;
      ListView dialogOptions = rootView.findViewById(id);
      if (dialogOptions == null) {
        break missingId;
      }

      id = R.id.dialog_title;
      TextView dialogTitle = rootView.findViewById(id);
      if (dialogTitle == null) {
        break missingId;
      }

      id = R.id.id_copy_card_instructions;
      TextView idCopyCardInstructions = rootView.findViewById(id);
      if (idCopyCardInstructions == null) {
        break missingId;
      }

      id = R.id.job_options_header;
      ConstraintLayout jobOptionsHeader = rootView.findViewById(id);
      if (jobOptionsHeader == null) {
        break missingId;
      }

      id = R.id.scanprofile_tabs;
      RadioGroup scanprofileTabs = rootView.findViewById(id);
      if (scanprofileTabs == null) {
        break missingId;
      }

      id = R.id.separator;
      View separator = rootView.findViewById(id);
      if (separator == null) {
        break missingId;
      }

      id = R.id.settings_fields;
      RadioButton settingsFields = rootView.findViewById(id);
      if (settingsFields == null) {
        break missingId;
      }

      id = R.id.spin_wheel;
      View spinWheel = rootView.findViewById(id);
      if (spinWheel == null) {
        break missingId;
      }
      // Binding of the spin wheel's own children is handed to SpinWheelBinding.bind; the null
      // check above only proves that the wheel's root view exists.
      SpinWheelBinding binding_spinWheel = SpinWheelBinding.bind(spinWheel);

      // The cast requires the passed root to be a ConstraintLayout. Any other root type throws
      // ClassCastException here, after all the lookups have passed.
      return new ActivityJobOptionsBinding((ConstraintLayout) rootView, accountStatus, actionBack,
          actionOk, actionPrint, customFields, destinationFields, dialogOptions, dialogTitle,
          idCopyCardInstructions, jobOptionsHeader, scanprofileTabs, separator, settingsFields,
          binding_spinWheel);
    }
    // Reached only through a break, so id is the first required view for which findViewById
    // returned null. If account_status is absent, for example, the message names that resource and
    // no later view is checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
