/*
 * Bridges card-reader events from the Smart SDK CIS framework into the shared IdcReader flow.
 * start() registers a broadcast receiver wrapping the inner listener, then asks CisAccessor to
 * watch the card types in SUPPORT_TYPES; stop() undoes both registrations. Listener callbacks
 * update the connected flag and pass attached card IDs to processCard, which hands them to the
 * base class on the async task queue. setContext must be called before start, because both
 * registration and unregistration use the stored context. Card attaches are dropped while a login
 * or logout is in progress, or while ignoreSwipes is set.
 */
package cz.obranix.embedded.ricoh.core;

import android.content.Context;

import cz.obranix.embedded.core.AsyncTaskQueue;
import cz.obranix.embedded.core.Logger;
import cz.obranix.embedded.core.device.IdcReader;
import cz.obranix.embedded.core.event.CoreEvent;
import cz.obranix.embedded.ricoh.auth.AuthState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.velralio.ssdk.iccardsample.framework.cis.CisAccessor;
import jp.co.velralio.ssdk.iccardsample.framework.cis.CisEventReceiver;
import jp.co.velralio.ssdk.iccardsample.framework.cis.ICisEventListener;
import jp.co.velralio.ssdk.iccardsample.framework.type.CardInfo;
import jp.co.velralio.ssdk.iccardsample.framework.type.DeviceInfo;
import jp.co.velralio.ssdk.iccardsample.framework.type.PluginInfo;

/**
 * IdcReader implementation using Smart SDK for Embedded Application Interface
 */
public class RicohIdcReader extends IdcReader {

  /**
   * Casts the shared base-class instance, so this throws ClassCastException if that instance is a
   * different IdcReader subclass.
   */
  public static RicohIdcReader getInstance() {
    return (RicohIdcReader) IdcReader.instance;
  }

  private Context context;
  private boolean connected = false;
  /**
   * Volatile because setIgnoreSwipes writes it while the CIS callback reads it, and the two may
   * run on different threads.
   */
  private volatile boolean ignoreSwipes;
  private CisEventReceiver cisEventReceiver;
  private CisAccessor cisAccessor;

  /**
   * Registers for SDK broadcasts first, then registers the card types with CisAccessor. The result
   * callback only logs, so a failed registration changes no state.
   */
  private void initCisReceiver() {
    cisEventReceiver = new CisEventReceiver(new MyICisEventListener());
    context.registerReceiver(cisEventReceiver, cisEventReceiver.getFilter());
    List<String> target = new ArrayList<>();
    // register takes a List, so the array is copied into one.
    Collections.addAll(target, SUPPORT_TYPES);
    cisAccessor = new CisAccessor(context);
    cisAccessor.register(target, (isSuccess, list, errCode) -> Logger.debug("CisAccessorResult, " + isSuccess + " EC: " + errCode + " : " + list));
  }

  @Override
  public boolean isInitialized() {
    return true;
  }

  @Override
  public boolean isConnected() {
    return connected;
  }

  /**
   * Error means only "not connected", so until the first onDeviceStateChanged callback arrives the
   * reader reports an error.
   */
  @Override
  public boolean isError() {
    return !connected;
  }

  @Override
  public void plug() {
    super.plug();
  }

  @Override
  public void processCard(final Object id) {
    // Runs base processing on the async queue, so the CIS callback returns without waiting for
    // card handling.
    AsyncTaskQueue.getInstance().runAsync(() -> RicohIdcReader.super.processCard(id));
  }

  public void setContext(Context context) {
    this.context = context;
  }

  public void setIgnoreSwipes(boolean ignoreCardSwipes) {
    this.ignoreSwipes = ignoreCardSwipes;
  }

  public class MyICisEventListener implements ICisEventListener {
    @Override
    public void onDeviceStateChanged(DeviceInfo deviceInfo, boolean isConnected) {
      Logger.debug("onDeviceStateChanged, " + isConnected + " : " + deviceInfo);
      // The flag is stored before the core event fires, so handlers that query isConnected see the
      // new value.
      connected = isConnected;
      CoreEvent.getInstance().invoke(65536);
    }

    @Override
    public void onPluginStateChanged(PluginInfo pluginInfo, boolean isAvailable) {
      Logger.debug("onPluginStateChanged, " + isAvailable + " : " + pluginInfo);
    }

    @Override
    public void onCardAttached(CardInfo cardInfo, String sessionId) {
      Logger.debug("onCardAttached, " + sessionId + " : " + cardInfo);
      // Attaches during a login or logout are discarded, not queued, so the card must be presented
      // again afterwards.
      if (AuthState.getCurrentAuthState() == AuthState.login_operating || AuthState.getCurrentAuthState() == AuthState.logout_operating) {
        Logger.debug("Login/logout just operating; card attach ignored: " + AuthState.getCurrentAuthState());
        return;
      }
      if(ignoreSwipes) {
        Logger.debug("Ignoring swipes");
        return;
      }
      // The card ID bytes are turned into a String using the platform default charset.
      String cardId = new String(cardInfo.getCardId());
      processCard(cardId);
    }

    @Override
    public void onCardDetached(CardInfo cardInfo, String sessionId) {
      Logger.debug("onCardDetached, " + sessionId + " : " + cardInfo);
    }

    @Override
    public void onCardInfoReceived(boolean isSuccess, String sessionId, String infoType, byte[] info, int errCode) {
      Logger.debug("onCardInfoReceived");
    }

    @Override
    public void onExclusiveLockStateChanged(int state, String sessionId, int errCode) {
      Logger.debug("onExclusiveLockStateChanged");
    }

    @Override
    public void onPinRequired(String sessionId) {
      Logger.debug("onPinRequired, " + sessionId);
    }

    @Override
    public void onPinVerified(boolean result, boolean isCancelled, String sessionId, int errCode) {
      Logger.debug("onPinVerified");
    }
  }

  @Override
  public void start() {
    // Base start runs before SDK registration. context must already be set here or registration
    // fails.
    super.start();
    initCisReceiver();
  }

  @Override
  public void stop() {
    super.stop();
    // The null checks let stop() run even when start() was never called.
    if(cisAccessor != null) {
      cisAccessor.unregister((succeeded, errCode) -> {
        Logger.debug("handleUnregisterResult, " + succeeded + " EC: " + errCode);
      });
    }
    if(cisEventReceiver != null) {
      context.unregisterReceiver(cisEventReceiver);
    }
  }

  /**
   * Card technology names passed to CisAccessor.register when the receiver is set up.
   */
  public static final String[] SUPPORT_TYPES = new String[] { "IsoDep", "MifareClassic", "MifareUltralight" ,"NfcA" , "NfcB", "NfcF", "NfcV", "KSR"};
}
