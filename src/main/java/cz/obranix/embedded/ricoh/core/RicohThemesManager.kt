/*
 * Fetches a theme from the server, saves its JSON under /themes/theme, downloads the sprite for
 * 72-pixel icons and builds a CustomTopMenuDecorator from it. start restores the saved theme.
 * context must be assigned before start or download, because setCustomTheme reads it. Failures are
 * logged and keep the previous theme and decorator.
 */
package cz.obranix.embedded.ricoh.core

import android.content.Context

import cz.obranix.embedded.core.JsonConverter
import cz.obranix.embedded.core.Logger
import cz.obranix.embedded.core.PropManager
import cz.obranix.embedded.core.Properties
import cz.obranix.embedded.core.ThemesManager
import cz.obranix.embedded.core.Utils
import cz.obranix.embedded.core.net.dto.theme.Sprite
import cz.obranix.embedded.core.net.dto.theme.Theme
import cz.obranix.embedded.core.net.serverlink.ServerApi
import cz.obranix.embedded.ricoh.frontend.theme.CustomTopMenuDecorator
import cz.obranix.embedded.ricoh.frontend.theme.TopMenuDecorator

import org.json.JSONObject

class RicohThemesManager : ThemesManager() {

    companion object {
        @JvmStatic
        fun getInstance(): RicohThemesManager = ThemesManager.getInstance() as RicohThemesManager
    }

    private var theme: Theme? = null

    lateinit var context: Context
    internal var themeDecorator: TopMenuDecorator? = null
        private set

    /**
     * first throws NoSuchElementException when no sprite has this width, and download catches it.
     * The URL is made absolute, so "img/s.png" becomes "/img/s.png".
     */
    private fun getSpriteUrl(sprites: Array<Sprite>, width: Int) =
        sprites.first { it.iconWidth == width }.spriteUrl.let { if (it[0] == '/') it else "/$it" }

    private val iconWidth: Int
        get() = 72

    /**
     * Called before the sprite download, so a later failure still leaves the new theme on disk for
     * the next start.
     */
    private fun save(theme: Theme) {
        Utils.saveJson(JSONObject(JsonConverter.toJson(theme)), "/themes/theme")
    }

    override fun updateUiAfterThemeChange() {}

    private fun setCustomTheme(theme: Theme) {
        this.theme = theme
        themeDecorator = CustomTopMenuDecorator(context, theme, readSprite())
    }

    /**
     * Any color other than "000000" counts as white. With no theme loaded, the result is false.
     */
    fun isWhiteTheme() = if (theme != null) theme!!.colorScheme.color != "000000" else false

    @Synchronized
    override fun download(themeId: String?) {

        if (Utils.isNullOrEmpty(themeId)) {
            Logger.error("Theme ID not given; keeping the previous one.")
            return
        }

        try {
            val downloadedTheme = ServerApi.getInstance().getTheme(themeId)
            save(downloadedTheme)

            val baseUrl = downloadedTheme.baseUrl
            val sprites = downloadedTheme.sprites

            downloadSprite(baseUrl, getSpriteUrl(sprites, iconWidth))
            setCustomTheme(downloadedTheme)
            Logger.finer("Theme $themeId loaded from server.")
        } catch (e: Exception) {
            Logger.error("Theme $themeId could not be loaded; keeping previous one.", e)
        }
    }

    /**
     * Ignores both property sets and downloads again using the current themeId.
     */
    override fun reconfigure(last: Properties, current: Properties) =
        download(PropManager.getInstance().themeId)

    override fun start() {
        super.start()
        try {
            val theme = JsonConverter.fromJson(Utils.loadJson("/themes/theme").toString(), Theme::class.java) as Theme
            setCustomTheme(theme)

        } catch (e: Exception) {
            Logger.error("Theme can't be set; keeping the previous one.", e)
        }
    }
}
