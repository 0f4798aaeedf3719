package cz.obranix.embedded.ricoh.frontend

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ProgressBar

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat

import cz.obranix.embedded.core.Language
import cz.obranix.embedded.core.Logger
import cz.obranix.embedded.ricoh.app.R
import cz.obranix.embedded.ricoh.app.databinding.AlertDialogTripleBinding

import jp.co.velralio.isdk.launcher.framework.LauncherAgent

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Activity handling pop up messages
 */
open class AlertActivity : Activity() {

   /**
    * Holds the dialog last created by this activity, or one handed over by showMessage.
    */
   var alertDialog: AlertDialog? = null

   class PopUpButton(val text: String, val listener: View.OnClickListener)


   /**
    * returns class name (without package name) for logging purpose
    * @return String class name
    */
   private fun _getActivityDebugName(): String {
      val ret = getLocalClassName()
      /**
       * A value such as "ui.MainActivity" becomes "MainActivity".
       */
      return ret.substring(ret.lastIndexOf('.') + 1)
   }


   /**
    * Closes message being shown (if showing any)
    * @return Boolean true if was showing any
    */
   open fun closeMessage(): Boolean {
      // Returns false when nothing is shown. Clearing the reference makes a later showMessage()
      // without arguments do nothing.
      return alertDialog?.let { dialog ->
         dialog.dismiss()
         alertDialog = null
         true
      } ?: false
   }


   /**
    * Hides message being shown (if showing any)
    */
   open fun hideMessage() =
      alertDialog?.hide()


   override fun onCreate(savedInstanceState: Bundle?) {
      Logger.debug(_getActivityDebugName() + ": onCreate")
      super.onCreate(savedInstanceState)
      LauncherAgent.getInstance().onCreate(this, savedInstanceState)
   }


   override fun onDestroy() {
      Logger.debug(_getActivityDebugName() + ": onDestroy")
      super.onDestroy()
      LauncherAgent.getInstance().onDestroy(this)
   }


   override fun onNewIntent(intent: Intent) {
      Logger.debug(_getActivityDebugName() + ": onNewIntent")
      super.onNewIntent(intent)
      LauncherAgent.getInstance().onNewIntent(this, intent)
   }


   override fun onPause() {
      Logger.debug(_getActivityDebugName() + ": onPause")
      super.onPause()
      LauncherAgent.getInstance().onPause(this)
   }


   override fun onRestart() {
      Logger.debug(_getActivityDebugName() + ": onRestart")
      super.onRestart()
   }


   override fun onResume() {
      Logger.debug(_getActivityDebugName() + ": onResume")
      super.onResume()
      LauncherAgent.getInstance().onResume(this)
   }


   override fun onStart() {
      Logger.debug(_getActivityDebugName() + ": onStart")
      super.onStart()
   }


   override fun onStop() {
      Logger.debug(_getActivityDebugName() + ": onStop")
      super.onStop()
   }


   /**
    * Opens pop up with message and up to three buttons
    * @param message String text to show
    * @param buttons Array of buttons, of which first is YES, second NO and third CANCEL
    */
   open fun openPopUp(message: String, vararg buttons: PopUpButton) {
      // Building and showing the dialog happens on the main thread, so this can be called from any
      // thread and returns before the dialog appears.
      CoroutineScope(Dispatchers.Main).launch {
         val alertView = AlertDialogTripleBinding.inflate(LayoutInflater.from(baseContext))
         alertView.text.setText(message)
         // buttons must hold at least one entry; an empty array throws here, outside the try
         // below.
         alertView.yes.text = buttons[0].text
         alertView.yes.setOnClickListener {
            // Closes before the listener runs, so a dialog the listener opens is not then
            // dismissed by this click.
            closeMessage()
            buttons[0].listener.onClick(alertView.yes)
         }
         if (buttons.size > 1) {
            alertView.no.text = buttons[1].text
            alertView.no.setOnClickListener {
               closeMessage()
               buttons[1].listener.onClick(alertView.no)
            }
         } else
            alertView.no.visibility = View.GONE
         if (buttons.size > 2) {
            alertView.cancel.text = buttons[2].text
            alertView.cancel.setOnClickListener {
               closeMessage()
               buttons[2].listener.onClick(alertView.cancel)
            }
         } else
            alertView.cancel.visibility = View.GONE
         // The icon depends on the button count: one gives exclamation_required, two gives
         // warning, and three keep the layout default.
         when (buttons.size) {
            1   -> alertView.icon.setImageDrawable(ContextCompat.getDrawable(baseContext, R.drawable.exclamation_required))
            2   -> alertView.icon.setImageDrawable(ContextCompat.getDrawable(baseContext, R.drawable.warning))
         }

         closeMessage()
         try {
            val builder = AlertDialog.Builder(this@AlertActivity, R.style.AlertDialog)
            builder.setView(alertView.root)
            alertDialog = builder.create().also {
               // Back and outside taps cannot close it, so only the buttons dismiss it.
               it.setCancelable(false)
               it.setCanceledOnTouchOutside(false)
               it.show()
            }
         } catch (e: Exception) {
            Logger.error("Exception while showing pop-up: $message", e)
         }
      }
   }


   /**
    * Shows message asynchronously, using activity internal alertDialog variable
    * @param msg Message to show
    * @param isHtml If passed text contains HTML (typically for easy formatting)
    * @param progressBarMax Maximal value of progress bar (or <= 0 for no progress bar)
    * @param listener Callback for the button, may be null
    */
   fun showMessage(msg: Language.Msg, isHtml: Boolean, progressBarMax: Int, listener: DialogInterface.OnDismissListener?) {
      CoroutineScope(Dispatchers.Main).launch {
         val messageView = AlertDialogTripleBinding.inflate(LayoutInflater.from(baseContext))
         messageView.text.text = if (isHtml)  HtmlCompat.fromHtml(msg.text, HtmlCompat.FROM_HTML_MODE_LEGACY) else msg.text
         // Only level 1 gets the info icon; other levels keep the layout default.
         if (msg.level == 1)
           messageView.icon.setImageDrawable(ContextCompat.getDrawable(baseContext,R.drawable.info))
         // A maximum at or below zero hides the bar and shows OK; otherwise the bar starts at 0
         // and the button reads Cancel.
         if (progressBarMax > 0) {
            messageView.progressBar.visibility = View.VISIBLE
            messageView.progressBar.max = progressBarMax
            messageView.progressBar.progress = 0
            messageView.yes.text = Language.Gui.str("BTN_CANCEL")
         } else {
            messageView.progressBar.visibility = View.GONE
            messageView.yes.text = Language.Gui.str("BTN_OK")
         }
         messageView.yes.setOnClickListener {
            // The listener runs before closeMessage, so it receives the dialog while it is still
            // referenced; afterwards alertDialog is null.
            listener?.onDismiss(alertDialog)
            closeMessage()
         }
         messageView.no.visibility=View.GONE
         messageView.cancel.visibility=View.GONE
         // Dismiss any current dialog first, because alertDialog tracks only one dialog and is
         // about to be replaced.
         closeMessage()
         try {
            val builder = AlertDialog.Builder(this@AlertActivity, R.style.AlertDialog)
            builder.setView(messageView.root)
            alertDialog = builder.create().also {
               it.setCancelable(false)
               it.setCanceledOnTouchOutside(false)
               it.show()
            }
            // The visible activity gets the same dialog reference, so its closeMessage and
            // updateProgressBar act on this dialog too.
            RicohActivity.visibleActivity?.alertDialog = alertDialog // Visible activity gets the same dialog
         } catch (e: Exception) {
            Logger.error("Exception while showing message: $msg", e)
         }
      }
   }


   /**
    * Shows text message with progress bar
    * @param msg Text message
    * @param maxPercent Maximal value
    * @param listener Callback to call when dismissed
    *
    */
   fun showProgressBarMessage(msg: Language.Msg, maxPercent: Int, listener: DialogInterface.OnDismissListener?) =
      showMessage(msg, false, maxPercent, listener)


   /**
    * Show message with "OK" button
    *
    */
   fun showMessage(msg: Language.Msg, listener: DialogInterface.OnDismissListener?) =
      showMessage(msg, false, 0, listener)


   fun showMessage(msg: Language.Msg) =
      showMessage(msg, false)


   fun showMessage(msg: Language.Msg, isHtml: Boolean) {  // Shows message, optionally as HTML
      showMessage(msg, isHtml, 0, null)
   }


   /**
    * Shows message from previous showMessage call if exists
    * @return Unit if a previous dialog was shown, null otherwise
    */
   open fun showMessage() =
      alertDialog?.show()


   /**
    * Updates alertDialog progress bar (if exists) and closes if necessary
    * @param Int percent Value to set (at or above the maximum closes)
    */
   fun updateProgressBar(percent: Int) {
      // Nothing happens without a dialog or a progressBar view. With max 100, a value of 99 sets
      // the progress and 100 closes the dialog.
      alertDialog?.let {dialog ->
         dialog.findViewById<ProgressBar>(R.id.progressBar)?.let { progressBar ->
            if (percent >= progressBar.max)
               closeMessage() // Just close if at max value
            else
               progressBar.progress = percent
         }
      }
   }
}
