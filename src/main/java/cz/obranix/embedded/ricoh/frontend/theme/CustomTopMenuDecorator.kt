/*
 * Applies a theme's colours and a sprite sheet of icons to top-menu buttons. decorateButton looks
 * up the theme style for a key, cuts that style's three icon frames from the sprite, and builds a
 * rounded background from the style's colour scheme. It then sets both, plus the theme font
 * colour, on the button's views. Matched styles are cached by key, but new drawables are built on
 * every call, and any failure while decorating is logged rather than thrown.
 */
package cz.obranix.embedded.ricoh.frontend.theme

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.StateListDrawable
import android.graphics.drawable.shapes.RoundRectShape
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import cz.obranix.embedded.core.Logger
import cz.obranix.embedded.core.net.dto.theme.ColorSchemeStyle
import cz.obranix.embedded.core.net.dto.theme.Style
import cz.obranix.embedded.core.net.dto.theme.Theme
import cz.obranix.embedded.ricoh.app.R

internal class CustomTopMenuDecorator(private val context: Context, private val theme: Theme, sprite: ByteArray) : TopMenuDecorator {
    /**
     * The decoded bitmap is stored as non-null, so a sprite that cannot be decoded makes
     * construction fail.
     */
    private val bitmap: Bitmap = BitmapFactory.decodeByteArray(sprite, 0, sprite.size)
    /**
     * Theme colours are stored as hex without the leading hash. An unparsable value throws here,
     * in the constructor, outside decorateButton's catch.
     */
    private val fontColor = Color.parseColor("#" + theme.colorScheme.font)
    /**
     * Maps a style key such as "style3" to its matched theme style and is filled on the first
     * lookup of each key.
     */
    private val cache = mutableMapOf<String, Style>()

    /**
     * A StateListDrawable uses the first state that matches. Pressed must therefore come before
     * enabled, and the empty catch-all must come last so it acts as the disabled fallback.
     */
    private fun getBackground(colors: ColorSchemeStyle): Drawable {
        val drawable = StateListDrawable()

        val enabledColor = Color.parseColor("#" + colors.enabled)
        val pressedColor = Color.parseColor("#" + colors.pressed)
        val disabledColor = Color.parseColor("#" + colors.disabled)

        // All eight radii take the same value, so every corner gets the same circular rounding.
        val cornerValue = context.resources.getDimension(R.dimen.round_button_radius)
        val radius = FloatArray(8) { cornerValue }

        val roundRect = RoundRectShape(radius, null, null)

        // Add the pressed state
        drawable.addState(intArrayOf(android.R.attr.state_pressed), ShapeDrawable(roundRect).also {
            it.paint.color = pressedColor
        })

        // Add the enabled state
        drawable.addState(intArrayOf(android.R.attr.state_enabled), ShapeDrawable(roundRect).also {
            it.paint.color = enabledColor
        })

        // Add the default disabled state
        drawable.addState(intArrayOf(), ShapeDrawable(roundRect).also {
            it.paint.color = disabledColor
        })

        return drawable
    }

    private fun getDrawables(actionId: String): Pair<Drawable, Drawable> {
        // first throws NoSuchElementException when no style id matches; decorateButton catches and
        // logs it.
        val style = cache[actionId] ?: return theme.styles.first { "style${it.id}" == actionId }.also {
            cache[actionId] = it
        }.let {
            val icon = getIcon(it.pos)
            val colors = it.colorScheme
            val background = getBackground(colors)
            return Pair(icon, background)
        }

        val icon = getIcon(style.pos)
        val colors = style.colorScheme
        val background = getBackground(colors)

        return Pair(icon, background)
    }

    private fun getIcon(icon: Int): Drawable {
        val iconSize = bitmap.height
        // Each icon takes three square frames laid out left to right: enabled, pressed, then
        // disabled, each as wide as the sprite is tall. For example, icon 2 in a 48-pixel-high
        // sprite starts at frame 6, so its frames begin at x = 288, 336 and 384.
        val pos = icon * 3

        val enabled = BitmapDrawable(context.resources, Bitmap.createBitmap(bitmap, pos * iconSize, 0, iconSize, iconSize))
        val pressed = BitmapDrawable(context.resources, Bitmap.createBitmap(bitmap, (pos + 1) * iconSize, 0, iconSize, iconSize))
        val disabled = BitmapDrawable(context.resources, Bitmap.createBitmap(bitmap, (pos + 2) * iconSize, 0, iconSize, iconSize))

        val drawable = StateListDrawable()
        drawable.addState(intArrayOf(android.R.attr.state_pressed), pressed)
        drawable.addState(intArrayOf(android.R.attr.state_enabled), enabled)
        drawable.addState(intArrayOf(), disabled)

        return drawable
    }

    override fun decorateButton(style: String, layout: View) {
        try {
            val (icon, background) = getDrawables(style)
            layout.findViewById<ImageView>(R.id.icon).setImageDrawable(icon)
            layout.background = background
            layout.findViewById<TextView>(R.id.title).setTextColor(fontColor)
        } catch (ex: Exception) {
            Logger.error("Unable to decorate the top menu button for action $style", ex)
        }
    }
}
