/*
 * Extends Language.Msg so a message can be shown in Android TextViews and passed through a Parcel.
 * Level 3 messages are drawn in the error colour. Other levels use black under the white theme, or
 * the info colour. writeToParcel writes text, level and param in that order, and the Parcel
 * constructor reads them back in the same order.
 */
package cz.obranix.embedded.ricoh.core;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;

import cz.obranix.embedded.core.Language;
import cz.obranix.embedded.core.Utils;
import cz.obranix.embedded.ricoh.app.R;
import cz.obranix.embedded.ricoh.frontend.RicohActivity;

public class RicohMsg extends Language.Msg implements Parcelable {
  public RicohMsg(String text, int level, Object param) {
    super(text, level, param);
  }

  public RicohMsg(String text) {
    // Level defaults to 1 and param to null.
    super(text, 1, null);
  }

  /**
   * Copies the three fields; param is shared by reference, not cloned.
   */
  public RicohMsg(Language.Msg msg) {
    text = msg.text;
    level = msg.level;
    param = msg.param;
  }

  public void updateHtmlTextView(TextView view) {
    // The view is hidden for null or empty text, and null is still rendered as "" so setText never
    // gets null HTML.
    view.setVisibility(Utils.isNullOrEmpty(text) ? View.GONE : View.VISIBLE);
    view.setText(HtmlCompat.fromHtml(text == null ? "" : text, HtmlCompat.FROM_HTML_MODE_LEGACY));
  }

  public void updateTextView(TextView view) {
    updateTextView(view, true);
  }

  public void updateTextView(TextView view, boolean applyTheme) {
    view.setText(text);
    if (level == 3) {
      view.setTextColor(ContextCompat.getColor(view.getContext(), R.color.alertError));
    }
    else {
      // When applyTheme is false the info colour is used even under the white theme.
      boolean black = applyTheme && RicohActivity.isWhiteTheme();
      view.setTextColor(ContextCompat.getColor(view.getContext(), black ? R.color.black : R.color.alertInfo));
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    out.writeString(text);
    out.writeInt(level);
    // param is cast to String, so a non-String param throws ClassCastException when the message is
    // parcelled.
    out.writeString((String) param);
  }

  public RicohMsg(Parcel in) {
    // Java evaluates arguments left to right, so text, level and param are read in the order
    // writeToParcel wrote them.
    super(in.readString(), in.readInt(), in.readString());
  }

  public static final Creator<RicohMsg> CREATOR = new Creator<RicohMsg>() {
    @Override
    public RicohMsg createFromParcel(Parcel in) {
      return new RicohMsg(in);
    }

    @Override
    public RicohMsg[] newArray(int size) {
      return new RicohMsg[size];
    }
  };

}
