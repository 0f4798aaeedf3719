/*
 * Gives typed access to the views of the storage list layout, R.layout.activity_storage_list,
 * including a GridView of files and several header bars and buttons. inflate builds the tree and
 * passes its root to bind. bind checks nineteen child ids one after another and stops at the first
 * absent one, throwing a NullPointerException with its resource name. When all are found, it
 * constructs the holder whose root getRoot returns.
 */
package cz.obranix.embedded.ricoh.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import cz.obranix.embedded.ricoh.app.R;

public final class ActivityStorageListBinding implements ViewBinding {
  /**
   * Not duplicated by any public field here; getRoot is the only way to reach the root view.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView accountStatus;

  @NonNull
  public final ImageButton actionBack;

  @NonNull
  public final ImageButton actionDelete;

  @NonNull
  public final ConstraintLayout actionHeader;

  @NonNull
  public final ImageButton actionOptions;

  @NonNull
  public final ImageButton actionPrint;

  @NonNull
  public final ImageButton actionSelectAll;

  /**
   * Declared as plain View, matching bind, which accepts a view of any type for this id.
   */
  @NonNull
  public final View actionSeparator;

  @NonNull
  public final TextView dialogTitle;

  @NonNull
  public final TextView emptyList;

  @NonNull
  public final ImageButton headerBack;

  @NonNull
  public final ImageButton headerPrint;

  @NonNull
  public final ConstraintLayout parentHeader;

  @NonNull
  public final ImageButton refresh;

  @NonNull
  public final ImageButton selectAll;

  @NonNull
  public final ImageButton startScan;

  /**
   * bind casts this view to GridView, so the layout must use a GridView or one of its subclasses
   * under this id.
   */
  @NonNull
  public final GridView storageFiles;

  @NonNull
  public final ConstraintLayout storageHeader;

  @NonNull
  public final TextView storageSelectedText;

  /**
   * Private and fed only by bind after nineteen null checks, so every public field is non-null for
   * the life of the instance.
   */
  private ActivityStorageListBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView accountStatus, @NonNull ImageButton actionBack,
      @NonNull ImageButton actionDelete, @NonNull ConstraintLayout actionHeader,
      @NonNull ImageButton actionOptions, @NonNull ImageButton actionPrint,
      @NonNull ImageButton actionSelectAll, @NonNull View actionSeparator,
      @NonNull TextView dialogTitle, @NonNull TextView emptyList, @NonNull ImageButton headerBack,
      @NonNull ImageButton headerPrint, @NonNull ConstraintLayout parentHeader,
      @NonNull ImageButton refresh, @NonNull ImageButton selectAll, @NonNull ImageButton startScan,
      @NonNull GridView storageFiles, @NonNull ConstraintLayout storageHeader,
      @NonNull TextView storageSelectedText) {
    this.rootView = rootView;
    this.accountStatus = accountStatus;
    this.actionBack = actionBack;
    this.actionDelete = actionDelete;
    this.actionHeader = actionHeader;
    this.actionOptions = actionOptions;
    this.actionPrint = actionPrint;
    this.actionSelectAll = actionSelectAll;
    this.actionSeparator = actionSeparator;
    this.dialogTitle = dialogTitle;
    this.emptyList = emptyList;
    this.headerBack = headerBack;
    this.headerPrint = headerPrint;
    this.parentHeader = parentHeader;
    this.refresh = refresh;
    this.selectAll = selectAll;
    this.startScan = startScan;
    this.storageFiles = storageFiles;
    this.storageHeader = storageHeader;
    this.storageSelectedText = storageSelectedText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityStorageListBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with no parent and no attaching, giving a detached root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityStorageListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches here, which keeps the returned view equal to the layout root
    // whatever parent is. A given parent only affects the generated layout params.
    View root = inflater.inflate(R.layout.activity_storage_list, parent, false);
    // If this is true while parent is null, addView throws a NullPointerException before bind
    // runs.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityStorageListBinding bind(@NonNull View rootView) {
    // Written before every findViewById call. A failed check then leaves the exact id that could
    // not be found.
    int id;
    // Each lookup can break out of this block. Only a run with no break reaches the return inside
    // it.
    missingId: {
      id = R.id.account_status;
      // A view that exists under this id but is not a TextView raises ClassCastException here
      // instead of the missing-id error.
      TextView accountStatus = (TextView) rootView.findViewById(id);
      if (accountStatus == null) {
        break missingId;
      }

      id = R.id.action_back;
      ImageButton actionBack = (ImageButton) rootView.findViewById(id);
      if (actionBack == null) {
        break missingId;
      }

      id = R.id.action_delete;
      ImageButton actionDelete = (ImageButton) rootView.findViewById(id);
      if (actionDelete == null) {
        break missingId;
      }

      id = R.id.action_header;
      ConstraintLayout actionHeader = (ConstraintLayout) rootView.findViewById(id);
      if (actionHeader == null) {
        break missingId;
      }

      id = R.id.action_options;
      ImageButton actionOptions = (ImageButton) rootView.findViewById(id);
      if (actionOptions == null) {
        break missingId;
      }

      id = R.id.action_print;
      ImageButton actionPrint = (ImageButton) rootView.findViewById(id);
      if (actionPrint == null) {
        break missingId;
      }

      id = R.id.action_select_all;
      ImageButton actionSelectAll = (ImageButton) rootView.findViewById(id);
      if (actionSelectAll == null) {
        break missingId;
      }

      id = R.id.action_separator;
      // No cast, so the separator can be any kind of view.
      View actionSeparator = rootView.findViewById(id);
      if (actionSeparator == null) {
        break missingId;
      }

      id = R.id.dialog_title;
      TextView dialogTitle = (TextView) rootView.findViewById(id);
      if (dialogTitle == null) {
        break missingId;
      }

      id = R.id.empty_list;
      TextView emptyList = (TextView) rootView.findViewById(id);
      if (emptyList == null) {
        break missingId;
      }

      id = R.id.header_back;
      ImageButton headerBack = (ImageButton) rootView.findViewById(id);
      if (headerBack == null) {
        break missingId;
      }

      id = R.id.header_print;
      ImageButton headerPrint = (ImageButton) rootView.findViewById(id);
      if (headerPrint == null) {
        break missingId;
      }

      id = R.id.parent_header;
      ConstraintLayout parentHeader = (ConstraintLayout) rootView.findViewById(id);
      if (parentHeader == null) {
        break missingId;
      }

      id = R.id.refresh;
      ImageButton refresh = (ImageButton) rootView.findViewById(id);
      if (refresh == null) {
        break missingId;
      }

      id = R.id.select_all;
      ImageButton selectAll = (ImageButton) rootView.findViewById(id);
      if (selectAll == null) {
        break missingId;
      }

      id = R.id.start_scan;
      ImageButton startScan = (ImageButton) rootView.findViewById(id);
      if (startScan == null) {
        break missingId;
      }

      id = R.id.storage_files;
      // A cast to GridView; a ListView or other type under this id throws ClassCastException.
      GridView storageFiles = (GridView) rootView.findViewById(id);
      if (storageFiles == null) {
        break missingId;
      }

      id = R.id.storage_header;
      ConstraintLayout storageHeader = (ConstraintLayout) rootView.findViewById(id);
      if (storageHeader == null) {
        break missingId;
      }

      id = R.id.storage_selected_text;
      TextView storageSelectedText = (TextView) rootView.findViewById(id);
      if (storageSelectedText == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only at this point. A missing child is reported
      // before a wrong root type, and the fixed lookup order decides which missing id the message
      // names.
      return new ActivityStorageListBinding((ConstraintLayout) rootView, accountStatus, actionBack,
          actionDelete, actionHeader, actionOptions, actionPrint, actionSelectAll, actionSeparator,
          dialogTitle, emptyList, headerBack, headerPrint, parentHeader, refresh, selectAll,
          startScan, storageFiles, storageHeader, storageSelectedText);
    }
    // Resolves the id to its resource name, e.g. package:id/action_print when that was the first
    // lookup to fail. The local name may reuse the label's, since labels use a separate namespace.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
