/*
 * Records shortcut broadcasts in a process-wide map keyed by name, pairing each name with its
 * target intent and an optional icon.
 */
package cz.obranix.embedded.ricoh.legacy

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable

import androidx.core.content.res.ResourcesCompat

import cz.obranix.embedded.core.Logger

class MachineShortcutInstallReceiver : BroadcastReceiver() {
    companion object {
        /**
         * Shared by all receiver instances; a later broadcast with an already stored name replaces
         * the earlier entry.
         */
        val shortcuts = mutableMapOf<String, MachineShortcutInfo>()
    }

    override fun onReceive(context: Context, intent: Intent) {
        // Broadcasts missing a name or target intent are ignored, so nothing is stored or logged
        // for them.
        val name = intent.getStringExtra("NAME") ?: return
        val shortcutIntent = intent.getParcelableExtra<Intent>("INTENT") ?: return
        val iconBitmap = intent.getParcelableExtra<Bitmap>("ICON")
        // A bitmap extra takes precedence; otherwise the icon resource is resolved by name in its
        // owning package, and the icon stays null when neither extra is present.
        val icon = if (iconBitmap != null) {
            BitmapDrawable(iconBitmap)
        } else {
            val iconResource = intent.getParcelableExtra<Intent.ShortcutIconResource>("ICON_RESOURCE")
            iconResource?.let {
                val resources = context.packageManager.getResourcesForApplication(it.packageName)
                ResourcesCompat.getDrawable(
                    resources,
                    resources.getIdentifier(it.resourceName, null, null), null
                )
            }
        }

        val info = MachineShortcutInfo(name, icon, shortcutIntent)

        shortcuts[name] = info

        Logger.finer("Intent found for legacy app $name")
    }

    data class MachineShortcutInfo(val name: String, val icon: Drawable?, val intent: Intent)
}
