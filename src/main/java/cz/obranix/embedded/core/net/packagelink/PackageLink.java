/*
 * Keeps a websocket link from the terminal to the Package. Each time the socket connects, it
 * subscribes the terminal. Replies are matched to their callbacks by request id, and all other
 * messages are dispatched by opCode. The outcome drives ServerLink online or offline and the GUI
 * state. start() creates the socket, registers a login-session listener, starts the socket and a
 * status-updater thread, and starts a ping thread that fires every 30 seconds. sendTerminalStatus
 * only signals the updater thread, which sends opCode 2 outside the application lock. While an
 * offline GUI session is active, the connection-state check is postponed until that session logs
 * out.
 */
package cz.obranix.embedded.core.net.packagelink;

import cz.obranix.embedded.core.AppState;
import cz.obranix.embedded.core.AsyncTaskQueue;
import cz.obranix.embedded.core.CoreModule;
import cz.obranix.embedded.core.JsonConverter;
import cz.obranix.embedded.core.Logger;
import cz.obranix.embedded.core.PropManager;
import cz.obranix.embedded.core.Properties;
import cz.obranix.embedded.core.Terminal;
import cz.obranix.embedded.core.ThemesManager;
import cz.obranix.embedded.core.Utils;
import cz.obranix.embedded.core.device.Device;
import cz.obranix.embedded.core.event.CoreEvent;
import cz.obranix.embedded.core.gui.GuiState;
import cz.obranix.embedded.core.net.WebSocketClient;
import cz.obranix.embedded.core.net.dto.TerminalStatus;
import cz.obranix.embedded.core.net.packagelink.dto.SubscribeTerminalRequest;
import cz.obranix.embedded.core.net.packagelink.dto.SubscribeTerminalResponse;
import cz.obranix.embedded.core.net.packagelink.dto.TerminalMessage;
import cz.obranix.embedded.core.net.serverlink.ServerLink;
import cz.obranix.embedded.core.session.LoginSession;
import cz.obranix.embedded.core.session.LoginSessionsManager;

import java.io.IOException;
import java.util.HashMap;

/**
 * Link from the terminal to the Package.
 */

public class PackageLink implements CoreModule {

    /**
     * Interval in milliseconds: 30 * 1000 = 30,000 ms, so runPingPong sleeps 30 seconds between
     * pings.
     */
    private static final int PING_PONG_INTERVAL = 30 * 1000;

    /**
     * Stays null until setInstance is called; getInstance returns it unchanged.
     */
    private static PackageLink instance;

    /**
     * Last status reported by the Package via opCode 3. It starts as a default ConnectionStatus
     * and is replaced only when a non-null, unequal status arrives.
     */
    private ConnectionStatus connectionStatus = new ConnectionStatus();

    /**
     * Set when onServerConnectionStateChanged was deferred because of an offline GUI session;
     * cleared once a check completes.
     */
    private boolean connectionStateCheckPending;
    private volatile Thread pingPongThread;

    private LoginSessionListener sessionListener;

    /**
     * Volatile because the ping thread, isConnected and the state check read it from other
     * threads; stop() sets it to null.
     */
    private volatile PackageWebSocket webSocket;
    private volatile TerminalStatusUpdater terminalStatusUpdater;

    /**
     * Data class for message with opCode 6 (see {@link PackageWebSocket}).
     */

    public static class PingPong {
    }

    /**
     * Re-runs a postponed connection-state check once the GUI session logs out.
     */
    public class LoginSessionListener extends LoginSessionsManager.LoginSessionListenerBase {

        @Override
        public void guiSessionLogout(LoginSession session) {

            // Acts only if a check was deferred; the check runs on AsyncTaskQueue instead of the
            // logout caller's thread.
            if (connectionStateCheckPending) {
                AsyncTaskQueue.getInstance().runAsync(new AsyncTaskQueue.AsyncRunnable() {
                    @Override
                    public void payload() {
                        onServerConnectionStateChanged();
                    }
                });
            }
        }
    }

    /**
     * WebSocket to the Package.
     */

    public class PackageWebSocket extends WebSocketClient {

        /**
         * Maps request id strings to TerminalCallback. Every access synchronizes on the map
         * itself. It is raw, so entries are cast when removed.
         */
        public final HashMap pendingRequest = new HashMap<>();
        /**
         * Becomes true only on subscribe result 0 and is reset on disconnect;
         * onServerConnectionStateChanged needs it to go online.
         */
        public volatile boolean subscribed = false;

        public PackageWebSocket(String url) {
            super(url, 2, "PackageLink", 15000);
        }

        @Override
        public void onConnected() {

            // The subscription (opCode 1, with terminal id and app version) is the first message
            // after every connect, including reconnects.
            SubscribeTerminalRequest subscribeRequest = new SubscribeTerminalRequest();
            subscribeRequest.setTerminalId(PropManager.getInstance().getTerminalId());
            subscribeRequest.setTerminalVersion(Device.getInstance().getAppVersion());

            send(1, subscribeRequest, new TerminalCallback() {

                @Override
                public void onResponse(TerminalMessage message) {

                    try {
                        SubscribeTerminalResponse response = JsonConverter.fromJson(message.getMessage(), SubscribeTerminalResponse.class);

                        // Results 1, 3/4 and 5 set a GUI state and fire event 1; result 2 only
                        // logs. Any other value is ignored and subscribed stays false.
                        switch (response.getResult()) {

                            case 0:
                                subscribed = true;
                                onServerConnectionStateChanged();
                                break;

                            case 1:
                                Logger.finer("Terminal is configured with wrong IP.");
                                GuiState.set(GuiState.BUSY, 88);
                                CoreEvent.getInstance().invoke(1);
                                break;

                            case 2:
                                Logger.finer("Terminal not initialized.");
                                break;

                            case 3:
                            case 4:
                                Logger.finer("Printer discovery was requested. Waiting for configuration.");
                                GuiState.set(GuiState.INIT, 130);
                                CoreEvent.getInstance().invoke(1);
                                break;

                            case 5:
                                Logger.finer("Terminal version does not match server package version.");
                                GuiState.set(GuiState.BUSY, 89);
                                CoreEvent.getInstance().invoke(1);
                                break;
                        }
                    }
                    catch (JsonConverter.JsonParseException e) {
                        Logger.error("Unexpected response for subscribing.", e);
                    }
                }

            }, false);
        }

        @Override
        public void onDisconnected() {

            // Dropping the pending callbacks means replies to requests from the dead connection
            // are never delivered.
            synchronized (pendingRequest) {
                pendingRequest.clear();
            }

            // Cleared before the state check, so the check takes the offline branch.
            this.subscribed = false;
            onServerConnectionStateChanged();
        }

        @Override
        public void onHttpStatusError(int status) {
            Logger.warning("Package link has received a wrong http status code -> " + status);
        }

        @Override
        public void onTextData(String text) {

            TerminalMessage message = null;

            try {
                // A message that cannot be parsed is dropped before any callback lookup.
                message = JsonConverter.fromJson(text, TerminalMessage.class);
            }
            catch (JsonConverter.JsonParseException e) {
                Logger.error("The received message couldn't be parsed. Ignoring", e);
                return;
            }

            TerminalCallback callback = null;

            // Removing under the lock hands each callback out at most once; the callback itself
            // runs outside the lock.
            synchronized (pendingRequest) {

                if (pendingRequest.containsKey(message.getRequestId())) {
                    callback = (TerminalCallback) pendingRequest.remove(message.getRequestId());
                }
            }

            // A message that answers a pending request is consumed here and never reaches the
            // opCode dispatch.
            if (callback != null) {
                callback.onResponse(message);
                return;
            }

            try {
                // Unsolicited messages: 3 carries a ConnectionStatus, 4 sets BUSY and restarts the
                // link, 5 refreshes theme visuals, 7 is a pong.
                switch (message.getOpCode()) {

                    case 3:
                        onConnectionStatusChanged(JsonConverter.fromJson(message.getMessage(), ConnectionStatus.class));
                        break;

                    case 4:
                        GuiState.set(GuiState.BUSY, 88);
                        CoreEvent.getInstance().invoke(1);
                        // restart() resets this same socket object to the package URL currently
                        // held by PropManager.
                        PackageLink.this.restart();
                        break;

                    case 5:
                        ThemesManager.getInstance().onThemeVisualsChanged();
                        break;

                    case 7:
                        Logger.verbose("Pong received from package.");
                        break;

                    default:
                        Logger.finer("Unexpected opcode '" + message.getOpCode() + "'. Ignoring.");
                }
            }
            catch (JsonConverter.JsonParseException e) {
                Logger.error("The received message couldn't be parsed. Ignoring", e);
            }
        }

        @Override
        public void onBinaryData(byte[] data) {
            Logger.error("A binary message was received on PackageLink");
        }

        @Override
        public boolean shouldLogTextMessage(String text) {
            // Whitespace is stripped first, so "opCode" : 7 also matches and pong messages are
            // kept out of the log.
            final String PONG_MSG_NO_WHITESPACES = "\"opCode\":7";
            return ! text.replaceAll("\\s", "").contains(PONG_MSG_NO_WHITESPACES);
        }

        @Override
        public String getPath() {
            return "tws";
        }

        @Override
        public void reset(String serverUrl, int sendAttemptsLimit, int reconnectionInterval) {
            super.reset(serverUrl, sendAttemptsLimit, reconnectionInterval);
        }

        public final void onConnectionStatusChanged(ConnectionStatus connectionStatus) {

            synchronized(Terminal.appLock) {

                // A null or equal status returns early, so repeated identical reports do not touch
                // the GUI again.
                if (connectionStatus == null || connectionStatus.equals(PackageLink.this.connectionStatus)) {
                    return;
                }

                if (connectionStatus.isOk()) {
                    Logger.finer("Package link status: OK.");
                }
                else {
                    Logger.finer("Package link status Hello: " + MyqErrorCode.toString(connectionStatus.getHello())
                            + " Heartbeat: " + MyqErrorCode.toString(connectionStatus.getHeartbeat()) + ".");
                }

                // Stored before setOnlineGuiState, which reads this field to choose the GUI state.
                PackageLink.this.connectionStatus = connectionStatus;

                // The GUI changes only while ServerLink is online; otherwise the stored status is
                // applied by a later onServerConnectionStateChanged.
                if (ServerLink.getInstance().isOnline()) {
                    setOnlineGuiState();
                }
            }
        }

        public void send(int opcode, Object data, TerminalCallback callback, boolean urgent) {

            // A fresh id per message is the key for reply matching in onTextData.
            String requestId = Utils.getUidAsAscii();

            TerminalMessage message = new TerminalMessage();
            message.setRequestId(requestId);
            message.setOpCode(opcode);
            message.setMessage(JsonConverter.toJsonObject(data));

            // A null callback makes the send fire-and-forget, with no map entry.
            if (callback != null) {

                synchronized (pendingRequest) {
                    // Registered before sending, so a fast reply still finds its callback. If
                    // sendMsg fails, the entry stays until disconnect clears it.
                    pendingRequest.put(requestId, callback);
                }
            }

            try {
                sendMsg(JsonConverter.toJson(message), urgent);
            } catch (IOException e) {
                Logger.warning("PackageLink's message could not be sent.", e);
            }
        }
    }

    /**
     * Terminal status updater thread. A new thread prevents from blocking other threads waiting
     * for states synchronization when terminal state change needs to be send to the server.
     */

    public static class TerminalStatusUpdater extends Thread {

        /**
         * Guards statusUpdatePending. Several sendTerminalStatus calls made before the thread
         * wakes collapse into one send.
         */
        public final Object terminalStatusLock = new Object();
        public boolean statusUpdatePending;

        /**
         * Bound at construction; reset() reuses this socket object, so the binding survives a
         * restart.
         */
        public final PackageWebSocket webSocket;

        public TerminalStatusUpdater(PackageWebSocket webSocket) {
            super();

            this.webSocket = webSocket;

            setName("TerminalStatusUpdater");
            // Daemon, so this thread does not keep the JVM alive.
            setDaemon(true);
        }

        @Override
        public void interrupt() {
            Logger.finer("Interrupting the Terminal status updater thread.");
            super.interrupt();
        }

        @Override
        public void run() {

            try {

                // Waits until the application lock is released before starting.
                synchronized (Terminal.appLock) {
                }

                Logger.debug("Starting terminal status updater thread.");

                // Each iteration waits for one signal and sends at most one status.
                while (AppState.isRunning() && ! isInterrupted()) {
                    runInternal();
                }
            }
            catch (InterruptedException e) {
                Logger.finer("Terminal status updater thread interrupted.");
                // Catching InterruptedException clears the interrupt flag, so it is set again
                // here.
                super.interrupt();
            }
            catch (Exception e) {
                // Any other exception is handed to Terminal.fail rather than ending the thread
                // silently.
                Terminal.getInstance().fail("Uncaught exception in the Terminal status updater thread.", e);
            }
            finally {
                Logger.debug("Terminal status updater thread finished.");
            }
        }

        public final void runInternal()
                throws InterruptedException {

            synchronized (terminalStatusLock) {

                // The loop re-checks the flag, so spurious wakeups do not trigger a send.
                while (! statusUpdatePending) {
                    terminalStatusLock.wait();
                }

                // Cleared inside the lock before sending, so a request made during the send causes
                // another round.
                statusUpdatePending = false;
            }

            // When disconnected the request is dropped, not retried; a later sendTerminalStatus is
            // needed.
            if (! webSocket.isConnected()) {
                Logger.debug("Package link not connected, terminal status update skipped.");
                return;
            }

            Thread.sleep(300); // Wait to avoid sending another status too quickly.

            TerminalStatus terminalStatus = new TerminalStatus();
            terminalStatus.setJobs(LoginSessionsManager.getInstance().getAllJobRecords());

            LoginSession guiSession = LoginSessionsManager.getInstance().getGuiSession();

            if (guiSession != null) {
                terminalStatus.setUserId(new Integer(guiSession.getUserInfo().getUser().getId()));
            }

            // Idle only when there is no GUI session and no job records. Example: no session and 0
            // jobs gives true; one job gives false.
            terminalStatus.setIdle(guiSession == null && terminalStatus.getJobs().length == 0);

            webSocket.send(2
                    , terminalStatus
                    , null
                    , false);

            Logger.debug("Terminal status sent.");
        }
    }

    /**
     * Returns the application singleton.
     *
     * @return Instance of the class.
     */

    public static PackageLink getInstance() {
        return instance;
    }

    /**
     * Sets up the instance of the Package Link.
     *
     * @param link Package link instance.
     */

    public static void setInstance(PackageLink link) {

        // The previous instance is unplugged before the new one is stored and plugged. A null link
        // leaves instance null and throws at plug().
        PackageLink existing = instance;

        if (existing != null) {
            existing.unplug();
        }

        instance = link;

        instance.plug();
    }

    /**
     * Body of the PackagePingPong thread started by start(); it ends when the app stops or stop()
     * interrupts it.
     */
    private void runPingPong() {

        Logger.debug("Starting PackageLink PingPong thread.");

        try {

            while (AppState.isRunning() && ! Thread.currentThread().isInterrupted()) {

                // Sleeps before the first ping, so the first ping goes out 30 seconds after start.
                Thread.sleep(PING_PONG_INTERVAL);

                // A local copy of the volatile field keeps the null check and the send on the same
                // socket.
                PackageWebSocket socket = webSocket;

                if (socket != null && socket.isConnected()) {
                    // Pings are sent with urgent set to true and expect no callback.
                    socket.send(6, new PackageLink.PingPong(), null, true);
                }
                else {
                    Logger.debug("Websocket not connected, skipping ping.");
                }
            }
        }
        catch (InterruptedException e) {
            Logger.debug("PackageLink PingPong thread interrupted.");
        }

        Logger.debug("PackageLink PingPong thread finished.");
    }

    /**
     * Sets Off-line GUI state.
     */

    private void setOfflineGuiState() {

        // With offline login active and the GUI in IDLE or AUTHENTICATING, the GUI state is left
        // unchanged.
        if (PropManager.getInstance().isOfflineLoginActive()
                && (GuiState.is(GuiState.IDLE)
                    || GuiState.is(GuiState.AUTHENTICATING))) {
            return;
        }

        GuiState.setIfValid(GuiState.OFFLINE
                , 215);
    }

    /**
     * Sets On-line GUI state.
     */

    private void setOnlineGuiState() {

        // When the status is OK, the GUI moves to IDLE and event 1 fires only if it is not already
        // in an online state.
        if (connectionStatus.isOk()) {

            if (! GuiState.isOnline()) {
                GuiState.setIfValid(GuiState.IDLE);

                CoreEvent.getInstance().invoke(1);
            }

            return;
        }

        // Two specific hello codes map to BUSY with their own parameter; any other failing hello
        // gives plain BUSY.
        switch (connectionStatus.getHello()) {
            case 536870915:
                GuiState.setIfValid(GuiState.BUSY
                        , 60);
                break;

            case 536870932:
                GuiState.setIfValid(GuiState.BUSY
                        , 65);
                break;

            default:
                GuiState.setIfValid(GuiState.BUSY);
        }

        CoreEvent.getInstance().invoke(1);
    }

    /**
     * @return Returns information about status of the connection to the Package.
     */

    public ConnectionStatus getConnectionStatus() {
        return connectionStatus;
    }

    /**
     * @return Returns {@code true} if the socket connection is established,
     * otherwise {@code false}.
     */

    public boolean isConnected() {
        // Reads the volatile field once so the check is consistent with concurrent stop().
        PackageWebSocket socket = webSocket;
        return socket != null && socket.isConnected();
    }

    /**
     * Must be called when the link to the Package is updated.
     */

    public void onServerConnectionStateChanged() {

        // The GUI session is fetched before taking appLock.
        LoginSession guiSession = LoginSessionsManager.getInstance().getGuiSession();

        synchronized(Terminal.appLock) {

            // During an offline GUI session the check is deferred; LoginSessionListener repeats it
            // on logout.
            if (guiSession != null && guiSession.isOfflineSession()) {
                Logger.debug("Offline GUI session in progress, server connection state check postponed.");
                connectionStateCheckPending = true;
                return;
            }

            PackageWebSocket socket = webSocket;

            // Going online needs all three: a socket, a completed subscription, and a connected
            // ServerLink.
            if (socket != null && socket.subscribed && ServerLink.getInstance().isConnected()) {
                ServerLink.getInstance().goOnline();
                setOnlineGuiState();
            }
            else {
                ServerLink.getInstance().goOffline();

                // The offline GUI state is applied only if the GUI is currently in an online
                // state.
                if (GuiState.isOnline()) {
                    setOfflineGuiState();
                }
            }

            // Cleared only after a check completes, so a deferred check stays pending across
            // repeated offline-session calls.
            connectionStateCheckPending = false;

            CoreEvent.getInstance().invoke(1);
        }
    }

    @Override
    public void reconfigure(Properties oldProperties, Properties newProperties) {

        // Expects start() to have created webSocket. Reset passes a send-attempts limit of 2 and a
        // reconnection interval of 500.
        if (newProperties.packageUrl == null) {
            Logger.error("Package URL is not set, websocket will not be reset.");
            return;
        }

        // An unchanged URL keeps the current connection rather than forcing a reconnect.
        if (newProperties.packageUrl.equals(oldProperties.packageUrl)) {
            Logger.finer("Package URL is not changed, websocket will not be reset.");
            return;
        }

        webSocket.reset(newProperties.packageUrl
                , 2
                , 500);
    }

    @Override
    public void resume() {
    }

    @Override
    public void restart() {
        // Uses the same attempt limit and interval as reconfigure, but always reconnects, even
        // when the URL is unchanged.
        webSocket.reset(PropManager.getInstance().getPackageUrl()
                , 2
                , 500);
    }

    /**
     * Sends status of the terminal. A thread which performs actual update is notified only.
     * It is necessary to prevent locking in synchronization block when sending the state.
     */

    public void sendTerminalStatus() {

        // A local copy, because stop() may null the field concurrently; before start() this is a
        // no-op.
        final TerminalStatusUpdater statusUpdater = terminalStatusUpdater;

        if (statusUpdater != null) {

            synchronized (statusUpdater.terminalStatusLock) {
                // Setting the flag under the lock and then calling notifyAll wakes the updater
                // blocked in runInternal.
                statusUpdater.statusUpdatePending = true;
                statusUpdater.terminalStatusLock.notifyAll();
            }
        }
    }

    @Override
    public void start() {

        Logger.debug("PackageLink Starting");

        String pkgUrl = PropManager.getInstance().getPackageUrl();

        // The socket is created before the listener and threads, which all read it.
        webSocket = new PackageWebSocket(pkgUrl);

        sessionListener = new PackageLink.LoginSessionListener();

        LoginSessionsManager.getInstance().addSessionListener(sessionListener);

        startPackageWebSocket();

        // Ping thread is daemon so it does not block JVM exit.
        pingPongThread = new Thread(() -> runPingPong(), "PackagePingPong");
        pingPongThread.setDaemon(true);
        pingPongThread.start();
    }

    public void startPackageWebSocket() {

        webSocket.start();

        // The updater is bound to the socket just started.
        terminalStatusUpdater = new TerminalStatusUpdater(this.webSocket);
        terminalStatusUpdater.start();
    }

    @Override
    public void stop() {

        // Each field is nulled after shutdown, so a repeated stop() does nothing and isConnected
        // reports false.
        if (pingPongThread != null) {
            pingPongThread.interrupt();
            pingPongThread = null;
        }

        if (sessionListener != null) {
            LoginSessionsManager.getInstance().removeSessionListener(sessionListener);
            sessionListener = null;
        }

        if (webSocket != null) {
            webSocket.interrupt();
            webSocket = null;
        }

        if (terminalStatusUpdater != null) {
            // The interrupt wakes the updater from terminalStatusLock.wait(), ending its loop.
            terminalStatusUpdater.interrupt();
            terminalStatusUpdater = null;
        }
    }

    @Override
    public void suspend() {
    }

    @Override
    public void plug() {
    }

    @Override
    public void unplug() {
    }
}
