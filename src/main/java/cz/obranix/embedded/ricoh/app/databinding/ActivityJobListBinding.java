/*
 * Connects the views of the job list layout to typed, final fields for the screen that shows and
 * acts on print jobs. inflate creates the view tree from the layout resource, attaches it to a
 * parent only when asked, and hands the root to bind. bind finds each required child by id. It
 * stops at the first one absent and throws with that id's resource name, otherwise it constructs
 * the binding. The spin wheel child is wrapped in its own nested binding. joblistRoot is the root
 * view itself rather than a separate child.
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

/**
 * View binding class for the activity_job_list.xml layout.
 */
public final class ActivityJobListBinding implements ViewBinding {
    /**
     * The root returned by getRoot. It is the same object as joblistRoot, because bind casts the
     * incoming view and uses it for both fields.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageButton actionBack;

    @NonNull
    public final ImageButton actionDelete;

    @NonNull
    public final ImageButton actionFav;

    @NonNull
    public final ConstraintLayout actionHeader;

    @NonNull
    public final ImageButton actionOptions;

    @NonNull
    public final ImageButton actionPreview;

    @NonNull
    public final ImageButton actionPrint;

    @NonNull
    public final ImageButton actionSelectAll;

    @NonNull
    public final View actionSeparator;

    @NonNull
    public final TextView creditAmount;

    @NonNull
    public final TextView emptyList;

    @NonNull
    public final ImageButton headerBack;

    @NonNull
    public final ListView joblist;

    @NonNull
    public final ConstraintLayout joblistHeader;

    /**
     * Not found by id. bind assigns the cast root view here, so this field and getRoot always
     * refer to the same layout.
     */
    @NonNull
    public final ConstraintLayout joblistRoot;

    @NonNull
    public final TextView joblistSelectedText;

    @NonNull
    public final RadioButton joblistTabFavorite;

    @NonNull
    public final RadioButton joblistTabPrinted;

    @NonNull
    public final RadioButton joblistTabReady;

    @NonNull
    public final RadioButton joblistTabRoaming;

    @NonNull
    public final TextView joblistTabText;

    @NonNull
    public final RadioGroup joblistTabs;

    @NonNull
    public final ImageButton selectAll;

    @NonNull
    public final TextView selectedCost;

    @NonNull
    public final View separator;

    /**
     * A nested binding for the included spin wheel layout. Its widgets are accessed through this
     * object's fields, not directly from this class.
     */
    @NonNull
    public final SpinWheelBinding spinWheel;

    @NonNull
    public final ConstraintLayout tabsHeader;

    /**
     * Only bind calls this, and only after every lookup has returned non-null. The constructor
     * therefore stores references without any checks.
     */
    private ActivityJobListBinding(
            @NonNull ConstraintLayout rootView,
            @NonNull ImageButton actionBack,
            @NonNull ImageButton actionDelete,
            @NonNull ImageButton actionFav,
            @NonNull ConstraintLayout actionHeader,
            @NonNull ImageButton actionOptions,
            @NonNull ImageButton actionPreview,
            @NonNull ImageButton actionPrint,
            @NonNull ImageButton actionSelectAll,
            @NonNull View actionSeparator,
            @NonNull TextView creditAmount,
            @NonNull TextView emptyList,
            @NonNull ImageButton headerBack,
            @NonNull ListView joblist,
            @NonNull ConstraintLayout joblistHeader,
            @NonNull ConstraintLayout joblistRoot,
            @NonNull TextView joblistSelectedText,
            @NonNull RadioButton joblistTabFavorite,
            @NonNull RadioButton joblistTabPrinted,
            @NonNull RadioButton joblistTabReady,
            @NonNull RadioButton joblistTabRoaming,
            @NonNull TextView joblistTabText,
            @NonNull RadioGroup joblistTabs,
            @NonNull ImageButton selectAll,
            @NonNull TextView selectedCost,
            @NonNull View separator,
            @NonNull SpinWheelBinding spinWheel,
            @NonNull ConstraintLayout tabsHeader) {
        this.rootView = rootView;
        this.actionBack = actionBack;
        this.actionDelete = actionDelete;
        this.actionFav = actionFav;
        this.actionHeader = actionHeader;
        this.actionOptions = actionOptions;
        this.actionPreview = actionPreview;
        this.actionPrint = actionPrint;
        this.actionSelectAll = actionSelectAll;
        this.actionSeparator = actionSeparator;
        this.creditAmount = creditAmount;
        this.emptyList = emptyList;
        this.headerBack = headerBack;
        this.joblist = joblist;
        this.joblistHeader = joblistHeader;
        this.joblistRoot = joblistRoot;
        this.joblistSelectedText = joblistSelectedText;
        this.joblistTabFavorite = joblistTabFavorite;
        this.joblistTabPrinted = joblistTabPrinted;
        this.joblistTabReady = joblistTabReady;
        this.joblistTabRoaming = joblistTabRoaming;
        this.joblistTabText = joblistTabText;
        this.joblistTabs = joblistTabs;
        this.selectAll = selectAll;
        this.selectedCost = selectedCost;
        this.separator = separator;
        this.spinWheel = spinWheel;
        this.tabsHeader = tabsHeader;
    }

    /**
     * Gives callers the inflated top-level layout, for example to pass to setContentView.
     */
    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Convenience form with no parent. The root receives no parent-generated layout params, and
     * attaching it is left to the caller.
     */
    @NonNull
    public static ActivityJobListBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityJobListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is supplied so the inflater can create layout params of the parent's type.
        // The inflater is not allowed to attach, because with attachToRoot true it returns the
        // parent, whereas bind must receive this layout's own root.
        View root = inflater.inflate(R.layout.activity_job_list, parent, false);
        // A true flag with a null parent ends in a NullPointerException at addView.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityJobListBinding bind(@NonNull View rootView) {
        // Kept outside the labeled block so it still holds the id of the failed lookup once
        // control breaks out. It is reused to name that view in the exception.
        int id;
        // A null result from any lookup breaks out of this block and bypasses the constructor
        // call. Reaching the statements after the block therefore always means a required view was
        // missing.
        missingId: {
            id = R.id.action_back;
            ImageButton actionBack = rootView.findViewById(id);
            if (actionBack == null) {
                break missingId;
            }

            id = R.id.action_delete;
            ImageButton actionDelete = rootView.findViewById(id);
            if (actionDelete == null) {
                break missingId;
            }

            id = R.id.action_fav;
            ImageButton actionFav = rootView.findViewById(id);
            if (actionFav == null) {
                break missingId;
            }

            id = R.id.action_header;
            ConstraintLayout actionHeader = rootView.findViewById(id);
            if (actionHeader == null) {
                break missingId;
            }

            id = R.id.action_options;
            ImageButton actionOptions = rootView.findViewById(id);
            if (actionOptions == null) {
                break missingId;
            }

            id = R.id.action_preview;
            ImageButton actionPreview = rootView.findViewById(id);
            if (actionPreview == null) {
                break missingId;
            }

            id = R.id.action_print;
            ImageButton actionPrint = rootView.findViewById(id);
            if (actionPrint == null) {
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

            id = R.id.credit_amount;
            TextView creditAmount = rootView.findViewById(id);
            if (creditAmount == null) {
                break missingId;
            }

            id = R.id.empty_list;
            TextView emptyList = rootView.findViewById(id);
            if (emptyList == null) {
                break missingId;
            }

            id = R.id.header_back;
            ImageButton headerBack = rootView.findViewById(id);
            if (headerBack == null) {
                break missingId;
            }

            id = R.id.joblist;
            ListView joblist = rootView.findViewById(id);
            if (joblist == null) {
                break missingId;
            }

            id = R.id.joblist_header;
            ConstraintLayout joblistHeader = rootView.findViewById(id);
            if (joblistHeader == null) {
                break missingId;
            }

            // No null check is needed here, but the cast is unchecked. A root that is not a
            // ConstraintLayout causes a ClassCastException here, before any later lookup runs.
            ConstraintLayout joblistRoot = (ConstraintLayout) rootView;

            id = R.id.joblist_selected_text;
            TextView joblistSelectedText = rootView.findViewById(id);
            if (joblistSelectedText == null) {
                break missingId;
            }

            id = R.id.joblist_tab_favorite;
            RadioButton joblistTabFavorite = rootView.findViewById(id);
            if (joblistTabFavorite == null) {
                break missingId;
            }

            id = R.id.joblist_tab_printed;
            RadioButton joblistTabPrinted = rootView.findViewById(id);
            if (joblistTabPrinted == null) {
                break missingId;
            }

            id = R.id.joblist_tab_ready;
            RadioButton joblistTabReady = rootView.findViewById(id);
            if (joblistTabReady == null) {
                break missingId;
            }

            id = R.id.joblist_tab_roaming;
            RadioButton joblistTabRoaming = rootView.findViewById(id);
            if (joblistTabRoaming == null) {
                break missingId;
            }

            id = R.id.joblist_tab_text;
            TextView joblistTabText = rootView.findViewById(id);
            if (joblistTabText == null) {
                break missingId;
            }

            id = R.id.joblist_tabs;
            RadioGroup joblistTabs = rootView.findViewById(id);
            if (joblistTabs == null) {
                break missingId;
            }

            id = R.id.select_all;
            ImageButton selectAll = rootView.findViewById(id);
            if (selectAll == null) {
                break missingId;
            }

            id = R.id.selected_cost;
            TextView selectedCost = rootView.findViewById(id);
            if (selectedCost == null) {
                break missingId;
            }

            id = R.id.separator;
            View separator = rootView.findViewById(id);
            if (separator == null) {
                break missingId;
            }

            id = R.id.spin_wheel;
            // Only the included spin wheel root is looked up here. SpinWheelBinding.bind then
            // resolves its children, so a view missing inside it is reported by that call rather
            // than by this block.
            View spinWheel = rootView.findViewById(id);
            if (spinWheel == null) {
                break missingId;
            }
            SpinWheelBinding binding_spinWheel = SpinWheelBinding.bind(spinWheel);

            id = R.id.tabs_header;
            ConstraintLayout tabsHeader = rootView.findViewById(id);
            if (tabsHeader == null) {
                break missingId;
            }

            // The root is cast again for the rootView field. It is the same object already stored
            // in joblistRoot, so both fields share one instance.
            return new ActivityJobListBinding((ConstraintLayout) rootView, actionBack, actionDelete,
                    actionFav, actionHeader, actionOptions, actionPreview, actionPrint,
                    actionSelectAll, actionSeparator, creditAmount, emptyList, headerBack, joblist,
                    joblistHeader, joblistRoot, joblistSelectedText, joblistTabFavorite,
                    joblistTabPrinted, joblistTabReady, joblistTabRoaming, joblistTabText,
                    joblistTabs, selectAll, selectedCost, separator, binding_spinWheel,
                    tabsHeader);
        }
        // Turns the failing numeric id into its package:id/entry name. For example, if every
        // lookup succeeds until joblist_tabs is absent, id holds R.id.joblist_tabs and the message
        // ends in id/joblist_tabs.
        String missingId = rootView.getResources().getResourceName(id);
        // Any required id missing from the layout makes binding fail at once, instead of leaving a
        // null field to fail at a later use.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
