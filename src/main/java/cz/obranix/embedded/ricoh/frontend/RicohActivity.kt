package cz.obranix.embedded.ricoh.frontend

import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.KeyEvent
import android.widget.ImageView

import cz.obranix.embedded.ricoh.app.R
import cz.obranix.embedded.ricoh.core.RicohDevice

/**
 * Base activity tracking its lifecycle state, the visible activity and the theme in use
 *
 */
open class RicohActivity : AlertActivity() {

    companion object {

        /**
         * Flag skipping first default launcher trigger on action panel-unlock
         */
        private var panelUnlockState = if (RicohDevice.needsToTriggerDefaultLauncherTwice()) {
            // Counter of launcher triggers still to pass: 2 on affected devices, 0 otherwise. Each
            // startDefaultLauncher call lowers it, e.g. 2 -> 1 (isTriggeredFirstTime true) -> 0.
            LAUNCHER_NEVER_TRIGGERED 
        } else { 
            LAUNCHER_HAS_NO_DEFECT 
        }

        /**
         * Keep track if MyQ is in foreground or not
         */
        @JvmStatic
        var isMyqVisible = false
            private set

        /**
         * Keep track of visible activity
         */
        @JvmStatic
        var visibleActivity: RicohActivity? = null
            private set

        @Volatile
        private var onNextResume: (RicohActivity.() -> Unit)? = null

        /**
         * Runs [action] on the visible activity; while none is visible, on the next one to resume
         */
        @JvmStatic
        fun runOnVisible(action: RicohActivity.() -> Unit) {
            if (isMyqVisible) visibleActivity?.action() else onNextResume = action
        }

        /**
         * Use white theme style
         */
        @JvmStatic
        var isWhiteTheme = false

        // ----------------------------------------------------------
        /**
         * return true, if only first trigger of default launcher needs to be ignored; meaning we are called first time 
         */
        @JvmStatic
        val isTriggeredFirstTime: Boolean  get() = panelUnlockState == LAUNCHER_TRIGGERED_FIRST_TIME
    }

    // ==========================================================
    private var activityState = ActivityState.INIT

    // ----------------------------------------------------------
    fun isRunning() = activityState == ActivityState.RUNNING

    // ==========================================================
    /**
     * ${@inheritDoc}
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activityState = ActivityState.CREATED

        // Set here, before subclasses inflate their layouts after super.onCreate, so the chosen
        // theme applies to their views.
        setTheme( if(isWhiteTheme) R.style.AppThemeWhite else R.style.AppTheme )
    }

    // ----------------------------------------------------------
    /**
     * ${@inheritDoc}
     */
    override fun onDestroy() {
        super.onDestroy()
        activityState = ActivityState.DESTROYED
    }

    // -------------------------------------------------------------------------
    /**
     * ${@inheritDoc}
     */
    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        return super.onKeyUp(keyCode, event)
    }

    // ----------------------------------------------------------
    /**
     * ${@inheritDoc}
     */
    override fun onPause() {
        super.onPause()
        activityState = ActivityState.PAUSED
        // Switching between own activities sets this back to true in the next onResume.
        isMyqVisible = false
    }

    // ----------------------------------------------------------
    /**
     * ${@inheritDoc}
     */
    override fun onResume() {
        super.onResume()
        activityState = ActivityState.RUNNING
        // Keeps pointing at the last resumed activity; onPause clears only isMyqVisible.
        visibleActivity = this
        isMyqVisible = true
        onNextResume?.let { onNextResume = null; it() }
    }

    // ----------------------------------------------------------
    /**
     * ${@inheritDoc}
     */
    override fun onStart() {
        super.onStart()
        activityState = ActivityState.STARTED
    }

    // ----------------------------------------------------------
    /**
     * ${@inheritDoc}
     */
    override fun onStop() {
        super.onStop()
        activityState = ActivityState.STOPPED

    }

    // ----------------------------------------------------------
    /**
     * Shows the given logo bytes, falling back to the built-in MyQ logo if they cannot be decoded
     */
    fun setLogoBitmap(imageView: ImageView, data: ByteArray) {
        val bitmap = BitmapFactory.decodeByteArray(data, 0, data.size)
        // check for valid bytes
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap)
        } else {
            // decodeByteArray returns null for empty or undecodable data; the fallback logo
            // follows the current theme.
            imageView.setImageResource(if (isWhiteTheme) R.drawable.logo_myq_white else R.drawable.logo_myq)
        }
    }

    // ----------------------------------------------------------
    /**
     * ${@inheritDoc}
     */
    override fun onBackPressed() {
        //nothing
    }

    // ----------------------------------------------------------
    /**
     * Starts the device's default launcher
     */
    fun startDefaultLauncher() {
        // Stops at 0, so devices without the defect stay at 0 and the counter never goes negative.
        if (panelUnlockState > 0) panelUnlockState--
        
        val intent = Intent(Intent.ACTION_MAIN)
        intent.addCategory(Intent.CATEGORY_HOME)
        // The launcher opens in its own task and is kept out of the recents list.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
        intent.setClassName(RicohDevice.defaultLauncherPackage, RicohDevice.defaultLauncherClass)
        startActivity(intent)
    }
}
