/*
 * Keeps the device's link to the server. It builds the server and WebSocket URLs from PropManager
 * settings, tracks an online flag for registered listeners, and passes start, stop, suspend,
 * resume, restart and reconfigure on to TcpLink and ServerApi. start() creates the WebSocket
 * client that reconfigure and doRestart reset, so it has to run before them. Once a session
 * exists, subscribeJobTopics sends subscription requests over that socket. The server's opcode 3
 * replies become subscription ids, which unsubscribe later cancels; both paths are guarded by
 * subscriptionLock. Incoming opcode 1 messages are turned into job-manager update marks, a
 * CoreEvent mask and EventBus events for the GUI session.
 */
package cz.obranix.embedded.core.net.serverlink;

import com.fasterxml.jackson.core.JsonProcessingException;

import cz.obranix.embedded.core.AsyncTaskQueue;
import cz.obranix.embedded.core.CoreModule;
import cz.obranix.embedded.core.JacksonMapperFactory;
import cz.obranix.embedded.core.JsonConverter;
import cz.obranix.embedded.core.Logger;
import cz.obranix.embedded.core.PropManager;
import cz.obranix.embedded.core.Properties;
import cz.obranix.embedded.core.Terminal;
import cz.obranix.embedded.core.Utils;
import cz.obranix.embedded.core.event.CoreEvent;
import cz.obranix.embedded.core.event.JobPreviewProcessedEvent;
import cz.obranix.embedded.core.event.JobStatusChangedEvent;
import cz.obranix.embedded.core.event.Subject;
import cz.obranix.embedded.core.net.WebSocketClient;
import cz.obranix.embedded.core.net.dto.events.JobsStateChangeData;
import cz.obranix.embedded.core.net.dto.websockets.SubscribeData;
import cz.obranix.embedded.core.net.dto.websockets.SubscribeFilter;
import cz.obranix.embedded.core.net.dto.websockets.SubscribeRequest;
import cz.obranix.embedded.core.net.dto.websockets.UnSubscribeData;
import cz.obranix.embedded.core.net.dto.websockets.UnSubscribeRequest;
import cz.obranix.embedded.core.net.dto.websockets.WebSocketServerResponse;
import cz.obranix.embedded.core.net.packagelink.PackageLink;
import cz.obranix.embedded.core.session.KLoginSession;
import cz.obranix.embedded.core.session.LoginSession;
import cz.obranix.embedded.core.session.LoginSessionsManager;
import cz.obranix.embedded.core.websockets.JobListChangeMessageData;
import cz.obranix.embedded.core.websockets.JobListChangeParams;
import cz.obranix.embedded.core.websockets.JobPreviewProcessedMessageData;
import cz.obranix.embedded.core.websockets.JobPreviewProcessedParams;
import cz.obranix.embedded.core.websockets.JobPreviewRequestParams;
import cz.obranix.embedded.core.websockets.MessageData;
import cz.obranix.embedded.core.websockets.RemoteFilesDownloadedMessageData;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ServerLink implements CoreModule {

	public static final String JOB_LIST_CHANGE = "jobList.change";
	
	public static final String REMOTE_JOBS_DOWNLOADED = "remoteJobs.download.finished";
	
	public static final String JOB_PREVIEW_PROCESSED = "jobPreview.request.processed";
	
	public static final String JOB_STATE_CHANGE = "job.stateChange";
	
	/**
	 * Process-wide link, swapped through setInstance so the previous link is unplugged before the
	 * new one is plugged.
	 */
	public static ServerLink instance;
	
	private final ServerStateSubject serverStateSubject = new ServerStateSubject();
	
	private volatile boolean connected;
	
	private volatile boolean online;
	
	private volatile boolean nfrLicense;
	
	private volatile int srvVersion;
	
	private volatile int srvState;
	
	private volatile int smtpPort;
	
	/**
	 * Volatile because the socket callbacks and the async restart task read it from other threads;
	 * it is replaced only in start().
	 */
	private volatile WebSocketClient webSocket;
	
	/**
	 * Cached result of getServerUrl; init() clears and rebuilds it whenever the server scheme,
	 * name or port may have changed.
	 */
	private String srvBaseUrl;
	
	private int sid;
	
	private boolean validSSLCertificate;
	
	/**
	 * Holds the Integer ids returned by the server for active subscriptions; read and written only
	 * under subscriptionLock.
	 */
	private List subscriptionIds = new ArrayList();
	
	private final Object subscriptionLock = new Object();
	
	public static ServerLink getInstance() {
		return instance;
		
	}
	
	private String getSecuredServerUrl() {
		String baseUrl = getServerUrl();
		if (baseUrl == null) return null;
		if (srvUrlSecure()) return baseUrl;
		StringBuffer serverUrl = new StringBuffer(baseUrl);
		return Utils.replaceFirst(serverUrl, "http", "https").toString();
	}
	
	@Override
	public void plug() {
	
	}
	
	private void notifyStateChange(boolean connected) {
		PackageLink.getInstance().onServerConnectionStateChanged();
	}
	
	
	@Override
	public void unplug() {
	
	}

	/**
	 * The link passed in must be non-null, because plug() is called on it directly.
	 */
	public static void setInstance(ServerLink link) {
		if (instance != null) instance.unplug();
		instance = link;
		instance.plug();
	}

	/**
	 * Sends one opcode 100 request carrying the application token, topic and filters; a failed
	 * send is logged and not rethrown, so callers cannot tell a dropped subscription from a sent
	 * one.
	 */
	private void subscribe(String topic, SubscribeFilter[] filter) throws IOException {
		SubscribeRequest request = new SubscribeRequest();
		request.setOpcode(100);
		
		SubscribeData subscribeData = new SubscribeData();
		subscribeData.setAuthToken(ServerApi.getInstance().getApplicationToken());
		subscribeData.setTopic(topic);
		
		subscribeData.setFilter(filter);
		
		request.setData(subscribeData);
		String subscriptionMsg = JsonConverter.toJson(request);
		
		Logger.debug("Subscribing to server -> " + subscriptionMsg);
		
		try {
			webSocket.sendMsg(subscriptionMsg);	
		} catch (IOException e) {
			Logger.debug("Connection to websocket fails, subscription fail. ", e);
		}
		
	}

	public void addServerStateListener(ServerStateListenerBase listener) {
		serverStateSubject.add(listener);
	}
	
	/**
	 * Rebuilds the URL cache, restarts TcpLink and ServerApi, then resets the socket on the async
	 * queue so the caller does not wait for the reconnect.
	 */
	public void doRestart() {
		init();
		TcpLink.getInstance().restart();
		ServerApi.getInstance().restart();
		
		AsyncTaskQueue.getInstance().runAsync(new AsyncTaskQueue.AsyncRunnable() {
			@Override
			public void payload() {
				webSocket.reset(getWebSocketUrl(), 2, 500);
				
			}
		});
	}

	public String getFtpScanDestination() {
		return getServerHost();
	}
	
	/**
	 * Takes the host part of the package URL and falls back to the configured server name when
	 * that URL cannot be parsed.
	 */
	public String getPackageHost() {
		try {
			URL url = new URL(PropManager.getInstance().getPackageUrl());
			return url.getHost();
		} catch (MalformedURLException e) {
			return PropManager.getInstance().getServerName();
		}
	}
	
	public String getServerHost() {
		return PropManager.getInstance().getServerName();
	}
	
	/**
	 * Treats null, empty and the literal text "null" as unset.
	 */
	public String getServerNameAddr() {
		String srvName = PropManager.getInstance().getServerName();
		if (srvName == null || srvName.length() == 0 || "null".equals(srvName))
			return "Not set";
	
		return srvName;
	}
	
	public String getServerUrl() {
		if (!Utils.isNullOrEmpty(srvBaseUrl))
			return srvBaseUrl;
		
		try {
			srvBaseUrl = new URL(PropManager.getInstance().getServerScheme(), 
							PropManager.getInstance().getServerName(), 
							PropManager.getInstance().getServerPort(), 
							"").toString();
			return srvBaseUrl;
		} catch (MalformedURLException e) {
			Logger.error("There was an error creating server base URL", e);
		}
		
		return null;
	}
	
	public String getServerUrl(boolean secured) {
		if (secured) {
			return getSecuredServerUrl(); 
		} else {
			return getServerUrl();
		}
	}
	
	public int getServerVersion() {
		return srvVersion;
	}
	
	public String getWebSocketUrl() {
		
		String scheme = PropManager.getInstance().getServerScheme();
		String host = PropManager.getInstance().getServerName();
		int port = PropManager.getInstance().getServerPort();
		
		if (Utils.isNullOrEmpty(scheme) || Utils.isNullOrEmpty(host) || port == 0)
				return null;
				
		try {
			String ws = new URL(scheme, host, port, "/").toString();
			return ws;
		} catch (MalformedURLException e) {
			Logger.error("Server link url malformed.", e);
		}
		
		return null;
		
	}

	/**
	 * Only acts on the online-to-offline transition. The link is restarted before listeners are
	 * told, and the field is cleared after invokeEvent, so listeners still read isOnline() as true
	 * during their callbacks.
	 */
	public void goOffline() {
		synchronized (Terminal.appLock) {
			if (!online) return;
			Logger.info("Server link going offline.", null, 2);
			doRestart();
			ServerStateSubject serverStateSubject = this.serverStateSubject;
			
			synchronized (serverStateSubject) {
				serverStateSubject.online = false;
				serverStateSubject.invokeEvent();
			}
			this.online = false;
		}
	}
	
	/**
	 * Switch server link to 'online' state
	 * @return true if state change has occured
	 */
	public boolean goOnline() {
		// Sets the field before notifying, so listeners read isOnline() as true; the return value
		// is true only when the state actually changed.
		synchronized (Terminal.appLock) {
			if (!online) {
				Logger.info("Server link going online.");
				online = true;
				ServerStateSubject serverStateSubject = this.serverStateSubject;
				synchronized (serverStateSubject) {
					serverStateSubject.online = true;
					serverStateSubject.invokeEvent();
				}
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Drops the cached server URL and builds it again from the configuration.
	 */
	public void init() {
		// The cache has to be cleared first, otherwise getServerUrl would return the old value.
		if (srvBaseUrl != null) {
			Logger.finer("Server link dropping server info.");
			srvBaseUrl = null;
		}
		
		srvBaseUrl = getServerUrl();
	}

	public boolean isConnected() {
		// Copies the volatile field once so the null check and the call use the same client.
		WebSocketClient ws = webSocket;
		return (ws != null && ws.isConnected());
	}
	
	public boolean isOnline() {
		return online;
	}
	
	public boolean isSSLCertificateValid() {
		return validSSLCertificate;
	}
	

	@Override
	public void reconfigure(Properties oldCfg, Properties newCfg) {
		// Only a change of scheme, server name or port rebuilds the URL and resets the socket;
		// TcpLink and ServerApi are reconfigured on every call.
		if (!Utils.compare(oldCfg.serverScheme, newCfg.serverScheme) 
				|| !Utils.compare(oldCfg.serverName, newCfg.serverName) 
				|| oldCfg.serverPort != newCfg.serverPort) {
			init();
			webSocket.reset(getWebSocketUrl(), 2, 500);
		}
		
		
		TcpLink.getInstance().reconfigure(oldCfg, newCfg);
		ServerApi.getInstance().reconfigure(oldCfg, newCfg);
	}
	
	public void removeServerStateListener(ServerStateListenerBase listener) {
		serverStateSubject.remove(listener);
	}

	@Override
	public void restart() {
		doRestart();
	}

	@Override
	public void resume() {
		TcpLink.getInstance().resume();
		ServerApi.getInstance().resume();	
	}

	public boolean srvNfrLicense() {
		return nfrLicense;
	}

	public boolean srvProblemReports() {
		return 67371008 <= srvVersion;
	}

	public boolean srvUrlSecure() {
		String baseUrl = srvBaseUrl;
		return baseUrl != null && baseUrl.startsWith("https://");
	}
	

	@Override
	public void start() {
		init();
		
		TcpLink.getInstance().start();
		ServerApi.getInstance().start();
		
		
		String ws = getWebSocketUrl();
		
			
		webSocket = new ServerWebSocketClient(ws);
		
		//initialize websocket client
		webSocket.addConnectedObserver(new WebSocketClient.ConnectedState.ConnectedChangeListener() {
			
			@Override
			public void stateChanged(boolean connectedState) {
				notifyStateChange(connectedState);
			}

			
		});
		
		webSocket.start();
	}
	
	@Override
	public void stop() {
		TcpLink.getInstance().stop();
		ServerApi.getInstance().stop();
		// start() makes a new client, so this one and its connection are closed here
		if (webSocket != null) {
			webSocket.interrupt();
		}
	}

	
	/**
	 * Does nothing unless the socket is connected. The job-list and download topics are filtered
	 * to the current user's id, e.g. user 42 gives the filter userId = 42, while preview results
	 * are subscribed to without a filter. The ids of these subscriptions arrive later through
	 * processResult.
	 */
	public void subscribeJobTopics(LoginSession session) throws IOException {
		if (webSocket == null || !webSocket.isConnected())
			return;
		
		SubscribeFilter userFilter = new SubscribeFilter();
		userFilter.setParam("userId");
		userFilter.setOp("=");
		userFilter.setValue(new Integer(session.getUserInfo().getUser().getId()));
		
		subscribe(JOB_LIST_CHANGE, new SubscribeFilter[] {userFilter});
		subscribe(REMOTE_JOBS_DOWNLOADED, new SubscribeFilter[] {userFilter});
		subscribe(JOB_PREVIEW_PROCESSED, new SubscribeFilter[0]);
	}
	
	@Override
	public void suspend() {
		TcpLink.getInstance().suspend();
		ServerApi.getInstance().suspend();	
	}

	/**
	 * Unsubscribe all active WebSocket topic subscriptions
	 */
	public void unsubscribe() {
		// Sends one opcode 101 request per stored id, then clears the list even if some sends
		// failed, so a failed unsubscription is not retried.
		if (webSocket == null || !webSocket.isConnected()) return;
		
		synchronized (subscriptionLock) {
			for (int i = 0; i < subscriptionIds.size(); i++) {
				UnSubscribeRequest request = new UnSubscribeRequest();
				request.setOpcode(101);
				
				UnSubscribeData unSubscribe = new UnSubscribeData();
				unSubscribe.setId((Integer) subscriptionIds.get(i));
				
				request.setData(unSubscribe);
				
				String msg = JsonConverter.toJson(request);
				
				Logger.debug("UnSubscribing to server -> " + msg);
				
				try {
					webSocket.sendMsg(msg);	
				} catch (IOException e) {
					Logger.debug("Connection to websocket fails, unsubscription fail. ", e);
				}
			}
			
			subscriptionIds.clear();
		}	
	}
	

	public abstract static class ServerStateListenerBase {
		
		public abstract void stateChanged(boolean online);
		
	}

	
	/**
	 * Listener set whose invoke casts each entry to ServerStateListenerBase and passes the current
	 * online value; goOnline and goOffline set that value and call invokeEvent under the subject's
	 * own lock.
	 */
	public class ServerStateSubject extends Subject {
		
		/**
		 * indicates whether server link is online or offline
		 */
	    public boolean online;
	    
	    @Override
	    public int invoke(Object l) {
	    	((ServerStateListenerBase) l).stateChanged(online);
	    	return 0;
	    }
		
	}
	
	public class ServerWebSocketClient extends WebSocketClient {

		public ServerWebSocketClient(String url) {
			super(url, 2, "ServerLink", 0);
		}

		@Override
		public String getPath() {
			return "platform/messages";
		}
		
		/**
		 * Opcode 3 replies are subscription results and opcode 1 replies are pushed messages;
		 * other opcodes and null parses are ignored, and every exception is logged here so none
		 * reaches the socket client.
		 */
		@Override
		public void onTextData(String msg) {
			try {
				WebSocketServerResponse response = (WebSocketServerResponse) JsonConverter.fromJson(msg, WebSocketServerResponse.class);
				if (response == null) return;
				
				switch (response.getOpcode()) {
				case 3:
					processResult(response.getData());
					break;
					
				case 1:
					processMessage(response.getData());
				}
			} catch (JsonConverter.JsonParseException e) {
				Logger.error("Invalid JSON data received from server", e);
			} catch (JsonProcessingException e) {
				Logger.error("Invalid JSON data received from server", e);
			} catch (Exception e) {
				Logger.error("Error processing message from server", e);
			}
		}

		@Override
		public void onBinaryData(byte[] msg) {}

		@Override
		public void onHttpStatusError(int status) {}

		/**
		 * Works only when a GUI session exists. The message is converted to the MessageData
		 * subtype that Jackson resolves and handled per type: job state changes, finished remote
		 * downloads, or processed previews.
		 */
		public final void processMessage(Object dataObject) throws JsonConverter.JsonParseException, JsonProcessingException {
			KLoginSession session = LoginSessionsManager.getInstance().getGuiSession();
			if (session == null) return; //we don't have GUI session
			//read new Jobs states
			MessageData messageData = JacksonMapperFactory.getInstance().getMapper().convertValue(dataObject, MessageData.class);
			if (messageData instanceof JobListChangeMessageData) {
				//read data from JSON
				JobListChangeMessageData messageWrapper =  (JobListChangeMessageData) messageData;
				
				// An empty state-change list is logged and dropped before any flags or events are
				// produced.
				if (messageWrapper == null || Utils.isNullOrEmpty(((JobListChangeParams) messageWrapper.getParams()).getJobsStateChange())) {
					Logger.error("Job list change event contains empty data");
					return;
				}
				
				JobListChangeParams data = (JobListChangeParams) messageWrapper.getParams();
				
				boolean gotNewReleasedJob = false; 
				boolean needNotifyGUI = false;
				boolean needUpdatePendingJobs = false;
				boolean needUpdateRemoteJobs = false;
				
				// Sets remove repeated job ids within one message, so each id appears at most once
				// per event.
				HashSet<Integer> eventJobFound = new HashSet<>();
				HashSet<Integer> eventJobDownloading = new HashSet<>();
				HashSet<Integer> eventJobDownloaded = new HashSet<>();
				HashSet<Integer> eventJobArchived = new HashSet<>();
				
				for (int i = 0; i < data.getJobsStateChange().length; i++) {
					JobsStateChangeData jobData = data.getJobsStateChange()[i];
					
					int oldState = jobData.getOldState();
					int currentState = jobData.getState();
					String uid = jobData.getJobId();
					
					if (currentState == 2) {
						eventJobFound.add(toInt(uid));
					}
					
					if (currentState == 16) {
						eventJobDownloading.add(toInt(uid));
					}
					
					if (currentState == 512 || currentState == 128) {
						eventJobDownloaded.add(toInt(uid));
					}
					
					// A job moving to 64 that this session did not delete sets flags by its old
					// state. For example, old state 16 sets needUpdatePendingJobs, which later
					// gives eventMask 0x800 and a JobStatusChangedEvent for state 64 containing
					// that id.
					if (currentState == 64 && !session.getJobsHandler().wasJobDeleted(uid)) {
						//remote updates to GUI
						if (oldState == 2 || oldState == 4) {
							gotNewReleasedJob = true;
							needNotifyGUI = true;
						}
						if (oldState == 16) {
							needUpdatePendingJobs = true;
						}
						if (oldState == 128 || oldState == 512) {
							needUpdateRemoteJobs = true;
							needNotifyGUI = true;
						}
						
						eventJobArchived.add(toInt(uid));
					}
					
					// State 2 always counts as a new job; state 4 counts only when the job just
					// entered 4 or the session does not know it yet.
					if (currentState == 2 
							|| (currentState == 4 && (oldState != 4 || session.getJobsHandler().getJobById(uid) == null))) {
						gotNewReleasedJob = true;
						needNotifyGUI = true;
					}
					
					if (currentState == 512 || currentState == 128 || oldState == 512) {
						needNotifyGUI = true;
						needUpdateRemoteJobs = true;
					}
						
					if (currentState == 16) {
						// Every state-16 change refreshes pending jobs; if the session has no
						// pending entry for it, it is also treated as new.
						if (!session.hasPendingJob(uid)) { //the job is not in local user cache
							needNotifyGUI = true;
							gotNewReleasedJob = true;
							needUpdatePendingJobs = true;
							
						} else {
							needUpdatePendingJobs = true;
						}
					}
				}
				
				//GUI notification of different sessions
				ServerJobManager.getInstance().markForUpdate(gotNewReleasedJob, false, needUpdatePendingJobs, needUpdateRemoteJobs);
				// Combines the flags into one CoreEvent mask: a new job sets 4, remote updates add
				// 0x18 and pending updates add 0x800, so a new pending job gives 0x804.
				if (needNotifyGUI) session.markForUpdate(false, false, needNotifyGUI);
				
				int eventMask = gotNewReleasedJob ? 4 : 0;
				if (needUpdateRemoteJobs) eventMask |= 0x18;
				if (needUpdatePendingJobs) eventMask |= 0x800;
				
				CoreEvent.getInstance().invoke(eventMask);
				
				if (!eventJobFound.isEmpty()) EventBus.getDefault().post(new JobStatusChangedEvent(eventJobFound, 2));
				if (!eventJobDownloading.isEmpty()) EventBus.getDefault().post(new JobStatusChangedEvent(eventJobDownloading, 16));
				if (!eventJobArchived.isEmpty()) EventBus.getDefault().post(new JobStatusChangedEvent(eventJobArchived, 64));
				if (!eventJobDownloaded.isEmpty()) EventBus.getDefault().post(new JobStatusChangedEvent(eventJobDownloaded, 128));
				
			} else if (messageData instanceof RemoteFilesDownloadedMessageData) {
				session.getFilesDownloadManager().downloadHasFinished((RemoteFilesDownloadedMessageData) messageData);
				
			} else if (messageData instanceof JobPreviewProcessedMessageData) {

				JobPreviewProcessedMessageData messageWrapper = (JobPreviewProcessedMessageData) messageData;
				// The job is looked up by the manager's uid head joined with the numeric id, and
				// previews for jobs the session does not hold are ignored; a height or width of 0
				// is posted as null.
				if (((JobPreviewProcessedParams) messageWrapper.getParams()).getRequestParams() != null) {
					JobPreviewRequestParams request = ((JobPreviewProcessedParams) messageWrapper.getParams()).getRequestParams();
					
					int jobId = request.getJobId();
					String header = ServerJobManager.getInstance().getUidHead();
					if (session.getJobsHandler().getJobById(header + jobId) == null) return;
					
					Integer height = request.getHeight();
					Integer width = request.getWidth();
					
					if (height.intValue() == 0) height = null;
					if (width.intValue() == 0) width = null;
					
					EventBus.getDefault().post(new JobPreviewProcessedEvent(((JobPreviewProcessedParams) messageWrapper.getParams()).getSuccess(), jobId, 
																			request.getFormat(), height, width));
					
				}
				
			}
		}

		/**
		 * The reply data is read as an Integer id through its toString form; the lock is shared
		 * with unsubscribe, which iterates and clears the same list.
		 */
		public final void processResult(Object dataObject) {
			if (dataObject == null) return;
			
			synchronized (subscriptionLock) {
				Integer id =  new Integer(dataObject.toString());
				subscriptionIds.add(id);
			}
		}

		/**
		 * An unparseable id is logged and becomes 0, so such jobs are all reported under id 0.
		 */
		public final int toInt(String id) {
			 try {
				return Integer.parseInt(id);
			} catch (NumberFormatException e) {
				Logger.error("Can't parse job ID into a number: " + id, e);
			}
			 
			return 0;
		}
		
		
	}

}
