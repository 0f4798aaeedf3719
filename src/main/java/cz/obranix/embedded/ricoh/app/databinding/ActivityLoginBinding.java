/*
 * Holds typed references to the login screen's views: a ten-digit keypad with delete and OK keys,
 * name and PIN entry fields, status and licence text, a QR image and the containers around them.
 * Callers either inflate the layout through one of the inflate overloads, which pass the new root
 * on to bind, or give an already inflated root straight to bind. bind looks up each required id in
 * a fixed order and throws a NullPointerException naming the first id it cannot find, so an
 * instance exists only when every lookup succeeded. Once built, the object does not change, and
 * getRoot returns the ConstraintLayout the views were found under.
 */
package cz.obranix.embedded.ricoh.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;

import cz.obranix.embedded.ricoh.app.R;

/**
 * Final, with a private constructor, so the only instances are those bind builds, and every public
 * field is set once and is never null.
 */
public final class ActivityLoginBinding implements ViewBinding {
  /**
   * Root of the inflated layout, kept private and handed out through getRoot as the ViewBinding
   * interface requires.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button button0;

  @NonNull
  public final Button button1;

  @NonNull
  public final Button button2;

  @NonNull
  public final Button button3;

  @NonNull
  public final Button button4;

  @NonNull
  public final Button button5;

  @NonNull
  public final Button button6;

  @NonNull
  public final Button button7;

  @NonNull
  public final Button button8;

  @NonNull
  public final Button button9;

  @NonNull
  public final ImageButton buttonBack;

  @NonNull
  public final Button buttonDel;

  @NonNull
  public final Button buttonOk;

  @NonNull
  public final EditText entryName;

  @NonNull
  public final EditText entryPin;

  @NonNull
  public final TextView errorStatus;

  @NonNull
  public final Guideline guideline;

  @NonNull
  public final ImageView imgLogo;

  /**
   * Same object as rootView, because bind casts the root instead of looking this view up by id.
   */
  @NonNull
  public final ConstraintLayout layoutMain;

  @NonNull
  public final TextView licenseEdition;

  @NonNull
  public final TextView licenseWarning;

  @NonNull
  public final RelativeLayout loginHeader;

  @NonNull
  public final Button loginHeaderGuest;

  @NonNull
  public final Button loginOk;

  @NonNull
  public final TextView loginStatus;

  @NonNull
  public final RelativeLayout loginTable;

  @NonNull
  public final LinearLayout loginTableCredentials;

  @NonNull
  public final Space movePrintAllDown;

  @NonNull
  public final LinearLayout numericKeypad;

  @NonNull
  public final ToggleButton printallCheck;

  @NonNull
  public final ImageView qrCode;

  @NonNull
  public final CheckBox qrKeypadCheck;

  @NonNull
  public final RelativeLayout ricohSystemTopBannerHeight;

  @NonNull
  public final LinearLayout statusWrapper;

  @NonNull
  public final TextView textCardLogin;

  /**
   * Only stores the references and does no checks of its own. bind does the null checks before
   * calling it, which is why it must stay private.
   */
  private ActivityLoginBinding(@NonNull ConstraintLayout rootView, @NonNull Button button0,
      @NonNull Button button1, @NonNull Button button2, @NonNull Button button3,
      @NonNull Button button4, @NonNull Button button5, @NonNull Button button6,
      @NonNull Button button7, @NonNull Button button8, @NonNull Button button9,
      @NonNull ImageButton buttonBack, @NonNull Button buttonDel, @NonNull Button buttonOk,
      @NonNull EditText entryName, @NonNull EditText entryPin, @NonNull TextView errorStatus,
      @NonNull Guideline guideline, @NonNull ImageView imgLogo,
      @NonNull ConstraintLayout layoutMain, @NonNull TextView licenseEdition,
      @NonNull TextView licenseWarning, @NonNull RelativeLayout loginHeader,
      @NonNull Button loginHeaderGuest, @NonNull Button loginOk, @NonNull TextView loginStatus,
      @NonNull RelativeLayout loginTable, @NonNull LinearLayout loginTableCredentials,
      @NonNull Space movePrintAllDown, @NonNull LinearLayout numericKeypad,
      @NonNull ToggleButton printallCheck, @NonNull ImageView qrCode,
      @NonNull CheckBox qrKeypadCheck, @NonNull RelativeLayout ricohSystemTopBannerHeight,
      @NonNull LinearLayout statusWrapper, @NonNull TextView textCardLogin) {
    this.rootView = rootView;
    this.button0 = button0;
    this.button1 = button1;
    this.button2 = button2;
    this.button3 = button3;
    this.button4 = button4;
    this.button5 = button5;
    this.button6 = button6;
    this.button7 = button7;
    this.button8 = button8;
    this.button9 = button9;
    this.buttonBack = buttonBack;
    this.buttonDel = buttonDel;
    this.buttonOk = buttonOk;
    this.entryName = entryName;
    this.entryPin = entryPin;
    this.errorStatus = errorStatus;
    this.guideline = guideline;
    this.imgLogo = imgLogo;
    this.layoutMain = layoutMain;
    this.licenseEdition = licenseEdition;
    this.licenseWarning = licenseWarning;
    this.loginHeader = loginHeader;
    this.loginHeaderGuest = loginHeaderGuest;
    this.loginOk = loginOk;
    this.loginStatus = loginStatus;
    this.loginTable = loginTable;
    this.loginTableCredentials = loginTableCredentials;
    this.movePrintAllDown = movePrintAllDown;
    this.numericKeypad = numericKeypad;
    this.printallCheck = printallCheck;
    this.qrCode = qrCode;
    this.qrKeypadCheck = qrKeypadCheck;
    this.ricohSystemTopBannerHeight = ricohSystemTopBannerHeight;
    this.statusWrapper = statusWrapper;
    this.textCardLogin = textCardLogin;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the same view that was passed to bind, typed as ConstraintLayout.
    return rootView;
  }

  /**
   * With no parent, the root gets no layout parameters from a container and is not attached
   * anywhere.
   */
  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent may be null only when attachToParent is false. With true and a null parent,
   * parent.addView throws a NullPointerException.
   */
  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the return value the layout's own root. With true, LayoutInflater would
    // return parent instead, and bind would then search the wrong view. A non-null parent still
    // supplies layout parameters for the root.
    View root = inflater.inflate(R.layout.activity_login, parent, false);
    if (attachToParent) {
      // addView with no index appends the root as the parent's last child.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any root whose subtree holds all the ids below, whether it was inflated here or
   * elsewhere. The root itself must be a ConstraintLayout, or the casts throw ClassCastException.
   */
  @NonNull
  public static ActivityLoginBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // A failed lookup breaks out of this block to the throw below, with id still holding the id
    // that failed. Only the final return leaves the block normally. Lookups run in field-name
    // order, so if entry_pin and qr_code are both absent, the error names entry_pin.
    missingId: {
      id = R.id.button_0;
      Button button0 = rootView.findViewById(id);
      if (button0 == null) {
        break missingId;
      }

      id = R.id.button_1;
      Button button1 = rootView.findViewById(id);
      if (button1 == null) {
        break missingId;
      }

      id = R.id.button_2;
      Button button2 = rootView.findViewById(id);
      if (button2 == null) {
        break missingId;
      }

      id = R.id.button_3;
      Button button3 = rootView.findViewById(id);
      if (button3 == null) {
        break missingId;
      }

      id = R.id.button_4;
      Button button4 = rootView.findViewById(id);
      if (button4 == null) {
        break missingId;
      }

      id = R.id.button_5;
      Button button5 = rootView.findViewById(id);
      if (button5 == null) {
        break missingId;
      }

      id = R.id.button_6;
      Button button6 = rootView.findViewById(id);
      if (button6 == null) {
        break missingId;
      }

      id = R.id.button_7;
      Button button7 = rootView.findViewById(id);
      if (button7 == null) {
        break missingId;
      }

      id = R.id.button_8;
      Button button8 = rootView.findViewById(id);
      if (button8 == null) {
        break missingId;
      }

      id = R.id.button_9;
      Button button9 = rootView.findViewById(id);
      if (button9 == null) {
        break missingId;
      }

      id = R.id.button_back;
      ImageButton buttonBack = rootView.findViewById(id);
      if (buttonBack == null) {
        break missingId;
      }

      id = R.id.button_del;
      Button buttonDel = rootView.findViewById(id);
      if (buttonDel == null) {
        break missingId;
      }

      id = R.id.button_ok;
      Button buttonOk = rootView.findViewById(id);
      if (buttonOk == null) {
        break missingId;
      }

      id = R.id.entry_name;
      EditText entryName = rootView.findViewById(id);
      if (entryName == null) {
        break missingId;
      }

      id = R.id.entry_pin;
      EditText entryPin = rootView.findViewById(id);
      if (entryPin == null) {
        break missingId;
      }

      id = R.id.error_status;
      TextView errorStatus = rootView.findViewById(id);
      if (errorStatus == null) {
        break missingId;
      }

      id = R.id.guideline;
      Guideline guideline = rootView.findViewById(id);
      if (guideline == null) {
        break missingId;
      }

      id = R.id.img_logo;
      ImageView imgLogo = rootView.findViewById(id);
      if (imgLogo == null) {
        break missingId;
      }

      // The root is used directly rather than found by id, so this step cannot fail and leaves id
      // unchanged.
      ConstraintLayout layoutMain = (ConstraintLayout) rootView;

      id = R.id.license_edition;
      TextView licenseEdition = rootView.findViewById(id);
      if (licenseEdition == null) {
        break missingId;
      }

      id = R.id.license_warning;
      TextView licenseWarning = rootView.findViewById(id);
      if (licenseWarning == null) {
        break missingId;
      }

      id = R.id.login_header;
      RelativeLayout loginHeader = rootView.findViewById(id);
      if (loginHeader == null) {
        break missingId;
      }

      id = R.id.login_header_guest;
      Button loginHeaderGuest = rootView.findViewById(id);
      if (loginHeaderGuest == null) {
        break missingId;
      }

      id = R.id.login_ok;
      Button loginOk = rootView.findViewById(id);
      if (loginOk == null) {
        break missingId;
      }

      id = R.id.login_status;
      TextView loginStatus = rootView.findViewById(id);
      if (loginStatus == null) {
        break missingId;
      }

      id = R.id.login_table;
      RelativeLayout loginTable = rootView.findViewById(id);
      if (loginTable == null) {
        break missingId;
      }

      id = R.id.login_table_credentials;
      LinearLayout loginTableCredentials = rootView.findViewById(id);
      if (loginTableCredentials == null) {
        break missingId;
      }

      id = R.id.move_print_all_down;
      Space movePrintAllDown = rootView.findViewById(id);
      if (movePrintAllDown == null) {
        break missingId;
      }

      id = R.id.numeric_keypad;
      LinearLayout numericKeypad = rootView.findViewById(id);
      if (numericKeypad == null) {
        break missingId;
      }

      id = R.id.printall_check;
      ToggleButton printallCheck = rootView.findViewById(id);
      if (printallCheck == null) {
        break missingId;
      }

      id = R.id.qr_code;
      ImageView qrCode = rootView.findViewById(id);
      if (qrCode == null) {
        break missingId;
      }

      id = R.id.qr_keypad_check;
      CheckBox qrKeypadCheck = rootView.findViewById(id);
      if (qrKeypadCheck == null) {
        break missingId;
      }

      id = R.id.ricoh_system_top_banner_height;
      RelativeLayout ricohSystemTopBannerHeight = rootView.findViewById(id);
      if (ricohSystemTopBannerHeight == null) {
        break missingId;
      }

      id = R.id.status_wrapper;
      LinearLayout statusWrapper = rootView.findViewById(id);
      if (statusWrapper == null) {
        break missingId;
      }

      id = R.id.text_card_login;
      TextView textCardLogin = rootView.findViewById(id);
      if (textCardLogin == null) {
        break missingId;
      }

      // Reached only after all 34 lookups have succeeded. rootView is cast a second time here, and
      // both casts yield the same object that is stored as layoutMain.
      return new ActivityLoginBinding((ConstraintLayout) rootView, button0, button1, button2,
          button3, button4, button5, button6, button7, button8, button9, buttonBack, buttonDel,
          buttonOk, entryName, entryPin, errorStatus, guideline, imgLogo, layoutMain,
          licenseEdition, licenseWarning, loginHeader, loginHeaderGuest, loginOk, loginStatus,
          loginTable, loginTableCredentials, movePrintAllDown, numericKeypad, printallCheck, qrCode,
          qrKeypadCheck, ricohSystemTopBannerHeight, statusWrapper, textCardLogin);
    }
    // getResourceName turns the numeric id into its "package:type/entry" form, for example one
    // ending in id/entry_pin, so the message is readable. An id unknown to the resources makes
    // this call throw Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    // A layout that lacks any required view never yields a partly filled binding. Callers get this
    // exception instead.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
