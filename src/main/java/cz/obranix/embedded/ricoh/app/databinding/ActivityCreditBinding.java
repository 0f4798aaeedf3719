/*
 * Connects the views of the credit layout to typed, final fields, so calling code reaches each
 * widget without doing its own lookups. inflate builds the view tree from the layout resource,
 * attaches it to a parent when asked, and passes the root to bind. bind looks up each required
 * child by id in a set sequence. It either builds the binding or throws, naming the first id in
 * that sequence that it could not find. The price navigator child is wrapped in its own nested
 * binding. Its inner widgets are reached through that object rather than through fields here.
 */
package cz.obranix.embedded.ricoh.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;

import cz.obranix.embedded.ricoh.app.R;

/**
 * View binding class for the activity_credit.xml layout.
 */
public final class ActivityCreditBinding implements ViewBinding {
    /**
     * The inflated layout root that getRoot returns. bind casts the view it is given to
     * ConstraintLayout, so the layout's top element must be one.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageButton actionBack;

    @NonNull
    public final ImageButton actionOk;

    @NonNull
    public final TextView bw1Header;

    @NonNull
    public final TextView bw2Header;

    @NonNull
    public final TextView c1Header;

    @NonNull
    public final TextView c2Header;

    @NonNull
    public final EditText codeEntry;

    @NonNull
    public final LinearLayout codeEntryLine;

    @NonNull
    public final TextView codeTitle;

    @NonNull
    public final TextView copyHeader;

    @NonNull
    public final TextView creditAmount;

    @NonNull
    public final ConstraintLayout creditHeader;

    @NonNull
    public final RadioButton creditPrice;

    @NonNull
    public final RadioButton creditRecharge;

    @NonNull
    public final RadioGroup creditTabs;

    @NonNull
    public final TextView dialogTitle;

    @NonNull
    public final View divider;

    /**
     * A ConstraintLayout Group sets the visibility of all the views it references at once. The
     * three Group fields therefore act as switches over sets of widgets rather than as visible
     * widgets themselves.
     */
    @NonNull
    public final Group invisibleHeaderPageFormatGroup;

    @NonNull
    public final ListView pageFormat;

    @NonNull
    public final Group priceGroup;

    /**
     * A nested binding for the included item-list layout. bind builds it from the view with id
     * price_navigator, so that layout's own widgets are fields of this object.
     */
    @NonNull
    public final JoblistOptionsItemListBinding priceNavigator;

    @NonNull
    public final TableLayout priceTable;

    @NonNull
    public final TextView printHeader;

    @NonNull
    public final Group rechargeGroup;

    @NonNull
    public final TextView scanHeader;

    @NonNull
    public final TextView sided1Header;

    @NonNull
    public final TextView sided2Header;

    /**
     * Private, so instances come only from bind. By the time this runs, bind has already checked
     * that every argument was found, which is why no null checks are repeated here.
     */
    private ActivityCreditBinding(
            @NonNull ConstraintLayout rootView,
            @NonNull ImageButton actionBack,
            @NonNull ImageButton actionOk,
            @NonNull TextView bw1Header,
            @NonNull TextView bw2Header,
            @NonNull TextView c1Header,
            @NonNull TextView c2Header,
            @NonNull EditText codeEntry,
            @NonNull LinearLayout codeEntryLine,
            @NonNull TextView codeTitle,
            @NonNull TextView copyHeader,
            @NonNull TextView creditAmount,
            @NonNull ConstraintLayout creditHeader,
            @NonNull RadioButton creditPrice,
            @NonNull RadioButton creditRecharge,
            @NonNull RadioGroup creditTabs,
            @NonNull TextView dialogTitle,
            @NonNull View divider,
            @NonNull Group invisibleHeaderPageFormatGroup,
            @NonNull ListView pageFormat,
            @NonNull Group priceGroup,
            @NonNull JoblistOptionsItemListBinding priceNavigator,
            @NonNull TableLayout priceTable,
            @NonNull TextView printHeader,
            @NonNull Group rechargeGroup,
            @NonNull TextView scanHeader,
            @NonNull TextView sided1Header,
            @NonNull TextView sided2Header) {
        this.rootView = rootView;
        this.actionBack = actionBack;
        this.actionOk = actionOk;
        this.bw1Header = bw1Header;
        this.bw2Header = bw2Header;
        this.c1Header = c1Header;
        this.c2Header = c2Header;
        this.codeEntry = codeEntry;
        this.codeEntryLine = codeEntryLine;
        this.codeTitle = codeTitle;
        this.copyHeader = copyHeader;
        this.creditAmount = creditAmount;
        this.creditHeader = creditHeader;
        this.creditPrice = creditPrice;
        this.creditRecharge = creditRecharge;
        this.creditTabs = creditTabs;
        this.dialogTitle = dialogTitle;
        this.divider = divider;
        this.invisibleHeaderPageFormatGroup = invisibleHeaderPageFormatGroup;
        this.pageFormat = pageFormat;
        this.priceGroup = priceGroup;
        this.priceNavigator = priceNavigator;
        this.priceTable = priceTable;
        this.printHeader = printHeader;
        this.rechargeGroup = rechargeGroup;
        this.scanHeader = scanHeader;
        this.sided1Header = sided1Header;
        this.sided2Header = sided2Header;
    }

    /**
     * Returns the same view that was passed to bind. It is meant for setContentView or for adding
     * to a container when inflate was not asked to attach it.
     */
    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent and without attaching. The root then gets no parent-derived layout
     * params, and the caller is responsible for placing it, for example through setContentView.
     */
    @NonNull
    public static ActivityCreditBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityCreditBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing the parent lets the inflater build layout params that match the parent's type.
        // attachToRoot is kept false because, with true, the inflater would return the parent
        // instead of the layout root, and bind needs the layout root. Attaching is therefore done
        // separately below.
        View root = inflater.inflate(R.layout.activity_credit, parent, false);
        // When attachToParent is true, parent must be non-null, or addView fails with a
        // NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityCreditBinding bind(@NonNull View rootView) {
        // Declared outside the labeled block so that, after a break, it still holds the id of the
        // lookup that failed. The error message below is built from it.
        int id;
        // Each lookup breaks out of this block on null, which skips the constructor. Normal
        // completion happens only through the return at its end, so any code after the block runs
        // only for a missing view.
        missingId: {
            id = R.id.action_back;
            // findViewById searches rootView and all of its descendants. If an id occurs more than
            // once in the tree, only one of the matches is bound.
            ImageButton actionBack = rootView.findViewById(id);
            if (actionBack == null) {
                break missingId;
            }

            id = R.id.action_ok;
            ImageButton actionOk = rootView.findViewById(id);
            if (actionOk == null) {
                break missingId;
            }

            id = R.id.bw1_header;
            TextView bw1Header = rootView.findViewById(id);
            if (bw1Header == null) {
                break missingId;
            }

            id = R.id.bw2_header;
            TextView bw2Header = rootView.findViewById(id);
            if (bw2Header == null) {
                break missingId;
            }

            id = R.id.c1_header;
            TextView c1Header = rootView.findViewById(id);
            if (c1Header == null) {
                break missingId;
            }

            id = R.id.c2_header;
            TextView c2Header = rootView.findViewById(id);
            if (c2Header == null) {
                break missingId;
            }

            id = R.id.code_entry;
            EditText codeEntry = rootView.findViewById(id);
            if (codeEntry == null) {
                break missingId;
            }

            id = R.id.code_entry_line;
            LinearLayout codeEntryLine = rootView.findViewById(id);
            if (codeEntryLine == null) {
                break missingId;
            }

            id = R.id.code_title;
            TextView codeTitle = rootView.findViewById(id);
            if (codeTitle == null) {
                break missingId;
            }

            id = R.id.copy_header;
            TextView copyHeader = rootView.findViewById(id);
            if (copyHeader == null) {
                break missingId;
            }

            id = R.id.credit_amount;
            TextView creditAmount = rootView.findViewById(id);
            if (creditAmount == null) {
                break missingId;
            }

            id = R.id.credit_header;
            ConstraintLayout creditHeader = rootView.findViewById(id);
            if (creditHeader == null) {
                break missingId;
            }

            id = R.id.credit_price;
            RadioButton creditPrice = rootView.findViewById(id);
            if (creditPrice == null) {
                break missingId;
            }

            id = R.id.credit_recharge;
            RadioButton creditRecharge = rootView.findViewById(id);
            if (creditRecharge == null) {
                break missingId;
            }

            id = R.id.credit_tabs;
            RadioGroup creditTabs = rootView.findViewById(id);
            if (creditTabs == null) {
                break missingId;
            }

            id = R.id.dialog_title;
            TextView dialogTitle = rootView.findViewById(id);
            if (dialogTitle == null) {
                break missingId;
            }

            id = R.id.divider;
            View divider = rootView.findViewById(id);
            if (divider == null) {
                break missingId;
            }

            id = R.id.invisible_header_page_format_group;
            Group invisibleHeaderPageFormatGroup = rootView.findViewById(id);
            if (invisibleHeaderPageFormatGroup == null) {
                break missingId;
            }

            id = R.id.page_format;
            ListView pageFormat = rootView.findViewById(id);
            if (pageFormat == null) {
                break missingId;
            }

            id = R.id.price_group;
            Group priceGroup = rootView.findViewById(id);
            if (priceGroup == null) {
                break missingId;
            }

            id = R.id.price_navigator;
            // Only the presence of the included layout's root is checked here. Its inner views are
            // looked up by JoblistOptionsItemListBinding.bind, so a failure inside it comes from
            // that call, not from this block's break path.
            View priceNavigator = rootView.findViewById(id);
            if (priceNavigator == null) {
                break missingId;
            }
            JoblistOptionsItemListBinding binding_priceNavigator = JoblistOptionsItemListBinding.bind(priceNavigator);

            id = R.id.price_table;
            TableLayout priceTable = rootView.findViewById(id);
            if (priceTable == null) {
                break missingId;
            }

            id = R.id.print_header;
            TextView printHeader = rootView.findViewById(id);
            if (printHeader == null) {
                break missingId;
            }

            id = R.id.recharge_group;
            Group rechargeGroup = rootView.findViewById(id);
            if (rechargeGroup == null) {
                break missingId;
            }

            id = R.id.scan_header;
            TextView scanHeader = rootView.findViewById(id);
            if (scanHeader == null) {
                break missingId;
            }

            id = R.id.sided1_header;
            TextView sided1Header = rootView.findViewById(id);
            if (sided1Header == null) {
                break missingId;
            }

            id = R.id.sided2_header;
            TextView sided2Header = rootView.findViewById(id);
            if (sided2Header == null) {
                break missingId;
            }

            // The cast of rootView to ConstraintLayout is unchecked. A root of another type fails
            // here with ClassCastException, even though every child lookup succeeded.
            return new ActivityCreditBinding((ConstraintLayout) rootView, actionBack, actionOk,
                    bw1Header, bw2Header, c1Header, c2Header, codeEntry, codeEntryLine,
                    codeTitle, copyHeader, creditAmount, creditHeader, creditPrice, creditRecharge,
                    creditTabs, dialogTitle, divider, invisibleHeaderPageFormatGroup, pageFormat,
                    priceGroup, binding_priceNavigator, priceTable, printHeader, rechargeGroup,
                    scanHeader, sided1Header, sided2Header);
        }
        // getResourceName turns the numeric id into a readable name of the form package:id/entry.
        // For example, if the first five lookups succeed and code_entry is absent, id still holds
        // R.id.code_entry, and the message ends in id/code_entry.
        String missingId = rootView.getResources().getResourceName(id);
        // A layout that lacks any required id fails at bind time with this exception, rather than
        // later when one of the fields would be used.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
