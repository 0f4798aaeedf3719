/*
 * Runs a TCP server whose workers each serve one connection, reading length-prefixed encrypted
 * JSON packets, dispatching them by opcode and writing encrypted JSON replies in the same framing.
 * The server obtains a TcpLinkWorkItem per accepted socket through getTcpWorkItem; init opens the
 * streams, then payload loops receive, processPacket and send until the peer disconnects, the
 * thread is interrupted or the application stops. A CMD_SET_SESSION_ID exchange gives the
 * connection a random session id, and later packets must repeat it inside an encrypted inner
 * envelope. Some commands acknowledge first and then read raw length-prefixed file bytes from the
 * same stream. Handlers change shared singletons, and property writes take
 * PropManager.propStoreLock.
 */
package cz.obranix.embedded.core.net.serverlink;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import cz.obranix.embedded.core.AppState;
import cz.obranix.embedded.core.Base64;
import cz.obranix.embedded.core.CoreModule;
import cz.obranix.embedded.core.JSONObjectKtxKt;
import cz.obranix.embedded.core.JacksonMapperFactory;
import cz.obranix.embedded.core.JsonConverter;
import cz.obranix.embedded.core.Logger;
import cz.obranix.embedded.core.MyqException;
import cz.obranix.embedded.core.PropManager;
import cz.obranix.embedded.core.Properties;
import cz.obranix.embedded.core.Terminal;
import cz.obranix.embedded.core.Utils;
import cz.obranix.embedded.core.cipher.Ciph;
import cz.obranix.embedded.core.device.Device;
import cz.obranix.embedded.core.device.HddStorage;
import cz.obranix.embedded.core.device.Skin;
import cz.obranix.embedded.core.event.CoreEvent;
import cz.obranix.embedded.core.job.JobRecordsManager;
import cz.obranix.embedded.core.net.TcpServer;
import cz.obranix.embedded.core.net.dto.DirectPrintInfo;
import cz.obranix.embedded.core.net.dto.JobRecordDTO;
import cz.obranix.embedded.core.net.dto.TerminalApiResult;
import cz.obranix.embedded.core.net.packagelink.PackageLink;
import cz.obranix.embedded.core.net.ssl.SSL;
import cz.obranix.embedded.core.session.LoginManager;
import cz.obranix.embedded.core.session.LoginSession;
import cz.obranix.embedded.core.session.LoginSessionsManager;
import cz.obranix.embedded.core.session.job.JobRecord;
import cz.obranix.embedded.core.spooler.DirectPrintManager;
import cz.obranix.embedded.core.spooler.DirectPrintTask;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.security.SecureRandom;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TcpLink extends TcpServer implements CoreModule {

    /**
     * Sent as a decimal string in the param field of the CMD_SET_SESSION_ID reply.
     */
    private static final int LINK_VERSION = 0x01020000;

    /**
     * Reply opcodes: encrypt defaults opcode to MSG_ACK, and checkSid and the path check overwrite
     * it with MSG_NACK.
     */
    private static final int MSG_ACK = 0;
    private static final int MSG_NACK = 1;

    /**
     * Opcodes read from the request's opcode field; any other value reaches the default branch of
     * processPacket and gets no reply.
     */
    private static final int CMD_SET_SESSION_ID = 16;
    private static final int CMD_GET_LOG_ALL = 17;
    private static final int CMD_GET_CONFIG = 19;
    private static final int CMD_TEST_CONFIG = 20;
    private static final int CMD_SET_CONFIG = 21;
    private static final int CMD_RECONFIGURE = 22;
    private static final int CMD_KEEP_ALIVE = 23;
    private static final int CMD_DISABLE = 24;
    private static final int CMD_CONNECT = 25;
    private static final int CMD_DISCONNECT = 32;
    private static final int CMD_SAVE_FILE = 33;
    private static final int CMD_SET_SKIN = 34;
    private static final int CMD_CLEAR_SKIN = 35;
    private static final int CMD_SET_LANG_FILE = 36;
    private static final int CMD_CLEAR_LANG_FILE = 37;
    private static final int CMD_GET_LAST_RESULT = 38;
    private static final int CMD_SET_TRUSTSTORE = 39;
    private static final int CMD_SET_CERTIFICATES = 40;
    private static final int CMD_GET_CERTIFICATES = 41;
    private static final int CMD_GET_APPLICATION_ID = 42;
    private static final int CMD_START_EXTERNAL_LOGIN = 43;
    private static final int CMD_START_EXTERNAL_LOGOUT = 44;
    private static final int CMD_DIRECT_RELEASE_JOB = 45;
    private static final int CMD_UPDATE_LICENSE = 46;
    private static final int CMD_GET_CAPABILITIES_AND_PLATFORM_INFO = 47;
    private static final int CMD_REFRESH_CONFIG = 48;
    private static final int CMD_GET_JOBS = 50;
    private static final int CMD_NOTIFY_START_JOB = 51;
    private static final int CMD_NOTIFY_FINISH_JOB = 52;

    /**
     * Mutable statics that start reads when the listener is opened, so changes only apply if made
     * before start.
     */
    public static int BACKLOG = 8;
    public static int LISTEN_PORT = 0x2b64;
    public static int MAX_THREADS = 4;
    public static int MIN_THREADS = 0;
    public static int QUEUE_SIZE = 7;

    /**
     * Socket read timeout in milliseconds applied in init; a read blocked this long throws an
     * IOException, which makes payload end the connection.
     */
    public static int RECEIVE_TIMEOUT = 30000;
    /**
     * Upper bound for raw file transfers read by receive(OutputStream), separate from the
     * 64000-byte limit on JSON packets.
     */
    public static int MAX_TRANSFER_SIZE = 300000;

    /**
     * Replaced through setInstance, which unplugs the previous module and plugs the new one.
     */
    public static TcpLink instance = null;

    public TcpLink() {
        super("TcpLink");
    }

    /**
     * Holds the state of one connection; sessionId and lastError are per connection, so a new
     * socket starts with neither.
     */
    public class TcpLinkWorkItem extends TcpWorkItem {

        /**
         * Both streams are assigned in init and stay null until it has run.
         */
        public InputStream input;
        public BufferedOutputStream output;
        /**
         * Null until CMD_SET_SESSION_ID; decrypt rejects any packet with a data envelope while it
         * is null, because equals(null) is false.
         */
        public String sessionId;
        /**
         * Outcome of the last skin import, kept because that command's reply goes out before the
         * import runs; read back by CMD_GET_LAST_RESULT.
         */
        public String lastError;
        /**
         * Set by CMD_DISCONNECT or any IOException in payload, ending the receive loop.
         */
        public boolean disconnected;

        public TcpLinkWorkItem(Socket s) throws IOException { super(s); }

        /**
         * Passing this check means the packet carried a verified envelope: decrypt strips sid from
         * the outer object and puts it back only after the inner sid matched sessionId. On failure
         * the reply becomes a NACK and the caller still sends it.
         */
        public boolean checkSid(JSONObject request, JSONObject reply) throws JSONException {
            if (!request.has("sid")) {
                reply.put("opcode", MSG_NACK);
                reply.put("value", "The received TCP packet has no SID.");
                return false;
            }
            return true;
        }

        public JSONObject decrypt(byte[] packet) throws UnsupportedEncodingException, JSONException {
            // Packets outside 32 to 64000 bytes are refused before any decryption work.
            if (packet.length < 32 || 64000 < packet.length) {
                throw new MyqException("Invalid TCP packet size.");
            }
            byte[] bytes = Ciph.getInstance().hdrDecrypt(packet, 48);
            JSONObject json = new JSONObject(new String(bytes, "UTF-8"));
            // Outer sid and value are dropped so that only values from the encrypted inner
            // envelope can reach the handlers.
            json.remove("sid");
            json.remove("value");
            // The inner envelope must repeat the outer pid and carry the current session id; a
            // mismatch throws instead of returning a partly verified request. A packet with no
            // data field comes back with neither sid nor value.
            if (!json.isNull("data")) {
                JSONObject jsonData = jsonFrom64(json.getString("data"));
                if (json.getString("pid").equals(jsonData.getString("pid"))) {
                    if (jsonData.getString("sid").equals(sessionId)) {
                        json.put("sid", jsonData.getString("sid"));
                        json.put("value", jsonData.opt("value"));
                    } else {
                        throw new MyqException("TCP packet SID invalid (" + jsonData.getString("sid") + ")");
                    }
                } else {
                    throw new MyqException("TCP packet PID invalid.");
                }
            }
            json.remove("data");
            return json;
        }

        /**
         * Fills the defaults pid "", opcode MSG_ACK and param null, then moves sid and value into
         * a Base64 inner envelope encrypted with a different header argument than the outer
         * packet.
         */
        public byte[] encrypt(JSONObject json) throws UnsupportedEncodingException, JSONException {
            if (!json.has("pid")) json.put("pid", "");
            if (!json.has("opcode")) json.put("opcode", MSG_ACK);
            if (!json.has("param")) json.put("param", JSONObject.NULL);
            // The envelope is skipped only when there is no value and no non-empty sid; for
            // example a keep-alive reply to a request without sid carries just pid, opcode and
            // param.
            if (json.isNull("value") && (json.isNull("sid") || 0 == json.getString("sid").length())) {
                json.remove("data");
            } else {
                JSONObject jsonData = new JSONObject();
                jsonData.put("pid", json.getString("pid"));
                // Falls back to this connection's sessionId when the reply has no sid key.
                jsonData.put("sid", json.optString("sid", sessionId));
                jsonData.put("value", json.has("value") ? json.get("value") : JSONObject.NULL);
                json.put("data", jsonTo64(jsonData));
                // Tells the peer whether a custom TCP key is configured in the properties.
                json.put("dataKey", PropManager.getInstance().isCustomTcpKeySet());
            }
            // Removed so sid and value travel only inside the encrypted envelope.
            json.remove("sid");
            json.remove("value");
            return Ciph.getInstance().hdrEncrypt(json.toString().getBytes("UTF-8"), 48);
        }

        /**
         * Flushes the buffered wrapper first so its bytes reach the socket stream before that
         * stream is flushed.
         */
        public void flushOutput() throws IOException {
            if (output != null) output.flush();
            if (socket != null) socket.getOutputStream().flush();
        }

        /**
         * Sets the read timeout, disables Nagle's algorithm so small replies leave at once, and
         * makes an interrupt close the connection before the streams are opened.
         */
        @Override
        public void init() throws Exception {
            socket.setSoTimeout(RECEIVE_TIMEOUT);
            socket.setTcpNoDelay(true);
            setCloseOnInterrupt(true);
            input = socket.getInputStream();
            output = new BufferedOutputStream(socket.getOutputStream());
        }

        /**
         * Reverses jsonTo64: Base64-decodes, decrypts with header argument 49 and parses UTF-8
         * JSON.
         */
        public JSONObject jsonFrom64(String json) throws UnsupportedEncodingException, JSONException {
            byte[] bytes = Ciph.getInstance().hdrDecrypt(Base64.decode(json), 49);
            return new JSONObject(new String(bytes, "UTF-8"));
        }

        public String jsonTo64(JSONObject json) throws UnsupportedEncodingException {
            return Base64.encodeToString(Ciph.getInstance().hdrEncrypt(json.toString().getBytes("UTF-8"), 49), false);
        }

        /**
         * Each reply starts as an ACK echoing the request's sid and pid; processPacket fills it in
         * and says whether it still has to be sent. The flush runs even when the handler sent data
         * itself.
         */
        @Override
        public void payload() throws Exception {
            try {
                // Thread.interrupted clears the interrupt flag while checking it.
                while (!disconnected && !Thread.interrupted() && AppState.isRunning()) {
                    JSONObject request = receive();
                    JSONObject reply = new JSONObject();
                    reply.put("opcode", MSG_ACK);
                    reply.put("sid", request.optString("sid"));
                    reply.put("pid", request.optString("pid"));
                    if (processPacket(request, reply)) send(reply);
                    flushOutput();
                }
            } catch (IOException e) {
                // An end-of-stream message is the normal close by the peer and is logged at finer
                // level; every other IOException is a warning. Either way the connection is marked
                // disconnected.
                if (e.getMessage() != null && -1 < e.getMessage().indexOf("End of stream reached")) {
                    Logger.finer("TCP link connection closed by the server.");
                } else {
                    Logger.warning("TCP link exception, closing connection.", e);
                }
                disconnected = true;
            }
        }

        /**
         * Returns true when the caller should send the reply, and false when the reply was already
         * sent or must not be sent.
         */
        public boolean processPacket(JSONObject request, JSONObject reply) throws Exception {
            switch (request.getInt("opcode")) {
                case CMD_SET_SESSION_ID:
                    Logger.finer("TCP link CMD SET_SESSION_ID.");
                    // The new id comes from 18 secure random bytes, which Base64 turns into a
                    // 24-character string with no padding. It is stored before the reply is
                    // encrypted, so the reply envelope already carries it.
                    reply.put("param", Integer.toString(LINK_VERSION));
                    byte[] b = new byte[18];
                    new SecureRandom().nextBytes(b);
                    reply.put("value", sessionId = Base64.encodeToString(b, false));
                    break;
                case CMD_GET_LOG_ALL:
                    Logger.finer("TCP link CMD GET_LOG_ALL.");
                    // The ACK is written first and the log is streamed straight after it on the
                    // same output, so returning false keeps payload from sending a second reply.
                    send(reply);
                    Logger.getInstance().sendAll(output);
                    return false;
                case CMD_GET_CONFIG:
                    Logger.finer("TCP link CMD GET_CONFIG.");
                    if (!checkSid(request, reply)) return true;
                    Properties props = PropManager.getInstance().getStoredProperties();
                    // Private fields are cleared on the loaded copy before it is serialized into
                    // the reply.
                    props.clearPrivateFields();
                    reply.put("value", props.toJson().toString());
                    break;
                case CMD_TEST_CONFIG:
                    Logger.finer("TCP link CMD TEST_CONFIG.");
                    if (!checkSid(request, reply)) return true;
                    // Builds properties from the received JSON on top of the stored ones and
                    // returns them without storing them.
                    Properties p = Device.getInstance().propertiesFromJson(new JSONObject(request.getString("value")), PropManager.getInstance().getStoredProperties());
                    p.clearPrivateFields();
                    reply.put("value", p.toJson().toString());
                    break;
                case CMD_KEEP_ALIVE:
                    if (Logger.isDebug()) Logger.debug("TCP link CMD KEEP ALIVE.");
                    break;
                case CMD_DISABLE:
                    if (Logger.isDebug()) Logger.debug("TCP link CMD DISABLE.");
                    if (!checkSid(request, reply)) return true;
                    // With param "persist", bit 0 of configFlags is set and stored under the
                    // property lock before the terminal is disabled.
                    if ("persist".equals(request.optString("param"))) {
                        synchronized (PropManager.propStoreLock) {
                            Properties pr = PropManager.getInstance().getStoredProperties();
                            pr.configFlags |= 1;
                            PropManager.getInstance().setProperties(pr);
                        }
                    }
                    Terminal.getInstance().disable();
                    break;
                case CMD_CONNECT:
                    Logger.finer("TCP link CMD CONNECT.");
                    Device dev = Device.getInstance();
                    JSONObject connectInfo = new JSONObject();
                    connectInfo.put("uid", dev.getDeviceUidAsString());
                    connectInfo.put("sn", dev.getSN());
                    connectInfo.put("model", dev.getModel());
                    connectInfo.put("capability", dev.getCapabilityFlags());
                    connectInfo.put("appVer", dev.getAppVersion());
                    connectInfo.put("hwVer", dev.getHWVersion());
                    reply.put("value", connectInfo);
                    break;
                case CMD_DISCONNECT:
                    Logger.finer("TCP link CMD DISCONNECT.");
                    // The loop stops after the ACK for this packet has been sent and flushed.
                    disconnected = true;
                    break;
                case CMD_SAVE_FILE:
                    Logger.finer("TCP link CMD SAVE FILE.");
                    if (!checkSid(request, reply)) return true;
                    String savePath = request.getString("path");
                    // Rejects null, empty, a NUL character, or any ".." segment split on either
                    // slash.
                    if (!isContainedPath(savePath)) {
                        reply.put("opcode", MSG_NACK);
                        reply.put("value", "The received file path is not allowed.");
                        return true;
                    }
                    // The ACK is sent and flushed before the file bytes are read, so it precedes
                    // the transfer on the wire.
                    send(reply);
                    flushOutput();
                    saveFile(savePath);
                    return false;
                case CMD_SET_SKIN:
                    Logger.finer("TCP link CMD SET_SKIN.");
                    if (!checkSid(request, reply)) return true;
                    send(reply);
                    flushOutput();
                    // The skin is received into a fixed temporary file, then imported; the result
                    // goes to lastError instead of the reply, which has already been sent.
                    String tempFileName = "skintmp";
                    saveFile(tempFileName);
                    try {
                        Skin.getInstance().importFromHdd(tempFileName);
                        lastError = null;
                        CoreEvent.getInstance().invoke(128);
                    } catch (Exception e) {
                        lastError = e.getMessage();
                    }
                    return false;
                case CMD_CLEAR_SKIN:
                    Logger.finer("TCP link CMD CLEAR_SKIN.");
                    if (!checkSid(request, reply)) return true;
                    Skin.getInstance().clear();
                    break;
                case CMD_GET_LAST_RESULT:
                    Logger.finer("TCP link CMD GET_LAST_RESULT.");
                    // JSONObject.quote escapes the message, so lastError "bad file" yields
                    // {"success":false,"msg":"bad file"}.
                    reply.put("value", lastError == null ? "{\"success\":true,\"msg\":\"\"}" :
                            "{\"success\":false,\"msg\":" + JSONObject.quote(lastError) + "}");
                    break;
                case CMD_SET_TRUSTSTORE:
                    Logger.finer("TCP link CMD SET_TRUSTSTORE.");
                    if (!checkSid(request, reply)) return true;
                    send(reply);
                    flushOutput();
                    // The new trust store overwrites the fixed file, then SSL is restarted to load
                    // it; no result is recorded in lastError.
                    String trustStoreFileName = "cacerts";
                    saveFile(trustStoreFileName);
                    SSL.getInstance().restart();
                    return false;
                case CMD_START_EXTERNAL_LOGIN:
                    Logger.finer("TCP link CMD START_EXTERNAL_LOGIN");
                    processExternalLogin(request, reply);
                    break;
                case CMD_START_EXTERNAL_LOGOUT:
                    Logger.finer("TCP link CMD START_EXTERNAL_LOGOUT");
                    processExternalLogout(request, reply);
                    break;
                case CMD_DIRECT_RELEASE_JOB:
                    Logger.finer("TCP link CMD DIRECT_RELEASE_JOB");
                    handleDirectRelease(request, reply);
                    break;
                case CMD_UPDATE_LICENSE:
                    Logger.finer("TCP link CMD UPDATE_LICENSE");
                    JSONObject payload = request.getJSONObject("value");
                    // Both license fields are patched together under the property lock; a missing
                    // key is passed on as null.
                    synchronized (PropManager.propStoreLock) {
                        HashMap params = new HashMap();
                        params.put("licenseWarning", JSONObjectKtxKt.optStringOrNull(payload, "warning"));
                        params.put("licenseSpecialEdition", JSONObjectKtxKt.optStringOrNull(payload, "specialEdition"));
                        PropManager.getInstance().patchProperties(params);
                    }
                    break;
                case CMD_GET_CAPABILITIES_AND_PLATFORM_INFO:
                    Logger.finer("TCP link CMD_GET_CAPABILITIES_AND_PLATFORM_INFO");
                    getCapabilitiesAndPlatformInfo(reply);
                    break;
                case CMD_REFRESH_CONFIG:
                    Logger.finer("TCP link CMD REFRESH_CONFIG.");
                    if (!checkSid(request, reply)) return true;
                    // Properties are rebuilt from packageInfo on top of the stored ones and
                    // written only when they differ or force is set. Force also restarts the
                    // package link. No reply is sent in either case.
                    synchronized (PropManager.propStoreLock) {
                        Properties stored = PropManager.getInstance().getStoredProperties();
                        JSONObject pckg = request.getJSONObject("value");
                        boolean force = pckg.optBoolean("force", false);
                        Properties ps = Device.getInstance().propertiesFromJson(pckg.getJSONObject("packageInfo"), stored);
                        if (force || !ps.equals(stored)) {
                            PropManager.getInstance().setProperties(ps);
                            PropManager.getInstance().reloadProperties();
                            if (force) {
                                Logger.finer("TCP link CMD REFRESH_CONFIG forced.");
                                PackageLink.getInstance().restart();
                            }
                            CoreEvent.getInstance().invoke(1);
                        } else {
                            Logger.finer("TCP link CMD REFRESH_CONFIG: no changes; dropping.");
                        }
                        return false;
                    }
                case CMD_GET_JOBS:
                    Logger.finer("TCP link CMD GET_JOBS");
                    JSONObject params = request.getJSONObject("value");
                    // A missing startDate key gives null, which is passed on to the job lookup.
                    String startDate = params != null ? JSONObjectKtxKt.optStringOrNull(params, "startDate") : null;
                    JobRecord job = JobRecordsManager.getInstance().getScanJob(startDate);
                    // At most one record is returned, wrapped in an array, and an empty array when
                    // there is no scan job.
                    reply.put("value", JsonConverter.toJson(
                            job == null ? new JobRecordDTO[0] : new JobRecordDTO[] { JobRecordDTO.createFrom(job) }
                    ));
                    break;
                case CMD_NOTIFY_START_JOB:
                    Logger.finer("TCP link CMD_NOTIFY_START_JOB");
                    processNotifyStartJob(request);
                    break;
                case CMD_NOTIFY_FINISH_JOB:
                    Logger.finer("TCP link CMD_NOTIFY_FINISH_JOB");
                    processNotifyFinishJob(request);
                    break;
                default:
                    // Unknown opcodes get no reply, and the connection stays open.
                    Logger.warning("TCP link unknown op code " + request.getInt("opcode") + " received.");
                    return false;
            }
            return true;
        }

        public JSONObject receive() throws IOException, JSONException {
            // JSON packets share the length-prefix framing with file transfers but are capped at
            // 64000 bytes; a short read is an IOException, so payload ends the connection.
            int len = Utils.readInt(input);
            if (64000 < len) throw new IOException("Advertised packet size too big (" + len + ").");
            byte[] packet = new byte[len];
            int rcvd = Utils.readBuff(input, packet);
            if (len != rcvd) throw new IOException("Not all packet data received (" + rcvd + " / " + len + ").");
            return decrypt(packet);
        }

        /**
         * Collects one length-prefixed transfer in memory, bounded by MAX_TRANSFER_SIZE.
         */
        public byte[] receiveBytes() throws IOException {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            receive(stream);
            if (Logger.isFiner()) Logger.finer("TCP link input stream received as byte array.");
            return stream.toByteArray();
        }

        public void receive(OutputStream stream) throws IOException {
            int len = Utils.readInt(input);
            // Negative lengths and lengths above MAX_TRANSFER_SIZE are refused before any byte is
            // copied.
            if (0 > len || MAX_TRANSFER_SIZE < len) throw new MyqException("Announced TCP transfer size exeeds the limit (size: " + len + " bytes).");
            int rcvd = 0;
            try {
                // The target stream is closed even when copying fails; a short copy then throws,
                // for example "at 600 of 1000 bytes" when the peer stops after 600 of 1000
                // announced bytes.
                rcvd = Utils.copy(input, stream, len);
            } finally {
                Utils.close(stream);
            }
            if (len != rcvd) throw new MyqException("TCP transfer got interrupted (at " + rcvd + " of " + len + " bytes).");
        }

        private boolean isContainedPath(String path) {
            if (path == null || path.isEmpty() || path.indexOf('\0') >= 0) return false;
            for (String segment : path.split("[/\\\\]")) {
                if ("..".equals(segment)) return false;
            }
            return true;
        }

        /**
         * Opens the named file in HDD storage and fills it from the next length-prefixed transfer;
         * the stream is closed on both paths.
         */
        public void saveFile(String fileName) throws IOException {
            OutputStream outStream = null;
            try {
                outStream = HddStorage.getInstance().openWrite(fileName);
                receive(outStream);
            } finally {
                Utils.close(outStream);
            }
            if (Logger.isFiner()) Logger.finer("TCP link input stream saved to file " + fileName + ".");
        }

        /**
         * Writes the encrypted length, then the packet, into the buffered output; nothing reaches
         * the socket until flushOutput.
         */
        public void send(JSONObject reply) throws IOException, JSONException {
            byte[] packet = encrypt(reply);
            Utils.writeInt(output, packet.length);
            output.write(packet);
        }
    }

	/**
	 * Opens the listener with the static limits declared above.
	 */
	@Override
	public void start() {
		super.start(LISTEN_PORT, MAX_THREADS, MIN_THREADS, QUEUE_SIZE, BACKLOG);
	}

	/**
	 * Called once per accepted socket, so each connection gets its own work item.
	 */
	@Override
	public TcpServer.TcpWorkItem getTcpWorkItem(Socket s) throws IOException {
		return new TcpLinkWorkItem(s);
	}

	@Override
	public void plug() {}

	@Override
	public void unplug() {}

	@Override
	public void suspend() {}

	@Override
	public void resume() {}

	@Override
	public void restart() {}

    public static TcpLink getInstance() {
        return instance;
    }

    /**
     * The argument must be non-null because plug is called on it right after assignment.
     */
    public static void setInstance(TcpLink inst) {
        if (null != instance) instance.unplug();
        instance = inst;
        instance.plug();
    }

    @Override
    public void reconfigure(Properties oldProperties, Properties newProperties) {}

    /**
     * The reply opcode stays ACK in every case; success or refusal is carried as a
     * TerminalApiResult in value.
     */
    private void handleDirectRelease(JSONObject request, JSONObject reply)
            throws JsonConverter.JsonParseException, JSONException {
        DirectPrintInfo directPrintInfo = JsonConverter.fromJson(
                request.getJSONObject("value").toString(), DirectPrintInfo.class
        );
        if (directPrintInfo == null) {
            reply.put("value", new JSONObject(JsonConverter.toJson(
                    new TerminalApiResult(
                            4317,
                            "Wrong input data."
                    )
            )));
            return;
        }
        // When an interactive session is running, only a job for that same user id is accepted;
        // with no session any user's job is scheduled.
        LoginSession guiSession = LoginSessionsManager.getInstance().getGuiSession();
        if (guiSession != null) {
            if (guiSession.getUserInfo().getUser().getId() != directPrintInfo.getUser().getId()) {
                reply.put("value", new JSONObject(JsonConverter.toJson(
                        new TerminalApiResult(
                                536870917,
                                "Interactive user session is still in progress, unable to print jobs."
                        )
                )));
                return;
            }
        }
        // Printing is only queued here, so a result of 0 means the job was scheduled, not printed.
        DirectPrintTask printTask = new DirectPrintTask(directPrintInfo, ServerJobManager.getInstance());
        DirectPrintManager.getInstance().schedulePrint(printTask);
        reply.put("value", new JSONObject(JsonConverter.toJson(new TerminalApiResult(0))));
    }

    /**
     * A login is refused while any GUI session is running; otherwise one is started with the
     * reference_token from the request, and event 1 fires only on success.
     */
    private void processExternalLogin(JSONObject request, JSONObject reply) throws JSONException {
        if (LoginSessionsManager.getInstance().isGuiSessionStarted()) {
            Logger.finer("ExternalLogin | Another session is in progress. Ignoring.");
            reply.put("value", new JSONObject(JsonConverter.toJson(new TerminalApiResult(
                    536870917,
                    "Another session is in progress."
            ))));
            return;
        }
        boolean loginStarted = LoginManager.getInstance().startGuiSession(
                7,
                null,
                null,
                null,
                null,
                request.getJSONObject("value").getString("reference_token")
        );
        if (loginStarted) {
            CoreEvent.getInstance().invoke(1);
            reply.put("value", new JSONObject(JsonConverter.toJson(new TerminalApiResult(0))));
        } else {
            reply.put("value", new JSONObject(JsonConverter.toJson(new TerminalApiResult(
                    536870928,
                    "Session could not be started."
            ))));
        }
    }

    /**
     * Each part is serialized with Jackson and parsed back into org.json. If serialization fails
     * the error is logged and whatever was added so far is still sent.
     */
    private void getCapabilitiesAndPlatformInfo(JSONObject reply) throws JSONException {
        JSONObject info = new JSONObject();
        ObjectMapper mapper = JacksonMapperFactory.getInstance().getMapper();
        try {
            info.put("capabilities", new JSONObject(mapper.writeValueAsString(Device.getInstance().getCapabilities())));
            info.put("platformInfo", new JSONObject(mapper.writeValueAsString(Device.getInstance().getPlatformInfo())));
        } catch (JsonProcessingException e) {
           Logger.error("Failed serializing capabilities and platform info", e);
        }
        reply.put("value", info);
    }

    /**
     * Logout goes ahead only when a GUI session is running and its user id equals the requested
     * userId; a session that exists but belongs to someone else gets error 4317.
     */
    private void processExternalLogout(JSONObject request, JSONObject reply) throws JSONException {
        if (!LoginSessionsManager.getInstance().isGuiSessionStarted()) {
            Logger.finer("ExternalLogout | No session is in progress. Ignoring.");
            reply.put("value", new JSONObject(JsonConverter.toJson(new TerminalApiResult(
                    4317,
                    "User not logged in."
            ))));
            return;
        }
        int userId = request.getJSONObject("value").getInt("userId");
        if (LoginSessionsManager.getInstance().getGuiSession().getUserInfo().getUser().getId() != userId) {
            reply.put("value", new JSONObject(JsonConverter.toJson(new TerminalApiResult(
                    4317,
                    "User logged in is different than in request."
            ))));
            return;
        }
        boolean logoutStarted = LoginManager.getInstance().logout();
        if (logoutStarted) {
            reply.put("value", new JSONObject(JsonConverter.toJson(new TerminalApiResult(0))));
        } else {
            reply.put("value", new JSONObject(JsonConverter.toJson(new TerminalApiResult(
                    536870928,
                    "Session could not be finished."
            ))));
        }
    }

    /**
     * A missing userId reads as 0 and a missing jobId as an empty string; an empty externalId is
     * passed on as null. Without a matching session only a warning is logged, and the reply is
     * still an ACK.
     */
    private void processNotifyStartJob(JSONObject request) throws JSONException {
        JSONObject payload = request.getJSONObject("value");
        String jobId = payload.optString("jobId");
        int userId = payload.optInt("userId");
        String pin = payload.optString("externalId");
        if (pin.isEmpty()) {
            pin = null; // handle empty string as null
        }
        Logger.finer("Start job (" + jobId + ") notification for user " + userId + ".");
        LoginSession session = LoginSessionsManager.getInstance().getSessionByUserId(userId);
        if (session != null) {
            session.confirmPendingJob(jobId, pin);
        } else {
            Logger.warning("Session not found for user " + userId);
        }
    }

    /**
     * The session is found by job id rather than user id; a missing success flag counts as a
     * failed job.
     */
    private void processNotifyFinishJob(JSONObject request) throws JSONException {
        JSONObject payload = request.getJSONObject("value");
        String jobId = payload.optString("jobId");
        boolean success = payload.optBoolean("success");
        Logger.finer("Finish job (" + jobId + ") notification. Sent " + (success ? "succeeded" : "failed") + ".");
        LoginSession session = LoginSessionsManager.getInstance().getSessionByJobId(jobId);
        if (session != null) {
            session.processPendingJobResult(jobId, success);
        } else {
            Logger.finer("Session not found with job " + jobId);
        }
    }

}
