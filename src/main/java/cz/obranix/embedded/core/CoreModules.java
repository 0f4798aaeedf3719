/*
 * Collects one instance of each core module in public fields and installs them as the process-wide
 * instances that other code reaches through each module's static getInstance. A caller assigns the
 * fields it wants to supply, then calls set(). Under Terminal.appLock, set() runs checkInstances
 * to create defaults for optional modules and reject missing required ones. It then passes every
 * field to the matching static setInstance and finally logs what each getInstance returns. Because
 * the check runs before any setInstance call, a missing required module aborts set() before any
 * static instance is replaced.
 */
package cz.obranix.embedded.core;

import cz.obranix.embedded.core.cipher.Ciph;
import cz.obranix.embedded.core.cipher.CiphV2;
import cz.obranix.embedded.core.device.Authentication;
import cz.obranix.embedded.core.device.Device;
import cz.obranix.embedded.core.device.HddStorage;
import cz.obranix.embedded.core.device.HddStorageSecure;
import cz.obranix.embedded.core.device.IdcReader;
import cz.obranix.embedded.core.device.Skin;
import cz.obranix.embedded.core.device.UsbStorage;
import cz.obranix.embedded.core.devicelink.DeviceLink;
import cz.obranix.embedded.core.event.CoreEvent;
import cz.obranix.embedded.core.gui.GuiManager;
import cz.obranix.embedded.core.job.JobRecordsManager;
import cz.obranix.embedded.core.net.UdpTermLink;
import cz.obranix.embedded.core.net.ldap.LdapManager;
import cz.obranix.embedded.core.net.packagelink.PackageLink;
import cz.obranix.embedded.core.net.serverlink.PrinterLink;
import cz.obranix.embedded.core.net.serverlink.ServerApi;
import cz.obranix.embedded.core.net.serverlink.ServerJobManager;
import cz.obranix.embedded.core.net.serverlink.ServerLink;
import cz.obranix.embedded.core.net.serverlink.TcpLink;
import cz.obranix.embedded.core.net.ssl.SSL;
import cz.obranix.embedded.core.session.Accounting;
import cz.obranix.embedded.core.session.LoginManager;
import cz.obranix.embedded.core.session.LoginSessionsManager;
import cz.obranix.embedded.core.session.ProjectsManager;
import cz.obranix.embedded.core.session.ScanProfilesManager;
import cz.obranix.embedded.core.session.payment.AccountSessionsManager;
import cz.obranix.embedded.core.spooler.DirectPrintManager;
import cz.obranix.embedded.core.spooler.JobSender;
import cz.obranix.embedded.core.spooler.LocalJobManager;
import cz.obranix.embedded.core.spooler.RemoteJobManager;
import cz.obranix.embedded.core.spooler.Spooler;
import cz.obranix.embedded.core.spooler.printqueue.PrintQueue;

public class CoreModules {
    /**
     * Each public field is for the caller to assign before set(). A field still null at that point
     * is either replaced by checkInstances with a new default instance or makes checkInstances
     * throw, depending on the module.
     */
    public Logger logger;
    public PrinterLink printerLink;
    public PrintQueue printQueue;
    public ResourcesManager resourcesManager;
    /**
     * Device has no default in checkInstances and must be assigned by the caller. The same holds
     * for hddStorage, usbStorage, idcReader, guiManager, terminal, accounting, appListManager,
     * themesManager, jobRecordsManager and loginSessionsManager.
     */
    public Device device;
    public HddStorage hddStorage;
    public UsbStorage usbStorage;
    public Skin skin;
    public Ciph cipher;
    public CiphV2 ciphV2;
    public ProblemList problemList;
    public GuiManager guiManager;
    public IdcReader idcReader;
    public Terminal terminal;
    public DeviceLink deviceLink;
    public UdpTermLink udpTermLink;
    public SSL ssl;
    public TcpLink tcpLink;
    public ServerLink serverLink;
    public PropManager propManager;
    public Language language;
    public Spooler spooler;
    public LocalJobManager localJobManager;
    public JobSender jobSender;
    public CoreEvent coreEvent;
    public ServerApi serverApi;
    public ServerJobManager serverJobManager;
    public RemoteJobManager remoteJobManager;
    public Accounting accounting;
    public ScanProfilesManager scanProfilesManager;
    public LoginManager loginManager;
    public Authentication authentication;
    public ThemesManager themesManager;
    public AppListManager appListManager;
    public JobRecordsManager jobRecordsManager;
    public LoginSessionsManager loginSessionsManager;
    public LdapManager ldapManager;
    public HddStorageSecure hddStorageSecure;
    public PackageLink packageLink;
    public DirectPrintManager directPrintManager;
    public AccountSessionsManager accountSessionsManager;
    public AsyncTaskQueue asyncTaskQueue;
    public ProjectsManager projectsManager;

    // Logs all module instances as a single debug message.
    private void logInstances() {
        // Reads each module back through its static getInstance rather than the fields, so the
        // message shows what other code will get after set(). A null holder is written as the text
        // null instead of failing on getClass. Each entry gives the runtime class name, so a
        // caller-supplied subclass of, say, Device appears under its own full class name.
        // Logger.debug is called here without an isDebug check, so the whole string is built on
        // every call.
        Logger.debug("Accounting instance set to '" + (Accounting.getInstance() == null ? "null" : Accounting.getInstance().getClass().getName()) + "'."
                + "Authentication instance set to '" + (Authentication.getInstance() == null ? "null" : Authentication.getInstance().getClass().getName()) + "'."
                + "AppListManager instance set to '" + (AppListManager.getInstance() == null ? "null" : AppListManager.getInstance().getClass().getName()) + "'."
                + "Ciph instance set to '" + (Ciph.getInstance() == null ? "null" : Ciph.getInstance().getClass().getName()) + "'."
                + "CiphV2 instance set to '" + (CiphV2.getInstance() == null ? "null" : CiphV2.getInstance().getClass().getName()) + "'."
                + "Device instance set to '" + (Device.getInstance() == null ? "null" : Device.getInstance().getClass().getName()) + "'."
                + "DeviceLink instance set to '" + (DeviceLink.getInstance() == null ? "null" : DeviceLink.getInstance().getClass().getName()) + "'."
                + "CoreEvent instance set to '" + (CoreEvent.getInstance() == null ? "null" : CoreEvent.getInstance().getClass().getName()) + "'."
                + "GuiManager instance set to '" + (GuiManager.getInstance() == null ? "null" : GuiManager.getInstance().getClass().getName()) + "'."
                + "HddStorage instance set to '" + (HddStorage.getInstance() == null ? "null" : HddStorage.getInstance().getClass().getName()) + "'."
                + "HddStorageSecure instance set to '" + (HddStorageSecure.getInstance() == null ? "null" : HddStorageSecure.getInstance().getClass().getName()) + "'."
                + "IdcReader instance set to '" + (IdcReader.getInstance() == null ? "null" : IdcReader.getInstance().getClass().getName()) + "'."
                + "JobSender instance set to '" + (JobSender.getInstance() == null ? "null" : JobSender.getInstance().getClass().getName()) + "'."
                + "Language instance set to '" + (Language.getInstance() == null ? "null" : Language.getInstance().getClass().getName()) + "'."
                + "Logger instance set to '" + (Logger.getInstance() == null ? "null" : Logger.getInstance().getClass().getName()) + "'."
                + "LocalJobManager instance set to '" + (LocalJobManager.getInstance() == null ? "null" : LocalJobManager.getInstance().getClass().getName()) + "'."
                + "LoginManager instance set to '" + (LoginManager.getInstance() == null ? "null" : LoginManager.getInstance().getClass().getName()) + "'."
                + "PrintQueue instance set to '" + (PrintQueue.getInstance() == null ? "null" : PrintQueue.getInstance().getClass().getName()) + "'."
                + "ProblemList instance set to '" + (ProblemList.getInstance() == null ? "null" : ProblemList.getInstance().getClass().getName()) + "'."
                + "PropManager instance set to '" + (PropManager.getInstance() == null ? "null" : PropManager.getInstance().getClass().getName()) + "'."
                + "RemoteJobManager instance set to '" + (RemoteJobManager.getInstance() == null ? "null" : RemoteJobManager.getInstance().getClass().getName()) + "'."
                + "ResourcesManager instance set to '" + (ResourcesManager.getInstance() == null ? "null" : ResourcesManager.getInstance().getClass().getName()) + "'."
                + "ScanProfileManager instance set to '" + (ScanProfilesManager.getInstance() == null ? "null" : ScanProfilesManager.getInstance().getClass().getName()) + "'."
                + "ServerApi instance set to '" + (ServerApi.getInstance() == null ? "null" : ServerApi.getInstance().getClass().getName()) + "'."
                + "ServerJobManager instance set to '" + (ServerJobManager.getInstance() == null ? "null" : ServerJobManager.getInstance().getClass().getName()) + "'."
                + "ServerLink instance set to '" + (ServerLink.getInstance() == null ? "null" : ServerLink.getInstance().getClass().getName()) + "'."
                + "SessionManager instance set to '" + (LoginSessionsManager.getInstance() == null ? "null" : LoginSessionsManager.getInstance().getClass().getName()) + "'."
                + "Skin instance set to '" + (Skin.getInstance() == null ? "null" : Skin.getInstance().getClass().getName()) + "'."
                + "Spooler instance set to '" + (Spooler.getInstance() == null ? "null" : Spooler.getInstance().getClass().getName()) + "'."
                + "SSL instance set to '" + (SSL.getInstance() == null ? "null" : SSL.getInstance().getClass().getName()) + "'."
                + "TcpLink instance set to '" + (TcpLink.getInstance() == null ? "null" : TcpLink.getInstance().getClass().getName()) + "'."
                + "Terminal instance set to '" + (Terminal.getInstance() == null ? "null" : Terminal.getInstance().getClass().getName()) + "'."
                + "UdpTermLink instance set to '" + (UdpTermLink.getInstance() == null ? "null" : UdpTermLink.getInstance().getClass().getName()) + "'."
                + "UsbStorage instance set to '" + (UsbStorage.getInstance() == null ? "null" : UsbStorage.getInstance().getClass().getName()) + "'."
                + "LdapManager instance set to '" + (LdapManager.getInstance() == null ? "null" : LdapManager.getInstance().getClass().getName()) + "'."
                + "ThemesManager instance set to '" + (ThemesManager.getInstance() == null ? "null" : ThemesManager.getInstance().getClass().getName()) + "'."
                + "JobRecordsManager instance set to '" + (JobRecordsManager.getInstance() == null ? "null" : JobRecordsManager.getInstance().getClass().getName()) + "'."
                + "PackageLink instance set to '" + (PackageLink.getInstance() == null ? "null" : PackageLink.getInstance().getClass().getName()) + "'."
                + "DirectPrintManager instance set to '" + (DirectPrintManager.getInstance() == null ? "null" : DirectPrintManager.getInstance().getClass().getName()) + "'."
                + "AccountSessionManager instance set to '" + (AccountSessionsManager.getInstance() == null ? "null" : AccountSessionsManager.getInstance().getClass().getName()) + "'."
                + "AsyncTaskQueue instance set to '" + (AsyncTaskQueue.getInstance() == null ? "null" : AsyncTaskQueue.getInstance().getClass().getName()) + "'."
                + "ProjectsManager instance set to '" + (ProjectsManager.getInstance() == null ? "null" : ProjectsManager.getInstance().getClass().getName()) + "'.");
    }

    /**
     * Walks the fields in a fixed order. For each null field it either assigns a freshly
     * constructed default or throws NotImplementedException naming the module. A throw leaves in
     * place any defaults assigned by earlier checks. For example, a null device throws after
     * authentication, cipher and ciphV2 have already been filled, while later fields stay null.
     * Nothing is installed in the static holders here, and each check acts only on a null field,
     * so a second call fills only what is still missing.
     */
    public void checkInstances() {
        // Accounting has no default: a null value stops the check here, before any later field is
        // examined.
        if (accounting == null) {
            throw new NotImplementedException("Accounting module instance not set.");
        }
        // Optional module: a missing authentication is replaced with an Authentication built by
        // its no-argument constructor.
        if (authentication == null) {
            authentication = new Authentication();
        }
        if (appListManager == null) {
            throw new NotImplementedException("AppListManager module instance not set.");
        }
        // The two cipher fields are defaulted independently, so supplying one does not affect
        // whether the other gets a default.
        if (cipher == null) {
            cipher = new Ciph();
        }
        if (ciphV2 == null) {
            ciphV2 = new CiphV2();
        }
        if (device == null) {
            throw new NotImplementedException("Device module instance not set.");
        }
        if (deviceLink == null) {
            deviceLink = new DeviceLink();
        }
        if (coreEvent == null) {
            coreEvent = new CoreEvent();
        }
        if (guiManager == null) {
            throw new NotImplementedException("GuiManager module instance not set.");
        }
        if (hddStorage == null) {
            throw new NotImplementedException("HddStorage module instance not set.");
        }
        // hddStorageSecure gets a default even though hddStorage is required. A caller can
        // therefore supply its own HddStorage and still receive the default HddStorageSecure
        // unless it sets both.
        if (hddStorageSecure == null) {
            hddStorageSecure = new HddStorageSecure();
        }
        if (idcReader == null) {
            throw new NotImplementedException("IdcReader module instance not set.");
        }
        if (jobSender == null) {
            jobSender = new JobSender();
        }
        if (language == null) {
            language = new Language();
        }
        if (localJobManager == null) {
            localJobManager = new LocalJobManager();
        }
        // A default Logger created here becomes the static Logger instance only when set() reaches
        // Logger.setInstance.
        if (logger == null) {
            logger = new Logger();
        }
        if (loginManager == null) {
            loginManager = new LoginManager();
        }
        // PrinterLink is the only default built with a constructor argument, the name
        // "PrinterLink"; every other default uses a no-argument constructor.
        if (printerLink == null) {
            printerLink = new PrinterLink("PrinterLink");
        }
        if (printQueue == null) {
            printQueue = new PrintQueue();
        }
        if (problemList == null) {
            problemList = new ProblemList();
        }
        if (propManager == null) {
            propManager = new PropManager();
        }
        if (remoteJobManager == null) {
            remoteJobManager = new RemoteJobManager();
        }
        if (resourcesManager == null) {
            resourcesManager = new ResourcesManager();
        }
        if (scanProfilesManager == null) {
            scanProfilesManager = new ScanProfilesManager();
        }
        if (serverApi == null) {
            serverApi = new ServerApi();
        }
        if (serverJobManager == null) {
            serverJobManager = new ServerJobManager();
        }
        if (serverLink == null) {
            serverLink = new ServerLink();
        }
        // loginSessionsManager is required. Its exception text calls it SessionManager, the same
        // label logInstances uses for it.
        if (loginSessionsManager == null) {
            throw new NotImplementedException("SessionManager module instance not set.");
        }
        if (skin == null) {
            skin = new Skin();
        }
        if (spooler == null) {
            spooler = new Spooler();
        }
        if (ssl == null) {
            ssl = new SSL();
        }
        if (tcpLink == null) {
            tcpLink = new TcpLink();
        }
        // Terminal is required. Its class also provides the static appLock that set() synchronizes
        // on.
        if (terminal == null) {
            throw new NotImplementedException("Terminal module instance not set.");
        }
        if (udpTermLink == null) {
            udpTermLink = new UdpTermLink();
        }
        if (usbStorage == null) {
            throw new NotImplementedException("UsbStorage module instance not set.");
        }
        if (ldapManager == null) {
            ldapManager = new LdapManager();
        }
        if (themesManager == null) {
            throw new NotImplementedException("ThemesManager module instance not set.");
        }
        // jobRecordsManager is required. The exception text for it reads ActiveJobsManager, which
        // is the text to search for when tracing this failure.
        if (jobRecordsManager == null) {
            throw new NotImplementedException("ActiveJobsManager module instance not set.");
        }
        if (packageLink == null) {
            packageLink = new PackageLink();
        }
        if (directPrintManager == null) {
            directPrintManager = new DirectPrintManager();
        }
        if (accountSessionsManager == null) {
            accountSessionsManager = new AccountSessionsManager();
        }
        if (asyncTaskQueue == null) {
            asyncTaskQueue = new AsyncTaskQueue();
        }
        if (projectsManager == null) {
            projectsManager = new ProjectsManager();
        }
    }

    /**
     * Performs the whole install while holding Terminal.appLock, the same lock CoreThread.run
     * takes briefly before its payload. A worker whose run reaches that lock while set() is in
     * progress therefore waits until every module is installed and logged.
     */
    public void set() {
        synchronized (Terminal.appLock) {
            // Runs before any setInstance so a missing required module throws while every static
            // holder is still unchanged. The lock is released as the exception propagates out of
            // the synchronized block.
            checkInstances();
            // Every field goes to its module's static setInstance. checkInstances has left no
            // field null, so no holder is given null here.
            Accounting.setInstance(accounting);
            Authentication.setInstance(authentication);
            AppListManager.setInstance(appListManager);
            Ciph.setInstance(cipher);
            CiphV2.setInstance(ciphV2);
            Device.setInstance(device);
            DeviceLink.setInstance(deviceLink);
            CoreEvent.setInstance(coreEvent);
            GuiManager.setInstance(guiManager);
            HddStorage.setInstance(hddStorage);
            HddStorageSecure.setInstance(hddStorageSecure);
            IdcReader.setInstance(idcReader);
            JobSender.setInstance(jobSender);
            Language.setInstance(language);
            LocalJobManager.setInstance(localJobManager);
            // Logger is installed partway through the sequence, so the static Logger is the new
            // one by the time logInstances runs at the end.
            Logger.setInstance(logger);
            LoginManager.setInstance(loginManager);
            PrinterLink.setInstance(printerLink);
            PrintQueue.setInstance(printQueue);
            ProblemList.setInstance(problemList);
            PropManager.setInstance(propManager);
            RemoteJobManager.setInstance(remoteJobManager);
            ResourcesManager.setInstance(resourcesManager);
            ScanProfilesManager.setInstance(scanProfilesManager);
            ServerApi.setInstance(serverApi);
            ServerJobManager.setInstance(serverJobManager);
            ServerLink.setInstance(serverLink);
            LoginSessionsManager.setInstance(loginSessionsManager);
            Skin.setInstance(skin);
            Spooler.setInstance(spooler);
            SSL.setInstance(ssl);
            TcpLink.setInstance(tcpLink);
            Terminal.setInstance(terminal);
            UdpTermLink.setInstance(udpTermLink);
            UsbStorage.setInstance(usbStorage);
            LdapManager.setInstance(ldapManager);
            ThemesManager.setInstance(themesManager);
            JobRecordsManager.setInstance(jobRecordsManager);
            PackageLink.setInstance(packageLink);
            DirectPrintManager.setInstance(directPrintManager);
            AccountSessionsManager.setInstance(accountSessionsManager);
            AsyncTaskQueue.setInstance(asyncTaskQueue);
            ProjectsManager.setInstance(projectsManager);

            // Runs after every setInstance call and still under the lock, so the message reflects
            // the complete installed set.
            logInstances();
        }
    }
}
