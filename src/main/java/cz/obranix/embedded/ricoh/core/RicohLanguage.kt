/*
 * Keeps the panel language in line with the logged-in user. The list of languages the panel
 * supports is requested by broadcast, and PanelLanguageReceiver stores the reply. On login and
 * logout, setPanelLanguage broadcasts the language chosen by getUserLangId: the user's locale,
 * else the GUI locale property, else "en".
 */
package cz.obranix.embedded.ricoh.core

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import cz.obranix.embedded.core.Language
import cz.obranix.embedded.core.Logger
import cz.obranix.embedded.core.PropManager
import cz.obranix.embedded.ricoh.auth.AuthState

const val DEFAULT_LANG_ID = "en"

class RicohLanguage : Language() {
    private lateinit var context: Context
    /**
     * Null until PanelLanguageReceiver stores the list; while null, no language id can be
     * resolved.
     */
    private var availableLanguages: List<String>? = null

    // Exact match first, then the base language, then any variant of the base language
    private fun getLanguageId(s: String): String? {
        // Without a list, a new request is sent and null returned, so the caller falls back. For
        // example, "pt-BR" becomes "pt_BR". Against [pt, en] that misses, and the base "pt" then
        // matches. Against [pt_PT], the prefix rule returns pt_PT.
        availableLanguages?.let {
            val sp = s.replace('-', '_')
            var ret = it.find { sp == it }
            if (ret == null) {
                val spp = sp.substringBefore("_")
                ret = it.find { spp == it }
                if (ret == null) ret = it.find { it.startsWith(spp) }
            }
            return ret
        } ?: run {
            Logger.finer("List of languages not up to date")
            updateAvailablePanelLanguages()
        }
        return null
    }

    private fun updateAvailablePanelLanguages() {
        context.sendBroadcast(Intent("jp.co.velralio.isdk.sdkservice.panel.Language.REQ_GET_LANGUAGE_LIST").apply {
            putExtra("PACKAGE_NAME", context.packageName)
        }, "jp.co.velralio.isdk.sdkservice.common.SdkService.APP_CMD_PERMISSION")
    }

    /**
     * Anonymous mode skips the session. An unresolved user language falls back to the GUI locale
     * property, then to DEFAULT_LANG_ID.
     */
    fun getUserLangId(isAnon: Boolean): String {
        val authSession = if (isAnon) null else RicohLoginSessionsManager.instance.getGuiSession()
        val guiLang = authSession?.let { it.userInfo.locale.lang }
        var guiLangId = guiLang?.let { getLanguageId(it) }
        return guiLangId ?: PropManager.getInstance().getGuiLocaleName().let { getLanguageId(it) } ?: DEFAULT_LANG_ID
    }

    override fun restart() {
        super.restart()
        updateAvailablePanelLanguages()
    }

    fun setContext(context: Context) {
        this.context = context
    }

    fun setPanelLanguage(isAnon: Boolean) {
        val guiLangId = getUserLangId(isAnon)
        Logger.debug("Setting panel language: $guiLangId")
        context.sendBroadcast(Intent("jp.co.velralio.isdk.sdkservice.panel.Language.REQ_SET_LANGUAGE").apply {
            putExtra("PACKAGE_NAME", context.packageName)
            putExtra("LANGUAGE", guiLangId)
        }, "jp.co.velralio.isdk.sdkservice.common.SdkService.APP_CMD_PERMISSION")
    }

    /**
     * The list request goes out on start and on restart, so later lookups find a list.
     */
    override fun start() {
        super.start()
        updateAvailablePanelLanguages()
        AuthState.registerListener(listener)
    }

    override fun stop() {
        super.stop()
        AuthState.removeListener(listener)
    }

    companion object {
        @JvmStatic
        fun getInstance(): RicohLanguage = Language.getInstance() as RicohLanguage
    }

    /**
     * Login applies the user's language. Logout applies the anonymous fallback. Other states
     * change nothing.
     */
    private val listener = AuthState.HasChanged { _, state ->
        when (state) {
            AuthState.login -> setPanelLanguage(false)
            AuthState.logout -> setPanelLanguage(true)
            else -> {}
        }
    }

    /**
     * Stores the panel's language list and logs the result of a language switch; a missing RESULT
     * extra logs -1.
     */
    class PanelLanguageReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                "jp.co.velralio.isdk.sdkservice.panel.Language.RES_GET_LANGUAGE_LIST" -> {
                    getInstance().availableLanguages = intent.getStringArrayListExtra("LANGUAGE_LIST")
                    Logger.debug("Obtained available language list: ${getInstance().availableLanguages.toString()}")
                }
                "jp.co.velralio.isdk.sdkservice.panel.Language.RES_SET_LANGUAGE" -> {
                    Logger.debug("Language switched result: ${intent.getIntExtra("RESULT", -1)}")
                }
            }
        }
    }
}
