/*
 * Binds the menu screen's views: back and logout image buttons, two captions, a username label, a
 * credit panel, a header image, a horizontal scroll view and eighteen menu-button slots. Each slot
 * is an included sub-layout, so its view is found by id and then wrapped by
 * TopmenubuttonBinding.bind, which makes those fields nested bindings rather than plain views.
 * Instances come from the inflate overloads or directly from bind. bind checks each required id in
 * a fixed order and throws a NullPointerException naming the first missing one, so a returned
 * object holds no null field. getRoot and layoutMenu both give the same root RelativeLayout.
 */
package cz.obranix.embedded.ricoh.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import cz.obranix.embedded.ricoh.app.R;

/**
 * Final, with a private constructor, so the only instances are those built by bind after every
 * lookup has passed.
 */
public final class ActivityMenuBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton actionBack;

  @NonNull
  public final ImageButton buttonLogout;

  @NonNull
  public final LinearLayout buttonWrapper;

  @NonNull
  public final TextView caption;

  @NonNull
  public final TextView caption2;

  /**
   * Same object as rootView, because bind casts the root instead of looking it up by id.
   */
  @NonNull
  public final RelativeLayout layoutMenu;

  @NonNull
  public final RelativeLayout layoutMenuHeader;

  @NonNull
  public final LinearLayout showCredit;

  /**
   * Each slot field holds the nested binding built from an included button sub-layout, not the
   * View that was found by id.
   */
  @NonNull
  public final TopmenubuttonBinding topmenuButton0;

  @NonNull
  public final TopmenubuttonBinding topmenuButton1;

  /**
   * Slots are listed by the string order of their names, so 10 to 17 come between 1 and 2. The
   * numbers in the names are unaffected by this ordering.
   */
  @NonNull
  public final TopmenubuttonBinding topmenuButton10;

  @NonNull
  public final TopmenubuttonBinding topmenuButton11;

  @NonNull
  public final TopmenubuttonBinding topmenuButton12;

  @NonNull
  public final TopmenubuttonBinding topmenuButton13;

  @NonNull
  public final TopmenubuttonBinding topmenuButton14;

  @NonNull
  public final TopmenubuttonBinding topmenuButton15;

  @NonNull
  public final TopmenubuttonBinding topmenuButton16;

  @NonNull
  public final TopmenubuttonBinding topmenuButton17;

  @NonNull
  public final TopmenubuttonBinding topmenuButton2;

  @NonNull
  public final TopmenubuttonBinding topmenuButton3;

  @NonNull
  public final TopmenubuttonBinding topmenuButton4;

  @NonNull
  public final TopmenubuttonBinding topmenuButton5;

  @NonNull
  public final TopmenubuttonBinding topmenuButton6;

  @NonNull
  public final TopmenubuttonBinding topmenuButton7;

  @NonNull
  public final TopmenubuttonBinding topmenuButton8;

  @NonNull
  public final TopmenubuttonBinding topmenuButton9;

  @NonNull
  public final HorizontalScrollView topmenuButtonsScrollview;

  @NonNull
  public final ImageView topmenuHead;

  @NonNull
  public final TextView username;

  /**
   * The argument order must match bind's call exactly. Eighteen arguments share the
   * TopmenubuttonBinding type, so a swapped pair would still compile and would assign the wrong
   * slots.
   */
  private ActivityMenuBinding(@NonNull RelativeLayout rootView, @NonNull ImageButton actionBack,
      @NonNull ImageButton buttonLogout, @NonNull LinearLayout buttonWrapper,
      @NonNull TextView caption, @NonNull TextView caption2, @NonNull RelativeLayout layoutMenu,
      @NonNull RelativeLayout layoutMenuHeader, @NonNull LinearLayout showCredit,
      @NonNull TopmenubuttonBinding topmenuButton0, @NonNull TopmenubuttonBinding topmenuButton1,
      @NonNull TopmenubuttonBinding topmenuButton10,
      @NonNull TopmenubuttonBinding topmenuButton11,
      @NonNull TopmenubuttonBinding topmenuButton12,
      @NonNull TopmenubuttonBinding topmenuButton13,
      @NonNull TopmenubuttonBinding topmenuButton14,
      @NonNull TopmenubuttonBinding topmenuButton15,
      @NonNull TopmenubuttonBinding topmenuButton16,
      @NonNull TopmenubuttonBinding topmenuButton17, @NonNull TopmenubuttonBinding topmenuButton2,
      @NonNull TopmenubuttonBinding topmenuButton3, @NonNull TopmenubuttonBinding topmenuButton4,
      @NonNull TopmenubuttonBinding topmenuButton5, @NonNull TopmenubuttonBinding topmenuButton6,
      @NonNull TopmenubuttonBinding topmenuButton7, @NonNull TopmenubuttonBinding topmenuButton8,
      @NonNull TopmenubuttonBinding topmenuButton9,
      @NonNull HorizontalScrollView topmenuButtonsScrollview, @NonNull ImageView topmenuHead,
      @NonNull TextView username) {
    this.rootView = rootView;
    this.actionBack = actionBack;
    this.buttonLogout = buttonLogout;
    this.buttonWrapper = buttonWrapper;
    this.caption = caption;
    this.caption2 = caption2;
    this.layoutMenu = layoutMenu;
    this.layoutMenuHeader = layoutMenuHeader;
    this.showCredit = showCredit;
    this.topmenuButton0 = topmenuButton0;
    this.topmenuButton1 = topmenuButton1;
    this.topmenuButton10 = topmenuButton10;
    this.topmenuButton11 = topmenuButton11;
    this.topmenuButton12 = topmenuButton12;
    this.topmenuButton13 = topmenuButton13;
    this.topmenuButton14 = topmenuButton14;
    this.topmenuButton15 = topmenuButton15;
    this.topmenuButton16 = topmenuButton16;
    this.topmenuButton17 = topmenuButton17;
    this.topmenuButton2 = topmenuButton2;
    this.topmenuButton3 = topmenuButton3;
    this.topmenuButton4 = topmenuButton4;
    this.topmenuButton5 = topmenuButton5;
    this.topmenuButton6 = topmenuButton6;
    this.topmenuButton7 = topmenuButton7;
    this.topmenuButton8 = topmenuButton8;
    this.topmenuButton9 = topmenuButton9;
    this.topmenuButtonsScrollview = topmenuButtonsScrollview;
    this.topmenuHead = topmenuHead;
    this.username = username;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    // Returns the view that was passed to bind, typed as RelativeLayout.
    return rootView;
  }

  /**
   * With no parent, the root is neither attached nor given layout parameters from a container.
   */
  @NonNull
  public static ActivityMenuBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * A true attachToParent needs a non-null parent, because parent.addView is called on it.
   */
  @NonNull
  public static ActivityMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the inflated layout root as the return value. With true, LayoutInflater would
    // return parent, and bind would run on that view instead.
    View root = inflater.inflate(R.layout.activity_menu, parent, false);
    if (attachToParent) {
      // addView with no index appends the root after the parent's existing children.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The given root must be a RelativeLayout, or the casts throw ClassCastException. Its subtree
   * must hold every id looked up below.
   */
  @NonNull
  public static ActivityMenuBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // A missing view breaks out with id still set to the failed lookup, and the code after this
    // block turns that id into an error. Only the final return leaves the block normally.
    missingId: {
      id = R.id.action_back;
      ImageButton actionBack = rootView.findViewById(id);
      if (actionBack == null) {
        break missingId;
      }

      id = R.id.button_logout;
      ImageButton buttonLogout = rootView.findViewById(id);
      if (buttonLogout == null) {
        break missingId;
      }

      id = R.id.button_wrapper;
      LinearLayout buttonWrapper = rootView.findViewById(id);
      if (buttonWrapper == null) {
        break missingId;
      }

      id = R.id.caption;
      TextView caption = rootView.findViewById(id);
      if (caption == null) {
        break missingId;
      }

      id = R.id.caption2;
      TextView caption2 = rootView.findViewById(id);
      if (caption2 == null) {
        break missingId;
      }

      // The root itself is used, not a lookup, so there is no id check and no break here.
      RelativeLayout layoutMenu = (RelativeLayout) rootView;

      id = R.id.layout_menu_header;
      RelativeLayout layoutMenuHeader = rootView.findViewById(id);
      if (layoutMenuHeader == null) {
        break missingId;
      }

      id = R.id.show_credit;
      LinearLayout showCredit = rootView.findViewById(id);
      if (showCredit == null) {
        break missingId;
      }

      // Only the slot's outer id is checked here. The slot's own contents are handled by
      // TopmenubuttonBinding.bind.
      id = R.id.topmenu_button0;
      View topmenuButton0 = rootView.findViewById(id);
      if (topmenuButton0 == null) {
        break missingId;
      }
      // Each slot is wrapped straight after its lookup succeeds, so slot 0 is bound before slot 1
      // is looked up. If a later lookup fails, the nested bindings made so far are simply
      // discarded.
      TopmenubuttonBinding binding_topmenuButton0 = TopmenubuttonBinding.bind(topmenuButton0);

      id = R.id.topmenu_button1;
      View topmenuButton1 = rootView.findViewById(id);
      if (topmenuButton1 == null) {
        break missingId;
      }
      TopmenubuttonBinding binding_topmenuButton1 = TopmenubuttonBinding.bind(topmenuButton1);

      // Lookups follow string order, so topmenu_button10 comes after topmenu_button1 and before
      // topmenu_button2. If both button2 and button10 are missing, the error names button10.
      id = R.id.topmenu_button10;
      View topmenuButton10 = rootView.findViewById(id);
      if (topmenuButton10 == null) {
        break missingId;
      }
      TopmenubuttonBinding binding_topmenuButton10 = TopmenubuttonBinding.bind(topmenuButton10);

      id = R.id.topmenu_button11;
      View topmenuButton11 = rootView.findViewById(id);
      if (topmenuButton11 == null) {
        break missingId;
      }
      TopmenubuttonBinding binding_topmenuButton11 = TopmenubuttonBinding.bind(topmenuButton11);

      id = R.id.topmenu_button12;
      View topmenuButton12 = rootView.findViewById(id);
      if (topmenuButton12 == null) {
        break missingId;
      }
      TopmenubuttonBinding binding_topmenuButton12 = TopmenubuttonBinding.bind(topmenuButton12);

      id = R.id.topmenu_button13;
      View topmenuButton13 = rootView.findViewById(id);
      if (topmenuButton13 == null) {
        break missingId;
      }
      TopmenubuttonBinding binding_topmenuButton13 = TopmenubuttonBinding.bind(topmenuButton13);

      id = R.id.topmenu_button14;
      View topmenuButton14 = rootView.findViewById(id);
      if (topmenuButton14 == null) {
        break missingId;
      }
      TopmenubuttonBinding binding_topmenuButton14 = TopmenubuttonBinding.bind(topmenuButton14);

      id = R.id.topmenu_button15;
      View topmenuButton15 = rootView.findViewById(id);
      if (topmenuButton15 == null) {
        break missingId;
      }
      TopmenubuttonBinding binding_topmenuButton15 = TopmenubuttonBinding.bind(topmenuButton15);

      id = R.id.topmenu_button16;
      View topmenuButton16 = rootView.findViewById(id);
      if (topmenuButton16 == null) {
        break missingId;
      }
      TopmenubuttonBinding binding_topmenuButton16 = TopmenubuttonBinding.bind(topmenuButton16);

      id = R.id.topmenu_button17;
      View topmenuButton17 = rootView.findViewById(id);
      if (topmenuButton17 == null) {
        break missingId;
      }
      TopmenubuttonBinding binding_topmenuButton17 = TopmenubuttonBinding.bind(topmenuButton17);

      id = R.id.topmenu_button2;
      View topmenuButton2 = rootView.findViewById(id);
      if (topmenuButton2 == null) {
        break missingId;
      }
      TopmenubuttonBinding binding_topmenuButton2 = TopmenubuttonBinding.bind(topmenuButton2);

      id = R.id.topmenu_button3;
      View topmenuButton3 = rootView.findViewById(id);
      if (topmenuButton3 == null) {
        break missingId;
      }
      TopmenubuttonBinding binding_topmenuButton3 = TopmenubuttonBinding.bind(topmenuButton3);

      id = R.id.topmenu_button4;
      View topmenuButton4 = rootView.findViewById(id);
      if (topmenuButton4 == null) {
        break missingId;
      }
      TopmenubuttonBinding binding_topmenuButton4 = TopmenubuttonBinding.bind(topmenuButton4);

      id = R.id.topmenu_button5;
      View topmenuButton5 = rootView.findViewById(id);
      if (topmenuButton5 == null) {
        break missingId;
      }
      TopmenubuttonBinding binding_topmenuButton5 = TopmenubuttonBinding.bind(topmenuButton5);

      id = R.id.topmenu_button6;
      View topmenuButton6 = rootView.findViewById(id);
      if (topmenuButton6 == null) {
        break missingId;
      }
      TopmenubuttonBinding binding_topmenuButton6 = TopmenubuttonBinding.bind(topmenuButton6);

      id = R.id.topmenu_button7;
      View topmenuButton7 = rootView.findViewById(id);
      if (topmenuButton7 == null) {
        break missingId;
      }
      TopmenubuttonBinding binding_topmenuButton7 = TopmenubuttonBinding.bind(topmenuButton7);

      id = R.id.topmenu_button8;
      View topmenuButton8 = rootView.findViewById(id);
      if (topmenuButton8 == null) {
        break missingId;
      }
      TopmenubuttonBinding binding_topmenuButton8 = TopmenubuttonBinding.bind(topmenuButton8);

      id = R.id.topmenu_button9;
      View topmenuButton9 = rootView.findViewById(id);
      if (topmenuButton9 == null) {
        break missingId;
      }
      TopmenubuttonBinding binding_topmenuButton9 = TopmenubuttonBinding.bind(topmenuButton9);

      // After the eighteen slots, the remaining plain views are checked the same way, each with
      // its own id.
      id = R.id.topmenu_buttons_scrollview;
      HorizontalScrollView topmenuButtonsScrollview = rootView.findViewById(id);
      if (topmenuButtonsScrollview == null) {
        break missingId;
      }

      id = R.id.topmenu_head;
      ImageView topmenuHead = rootView.findViewById(id);
      if (topmenuHead == null) {
        break missingId;
      }

      id = R.id.username;
      TextView username = rootView.findViewById(id);
      if (username == null) {
        break missingId;
      }

      // Reached only after all 28 lookups have succeeded. The first argument and layoutMenu are
      // the same cast root.
      return new ActivityMenuBinding((RelativeLayout) rootView, actionBack, buttonLogout,
          buttonWrapper, caption, caption2, layoutMenu, layoutMenuHeader, showCredit,
          binding_topmenuButton0, binding_topmenuButton1, binding_topmenuButton10,
          binding_topmenuButton11, binding_topmenuButton12, binding_topmenuButton13,
          binding_topmenuButton14, binding_topmenuButton15, binding_topmenuButton16,
          binding_topmenuButton17, binding_topmenuButton2, binding_topmenuButton3,
          binding_topmenuButton4, binding_topmenuButton5, binding_topmenuButton6,
          binding_topmenuButton7, binding_topmenuButton8, binding_topmenuButton9,
          topmenuButtonsScrollview, topmenuHead, username);
    }
    // Converts the numeric id into its resource name, for example one ending in
    // id/topmenu_button10, for the message. An id the resources don't know makes getResourceName
    // throw Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    // No partly filled binding is ever returned. Callers get this exception instead, naming the
    // first id that was missing.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
