/*
 * Gives typed access to the class list screen's views: the classes grid, the two class tabs and
 * their group, the action and class headers with their buttons, the selection and status texts,
 * and the empty-list text. inflate creates the layout and hands the tree to bind. bind finds each
 * of the nineteen views below the root by ID and only then builds a holder. A holder therefore
 * exists only when every view was present. A missing view stops binding with a
 * NullPointerException carrying its resource name.
 */
package cz.obranix.embedded.ricoh.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import cz.obranix.embedded.ricoh.app.R;

/**
 * Keeps the root plus nineteen child views. Instances come only from bind, because the constructor
 * is private, so fields are set once and never reassigned.
 */
public final class ActivityClassListBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView accountStatus;

  @NonNull
  public final ImageButton actionBack;

  @NonNull
  public final ImageButton actionCopy;

  @NonNull
  public final ImageButton actionCostCenter;

  @NonNull
  public final ConstraintLayout actionHeader;

  @NonNull
  public final ImageButton actionSelectAll;

  /**
   * actionSeparator is typed as a plain View, so callers get only View methods on it unless they
   * cast.
   */
  @NonNull
  public final View actionSeparator;

  @NonNull
  public final RadioButton allClassesTab;

  @NonNull
  public final ConstraintLayout classHeader;

  @NonNull
  public final TextView classSelectedText;

  @NonNull
  public final GridView classes;

  @NonNull
  public final RadioGroup classesTab;

  @NonNull
  public final TextView dialogTitle;

  @NonNull
  public final TextView emptyList;

  @NonNull
  public final ImageButton headerBack;

  @NonNull
  public final RadioButton myClassesTab;

  @NonNull
  public final ConstraintLayout parentHeader;

  @NonNull
  public final ImageButton selectAll;

  @NonNull
  public final TextView totalSelected;

  /**
   * Arguments are stored in the order given. bind must pass them in exactly this order, because
   * several neighbouring parameters share a type, such as the five ImageButtons, and a swap would
   * still compile.
   */
  private ActivityClassListBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView accountStatus, @NonNull ImageButton actionBack,
      @NonNull ImageButton actionCopy, @NonNull ImageButton actionCostCenter,
      @NonNull ConstraintLayout actionHeader, @NonNull ImageButton actionSelectAll,
      @NonNull View actionSeparator, @NonNull RadioButton allClassesTab,
      @NonNull ConstraintLayout classHeader, @NonNull TextView classSelectedText,
      @NonNull GridView classes, @NonNull RadioGroup classesTab, @NonNull TextView dialogTitle,
      @NonNull TextView emptyList, @NonNull ImageButton headerBack,
      @NonNull RadioButton myClassesTab, @NonNull ConstraintLayout parentHeader,
      @NonNull ImageButton selectAll, @NonNull TextView totalSelected) {
    this.rootView = rootView;
    this.accountStatus = accountStatus;
    this.actionBack = actionBack;
    this.actionCopy = actionCopy;
    this.actionCostCenter = actionCostCenter;
    this.actionHeader = actionHeader;
    this.actionSelectAll = actionSelectAll;
    this.actionSeparator = actionSeparator;
    this.allClassesTab = allClassesTab;
    this.classHeader = classHeader;
    this.classSelectedText = classSelectedText;
    this.classes = classes;
    this.classesTab = classesTab;
    this.dialogTitle = dialogTitle;
    this.emptyList = emptyList;
    this.headerBack = headerBack;
    this.myClassesTab = myClassesTab;
    this.parentHeader = parentHeader;
    this.selectAll = selectAll;
    this.totalSelected = totalSelected;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityClassListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityClassListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach is always false at inflation, so the parent only sizes the layout. A true
    // attachToParent then relies on addView with a non-null parent.
    View root = inflater.inflate(R.layout.activity_class_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityClassListBinding bind(@NonNull View rootView) {
    int id;
    // Every lookup first writes its ID into id. A break therefore carries the failing ID to the
    // error path, and only the first missing view in this order is reported.
    missingId: {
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

      id = R.id.action_copy;
      ImageButton actionCopy = rootView.findViewById(id);
      if (actionCopy == null) {
        break missingId;
      }

      id = R.id.action_cost_center;
      ImageButton actionCostCenter = rootView.findViewById(id);
      if (actionCostCenter == null) {
        break missingId;
      }

      id = R.id.action_header;
      ConstraintLayout actionHeader = rootView.findViewById(id);
      if (actionHeader == null) {
        break missingId;
      }

      id = R.id.action_select_all;
      ImageButton actionSelectAll = rootView.findViewById(id);
      if (actionSelectAll == null) {
        break missingId;
      }

      id = R.id.action_separator;
      View actionSeparator = rootView.findViewById(id);
      if (actionSeparator == null) {
        break missingId;
      }

      id = R.id.all_classes_tab;
      RadioButton allClassesTab = rootView.findViewById(id);
      if (allClassesTab == null) {
        break missingId;
      }

      id = R.id.class_header;
      ConstraintLayout classHeader = rootView.findViewById(id);
      if (classHeader == null) {
        break missingId;
      }

      id = R.id.class_selected_text;
      TextView classSelectedText = rootView.findViewById(id);
      if (classSelectedText == null) {
        break missingId;
      }

      id = R.id.classes;
      GridView classes = rootView.findViewById(id);
      if (classes == null) {
        break missingId;
      }

      id = R.id.classes_tab;
      RadioGroup classesTab = rootView.findViewById(id);
      if (classesTab == null) {
        break missingId;
      }

      id = R.id.dialog_title;
      TextView dialogTitle = rootView.findViewById(id);
      if (dialogTitle == null) {
        break missingId;
      }

      id = R.id.empty_list;
      TextView emptyList = rootView.findViewById(id);
      if (emptyList == null) {
        break missingId;
      }

      // header_back also appears in other layouts. findViewById searches only within this root, so
      // the shared ID resolves to this screen's button.
      id = R.id.header_back;
      ImageButton headerBack = rootView.findViewById(id);
      if (headerBack == null) {
        break missingId;
      }

      id = R.id.my_classes_tab;
      RadioButton myClassesTab = rootView.findViewById(id);
      if (myClassesTab == null) {
        break missingId;
      }

      id = R.id.parent_header;
      ConstraintLayout parentHeader = rootView.findViewById(id);
      if (parentHeader == null) {
        break missingId;
      }

      id = R.id.select_all;
      ImageButton selectAll = rootView.findViewById(id);
      if (selectAll == null) {
        break missingId;
      }

      id = R.id.total_selected;
      TextView totalSelected = rootView.findViewById(id);
      if (totalSelected == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout, so a tree with a different root type fails here with
      // ClassCastException even after all nineteen lookups succeed.
      return new ActivityClassListBinding((ConstraintLayout) rootView, accountStatus, actionBack,
          actionCopy, actionCostCenter, actionHeader, actionSelectAll, actionSeparator, allClassesTab,
          classHeader, classSelectedText, classes, classesTab, dialogTitle, emptyList, headerBack,
          myClassesTab, parentHeader, selectAll, totalSelected);
    }
    // The message uses the resource name rather than the number. For example, if every lookup up
    // to empty_list succeeds and header_back fails, id equals R.id.header_back and the exception
    // names it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
