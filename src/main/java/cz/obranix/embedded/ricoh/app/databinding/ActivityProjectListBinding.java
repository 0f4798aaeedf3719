/*
 * Gives typed access to every view of the project list layout, R.layout.activity_project_list, so
 * callers need no lookups of their own. The three-argument inflate builds the view tree and passes
 * its root to bind, and the one-argument form delegates to it with no parent. bind resolves each
 * required child by id in a fixed order. If a child is missing, bind throws a NullPointerException
 * naming it; otherwise it hands every view to the private constructor. The root, a
 * ConstraintLayout, is reachable both through getRoot and as joblistRoot.
 */
package cz.obranix.embedded.ricoh.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import cz.obranix.embedded.ricoh.app.R;

public final class ActivityProjectListBinding implements ViewBinding {
  /**
   * Private; callers reach it through getRoot. It is always a ConstraintLayout because bind casts
   * the root before an instance can exist.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton actionDelete;

  @NonNull
  public final ConstraintLayout customValue;

  @NonNull
  public final EditText customValueEdit;

  @NonNull
  public final TextView customValueText;

  @NonNull
  public final View divider;

  @NonNull
  public final TextView emptyList;

  @NonNull
  public final ImageButton headerBack;

  /**
   * The same object as rootView: bind takes it from the root itself instead of looking it up by
   * id, so it can never be reported missing.
   */
  @NonNull
  public final ConstraintLayout joblistRoot;

  @NonNull
  public final ImageView magnifier;

  @NonNull
  public final EditText projectFilter;

  @NonNull
  public final ListView projectlist;

  @NonNull
  public final ConstraintLayout projectlistHeader;

  @NonNull
  public final TextView projectlistTabText;

  @NonNull
  public final ImageButton selectAll;

  @NonNull
  public final ImageButton selectProject;

  /**
   * Private so that instances come only from bind, after every view has been checked non-null;
   * each field is set once here and never reassigned.
   */
  private ActivityProjectListBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton actionDelete, @NonNull ConstraintLayout customValue,
      @NonNull EditText customValueEdit, @NonNull TextView customValueText, @NonNull View divider,
      @NonNull TextView emptyList, @NonNull ImageButton headerBack,
      @NonNull ConstraintLayout joblistRoot, @NonNull ImageView magnifier,
      @NonNull EditText projectFilter, @NonNull ListView projectlist,
      @NonNull ConstraintLayout projectlistHeader, @NonNull TextView projectlistTabText,
      @NonNull ImageButton selectAll, @NonNull ImageButton selectProject) {
    this.rootView = rootView;
    this.actionDelete = actionDelete;
    this.customValue = customValue;
    this.customValueEdit = customValueEdit;
    this.customValueText = customValueText;
    this.divider = divider;
    this.emptyList = emptyList;
    this.headerBack = headerBack;
    this.joblistRoot = joblistRoot;
    this.magnifier = magnifier;
    this.projectFilter = projectFilter;
    this.projectlist = projectlist;
    this.projectlistHeader = projectlistHeader;
    this.projectlistTabText = projectlistTabText;
    this.selectAll = selectAll;
    this.selectProject = selectProject;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityProjectListBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has no container to derive layout params from, and the returned
    // root is left detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityProjectListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here. A non-null parent still shapes the layout params, while
    // attaching happens separately below, so bind always receives the layout's own root rather
    // than parent.
    View root = inflater.inflate(R.layout.activity_project_list, parent, false);
    // Precondition: if attachToParent is true, parent must be non-null, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityProjectListBinding bind(@NonNull View rootView) {
    // Assigned before every lookup, so after a failed lookup breaks out it still holds the id that
    // was not found.
    int id;
    // Labelled block: a failed lookup jumps to the error path after it, and completing all lookups
    // returns from inside it instead.
    missingId: {
      id = R.id.action_delete;
      // The cast throws ClassCastException if a view with this id exists but has another type;
      // only an absent view takes the break.
      ImageButton actionDelete = (ImageButton) rootView.findViewById(id);
      if (actionDelete == null) {
        break missingId;
      }

      id = R.id.custom_value;
      ConstraintLayout customValue = (ConstraintLayout) rootView.findViewById(id);
      if (customValue == null) {
        break missingId;
      }

      id = R.id.custom_value_edit;
      EditText customValueEdit = (EditText) rootView.findViewById(id);
      if (customValueEdit == null) {
        break missingId;
      }

      id = R.id.custom_value_text;
      TextView customValueText = (TextView) rootView.findViewById(id);
      if (customValueText == null) {
        break missingId;
      }

      id = R.id.divider;
      // No cast, so a view of any type with this id is accepted.
      View divider = rootView.findViewById(id);
      if (divider == null) {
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

      // The root is cast directly rather than looked up. This throws ClassCastException if the
      // layout's root is not a ConstraintLayout, and only after the seven lookups above have
      // passed.
      ConstraintLayout joblistRoot = (ConstraintLayout) rootView;

      id = R.id.magnifier;
      ImageView magnifier = (ImageView) rootView.findViewById(id);
      if (magnifier == null) {
        break missingId;
      }

      id = R.id.project_filter;
      EditText projectFilter = (EditText) rootView.findViewById(id);
      if (projectFilter == null) {
        break missingId;
      }

      id = R.id.projectlist;
      ListView projectlist = (ListView) rootView.findViewById(id);
      if (projectlist == null) {
        break missingId;
      }

      id = R.id.projectlist_header;
      ConstraintLayout projectlistHeader = (ConstraintLayout) rootView.findViewById(id);
      if (projectlistHeader == null) {
        break missingId;
      }

      id = R.id.projectlist_tab_text;
      TextView projectlistTabText = (TextView) rootView.findViewById(id);
      if (projectlistTabText == null) {
        break missingId;
      }

      id = R.id.select_all;
      ImageButton selectAll = (ImageButton) rootView.findViewById(id);
      if (selectAll == null) {
        break missingId;
      }

      id = R.id.select_project;
      ImageButton selectProject = (ImageButton) rootView.findViewById(id);
      if (selectProject == null) {
        break missingId;
      }

      // Reached only when all lookups succeed. Because they run in a fixed order, when several ids
      // are missing the error names the first one in that order.
      return new ActivityProjectListBinding((ConstraintLayout) rootView, actionDelete, customValue,
          customValueEdit, customValueText, divider, emptyList, headerBack, joblistRoot, magnifier,
          projectFilter, projectlist, projectlistHeader, projectlistTabText, selectAll,
          selectProject);
    }
    // Converts the numeric id into its full resource name, for example package:id/custom_value
    // after the custom_value lookup failed. The local name may repeat the label because labels
    // have their own namespace.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
