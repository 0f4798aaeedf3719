/*
 * Exchanges job-list messages with peer devices over UDP and TCP, both as the side that asks and
 * the side that answers. Outgoing Transaction objects are registered in transactionHashMap under
 * their MsgId before sending. Incoming traffic is then classified against that map: echoes of its
 * own requests are dropped, responses go to the owning transaction, and new requests go to handle,
 * whose Response is sent back. A daemon checker thread prunes invalid transactions every 30 s. The
 * module lifecycle requires plug before start, because start uses the TCP listener that plug
 * creates.
 */
package cz.obranix.embedded.core.devicelink;

import cz.obranix.embedded.core.AppState;
import cz.obranix.embedded.core.CoreModule;
import cz.obranix.embedded.core.CoreThread;
import cz.obranix.embedded.core.JsonConverter;
import cz.obranix.embedded.core.Logger;
import cz.obranix.embedded.core.Properties;
import cz.obranix.embedded.core.Terminal;
import cz.obranix.embedded.core.WorkItem;
import cz.obranix.embedded.core.net.UdpTermLink;
import cz.obranix.embedded.core.net.dto.user.Delegate;
import cz.obranix.embedded.core.session.KLoginSession;
import cz.obranix.embedded.core.session.LoginSession;
import cz.obranix.embedded.core.session.LoginSessionsManager;
import cz.obranix.embedded.core.session.Project;
import cz.obranix.embedded.core.spooler.JobSender;
import cz.obranix.embedded.core.spooler.LocalJob;
import cz.obranix.embedded.core.spooler.LocalJobManager;
import cz.obranix.embedded.core.spooler.RemoteJob;
import cz.obranix.embedded.core.spooler.RemoteJobManager;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A module of the device link.
 */
public class DeviceLink implements CoreModule {
    private static DeviceLink instance;

    public static DeviceLink getInstance() {
        return instance;
    }

    /**
     * TCP port that tcpListener is started on in start().
     */
    public final static int LISTEN_PORT = 10030;

    public final static byte LINKID = 0x60;
    public final static byte TYPE_WHO_KNOWS = 0x00;
    public final static byte TYPE_USER_INFO = 0x01;
    public final static byte TYPE_JOBS_GET = 0x02;
    public final static byte TYPE_JOBS_PRINT = 0x03;
    public final static byte TYPE_JOBS_FAV = 0x04;
    public final static byte TYPE_JOBS_UNFAV = 0x05;
    public final static byte TYPE_JOBS_DEL = 0x06;
    public final static byte TYPE_JOBS_PRINT_PRINTING = 0x07;
    public final static byte TYPE_JOBS_PRINT_PRINTED = 0x08;
    public final static byte TYPE_REFRESH_USER = 9;


    public final static byte FLG_WK_USER = 0x10;
    public final static byte FLG_WK_JOBS = 0x20;


    public final static Object jobPrintLock = new Object();

    /**
     * The last used message IDs with attached transaction objects.
     */
    public final LinkedHashMap transactionHashMap = new LinkedHashMap() {
        @Override
        public boolean removeEldestEntry(Map.Entry eldest) {
            return this.size() > 10;
        }
    };

    /**
     * The last used message IDs with attached transaction objects.
     */
    public final LinkedHashMap lastTransactions = new LinkedHashMap() {
        @Override
        public boolean removeEldestEntry(Map.Entry eldest) {
            return this.size() > 5;
        }
    };

    /**
     * A transaction checker.
     */
    private final TransactionChecker transactionChecker = new TransactionChecker();

    /**
     * Periodically removes transactions whose isValid() is false. Iteration happens under the
     * map's lock, so it does not race execute, preAuthorize or receive.
     */
    public class TransactionChecker extends Thread {
        @Override
        public void run() {
            try {
                // Waits until the application lock is released.
                synchronized (Terminal.appLock) {
                }
                Logger.debug("Transaction checker thread started.");

                while (AppState.isRunning() && !isInterrupted()) {
                    synchronized (transactionHashMap) {
                        Iterator iterator = transactionHashMap.keySet().iterator();
                        while (iterator.hasNext()) {
                            MsgId msgId = (MsgId) iterator.next();
                            if (!((Transaction) transactionHashMap.get(msgId)).isValid()) {
                                // Removal goes through the iterator, so it does not trigger
                                // ConcurrentModificationException.
                                iterator.remove();
                            }
                        }
                    }

                    Thread.sleep(30000);
                }
            } catch (InterruptedException e) {
                Logger.debug("Transaction checker interrupted.");
                // Restores the interrupt flag before the thread exits.
                Thread.currentThread().interrupt();
            } catch (Exception e) {
                Terminal.getInstance().fail("Unhandled exception in the Transaction Checker thread.", e);
            } finally {
                Logger.debug("Transaction checker thread exiting.");
            }
        }

        @Override
        public synchronized void start() {
            setName("DeviceLink.TransactionChecker");
            // A daemon thread, so it cannot keep the JVM alive on its own.
            setDaemon(true);

            super.start();
        }
    }


    private TcpFMeListener tcpListener;
    private UdpFMeDispatcher dispatcher;

    public void execute(Transaction transaction) {
        Logger.debug("Executing Transaction");
        // The transaction is registered before sending. This lets preAuthorize and receive
        // recognise both replies and the echo of this device's own broadcast, even if the reply
        // arrives immediately.
        synchronized (this.transactionHashMap) {
            this.transactionHashMap.put(transaction.id, transaction);
        }

        // destType 0 is sent over UDP, 1 over TCP.
        if (transaction.destType == 0) {
            new UdpFMeSender(transaction).start();
        } else if (transaction.destType == 1) {
            new TcpSender(transaction).start();
        }
    }

    public void execute(Response response) {
        Logger.debug("Sending Response: " + response.type + " : " + response.data);
        // Any destType other than 0 or 1 sends nothing.
        if (response.destType == 0) {
            new UdpFMeSender(response).start();
        } else if (response.destType == 1) {
            new TcpSender(response).start();
        }
    }

    private Response handle(final PostAuthMsg msg, final InetAddress host) {
        switch (msg.type) {
            // Answers a job-list request with the requesting user's jobs plus those of any
            // delegates listed in data.userData. The user is taken from authData's loginName.
            case TYPE_JOBS_GET: {
                try {
                    JSONObject auth = new JSONObject(msg.authData);
                    String user = auth.optString("loginName");
                    Logger.debug("Getting jobs for user: " + user + ".");

                    JSONObject data = new JSONObject(msg.data);
                    ArrayList l = new ArrayList();
                    l.addAll(LocalJobManager.getInstance().getJobs(user, 4, true, true));
                    JSONObject userData = data.optJSONObject("userData");
                    if (userData != null) {
                        l.addAll(LocalJobManager.getInstance().getDelegateJobs(
                                JsonConverter.fromJson(userData.optJSONArray("delegates").toString(), Delegate[].class),
                                4, true, true));
                    }
                    Logger.debug("Returning " + l.size() + " jobs to host");
                    // With no jobs, the case falls through to the final return null, so no reply
                    // is sent at all.
                    if (!l.isEmpty()) {
                        JSONArray arr = JobsMsgHandler.listToArray(l);
                        return new Response(msg.id, TYPE_JOBS_GET, arr.toString(),
                                1, host);
                    }
                } catch (JsonConverter.JsonParseException | JSONException e) {
                    Logger.error("Malformed json", e);
                }
                break;
            }
            // The favourite, unfavourite, delete and print cases all go through
            // JobsMsgHandler.execute. Each therefore replies with a fresh TYPE_JOBS_GET job list
            // once its action has run.
            case TYPE_JOBS_FAV: {
                return new JobsMsgHandler() {

                    @Override
                    public void handle() throws Exception {
                        LocalJobManager.getInstance().setFavorite(user, jobIds, true);
                    }
                }.execute(msg, host);
            }
            case TYPE_JOBS_UNFAV: {
                return new JobsMsgHandler() {

                    @Override
                    public void handle() throws Exception {
                        LocalJobManager.getInstance().setFavorite(user, jobIds, false);
                    }
                }.execute(msg, host);
            }
            case TYPE_JOBS_DEL: {
                return new JobsMsgHandler() {

                    @Override
                    public void handle() throws Exception {
                        KLoginSession session = LoginSessionsManager.getInstance().getSessionByUserId(userId);
                        LocalJobManager.getInstance().delete(session, jobIds);
                    }
                }.execute(msg, host);
            }
            case TYPE_JOBS_PRINT: {
                return new JobsMsgHandler() {

                    @Override
                    public void handle() throws Exception {
                        // The job is sent to the requesting host's raw port. The anonymous thread
                        // then reports progress back to the requester.
                        final WorkItem workItem = LocalJobManager.getInstance().sendToRemoteHost(userId, jobIds, host, rawPort, project, changeProject);
                        new CoreThread() {

                            @Override
                            public void payload() throws Exception {
                                // Sends a PRINTING notice after each 5 s wait that ends without
                                // the work item finishing. The requester's transaction uses these
                                // notices to refresh its start time.
                                while (!workItem.waitFinished(5000)) {
                                    new Response(msg.id, TYPE_JOBS_PRINT_PRINTING, "",
                                            1, host).execute();
                                }
                            }

                            @Override
                            public void onFinally() {
                                // PRINTED is sent from onFinally, so the requester hears of the
                                // end whether the payload finished normally or not.
                                new Response(msg.id, TYPE_JOBS_PRINT_PRINTED, "",
                                        1, host).execute();
                            }
                        }.start();

                    }
                }.execute(msg, host);
            }
            default: {
                Logger.error("Unknown Msg type");
                break;
            }
        }
        return null;
    }

    /**
     * Hands a JSON job array from a peer to RemoteJobManager under the session's username. Null
     * data is ignored, and a parse failure is only logged.
     */
    private void receiveRemoteJobs(LoginSession session, String host, PostAuthMsg msg) {
        Logger.debug("Received Jobs from host:" + host + " data:" + msg.data + ".");
        if (msg.data == null) return;
        try {
            JSONArray arr = new JSONArray(msg.data);
            RemoteJobManager.getInstance().receiveJobs(session.getUserInfo().getUser().getUsername(), host, arr);
        } catch (JsonConverter.JsonParseException | JSONException e) {
            Logger.error("Error receiving remote jobs from host:" + host + ".", e);
        }
    }

    /**
     * Decides, before authorisation, whether an incoming message is worth processing. A
     * non-response whose id is in the map is this device's own request coming back, so it is
     * rejected. A response to a known id is judged by its transaction. Anything else passes.
     */
    public boolean preAuthorize(PreAuthMsg msg) {
        synchronized (transactionHashMap) {
            if (!msg.isResponse() && transactionHashMap.containsKey(msg.id)) {
                Logger.debug("Received udpPacket to self.");
                return false;
            }

            if (msg.isResponse() && transactionHashMap.containsKey(msg.id)) {
                boolean preAuthorized = ((Transaction) transactionHashMap.get(msg.id)).preAuthMsg(msg);
                Logger.debug("Received response for msgId: " + msg.id + " authorized: " + preAuthorized);
                return preAuthorized;
            }
        }

        return true;
    }

    public void receive(PostAuthMsg msg, InetAddress sender) {
        if (msg == null) return;

        Transaction transaction;
        synchronized (transactionHashMap) {
            transaction = (Transaction) transactionHashMap.get(msg.id);
        }

        // Responses need a live transaction. Once it is pruned by the checker or evicted from the
        // 10-entry map, late replies are discarded.
        if (msg.isResponse()) {
            if (transaction == null) {
                Logger.warning("Received UDP response for unknown message id " + msg.id + ", discarding.");
                return;
            }
            Logger.debug("Processing UDP response for message id " + msg.id + ".");
            transaction.receiveResponse(sender.getHostAddress(), msg);

            return;
        }

        // A request whose id is still registered is this device's own message, so it must not be
        // answered.
        if (transaction != null) {
            Logger.debug("Ignoring self-originated UDP message id " + msg.id + ".");
            return;
        }

        Logger.debug("Received new UDP transaction id " + msg.id + ".");
        Response response = handle(msg, sender);
        if (response != null) response.execute();
    }

    /**
     * Parses the common job-command payload into public fields, then runs the subclass's handle().
     * The subclass's code reads these fields, so execute must fill them before calling handle().
     */
    public abstract static class JobsMsgHandler {
        public InetAddress host;
        public int userId;
        public String user;
        public Project project;
        public boolean changeProject;
        public ArrayList jobIds;
        public int rawPort;

        public static JSONArray listToArray(List l) {
            JSONArray arr = new JSONArray();
            for (int i = 0; i < l.size(); i++) {
                arr.put(JsonConverter.toJson(((LocalJob) l.get(i)).toJobDto()));
            }
            return arr;
        }

        public abstract void handle() throws Exception;

        /**
         * userId is required, and a missing or malformed value yields null, so no reply is sent.
         * rawPort defaults to JobSender.RAW_PORT and changeProject defaults to false. Errors
         * thrown by handle() are logged but still produce the refreshed job list.
         */
        public Response execute(Message msg, InetAddress host) {
            this.host = host;
            try {
                JSONObject o = new JSONObject(msg.data);
                JSONArray arr = o.optJSONArray("jobIds");
                userId = o.getInt("userId");
                user = o.optString("user");
                rawPort = o.optInt("rawPort", JobSender.RAW_PORT);
                JSONObject jsonObject = o.optJSONObject("project");
                if (jsonObject != null) {
                    project = new Project(jsonObject);
                }
                changeProject = o.optBoolean("changeProject", false);
                jobIds = new ArrayList();
                for (int i = 0; i < arr.length(); i++) {
                    jobIds.add(arr.opt(i));
                }
                try {
                    handle();
                } catch (Exception e) {
                    Logger.error("Error handling JobMsg.", e);
                }
                arr = listToArray(LocalJobManager.getInstance().getJobs(user, 4, true, true));
                return new Response(msg.id, TYPE_JOBS_GET, arr.toString(),
                        1, host);
            } catch (JSONException e) {
                Logger.error("Error In JobMsg", e);
                return null;
            }
        }
    }


    /**
     * Creates the device link TCP listener.
     */
    public TcpFMeListener getListener() {
        // Each call returns a new listener; plug stores the one that start and stop use.
        return new TcpFMeListener();
    }


    /**
     * Asks peers over UDP (destType 0) for this user's jobs. Each peer that replies is fed to
     * receiveRemoteJobs with its own host. If building the JSON fails, the error is logged and
     * whatever was already built is sent anyway.
     */
    public void invokeGetRemoteJobs(final LoginSession session) {
        Logger.debug("Invoking Get Remote Jobs.");
        JSONObject auth = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            auth.put("loginName", session.getUserInfo().getUser().getUsername());
            JSONObject userData = new JSONObject();
            userData.put("delegates", new JSONArray(JsonConverter.toJson(session.getDelegates())));
            data.put("userData", userData);
        } catch (Exception e) {
            Logger.error("Error getting remote jobs", e);
        }
        Transaction t = new Transaction(TYPE_JOBS_GET, "", 0) {
            @Override
            public void handleResponse(String host, PostAuthMsg msg) {
                receiveRemoteJobs(session, host, msg);
            }
        };
        t.authData = auth.toString();
        t.data = data.toString();
        ((Transaction) t).execute();
    }

    public void invokePrintJob(LoginSession session, RemoteJob job, Project project,
                               boolean changeProject) {
        invokePrintJob(session, job, project, changeProject, JobSender.RAW_PORT);
    }

    /**
     * Sends a print command over TCP to the job's current host. The payload carries the same
     * fields JobsMsgHandler.execute parses, with jobIds as a one-element array.
     */
    public void invokePrintJob(final LoginSession session, RemoteJob remoteJob, Project project,
                               boolean changeProject, int rawPort) {
        Logger.debug("DeviceLink, Invoke Print Job " + remoteJob.getId() + ".");
        JSONObject data = new JSONObject();
        try {
            data.put("userId", session.getUserInfo().getUser().getId());
            data.put("user", session.getUserInfo().getUser().getUsername());
            data.put("changeProject", changeProject);
            data.put("rawPort", rawPort);
            if (project != null) {
                data.put("project", new JSONObject(JsonConverter.toJson(project.toProjectDto())));
            }
            JSONArray jobIds = new JSONArray();
            jobIds.put(remoteJob.getId());
            data.put("jobIds", jobIds);
        } catch (JSONException e) {
            Logger.error("Error Printing Job", e);
        }
        new Transaction(TYPE_JOBS_PRINT, data.toString(), 1,
                remoteJob.getCurrentHost()) {

            public boolean printed;

            @Override
            public synchronized void handleResponse(String host, PostAuthMsg msg) {
                Logger.debug("Job response from printing job device:" + msg.type + ".");
                switch (msg.type) {
                    case TYPE_JOBS_PRINT_PRINTING:
                        // Each PRINTING notice resets start to now. This keeps the transaction
                        // alive for as long as the remote side keeps reporting progress.
                        start = System.currentTimeMillis();
                        break;
                    case TYPE_JOBS_PRINT_PRINTED:
                        printed = true;
                        break;
                    case TYPE_JOBS_GET:
                        receiveRemoteJobs(session, host, msg);
                }
            }

            @Override
            public boolean isAlive() {
                Logger.debug("is alive: " + !timeout() + " started: " + start + " printed:" + printed + ".");
                // The transaction stays alive until timeout() holds or PRINTED has arrived,
                // whichever comes first.
                return !timeout() && !printed;
            }
        }.executeBlocking();
    }

    /**
     * Sends a delete command over TCP to one host. The peer replies with its remaining job list,
     * which refreshes the remote jobs through receiveRemoteJobs.
     */
    public void invokeDeleteJob(final LoginSession session, List jobIds, String host) {
        JSONObject data;
        data = new JSONObject();
        try {
            data.put("userId", session.getUserInfo().getUser().getId());
            data.put("user", session.getUserInfo().getUser().getUsername());
            JSONArray array = new JSONArray();
            for (int i = 0; i < jobIds.size(); i++) {
                array.put(jobIds.get(i));
            }
            data.put("jobIds", array);
            new Transaction(TYPE_JOBS_DEL, data.toString(), 1, host) {
                @Override
                public synchronized void handleResponse(String host, PostAuthMsg msg) {
                    super.handleResponse(host, msg);
                    if (msg.type == TYPE_JOBS_GET) {
                        receiveRemoteJobs(session, host, msg);
                    }
                }
            }.execute();
        } catch (JSONException e) {
            Logger.error("Malformed json", e);
        }
    }

    /**
     * Is called once, right after the initialization is finished (before the <code>start</code> method).
     */
    @Override
    public void plug() {
        this.tcpListener = getListener();
    }


    /**
     * Is invoked by the application when it is started.
     */
    @Override
    public void start() {
        dispatcher = new UdpFMeDispatcher(this);
        UdpTermLink.getInstance().addDispatcher(dispatcher);
        // Relies on plug having set tcpListener; without it this line throws NullPointerException.
        tcpListener.start(LISTEN_PORT);
        this.transactionChecker.start();
    }


    /**
     * Is invoked by the application when it is stopped.
     */
    @Override
    public void stop() {
        UdpTermLink.getInstance().removeDispatcher(dispatcher);
        tcpListener.stop();
        // Only interrupts the checker; it ends by catching InterruptedException from its sleep.
        this.transactionChecker.interrupt();
    }

    @Override
    public void suspend() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void reconfigure(Properties oldProps, Properties newProps) {

    }

    @Override
    public void restart() {

    }

    @Override
    public void unplug() {
        this.tcpListener = null;
    }

    /**
     * Unplugs the previous instance before the new one is plugged, so at most one instance holds a
     * listener at a time.
     */
    public static void setInstance(DeviceLink instance) {
        if (DeviceLink.instance != null) {
            DeviceLink.instance.unplug();
        }
        DeviceLink.instance = instance;
        DeviceLink.instance.plug();
    }
}
