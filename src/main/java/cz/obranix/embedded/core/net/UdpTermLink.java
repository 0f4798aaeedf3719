/*
 * Runs the multipoint as a core module on fixed port MYQ_PORT, kept open only while local spooling
 * and local follow-me are both enabled.
 */
package cz.obranix.embedded.core.net;

import cz.obranix.embedded.core.CoreModule;
import cz.obranix.embedded.core.PropManager;
import cz.obranix.embedded.core.Properties;

public class UdpTermLink extends UdpMultipoint implements CoreModule {

  public static final int MYQ_PORT = 11108;

  public static UdpTermLink instance;

  public static UdpTermLink getInstance() {
    return instance;
  }

  /**
   * Unplugs the current instance before the new one replaces it and is plugged.
   */
  public static void setInstance(UdpTermLink termLink) {
    if (instance != null) {
      instance.unplug();
    }
    instance = termLink;
    instance.plug();
  }

  public UdpTermLink() {
    super(UdpTermLink.MYQ_PORT, "TermLink");
  }

  public void plug() {
  }

  public void reconfigure(Properties oldProps, Properties newProps) {
    // Acts only when either flag changed: for example, spooling going from true to false with
    // follow-me true closes, and both becoming true opens.
    if (oldProps.localSpool != newProps.localSpool ||
        oldProps.localFollowMe != newProps.localFollowMe) {
      if (!newProps.localSpool || !newProps.localFollowMe) {
        close();
      } else {
        open();
      }
    }
  }

  public void restart() {
  }

  public void resume() {
  }

  public void start() {
    if (PropManager.getInstance().isLocalSpoolingEnabled() && PropManager.getInstance().isLocalFollowMeEnabled()) {
      open();
    }
  }

  public void stop() {
    close();
  }

  public void suspend() {
  }

  public void unplug() {
  }
}
