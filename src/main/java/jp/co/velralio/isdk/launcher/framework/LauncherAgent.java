/*
 * Relays an Activity's lifecycle callbacks to launcher-facing broadcasts through one shared
 * instance. onCreate broadcasts a release of stopped state, and onPause and onResume broadcast
 * hide and display notices on the same action, told apart by the ACTION_HOME extra. onNewIntent
 * only records state: the reason extra and whether the reset-task flag was seen. The next onResume
 * reads that state and then clears it. The two fields are plain members with no locking, so the
 * callbacks are expected to arrive in order on one thread, with onNewIntent before onResume.
 */
package jp.co.velralio.isdk.launcher.framework;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import cz.obranix.embedded.core.Logger;

public class LauncherAgent {
    /**
     * Created when the class loads, so the reason and home-key fields are shared by every Activity
     * that calls in.
     */
    private static final LauncherAgent INSTANCE = new LauncherAgent();

    /**
     * Both the hide and the display broadcasts use this action, and the ACTION_HOME extra tells
     * them apart.
     */
    private static final String INTENT_ACTION_HOME = "com.android.launcher";

    private static final String INTENT_ACTION_START_ACTIVTY_INFO = "com.android.launcher.action.START_ACTIVTY_INFO";

    private static final String INTENT_ACTION_RELEASE_STOPPED_STATE = "jp.co.velralio.advop.intent.RELEASE_STOPPED_STATE";

    /**
     * Default reason, restored at the end of each onResume, so a reason taken from one onNewIntent
     * reaches only the next display broadcast.
     */
    private String mSystemResetReason = "SYSTEM_RESET";

    /**
     * When true, the next onResume leaves HOME_DISPLAY_REASON off its broadcast.
     */
    private boolean isPushHomeKey = false;

    /**
     * singleton
     */
    private LauncherAgent() {
    }

    /**
     * Each call returns the same instance, built during class initialisation.
     */
    public static synchronized LauncherAgent getInstance() {
        return INSTANCE;
    }

    /**
     * Activity#onCreate()から呼び出す
     * @param activity
     * @param state
     * @throws NullPointerException activity == null
     */
    public void onCreate(Activity activity, Bundle state) {
        if(activity == null) {
            throw new NullPointerException("activity is null");
        }

        // 停止状態の解除をブロードキャストする
        Intent intent = new Intent(INTENT_ACTION_RELEASE_STOPPED_STATE);
        // Android does not deliver broadcasts to packages in the stopped state unless this flag is
        // set.
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        activity.sendBroadcast(intent);
    }

    /**
     * Activity#onDestroy()から呼び出す
     * @param activity
     * @throws NullPointerException activity == null
     */
    public void onDestroy(Activity activity) {
        if(activity == null) {
            throw new NullPointerException("activity is null");
        }
    }

    /**
     * Activity#onNewIntent(Intent)から呼び出す
     * @param activity
     * @param intent
     * @throws NullPointerException activity == null
     */
    public void onNewIntent(Activity activity, Intent intent) {
        if(activity == null) {
            throw new NullPointerException("activity is null");
        }
        // 起動理由とホームキー押下の判別
        if(Intent.ACTION_MAIN.equals(intent.getAction())) {
            if(intent.getStringExtra("INTENT_REASON") != null){
                Logger.debug("INTENT_REASON:" + intent.getStringExtra("INTENT_REASON"));
                // A later MAIN intent with the extra overwrites an earlier one that was not yet
                // consumed by onResume.
                mSystemResetReason = intent.getStringExtra("INTENT_REASON");
            }
            // Bit test on the intent flags: any flag set other than
            // FLAG_ACTIVITY_RESET_TASK_IF_NEEDED leaves isPushHomeKey unchanged.
            if((Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED & intent.getFlags()) != 0) {
                Logger.debug("flags=" + intent.getFlags() + ", isPushHomeKey=" + isPushHomeKey + "->true");
                isPushHomeKey = true;
            }
        }
    }

    /**
     * Activity#onPause()から呼び出す
     * @param activity
     * @throws NullPointerException activity == null
     */
    public void onPause(Activity activity) {
        if(activity == null) {
            throw new NullPointerException("activity is null");
        }

        // ランチャーへホーム非表示を通知
        Intent intent = new Intent(INTENT_ACTION_HOME);
        intent.putExtra("ACTION_HOME", "ACTION_HOME_HIDE");
        activity.sendBroadcast(intent);
    }

    /**
     * Activity#onResume()から呼び出す
     * @param activity
     * @throws NullPointerException activity == null
     */
    public void onResume(Activity activity) {
        if(activity == null) {
            throw new NullPointerException("activity is null");
        }

        // ランチャーへホーム表示とホーム表示理由を通知
        Intent intent = new Intent(INTENT_ACTION_HOME);
        intent.putExtra("ACTION_HOME", "ACTION_HOME_DISPLAY");
        // Example: onNewIntent with INTENT_REASON "X" and no reset flag sends HOME_DISPLAY_REASON
        // "X"; with the reset flag set, the extra is omitted.
        if(isPushHomeKey == false){
            intent.putExtra("HOME_DISPLAY_REASON", mSystemResetReason);
        }
        // The fields are reset before sending, so a second onResume with no new intent reports
        // "SYSTEM_RESET".
        mSystemResetReason = "SYSTEM_RESET";
        isPushHomeKey = false;
        activity.sendBroadcast(intent);
    }

    /**
     * A null activity sends nothing and raises no error; component may be null and is put into the
     * extra as-is.
     */
    public void sendIntentStartActivityInfo(Activity activity, ComponentName component) {
        if (activity != null) {
            Intent intent = new Intent(INTENT_ACTION_HOME);
            // setAction replaces the action given to the constructor, so receivers see
            // START_ACTIVTY_INFO, not the home action.
            intent.setAction(INTENT_ACTION_START_ACTIVTY_INFO);
            intent.putExtra("COMPONENT_NAME", component);
            activity.sendBroadcast(intent);
        }
    }
}
