/*
 * Builds the list of launchable panel applications and starts them on request. getDefaultAppList
 * scans installed packages that have a launch intent, plus the legacy shortcut map, and wraps each
 * as a SopRicohApp or LegacyRicohApp with an AppType and flags. As a side effect it also fills
 * defaultPanelApps with launch intents grouped by type. loadAppList stores that list as
 * currentAppList, which LastStartedApp and ricohApps read back through the shared instance. Both
 * start paths record the started ref per type so that startLastStartedPanelApp can reopen it, and
 * setContext must be called before listing or starting apps.
 */
package cz.obranix.embedded.ricoh.core

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable

import cz.obranix.embedded.core.AppListManager
import cz.obranix.embedded.core.AppListManager.App
import cz.obranix.embedded.core.AppListManager.AppList
import cz.obranix.embedded.core.Language
import cz.obranix.embedded.core.Logger
import cz.obranix.embedded.core.gui.GuiManager
import cz.obranix.embedded.ricoh.legacy.MachineShortcutInstallReceiver.Companion.shortcuts
import cz.obranix.embedded.ricoh.legacy.MachineShortcutInstallReceiver.MachineShortcutInfo

import java.util.EnumMap

import org.json.JSONObject

class RicohAppListManager : cz.obranix.embedded.core.AppListManager() {

    /**
     * Panel category assigned to each listed app; UNKNOWN covers packages and shortcut names that
     * getDefaultAppList does not match.
     */
    enum class AppType {
        SCAN,
        COPY,
        FAX,
        USB,
        BOX,
        PRINT,
        ADMIN,
        UNKNOWN;

        /**
         * Only SCAN keeps its own action type; every other category, UNKNOWN included, collapses
         * to OTHER.
         */
        fun convert() = when (this) {
            SCAN -> SessionProjects.ActionType.SCAN
            else -> SessionProjects.ActionType.OTHER
        }
    }

    /**
     * Note the parameter order: the subclasses take (type, flags) and swap them when forwarding
     * here as (flags, type), so a call with two Int-like arguments in the wrong order would not be
     * caught for type alone.
     */
    abstract class RicohApp(name: String, ref: String, flags: Int, val type: AppType) :
        App(name, ref, flags) {
        abstract fun startApplication()
        abstract fun getDrawable(context: Context): Drawable?
    }

    class SopRicohApp(name: String, ref: String, type: AppType, flags: Int) :
        RicohApp(name, ref, flags, type) {
        /**
         * Delegates to the shared instance, which resolves a fresh launch intent for the package
         * at call time.
         */
        override fun startApplication() {
            Logger.debug("Starting SOP app $ref")
            instance.startSopApplication(ref)
        }

        // Renders the application icon to a bitmap and scales it to 72x72
        override fun getDrawable(context: Context): BitmapDrawable {
            // getApplicationIcon throws NameNotFoundException when ref is not an installed
            // package, so this works only for package-name refs.
            val res = context.getResources()
            val appDrawable: Drawable = context.getPackageManager().getApplicationIcon(ref)
            val w: Int = appDrawable.intrinsicWidth
            val h: Int = appDrawable.intrinsicHeight
            val scaledBitmap: Bitmap
            // A bitmap icon whose pixel size differs from its intrinsic size is first rescaled to
            // the intrinsic size. For example, a 144x144 bitmap with a 96x96 intrinsic size
            // becomes 96x96 here and then 72x72 below.
            if (appDrawable is BitmapDrawable) {
                val bitmapDrawable: BitmapDrawable = appDrawable as BitmapDrawable
                if (bitmapDrawable.bitmap == null) {
                    throw IllegalArgumentException("bitmap is null")
                }
                val bitmap: Bitmap = if (w != bitmapDrawable.bitmap.width || h != bitmapDrawable.bitmap.height)
                    Bitmap.createScaledBitmap(bitmapDrawable.bitmap, w, h, true)
                else
                    bitmapDrawable.bitmap
                scaledBitmap = bitmap
            } else {
                // Any other drawable is rendered into an ARGB_8888 bitmap at its intrinsic size;
                // createBitmap throws IllegalArgumentException if that width or height is not
                // positive.
                val bounds: Rect = appDrawable.bounds
                val l: Int = bounds.left
                val t: Int = bounds.top
                val r: Int = bounds.right
                val b: Int = bounds.bottom
                val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
                appDrawable.setBounds(0, 0, w, h)
                val canvas = Canvas(bitmap)
                appDrawable.draw(canvas)
                // Restores the original bounds, so the icon drawable is left as it was found after
                // being drawn at 0,0,w,h.
                appDrawable.setBounds(l, t, r, b)
                scaledBitmap = bitmap
            }

            val scaledResizedBitmap =
                Bitmap.createScaledBitmap(scaledBitmap, 72, 72, true)
            return BitmapDrawable(res, scaledResizedBitmap)

        }
    }

    class LegacyRicohApp(name: String, ref: String, type: AppType, flags: Int) :
        RicohApp(name, ref, flags, type) {
        override fun startApplication() {
            instance.startLegacyApplication(ref)
        }

        /**
         * Returns null when no shortcut is registered under ref.
         */
        override fun getDrawable(context: Context): Drawable? {
            return (shortcuts.get(ref) as MachineShortcutInfo?)?.icon
        }
    }

    /**
     * Remembers one ref per AppType, where each start overwrites the previous ref of the same
     * type; lookups resolve through the current app list.
     */
    class LastStartedApp {
        private val lastStartedApps: MutableMap<AppType, String> = mutableMapOf()

        /**
         * Yields null when no list is loaded, when nothing was started for this type, or when the
         * remembered ref is no longer in the list after a reload.
         */
        operator fun get(appType: AppType): RicohApp? {
            val appList = instance.currentAppList
            val ricohApps = appList?.apps
            return if (appList != null && ricohApps != null) ricohApps[lastStartedApps[appType]] as RicohApp? else null
        }

        /**
         * Refs missing from the current list are ignored, so nothing is recorded before
         * loadAppList has run.
         */
        operator fun plusAssign(ref: String) {
            instance.currentAppList?.apps?.get(ref)?.let { app ->
                lastStartedApps[(app as RicohApp).type] = app.ref
            }
        }
    }

    /**
     * Filled only by getDefaultAppList; once a type has an entry, its list holds at least one
     * intent, which getPrimaryPanelApp relies on.
     */
    private val defaultPanelApps: MutableMap<AppType, MutableList<Intent>> =
        EnumMap(AppType::class.java)
    private var currentAppList: AppList? = null
    private val lastStartedApp = LastStartedApp()
    /**
     * Must be set through setContext before getDefaultAppList or any start method, otherwise
     * UninitializedPropertyAccessException is thrown.
     */
    private lateinit var context: Context

    companion object {
        /**
         * Casts the shared AppListManager singleton, so a ClassCastException follows if another
         * subclass is installed there.
         */
        @JvmStatic
        val instance: RicohAppListManager
            get() = AppListManager.getInstance() as RicohAppListManager
    }

    fun setContext(context: Context) {
        this.context = context
    }

    override fun saveAppList(appList: AppList) {
    }

    /**
     * Rebuilds the list on every call instead of caching it, which also resets defaultPanelApps.
     */
    override fun loadAppList(): AppList {
        currentAppList = defaultAppList
        return currentAppList!!
    }

    override fun resetAppList(): AppList? {
        return null
    }

    override fun getCurrentAppList(): AppList? {
        return currentAppList
    }

    override fun appListFromJson(src: JSONObject, defs: AppList): AppList? {
        return null
    }

    override fun getDefaultAppList(): AppList {
        // Clearing first keeps repeated rebuilds from appending the same intents twice.
        defaultPanelApps.clear()
        val appList = AppList()
        val packageManager = context.getPackageManager()
        val appInfos = packageManager.getInstalledApplications(PackageManager.GET_META_DATA)
        var info: Pair<AppType, Int>
        // Only packages with a launch intent are listed; all of them become SopRicohApp entries,
        // matched or not.
        for (appInfo in appInfos) {
            val launchIntent = packageManager.getLaunchIntentForPackage(appInfo.packageName)
            if (null != launchIntent) {
                val ricohApp: RicohApp
                Logger.debug("Listing application: $appInfo")
                // Each matched package registers its intent for its type inside addPanelAppEntry,
                // while unmatched packages get UNKNOWN with flags 0 and register nothing.
                info = when (appInfo.packageName) {
                    "jp.co.velralio.advop.scanner" -> addPanelAppEntry(
                        AppType.SCAN,
                        launchIntent,
                        4,
                        false
                    )
                    "jp.co.velralio.advop.smartscanner" -> addPanelAppEntry(
                        AppType.SCAN,
                        launchIntent,
                        4,
                        true
                    )
                    "jp.co.velralio.advop.simplecopy" -> addPanelAppEntry(
                        AppType.COPY,
                        launchIntent,
                        2,
                        false
                    )
                    "jp.co.velralio.advop.smartcopy" -> addPanelAppEntry(
                        AppType.COPY,
                        launchIntent,
                        2,
                        true
                    )
                    "jp.co.velralio.advop.smartfax" -> addPanelAppEntry(
                        AppType.FAX,
                        launchIntent,
                        16,
                        true
                    )
                    "jp.co.velralio.advop.simplefax" -> addPanelAppEntry(
                        AppType.FAX,
                        launchIntent,
                        16,
                        false
                    )
                    "com.android.browser" -> addPanelAppEntry(
                        AppType.PRINT,
                        launchIntent,
                        1,
                        false
                    )
                    "jp.co.velralio.advop.mediaapp.appui" -> addPanelAppEntry(
                        AppType.USB,
                        launchIntent,
                        5,
                        false
                    )
                    "jp.co.velralio.advop.mediaprint.appui" -> addPanelAppEntry(
                        AppType.USB,
                        launchIntent,
                        1,
                        true
                    )
                    "jp.co.velralio.advop.smartprtstoredjob" -> addPanelAppEntry(
                        AppType.BOX,
                        launchIntent,
                        1,
                        false
                    )
                    "com.ricoh.mlp.smartdeviceconnector" -> addPanelAppEntry(
                        AppType.ADMIN,
                        launchIntent,
                        32,
                        false
                    )
                    "jp.co.velralio.advop.manual" -> addPanelAppEntry(
                        AppType.ADMIN,
                        launchIntent,
                        32,
                        false
                    )
                    "jp.co.velralio.advop.simpleprinter" -> addPanelAppEntry(
                        AppType.PRINT,
                        launchIntent,
                        1,
                        false
                    )
                    "jp.co.velralio.advop.settingsroot" -> addPanelAppEntry(
                        AppType.ADMIN,
                        launchIntent,
                        32,
                        false
                    )
                    "jp.co.velralio.isdk.appsite" -> addPanelAppEntry(
                        AppType.ADMIN,
                        launchIntent,
                        32,
                        false
                    )
                    "jp.co.velralio.isdk.browser" -> addPanelAppEntry(
                        AppType.ADMIN,
                        launchIntent,
                        32,
                        false
                    )
                    else -> Pair<AppType, Int>(
                        AppType.UNKNOWN,
                        0
                    )
                }
                ricohApp =
                    SopRicohApp(
                        appInfo.loadLabel(packageManager).toString(),
                        appInfo.packageName,
                        info.first,
                        info.second
                    )
                // Keyed by package name; a legacy shortcut with the same name added below would
                // replace this entry.
                appList.apps[appInfo.packageName] = ricohApp
            }
        }
        // Legacy entries are keyed by their shortcut name, which also serves as ref, and they are
        // not added to defaultPanelApps.
        val legacyApps: Set<String> = shortcuts.keys
        for (appName in legacyApps) {
            info = when (appName) {
                "Scanner (Classic)" -> Pair<AppType, Int>(
                    AppType.SCAN,
                    4
                )
                "Copier (Classic)" -> Pair<AppType, Int>(
                    AppType.COPY,
                    2
                )
                "Printer (Classic)" -> Pair<AppType, Int>(
                    AppType.PRINT,
                    1
                )
                "Document Server (Classic)" -> Pair<AppType, Int>(
                    AppType.PRINT,
                    1
                )
                else -> Pair<AppType, Int>(
                    AppType.UNKNOWN,
                    0
                )
            }
            appList.apps[appName] =
                LegacyRicohApp(appName, appName, info.first, info.second)
        }
        return appList
    }

    private fun prepareLegacyApplication() {
        BillingCodeResponseReceiver.changeBillingCodeLabel(context)
    }

    /**
     * Updates the billing-code label before launching, then starts the intent stored with the
     * shortcut.
     */
    fun startLegacyApplication(ref: String) {
        prepareLegacyApplication()
        val appInfo: MachineShortcutInfo? = shortcuts.get(ref)
        if (null != appInfo) {
            Logger.debug("Starting legacy app $ref")
            val intent = appInfo.intent
            // addFlags ORs into the stored intent itself, so repeating it on later starts changes
            // nothing further.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
            context.startActivity(intent)
            // Recorded only after startActivity returns without throwing.
            lastStartedApp += ref
        } else {
            Logger.warning("Legacy app $ref not found")
        }
    }

    /**
     * When the package has no launch intent, the user gets a message naming the package instead of
     * an exception.
     */
    fun startSopApplication(packageName: String) {
        context.packageManager.getLaunchIntentForPackage(packageName)?.let { intent ->
            startSopApplication(intent)
        } ?: run {
            GuiManager.getInstance().showMessage(
                Language.Msg(
                    Language.Gui.str(
                        "MSG_APP_NOT_EXIST",
                        packageName
                    ),
                    3
                )
            )
        }
    }

    /**
     * Any exception from adding flags or starting the activity is logged and shown as a generic
     * start-failed message, and the last-started record is left unchanged.
     */
    private fun startSopApplication(intent: Intent) {
        try {
            Logger.debug("Starting SOP app ${intent.component?.packageName}")
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
            context.startActivity(intent)
            lastStartedApp += intent.component?.packageName!!
        } catch (e: Exception) {
            Logger.error("Exception when starting application ${intent.component?.packageName}", e)
            GuiManager.getInstance().showMessage(
                Language.Msg(
                    Language.Gui.str("MSG_APP_START_FAILED"),
                    3
                )
            )
        }
    }

    // Registers the launch intent for the panel type; `first` puts it ahead of the others
    private fun addPanelAppEntry(
        type: AppType,
        launchIntent: Intent,
        flags: Int,
        first: Boolean
    ): Pair<AppType, Int> {
        // getOrPut creates the list on first use. With first set the intent goes to index 0, so it
        // becomes primary whatever the install-enumeration order: a type that already holds [A]
        // ends as [B, A] when B arrives with first = true. Without first, order follows
        // enumeration.
        defaultPanelApps.getOrPut(type) {
            mutableListOf<Intent>()
        }.apply {
            when (first) {
                true -> this.add(0, launchIntent)
                false -> this.add(launchIntent)
            }
        }

        return Pair(type, flags)
    }

    /**
     * Empty until getDefaultAppList has run for a type that has matches.
     */
    fun getAllPanelApps(appType: AppType): List<Intent> {
        return defaultPanelApps[appType] ?: emptyList()
    }

    /**
     * first() cannot see an empty list here, because lists exist only after an intent was added.
     */
    fun getPrimaryPanelApp(appType: AppType): Intent? {
        return defaultPanelApps[appType]?.first()
    }

    /**
     * Returns null when no intent is registered for the type, otherwise Unit after the start
     * attempt.
     */
    fun startPanelApp(app: AppType): Unit? {
        return getPrimaryPanelApp(app)?.run {
            startSopApplication(this)
        }
    }

    /**
     * The fallback runs only when no last app resolves; a resolved app returns Unit even if its
     * start fails, so the primary app is not tried then.
     */
    fun startLastStartedPanelApp(appType: AppType): Unit? {
        return lastStartedApp.get(appType)?.startApplication()
            ?: startPanelApp(appType)
    }

    /**
     * Empty before loadAppList; the cast assumes every entry is a RicohApp, which
     * getDefaultAppList ensures.
     */
    val ricohApps: Map<String, RicohApp> get() = (getCurrentAppList()?.apps ?: emptyMap()) as Map<String, RicohApp>
}
