/*
 * Keeps the per-user state of one login on the device: lifecycle state, the menu tree built from
 * terminal actions, pending print jobs keyed by id, the active scan profile, a pin counter and
 * job-stats update flags. The constructor captures user info and the price list. init() then
 * creates the server session service and the subclass's jobs handler, and asks
 * AccountSessionsManager for an account session. Without one, the session waits for account
 * selection until initializeAccount(Account) is called; with one, it builds the menu and becomes
 * started. Job release, confirmation and result callbacks change the pending-job map under the
 * instance lock. PackageLink terminal status is sent after that lock is released.
 */
package cz.obranix.embedded.core.session;

import cz.obranix.embedded.core.Language;
import cz.obranix.embedded.core.Logger;
import cz.obranix.embedded.core.MyqException;
import cz.obranix.embedded.core.Utils;
import cz.obranix.embedded.core.device.Device;
import cz.obranix.embedded.core.event.CoreEvent;
import cz.obranix.embedded.core.gui.GuiManager;
import cz.obranix.embedded.core.net.dto.Resources;
import cz.obranix.embedded.core.net.dto.jobrelease.JobReleaseResponse;
import cz.obranix.embedded.core.net.dto.jobrelease.JobReleaseResponseExKt;
import cz.obranix.embedded.core.net.dto.user.Account;
import cz.obranix.embedded.core.net.dto.user.Delegate;
import cz.obranix.embedded.core.net.dto.user.Item;
import cz.obranix.embedded.core.net.dto.user.ProfileInfo;
import cz.obranix.embedded.core.net.dto.user.RechargeProvider;
import cz.obranix.embedded.core.net.dto.user.UserInfo;
import cz.obranix.embedded.core.net.http.HttpAPIFactory;
import cz.obranix.embedded.core.net.http.HttpResponse;
import cz.obranix.embedded.core.net.http.RequestInterceptor;
import cz.obranix.embedded.core.net.http.ResponseInterceptor;
import cz.obranix.embedded.core.net.packagelink.PackageLink;
import cz.obranix.embedded.core.net.serverlink.ServerApi;
import cz.obranix.embedded.core.net.serverlink.ServerJobManager;
import cz.obranix.embedded.core.net.serverlink.ServerLink;
import cz.obranix.embedded.core.net.serverlink.service.IMyQSessionService;
import cz.obranix.embedded.core.net.serverlink.service.MyQSessionLogFilter;
import cz.obranix.embedded.core.session.job.KJobsHandler;
import cz.obranix.embedded.core.session.nodes.AppBoxScanNode;
import cz.obranix.embedded.core.session.nodes.AppCopyNode;
import cz.obranix.embedded.core.session.nodes.AppFaxNode;
import cz.obranix.embedded.core.session.nodes.AppListNode;
import cz.obranix.embedded.core.session.nodes.AppRunNode;
import cz.obranix.embedded.core.session.nodes.AppScanNode;
import cz.obranix.embedded.core.session.nodes.AppUsbScanNode;
import cz.obranix.embedded.core.session.nodes.DispenseCardNode;
import cz.obranix.embedded.core.session.nodes.EasyPrintNode;
import cz.obranix.embedded.core.session.nodes.EditAccountNode;
import cz.obranix.embedded.core.session.nodes.ExternalWorkflowNode;
import cz.obranix.embedded.core.session.nodes.IDCRegNode;
import cz.obranix.embedded.core.session.nodes.IDCardCopyNode;
import cz.obranix.embedded.core.session.nodes.MenuNode;
import cz.obranix.embedded.core.session.nodes.PanelBoxNode;
import cz.obranix.embedded.core.session.nodes.PanelCopyNode;
import cz.obranix.embedded.core.session.nodes.PanelCustomBoxNode;
import cz.obranix.embedded.core.session.nodes.PanelFaxBoxNode;
import cz.obranix.embedded.core.session.nodes.PanelFaxNode;
import cz.obranix.embedded.core.session.nodes.PanelHomeNode;
import cz.obranix.embedded.core.session.nodes.PanelScanNode;
import cz.obranix.embedded.core.session.nodes.PanelUnlockNode;
import cz.obranix.embedded.core.session.nodes.PanelUsbNode;
import cz.obranix.embedded.core.session.nodes.PanelUsbPrintNode;
import cz.obranix.embedded.core.session.nodes.PanelUsbScanNode;
import cz.obranix.embedded.core.session.nodes.PrintNode;
import cz.obranix.embedded.core.session.nodes.RechargeCreditNode;
import cz.obranix.embedded.core.session.nodes.ReportNode;
import cz.obranix.embedded.core.session.nodes.SubMenuNode;
import cz.obranix.embedded.core.session.payment.AccountSession;
import cz.obranix.embedded.core.session.payment.AccountSessionHandler;
import cz.obranix.embedded.core.session.payment.AccountSessionsManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.EntityEnclosingMethod;

/**
 * Abstract because each subclass supplies its own jobs handler through createJobsHandler;
 * isDirectPrint tells the DirectPrintLoginSession subclass apart.
 */
public abstract class LoginSession {

  /**
   * State set by init when no account session could be created, so the user must pick an account
   * before the menu is built. The state constants are only compared for equality.
   */
  public static final int SS_ACCOUNT_SELECTION = 5;

  /**
   * Builds an HTTP proxy for IMyQSessionService on the server URL. The request interceptor adds an
   * Authorization header (token type, a space, access token) and an Accept-Language header from
   * the user's locale. The response interceptor handles a 401 by refreshing the token, storing it
   * on the same UserInfo, re-sending the same method once and returning that new response.
   */
  public static IMyQSessionService createService(final UserInfo userInfo) {
    RequestInterceptor requestInterceptor = new RequestInterceptor() {
      @Override
      public void requestProcessor(EntityEnclosingMethod method) {
        // Read from the captured userInfo on every request, so a token replaced by the response
        // interceptor is used by all later requests of this service.
        method.setRequestHeader("Authorization",
            userInfo.getToken().getTokenType() + " " + userInfo.getToken().getAccessToken());
        method.setRequestHeader("Accept-Language", userInfo.getLocale().getLang());
      }
    };

    ResponseInterceptor responseInterceptor = new ResponseInterceptor() {

      @Override
      public HttpResponse responseProcessor(HttpResponse response) throws IOException {
        if (401 == response.getStatus()) {
          Logger.finer("Token expired? Trying a new token.");
          final EntityEnclosingMethod method = response.getMethod();
          final UserInfo uInfo = ServerApi.getInstance().refreshToken(userInfo.getToken());
          // Writes the refreshed token back into the shared UserInfo, which the session and the
          // request interceptor both read.
          userInfo.setToken(uInfo.getToken());
          method.setRequestHeader("Authorization",
              userInfo.getToken().getTokenType() + " " + userInfo.getToken().getAccessToken());
          // A new client re-executes the original method with the new header; this interceptor
          // returns the retried response without checking its status again.
          final HttpClient client = new HttpClient();
          client.executeMethod(method);
          return new HttpResponse(method);
        }
        return response;
      }
    };

    return (IMyQSessionService) HttpAPIFactory
        .createHttpService(IMyQSessionService.class, ServerLink.getInstance().getServerUrl(),
            new MyQSessionLogFilter(), requestInterceptor, responseInterceptor);
  }

  /**
   * Initial state, held until initializeAccount sets SS_STARTED or init sets SS_ACCOUNT_SELECTION.
   */
  public static final int SS_STARTING = 0;

  public static final int SS_STARTED = 10;

  /**
   * Set only by markFinished.
   */
  public static final int SS_FINISHED = 20;

  /**
   * Maps menu ids to nodes: the root is "M0" and descendants get dotted paths such as "M0.1.0",
   * assigned by saveNodes.
   */
  private final HashMap nodeMap = new HashMap();

  private final boolean offline;

  /**
   * Pending jobs keyed by job id; for server releases the key is the external job id as a string.
   * Every access goes through a lock on this instance.
   */
  private final HashMap<String, PendingJob> pendingJobs = new HashMap<>();

  /**
   * Null until initializeAccount runs, so the price and copy checks that use it require a started
   * session.
   */
  private AccountSessionHandler accountSessionHandler;

  private ScanProfile activeScanProfile;

  private IMyQSessionService myqSessionService;

  private final long sessionId;

  private int state = SS_STARTING;

  private UserInfo userInfo;

  private KJobsHandler jobsHandler;

  /**
   * The three update flags are only raised by markForUpdate and only lowered by update, after the
   * matching stats call succeeds.
   */
  private boolean remoteJobsUpdatePending;

  private boolean localJobsUpdatePending;

  private boolean serverJobsUpdatePending;

  private final long startTime;

  private final Delegate[] delegates;

  /**
   * Derived once from the printer data's price list in the constructor, so later setUserInfo calls
   * do not change it.
   */
  private final Price price;

  /**
   * Nesting counter for pin/unpin; unpin keeps it from going below zero.
   */
  private int pinCount;

  public LoginSession(final UserInfo userInfo, boolean offline) {
    // A session without delegates gets an empty array, so hasDelegate simply finds no match.
    this(userInfo, new Delegate[0], offline);
  }

  public LoginSession(final UserInfo userInfo, final Delegate[] delegates,
      final boolean offline) {
    this.startTime = System.currentTimeMillis();
    this.sessionId = Utils.getUid();
    this.offline = offline;
    this.userInfo = userInfo;
    this.delegates = delegates;
    // Requires userInfo to carry printer data at construction time.
    this.price = Price.createPrice(userInfo.getPrinterData().getPricelist());
  }

  /**
   * Fixed menu used by createMenu for offline sessions instead of the server's terminal actions: a
   * root item with action 1 holding six children, labelled print all, my jobs, panel copy, panel
   * fax, panel scan and panel USB, in that order.
   */
  private Item getOfflineTerminalActions() {
    ArrayList<Item> items = new ArrayList<>();
    Item item;

    item = new Item();
    item.setAction(2);
    item.setName(Language.Gui.str("BTN_PRINT_ALL"));
    items.add(item);

    item = new Item();
    item.setAction(3);
    item.setName(Language.Gui.str("BTN_MY_JOBS"));
    items.add(item);

    item = new Item();
    item.setAction(12);
    item.setName(Language.Gui.str("BTN_PANEL_COPY"));
    items.add(item);

    item = new Item();
    item.setAction(14);
    item.setName(Language.Gui.str("BTN_PANEL_FAX"));
    items.add(item);

    item = new Item();
    item.setAction(13);
    item.setName(Language.Gui.str("BTN_PANEL_SCAN"));
    items.add(item);

    item = new Item();
    item.setAction(17);
    item.setName(Language.Gui.str("BTN_PANEL_USB"));
    items.add(item);

    Item root = new Item();
    root.setItems(items.toArray(new Item[items.size()]));
    root.setAction(1);
    return root;
  }

  /**
   * Registers device-spooled jobs as already confirmed but not yet sent; processPendingJobResult
   * marks them sent later. Each id is turned into a string with toString. Resources are blocked
   * only when usedResources is non-null, and the event fires only for the GUI session. The
   * terminal status is always sent afterwards, outside the lock.
   */
  public void addPendingDeviceSpoolPrintJobs(List externalIds, Resources usedResources)
      throws IOException {
    synchronized (this) {
      for (int i = 0; i < externalIds.size(); i++) {
        PendingJob pJob =
            new PendingJob(externalIds.get(i).toString());
        pJob.setConfirmed(true);
        addPendingJob(pJob);
      }
    }
    if (usedResources != null) {
      this.accountSessionHandler.blockResources(usedResources, true);
      if (this.isGuiSession()) {
        CoreEvent.getInstance().invoke(256);
      }
    }
    PackageLink.getInstance().sendTerminalStatus();
  }

  public synchronized void addPendingJob(PendingJob pJob) {
    pendingJobs.put(pJob.getId(), pJob);
  }

  /**
   * Adds one unconfirmed pending job per successful job id. For example, ids 17 and 42 become keys
   * "17" and "42", and both are returned. The response's resources are registered as
   * server-blocked even when no job succeeded.
   */
  public List<String> addPendingServerPrintJobs(JobReleaseResponse response) {

    ArrayList<String> jobIds = new ArrayList<>();

    synchronized (this) {
      for (Integer jobId : response.getSuccessfulJobIds()) {
        String externalId = String.valueOf(jobId);
        addPendingJob(new PendingJob(externalId));
        jobIds.add(externalId);
      }
      this.accountSessionHandler.addServerBlockedResources(response.getResources(), true);
      if (this.isGuiSession()) {
        CoreEvent.getInstance().invoke(256);
      }
    }
    PackageLink.getInstance().sendTerminalStatus();

    return jobIds;
  }

  /**
   * A null or empty list counts as received. Ids with no pending entry are skipped, so a job
   * removed after a failure does not block the answer. Any listed job that is not both confirmed
   * and sent makes the result false; for example, a confirmed job whose sent flag is still false
   * returns false.
   */
  public boolean areJobsReceived(List external_ids) {

    if (Utils.isNullOrEmpty(external_ids)) {
      return true;
    }

    synchronized (this) {
      for (Object external_id : external_ids) {
        PendingJob pJob = pendingJobs.get(external_id);
        if (pJob == null) {
          continue;
        }
        if (!pJob.isConfirmed() || !pJob.isSent()) {
          return false;
        }
      }
    }

    return true;
  }

  /**
   * Stores the root under "M0", numbers all nodes below it through saveNodes, then logs the tree;
   * initializeAccount calls this before the session becomes started.
   */
  public void buildMenu() {
    SubMenuNode root = createMenu();
    nodeMap.put("M0", root);
    saveNodes((MenuNode) root.getFstChild(), "M0");
    StringBuffer message = new StringBuffer(128);
    message.append("TM tree: ");
    root.appendTreeToLog(message).append(".");
    Logger.debug(message.toString());
  }

  public synchronized void clearActiveScanProfile() {
    // Uses the INVALID sentinel instead of null, so readers of getActiveScanProfile get a non-null
    // profile after clearing.
    activeScanProfile = ScanProfile.INVALID;
  }

  /**
   * Copies the values into an array before removing, so the map is not changed while it is being
   * iterated. The job manager is then told about the change.
   */
  public void clearUnconfirmedJobs() {

    synchronized (this) {
      synchronized (this) {
        PendingJob[] jobs = pendingJobs.values().toArray(new PendingJob[0]);
        for (PendingJob job : jobs) {
          if (!job.isConfirmed()) {
            pendingJobs.remove(job.getId());
          }
        }
      }
      ServerJobManager.getInstance().notifyJobSent();
    }
  }

  public void close() {
    // Asks the account manager to finish the account session tied to this session id.
    AccountSessionsManager.getInstance().tryFinishAccountSession(sessionId);
  }

  /**
   * Stores the external id and marks the job confirmed; an unknown job id is only logged.
   */
  public synchronized void confirmPendingJob(String jobId, String externalId) {
    PendingJob pJob = pendingJobs.get(jobId);
    if (pJob != null) {
      pJob.setExternalId(externalId);
      pJob.setConfirmed(true);
    } else {
      Logger.finer("Job " + jobId + " not found in session " + sessionId);
    }
  }

  /**
   * Builds a tree from the offline action list or the server's terminal actions. It throws
   * MyqException when the root has no children. init also calls this while waiting for account
   * selection, only for that check, and discards the tree.
   */
  public SubMenuNode createMenu() {
    final Item menu = getUserInfo().getPrinterData().getTerminalActions();
    SubMenuNode root = new SubMenuNode(this, offline ? getOfflineTerminalActions()
        : menu);
    if (root.getChildCount() == 0) {
      throw new MyqException("User has no terminal actions.");
    }
    root.setId("M0");
    return root;
  }

  /**
   * Offline sessions get no service, so myqSessionService stays null for them.
   */
  public IMyQSessionService generateMyQSessionService() {
    if (offline) {
      return null;
    }

    return createService(userInfo);
  }

  public AccountSessionHandler getAccountSessionHandler() {
    return accountSessionHandler;
  }

  public synchronized ScanProfile getActiveScanProfile() {
    return activeScanProfile;
  }

  public abstract KJobsHandler createJobsHandler();

  public Delegate[] getDelegates() {
    return delegates;
  }

  public long getId() {
    return sessionId;
  }

  public KJobsHandler getJobsHandler() {
    return jobsHandler;
  }

  public double getMinCredit() {
    return 0;
  }

  /**
   * Unknown ids yield INVALID_MENU_NODE rather than null.
   */
  public MenuNode getMenuNode(String id) {
    MenuNode node = (MenuNode) nodeMap.get(id);
    return node == null ? MenuNode.INVALID_MENU_NODE : node;
  }

  public HashMap getMenuNodeMap() {
    return nodeMap;
  }

  public SubMenuNode getMenuRoot() {
    return (SubMenuNode) nodeMap.get("M0");
  }

  public IMyQSessionService getMyqSessionService() {
    return myqSessionService;
  }

  public synchronized PendingJob getPendingJob(String id) {
    return pendingJobs.get(id);
  }

  /**
   * Returns the map's own key view, so callers see later additions and removals after the lock is
   * released.
   */
  public synchronized Set<String> getPendingJobIds() {
    return pendingJobs.keySet();
  }

  /**
   * Returns an array snapshot taken under the lock.
   */
  public synchronized PendingJob[] getPendingJobs() {
    return pendingJobs.values().toArray(new PendingJob[0]);
  }

  public Price getPrice() {
    return price;
  }

  /**
   * Linear search over the account's recharge providers by exact reference match; returns null
   * when none matches. It needs the account session handler set by initializeAccount.
   */
  public RechargeProvider getRechargeProviderByReference(String reference) {
    RechargeProvider result = null;
    RechargeProvider[] providers =
        getAccountSessionHandler().getAccount().getRechargeProviders();
    for (int i = 0; i < providers.length; i++) {
      RechargeProvider rp = providers[i];
      if (rp.getReference().equals(reference)) {
        result = rp;
        break;
      }
    }
    return result;
  }

  public long getStartTime() {
    return startTime;
  }

  public UserInfo getUserInfo() {
    return userInfo;
  }

  /**
   * Case-sensitive exact match on the delegate username; a null array means no delegates.
   */
  public boolean hasDelegate(String username) {
    if (delegates == null) {
      return false;
    }
    for (int i = 0; i < delegates.length; i++) {
      if (delegates[i].getUsername().equals(username)) {
        return true;
      }
    }
    return false;
  }

  public synchronized boolean hasPendingJob(String id) {
    return pendingJobs.containsKey(id);
  }

  public synchronized boolean hasPendingJobs() {
    return !pendingJobs.isEmpty();
  }

  /**
   * The service and jobs handler are set up before the account session is requested. A null
   * account session leaves the menu unbuilt and the state at SS_ACCOUNT_SELECTION.
   */
  public void init() throws IOException {

    myqSessionService = generateMyQSessionService();
    jobsHandler = createJobsHandler();
    jobsHandler.init();

    final AccountSession accountSession = AccountSessionsManager.getInstance()
        .createAccountSession(this);

    if (accountSession == null) {
      createMenu();
      state = SS_ACCOUNT_SELECTION;
    } else {
      initializeAccount(accountSession);
    }
  }

  /**
   * Restricts the copy color field (setting 101) when only one mode is allowed; the method returns
   * early if the profile has no such field. Color needs handler permission, a color device and the
   * copy-color policy; mono needs handler permission. For example, on a mono device with mono
   * allowed the field is locked to 702. When both modes or neither are allowed, the field is left
   * unlocked.
   */
  public void initCopySettings(ScanProfile scanProfile) {

    ScanProfile.SettingsProfileField spf = scanProfile.getSettingField(101);
    if (spf == null) {
      return;
    }

    boolean color = true;
    color = color && getAccountSessionHandler().isCopyColorAllowed();
    int colorQuality = Device.getInstance().isColor() != 0 ? 1 : 0;

    if (colorQuality == 0) {
      // impossible to print color
      color = false;
    } else if (!getUserInfo().getPrinterData().getPolicies()
        .isCopyColor()) {
      color = false;
    }

    boolean mono = true;
    mono = mono && getAccountSessionHandler().isCopyMonoAllowed();

    if (!color && mono) {
      Logger.finer("Enforcing BW copy mode");
      spf.lock();
      spf.setSelectedScanParam(702);
    } else if (color && !mono) {
      Logger.finer("Enforcing Color copy mode");
      spf.lock();
      spf.setSelectedScanParam(704);
    }
  }

  public void initProfile(ScanProfile sp, int action) {
    // Unlocks first, so a lock left by an earlier copy selection does not carry over to other
    // actions; only SCAN_TO_PRINT and IDCARD_COPY get the copy restrictions.
    sp.unlock();
    if (action == MenuAction.SCAN_TO_PRINT || action == MenuAction.IDCARD_COPY) {
      initCopySettings(sp);
    }
  }

  /**
   * Creates the account handler, builds the menu, then marks the session started, so isStarted is
   * true only once the menu exists.
   */
  public void initializeAccount(final AccountSession accountSession) throws IOException {
    accountSessionHandler = AccountSessionsManager.getInstance().createAccountSessionHandler(
        accountSession, true);
    buildMenu();
    state = SS_STARTED;
  }

  /**
   * Path used after account selection: it creates the account session for the chosen account, then
   * finishes initialisation as above.
   */
  public void initializeAccount(Account account) throws IOException {
    final AccountSession accountSession = AccountSessionsManager.getInstance()
        .createAccountSession(this, account);
    initializeAccount(accountSession);
  }

  public boolean isAdmin() {
    // Compares the access level with "Admin" ignoring case.
    String level = userInfo.getPrinterData().getPolicies().getAccessLevel();
    return level.equalsIgnoreCase("Admin");
  }

  public boolean isCopyFree() {
    // Free only if mono copies are free and each color kind is either free or not allowed for this
    // account.
    return price.isCopyMonoFree() && (price.isCopyColorFree() || !getAccountSessionHandler()
        .isCopyColorAllowed()) && (price.isCopySingleColorFree() || !getAccountSessionHandler()
        .isCopySingleColorAllowed());
  }

  public boolean isDirectPrint() {
    return this instanceof DirectPrintLoginSession;
  }

  public synchronized boolean isFinished() {
    return SS_FINISHED == state;
  }

  public boolean isGuiSession() {
    // True when this instance equals the session LoginSessionsManager reports as the one shown on
    // the GUI.
    return equals(LoginSessionsManager.getInstance().getGuiSession());
  }

  public boolean isImplemented(int action) {
    return true;
  }

  public boolean isOfflineSession() {
    return offline;
  }

  public synchronized boolean isPinned() {
    return pinCount > 0;
  }

  public boolean isPrintFree() {
    // Because && binds tighter than ||, color pricing is ignored only when both host and box color
    // printing are disallowed. For example, color not free, host color disallowed and box color
    // allowed gives false.
    return price.isPrintMonoFree() && (price.isPrintColorFree() || !getAccountSessionHandler()
        .isHostPrintColorAllowed() && !getAccountSessionHandler().isBoxPrintColorAllowed());
  }

  public boolean isScanFree() {
    return price.isScanFree();
  }

  public synchronized boolean isStarted() {
    return SS_STARTED == state;
  }

  public synchronized boolean isWaitingForAccountSelection() {
    return SS_ACCOUNT_SELECTION == state;
  }

  /**
   * Maps a terminal action code to its node class; a null item or an unlisted action yields
   * INVALID_MENU_NODE.
   */
  public MenuNode makeNode(final Item item) {

    if (item == null) {
      return MenuNode.INVALID_MENU_NODE;
    }

    switch (item.getAction()) {
      case MenuAction.SUBMENU:
        return new SubMenuNode(this, item);
      case MenuAction.PRINT_ALL:
      case MenuAction.PRINT_JOBS:
        return new PrintNode(this, item);
      case MenuAction.SCAN_TO_PRINT:
        return new AppCopyNode(this, item);
      case MenuAction.SCAN_TO_SEND:
        return new AppScanNode(this, item);
      case MenuAction.SCAN_TO_FAX:
        return new AppFaxNode(this, item);
      case MenuAction.SCAN_TO_BOX:
        return new AppBoxScanNode(this, item);
      case MenuAction.SCAN_TO_USB:
        return new AppUsbScanNode(this, item);
      case MenuAction.APPLICATION:
        return new AppRunNode(this, item);
      case MenuAction.APP_LIST:
        return new AppListNode(this, item);
      case MenuAction.PANEL_UNLOCK:
        return new PanelUnlockNode(this, item);
      case MenuAction.PANEL_COPY:
        return new PanelCopyNode(this, item);
      case MenuAction.PANEL_SCAN:
        return new PanelScanNode(this, item);
      case MenuAction.PANEL_FAX:
        return new PanelFaxNode(this, item);
      case MenuAction.PANEL_HOME:
        return new PanelHomeNode(this, item);
      case MenuAction.PANEL_BOX:
        return new PanelBoxNode(this, item);
      case MenuAction.PANEL_USB:
        return new PanelUsbNode(this, item);
      case MenuAction.IDCARD_REG:
        return new IDCRegNode(this, item);
      case MenuAction.REPORT:
        return new ReportNode(this, item);
      case MenuAction.EDIT_ACCOUNT:
        return new EditAccountNode(this, item);
      case MenuAction.RECHARGE_CREDIT:
        return new RechargeCreditNode(this, item);
      case MenuAction.PANEL_FAX_BOX:
        return new PanelFaxBoxNode(this, item);
      case MenuAction.PANEL_USB_PRINT:
        return new PanelUsbPrintNode(this, item);
      case MenuAction.PANEL_USB_SCAN:
        return new PanelUsbScanNode(this, item);
      case MenuAction.DISPENSE_CARD:
        return new DispenseCardNode(this, item);
      case MenuAction.PANEL_CUSTOM_BOX:
        return new PanelCustomBoxNode(this, item);
      case MenuAction.IDCARD_COPY:
        // Gives the item a fresh ProfileInfo before building the ID card copy node, replacing any
        // profile info it carried.
        item.setProfileInfo(new ProfileInfo());
        return new IDCardCopyNode(this, item);
      case MenuAction.EXTERNAL_WORKFLOW:
        return new ExternalWorkflowNode(this, item);
      case MenuAction.EASY_PRINT:
        return new EasyPrintNode(this, item);
      default:
        return MenuNode.INVALID_MENU_NODE;
    }
  }

  public synchronized void markFinished() {
    state = SS_FINISHED;
  }

  public void markForUpdate() {
    markForUpdate(true, true, true);
  }

  /**
   * Flags are ORed in, so a false argument never clears a pending flag. Starting from no flags,
   * markForUpdate(false, false, true) logs "(S)".
   */
  public synchronized void markForUpdate(boolean remote, boolean local, boolean server) {
    remoteJobsUpdatePending |= remote;
    localJobsUpdatePending |= local;
    serverJobsUpdatePending |= server;
    Logger.finer("Session info marked for update (" + (remoteJobsUpdatePending ? "R" : "")
        + (localJobsUpdatePending ? "L" : "") + (
        serverJobsUpdatePending ? "S" : "") + ").");
  }

  /**
   * Walks the whole built tree from the root and stops at the first node with the given action.
   */
  public boolean menuContainsAction(int action) {
    SubMenuNode root = getMenuRoot();
    final Iterator it = new Utils.TreeIterator(root);
    while (it.hasNext()) {
      MenuNode mni = (MenuNode) it.next();
      if (mni.getAction() == action) {
        return true;
      }
    }
    return false;
  }

  public synchronized void pin() {
    pinCount++;
  }

  /**
   * A null or unknown id returns early, with no status update or notification. Success marks the
   * job confirmed and sent and skips the terminal status; failure removes the job and sends the
   * status. In both cases the job manager is notified afterwards.
   */
  public void processPendingJobResult(String id, boolean success) {

    boolean updateTerminalStatus = true;

    synchronized (this) {
      if (id == null) {
        return;
      }
      if (!pendingJobs.containsKey(id)) {
        return;
      }
      if (success) {
        PendingJob pJob = pendingJobs.get(id);
        pJob.setConfirmed(true);
        pJob.setSent(true);
        updateTerminalStatus = false;
      } else {
        pendingJobs.remove(id);
      }
    }

    if (updateTerminalStatus) {
      PackageLink.getInstance().sendTerminalStatus();
    }
    ServerJobManager.getInstance().notifyJobSent();
  }

  /**
   * Recreates the service and re-initialises the existing jobs handler, so init must have run
   * first.
   */
  public void reInit() throws IOException {
    myqSessionService = generateMyQSessionService();
    jobsHandler.init();
  }

  /**
   * Empty here.
   */
  public void releaseGuestCredit() {
  }

  /**
   * Returns null for a null or empty list without calling the server. The server release and the
   * pending-job registration run under one lock. When no job id comes back, an error message
   * derived from the response is shown for this session. The GUI session also marks its server job
   * stats for update.
   */
  public List<String> releaseServerPrintJob(List jobs,
      final Project project, final Map filters) throws IOException {

    if ((jobs == null) || (jobs.size() == 0)) {
      return null;
    }

    final JobReleaseResponse response;
    final List<String> jobIDs;
    synchronized (this) {
      response = ServerApi.getInstance().print(this,
          jobs, project, filters);
      jobIDs = addPendingServerPrintJobs(response);
    }
    if (Utils.isNullOrEmpty(jobIDs)) {
      final Language.Msg message = new Language.Msg(JobReleaseResponseExKt
          .getJobResultErrorMessage(response), 3);
      GuiManager.getInstance().showMessage(message, getId());
    }
    if (isGuiSession()) {
      markForUpdate(false, false, true);
    }
    return jobIDs;
  }

  /**
   * The terminal status is sent only when an entry was actually removed.
   */
  public void removePendingJob(String id) {

    boolean updateTerminalStatus = false;

    synchronized (this) {
      if (id == null) {
        return;
      }
      if (pendingJobs.containsKey(id)) {
        pendingJobs.remove(id);
        updateTerminalStatus = true;
      }
    }
    if (updateTerminalStatus) {
      PackageLink.getInstance().sendTerminalStatus();
    }
  }

  /**
   * Walks siblings through getNext, giving each one the id parent + "." + index and recursing into
   * its children. For example, the first child of "M0" becomes "M0.0" and its second child
   * "M0.0.1". Existing entries with the same ids are overwritten.
   */
  public void saveNodes(MenuNode root, String parentId) {
    MenuNode mn = root;
    int baseIndex = 0;
    while (mn != null) {
      mn.setId(parentId + "." + baseIndex);
      nodeMap.put(mn.getId(), mn);
      int childCount = mn.getChildCount();
      if (childCount > 0) {
        saveNodes((MenuNode) mn.getFstChild(), mn.getId());
      }
      mn = (MenuNode) mn.getNext();
      baseIndex++;
    }
  }

  /**
   * Loads the profile for this session through ScanProfilesManager, then initialises it and makes
   * it active as below.
   */
  public ScanProfile selectScanProfile(final ScanProfilesManager.ProfileInfo pI, int action)
      throws Exception {
    final ScanProfile sp = ScanProfilesManager.getInstance().loadProfile(pI,
        this);
    return selectScanProfile(sp, action);
  }

  /**
   * The profile is unlocked and copy-restricted for the action before it becomes the active
   * profile.
   */
  public ScanProfile selectScanProfile(final ScanProfile sp, int action)
      throws Exception {
    initProfile(sp, action);
    setActiveScanProfile(sp);
    return sp;
  }

  public synchronized void setActiveScanProfile(ScanProfile activeScanProfile) {
    this.activeScanProfile = activeScanProfile;
  }

  public synchronized void setUserInfo(UserInfo userInfo) {
    this.userInfo = userInfo;
  }

  /**
   * Returns true when the count reaches zero or was already zero. For example, after two pin calls
   * the first unpin returns false and the second returns true.
   */
  public synchronized boolean unpin() {
    if (pinCount <= 0) {
      return true;
    }
    pinCount--;
    return pinCount == 0 ? true : false;
  }

  /**
   * Each raised flag triggers one jobs-handler call and is cleared only after that call returns.
   * If a call throws IOException, its flag and any later flags stay set, so the next update
   * retries them.
   */
  public synchronized void update() throws IOException {

    if (remoteJobsUpdatePending) {
      if (Logger.isDebug()) {
        Logger.debug("Session info updating the remote jobs stats.");
      }

      jobsHandler.updateRemoteJobsStats();
      remoteJobsUpdatePending = false;
    }
    if (localJobsUpdatePending) {
      if (Logger.isDebug()) {
        Logger.debug("Session info updating the local jobs stats.");
      }

      jobsHandler.updateLocalJobsStats();
      localJobsUpdatePending = false;
    }
    if (serverJobsUpdatePending) {
      if (Logger.isDebug()) {
        Logger.debug("Session info updating the server jobs stats.");
      }

      jobsHandler.updateServerJobsStats(true);
      serverJobsUpdatePending = false;
    }
  }
}
