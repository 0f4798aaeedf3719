/*
 * Runs a self-reconnecting WebSocket client. The outer thread waits until a host is set, starts an
 * inner Connection thread, joins it, and starts a fresh one once it has ended. Each Connection
 * opens a TCP socket, wrapped in SSL for https, and performs the HTTP upgrade handshake through
 * sendInit and receiveUpgrade. It then loops on receiveMsg, passing text and binary payloads to
 * the abstract callbacks and answering ping and close frames. Host, timeouts, SSL context and the
 * current connection are shared under webSocketLock, which reset also uses to wake the outer
 * thread, while ConnectedState reports connect and disconnect changes to listeners.
 */
package cz.obranix.embedded.core.net;

import cz.obranix.embedded.core.AppState;
import cz.obranix.embedded.core.Base64;
import cz.obranix.embedded.core.Logger;
import cz.obranix.embedded.core.Terminal;
import cz.obranix.embedded.core.Utils;
import cz.obranix.embedded.core.net.ssl.SSL;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.Random;

/**
 * The WebSocketClient connects to server. In case of unsuccessful connection or
 * communication the connection is re-established automatically.
 * <p/>
 * New inner {@link Connection} and {@link #start()} is called after exception
 * ends.
 */
public abstract class WebSocketClient extends Thread {

    //inner member variables
    private final ConnectedState connectedState = new ConnectedState();
    /**
     * Monitor guarding connection, host, connectTimeout and sslContext updates; run() waits on it
     * while no host is set or during a pending connect delay, and reset() notifies it.
     */
    private final Object webSocketLock = new Object();
    //member variables
    private final String clientName;

    //synchronized by webSocketLock
    private Connection connection;
    /**
     * Base URL prefix; getPath() is appended to it to form the connection URL. Volatile because
     * Connection threads read it without taking webSocketLock.
     */
    private volatile String host;
    /**
     * Read timeout in milliseconds applied to each new socket; with java.net.Socket, 0 means reads
     * block without limit.
     */
    private int soTimeout = 0;
    /**
     * One-shot delay before the next Connection is created; run() waits this long on webSocketLock
     * and then sets it back to 0.
     */
    private int connectTimeout = 0;
    /**
     * Identifier passed to SSL.getInstance().getSSLSocket when the URL scheme is https.
     */
    private int sslContext;

    /***
     * Creates new instance of WebSocketClient. After creation the Thread was not runs yet.
     * <p/>
     * {@link #start()} method should be called to start the Thread.
     *
     * @param serverHost  server address
     * @param sslContext  server SSL context
     * @param clientName  name of WebSocketClient
     * @param soTimeout   socket timeout
     */
    public WebSocketClient(String serverHost, int sslContext, String clientName, int soTimeout) {
        this.host = serverHost;
        this.sslContext = sslContext;
        this.clientName = clientName;
        this.soTimeout = soTimeout;
        // For clientName "Alarm" the thread is named "Alarm.WebSocket"; as a daemon it does not
        // keep the JVM alive.
        setName(clientName + ".WebSocket");
        setDaemon(true);
    }

    /**
     * Add ConnectedChangeListener which will be informed about connect/disconnect events.
     *
     * @param connectedChangeListener listener whose stateChanged() will be fired on change
     */
    public void addConnectedObserver(ConnectedState.ConnectedChangeListener connectedChangeListener) {
        this.connectedState.addListener(connectedChangeListener);
    }

    /**
     * Get name of the WebSocket Client.
     */
    public String getClientName() {
        return clientName;
    }

    /**
     * Get the path that will be used for the WebSocket connection
     */
    public abstract String getPath();

    /**
     * Interrupting this thread breaks its wait or join. Interrupting the active Connection sends a
     * close frame and closes its socket. Clearing the listeners means no later connected-state
     * change is reported to them.
     */
    public void interrupt() {
        Logger.finer("Interrupting " + getName() + " thread", null, 3);
        super.interrupt();
        synchronized (webSocketLock) {
            if (connection != null) {
                connection.interrupt();
            }
        }
        this.connectedState.deleteObservers();
    }

    /**
     * True from a successful handshake until the finally block of that connection attempt.
     */
    public boolean isConnected() {
        return this.connectedState.get();
    }

    /**
     * Sets new connection parameters and interrupts the currently made connection.
     * Timeout could be set to 0.
     *
     * @param serverHost        server address
     * @param newSslContext     server SSL context
     * @param connectionTimeout milliseconds to wait before the next connection is started
     */
    public void reset(String serverHost, int newSslContext, int connectionTimeout) {
        Logger.finer("Resetting " + getClientName() + " thread.", null, 2);
        synchronized (webSocketLock) {
            this.host = serverHost;
            this.connectTimeout = connectionTimeout;
            this.sslContext = newSslContext;
            // Interrupting the current Connection closes its socket and sets its flag, so its loop
            // ends; run() then joins it and builds a new one with the updated host, context and
            // delay.
            if (connection != null) {
                connection.interrupt();
            }
            // Wakes run() if it is waiting on webSocketLock for a non-empty host or for a pending
            // connect delay.
            webSocketLock.notifyAll();
        }
    }

    /**
     * Supervisor loop: at most one Connection exists at a time, and a new one is made only after
     * the previous thread has finished.
     */
    public void run() {
        try {
            // Empty block: taking Terminal.appLock makes this thread wait until whichever thread
            // holds it releases it, before any connection work begins.
            synchronized (Terminal.appLock) {
            }

            Logger.finer(getName() + " thread started.");

            while (!Thread.currentThread().isInterrupted() && AppState.isRunning()) {
                synchronized (webSocketLock) {
                    // Loops instead of waiting once, because a notifyAll from reset() may still
                    // leave the host null or empty.
                    while (Utils.isNullOrEmpty(host)) {
                        this.webSocketLock.wait();
                    }
                    // wait(timeout) releases the lock, so reset() or interrupt() can end the delay
                    // early; clearing it afterwards makes the delay apply to just one new
                    // Connection.
                    if (this.connectTimeout > 0) {
                        this.webSocketLock.wait(connectTimeout);
                        this.connectTimeout = 0;
                    }
                    // Created and started under the lock, so sendMsg and reset see either no
                    // connection or a started one.
                    connection = new Connection();
                    connection.start();
                }
                // Joined outside the lock so reset, interrupt and sendMsg can take webSocketLock
                // meanwhile. The Connection reconnects on its own and ends only when interrupted,
                // when AppState stops running, or on an unexpected exception.
                connection.join();
                synchronized (webSocketLock) {
                    connection = null;
                }

                Thread.sleep(100);
            }

        } catch (InterruptedException e) {
            Logger.finer(getName() + " thread interrupted.");
            // The caught InterruptedException cleared the flag; setting it again keeps the
            // interrupted status visible to code that checks it later.
            Thread.currentThread().interrupt();
        } catch (Exception e) {
            Logger.error("Error in " + getName() + " thread", e);
        } finally {
            Logger.finer(getName() + " thread finished.");
        }
    }

    /**
     * Send the msg into WebSocket connection same as {@link #sendMsg(String, boolean) sendMsg(String messageBytes, false)}
     *
     * @param msg to sent
     */
    public void sendMsg(String msg) throws IOException {
        sendMsg(msg, false);
    }

    /**
     * Send the msg into WebSocket connection
     *
     * @param msg           to sent
     * @param beQuiet       debug messages will not be logged
     */
    public void sendMsg(String msg, boolean beQuiet) throws IOException {
        // Holding webSocketLock keeps the connection from being replaced or cleared mid-send. With
        // no connection the message is not sent and no exception is thrown, and Connection.send
        // writes nothing while its output stream is still null.
        synchronized (webSocketLock) {
            if (connection != null) {
                connection.sendMsg(msg, beQuiet);
            }
        }
    }

    /**
     * Check if received message should be logged, e.g. because it is too big.
     *
     * @return by default true
     */
    public boolean shouldLogTextMessage(String receivedTextMessage) {
        // Subclasses may override this to suppress logging of a text message; returning false also
        // skips its header log line, but onTextData is still called.
        return true;
    }

    /**
     * Callback when HTTP communication to upgrade the connection reported HTTP error.
     *
     * @param httpErrorStatusCode HTTP status code returned from the server
     */
    public abstract void onHttpStatusError(int httpErrorStatusCode);

    /**
     * Callback when connection is initiated.
     */
    public void onConnected() {
    }

    /**
     * Callback when connection is closed.
     */
    public void onDisconnected() {
    }

    /**
     * Callback when a text message is received.
     *
     * @param receivedTextMessage - text data
     */
    public abstract void onTextData(String receivedTextMessage);

    /**
     * Callback when a binary message is received.
     *
     * @param receivedBinaryData - binary data
     */
    public abstract void onBinaryData(byte[] receivedBinaryData);

    /**
     * Worker thread that owns one socket at a time. It repeatedly connects, handshakes and reads
     * frames until the stream ends or a close frame arrives, then closes the socket and retries
     * after Utils.randomSleep(11, 17).
     */
    public class Connection extends Thread {
        public Socket socket;
        public OutputStream outputStream;
        public InputStream inputStream;
        /**
         * Time of the last logged network error, passed to Logger.mayRepeat to throttle repeated
         * error logs; cleared after each successful handshake.
         */
        public long netErrorLogTime;
        /**
         * Collects the payloads of a fragmented text or binary message; null when no fragmented
         * message is in progress.
         */
        private ByteArrayOutputStream fragments;
        /**
         * Opcode of the first frame of the fragmented message, applied to the reassembled payload.
         */
        private int fragmentOpCode;

        public Connection() {
        }

        /**
         * Reads one header line byte by byte up to '\n' and drops every '\r'. Single-byte reads
         * avoid consuming frame bytes that may follow the header on the same stream. Returns null
         * only if the stream ended before any byte of the line; ISO-8859-1 maps each byte to one
         * char.
         */
        private String readHeaderLine() throws IOException {
            ByteArrayOutputStream lineBytes = new ByteArrayOutputStream();
            int b;
            while ((b = inputStream.read()) != -1 && b != '\n') {
                if (b != '\r') {
                    lineBytes.write(b);
                }
            }
            if (b == -1 && lineBytes.size() == 0) {
                return null;
            }
            return new String(lineBytes.toByteArray(), "ISO-8859-1");
        }

        //Sync
        public final void connect() throws IOException {
            URL url = new URL(host + getPath());

            socket = new Socket();
            // soTimeout bounds each blocking read, so a server silent for longer than that makes
            // receiveMsg throw SocketTimeoutException, and run() reconnects.
            socket.setSoTimeout(soTimeout);
            socket.setTcpNoDelay(true);
            socket.setKeepAlive(true);
            socket.connect(new InetSocketAddress(url.getHost(), url.getPort()));
            // For https the connected plain socket is wrapped by the SSL helper using sslContext;
            // any other scheme stays unencrypted.
            if (url.getProtocol().equalsIgnoreCase("https")) {
                socket = SSL.getInstance().getSSLSocket(socket, sslContext);
            }
            // Streams are taken after any SSL wrapping, so all handshake and frame traffic goes
            // through the wrapped socket.
            inputStream = socket.getInputStream();
            outputStream = socket.getOutputStream();

            //Send initiation upgrade http get
            byte[] bytes = new byte[16];
            // A random 16-byte nonce, Base64 encoded, becomes the Sec-WebSocket-Key. The same key
            // goes to receiveUpgrade to check the server's accept hash, so sendInit must come
            // first.
            new Random().nextBytes(bytes);
            String wsKey = Base64.encodeToString(bytes, false);
            sendInit(wsKey);

            //handle response
            receiveUpgrade(wsKey);
        }

        /**
         * Besides setting the flag, this closes the socket so a thread blocked in a read wakes
         * with an exception.
         */
        public void interrupt() {
            Logger.info("Interrupting the " + getClientName() + " receiver thread.", null, 2);
            super.interrupt();
            close();
        }

        /**
         * Sends a masked close frame and then closes the socket; a failed send is only logged, so
         * the socket is still closed. run() calls it after every attempt, even ones that never
         * connected.
         */
        public final void close() {
            try {
                send(WsMsg.CLOSE.getBytes());
            } catch (IOException e) {
                Logger.warning(getClientName() + " | Close message could not be sent.", e);
            }
            Utils.close(socket);
        }

        /**
         * Send the msg into WebSocket connection
         *
         * @param msg           to sent
         * @param beQuiet       debug messages will not be logged
         */
        public synchronized void sendMsg(String msg, boolean beQuiet) throws IOException {
            // Encodes the text as UTF-8 and wraps it in a final, masked text frame.
            byte[] data = msg.getBytes("UTF-8");
            WsMsg wsMsg = new WsMsg(data);
            if (!beQuiet) {
                Logger.finer(getClientName() + " | Sending message OpCode=" + wsMsg.opcode +
                        " Payload Length=" + data.length + " Data=" + msg);
            }
            send(wsMsg.getBytes());
        }

        /**
         * Writes one complete frame and flushes. Synchronizing on this Connection keeps frames
         * from different senders, including the reader's PONG and CLOSE replies, from
         * interleaving.
         */
        public final synchronized void send(byte[] msg) throws IOException {
            if (outputStream != null) {
                outputStream.write(msg);
                outputStream.flush();
            }
        }

        /**
         * Reads and handles exactly one frame. Returns false when the stream ends mid-frame or a
         * close frame arrives, which ends the read loop in run(). Returns true otherwise,
         * including for a non-final fragment.
         */
        public final boolean receiveMsg() throws IOException {
            //OpCode
            int byte1 = inputStream.read();
            if (-1 == byte1) {
                return false;
            }

            //FIN + RSV1-3
            boolean fin = (byte1 & 0x80) != 0;
            // The low four bits hold the opcode; the RSV bits are not checked.
            int opCode = byte1 & 0x0F;

            //MASKING + Payload Length + Payload Extended
            int byte2 = inputStream.read();
            if (-1 == byte2) {
                return false;
            }
            boolean mask = (byte2 & 0x80) != 0;

            // 7-bit length, where 126 means a 16-bit length follows and 127 a 64-bit one; e.g. 126
            // then bytes 0x01 0x2C gives (1 << 8) | 44 = 300.
            int payloadLength = byte2 & 0x7F;
            if (126 == payloadLength) {
                payloadLength = 0;
                payloadLength = (payloadLength | inputStream.read()) << 8;
                payloadLength |= inputStream.read();
            } else if (127 == payloadLength) {
                payloadLength = 0;
                // Only the low 32 bits of a 64-bit length are kept: the four high bytes are
                // skipped and the rest is built big-endian. If fewer than 4 bytes are skipped, the
                // frame is treated as end of stream.
                long data = inputStream.skip(4); // higher bits
                if (4 != data) {
                    return false;
                }
                payloadLength = (payloadLength | inputStream.read()) << 8;
                payloadLength = (payloadLength | inputStream.read()) << 8;
                payloadLength = (payloadLength | inputStream.read()) << 8;
                payloadLength |= inputStream.read();
            }
            // A low 32-bit value with the sign bit set, or a -1 from read among the length bytes,
            // leaves a negative length that is rejected here.
            if (payloadLength < 0) {
                throw new IOException("Invalid payload length received: " + payloadLength);
            }

            byte[] maskBytes = null;
            // A masked incoming frame is unmasked below using these four key bytes.
            if (mask) {
                maskBytes = new byte[4];
                maskBytes[0] = (byte) inputStream.read();
                maskBytes[1] = (byte) inputStream.read();
                maskBytes[2] = (byte) inputStream.read();
                maskBytes[3] = (byte) inputStream.read();
            }

            //Payload Data
            int count = 0;
            // The buffer is at least 1 byte, so a zero-length payload still gets a valid array,
            // and at most 8192; e.g. payloadLength 300 gives 300 bytes and 20000 gives 8192.
            int chunkSize = Math.max(1, Math.min(payloadLength, 8192));
            ByteArrayOutputStream payload = new ByteArrayOutputStream(chunkSize);
            byte[] chunk = new byte[chunkSize];
            while (payloadLength != count) {
                //Fill the data array
                int toReceive = Math.min(payloadLength - count, chunk.length);
                // For a masked frame, at most four bytes are requested per read.
                toReceive = maskBytes == null ? toReceive : Math.min(maskBytes.length, toReceive);

                // read may return fewer bytes than requested; count sums them, so the loop runs
                // until exactly payloadLength bytes have arrived.
                int received = inputStream.read(chunk, 0, toReceive);
                if (received == -1) {
                    return false;
                }

                //Decrypt the received data
                for (int i = 0; i < received && maskBytes != null; ++i) {
                    // The key index uses the absolute position count + i, so unmasking stays
                    // aligned across partial reads; e.g. payload byte 5 uses maskBytes[1].
                    chunk[i] ^= maskBytes[(count + i) & 3];
                }

                payload.write(chunk, 0, received);
                count += received;
            }
            byte[] receivedData = payload.toByteArray();
            // Fragments of a text or binary message are collected until the frame with FIN set.
            if (opCode < 8 && (!fin || opCode == 0)) {
                if (opCode != 0) {
                    fragments = new ByteArrayOutputStream();
                    fragmentOpCode = opCode;
                }
                if (fragments != null) {
                    fragments.write(receivedData, 0, receivedData.length);
                    if (!fin) {
                        return true;
                    }
                    receivedData = fragments.toByteArray();
                    opCode = fragmentOpCode;
                    fragments = null;
                }
            }

            //Print debug log message
            String logMsg = getClientName() + " | Receiving message OpCode=" + opCode + " Masked=" + mask +
                " Payload Length=" + payloadLength + " Data size=" + payloadLength;
            // Binary frames always log the header line here; text frames log it below only if
            // shouldLogTextMessage allows.
            if (opCode == WsMsg.OPCODE_BINARY_DATA) {
                Logger.finer(logMsg);
            }
            //Send received data (only for OPCODE_TEXT_DATA and OPCODE_BINARY_DATA)
            switch (opCode) {
                case WsMsg.OPCODE_TEXT_DATA:
                    String receivedString = new String(receivedData, "UTF-8");
                    if (WebSocketClient.this.shouldLogTextMessage(receivedString)) {
                        Logger.finer(logMsg);
                        Logger.finer(getClientName() + " | Text message=" + receivedString);
                    }
                    onTextData(receivedString);
                    break;
                case WsMsg.OPCODE_BINARY_DATA:
                    Logger.finer(getClientName() + " | Binary message received");
                    onBinaryData(receivedData);
                    break;
                // A ping is answered with the shared pong frame, which carries no payload.
                case WsMsg.OPCODE_PING:
                    send(WsMsg.PONG.getBytes());
                    break;
                // Replies with a close frame and returns false, so run() leaves the read loop and
                // its finally closes the socket.
                case WsMsg.OPCODE_CLOSE:
                    Logger.finer(getClientName() + " | Close message received.");
                    send(WsMsg.CLOSE.getBytes());
                    return false;
                case WsMsg.OPCODE_PONG:
                    break;
                default:
                    Logger.error(getClientName() + " | Unknown opcode -> " + opCode);
                    break;
            }
            return true;
        }

        /**
         * Writes the HTTP/1.1 upgrade request, using the path from the same host + getPath() URL
         * as connect(). The PrintWriter is flushed but not closed, because closing it would close
         * the socket's output stream.
         */
        public final void sendInit(String packetWSKey) throws MalformedURLException {
            URL url = new URL(host + getPath());
            Logger.debug("Path (" + url.getPath() + ") will be used for initialization");

            PrintWriter out;
            out = new PrintWriter(outputStream);

            out.write("GET " + url.getPath() + " HTTP/1.1\r\n");
            out.write("Connection: Upgrade\r\n");
            out.write("Host: " + url.getHost() + ":" + url.getPort() + "\r\n");
            out.write("Upgrade: websocket\r\n");
            out.write("Pragma: no-cache\r\n");
            out.write("Cache-Control: no-cache\r\n");
            out.write("Sec-WebSocket-Key: " + packetWSKey + "\r\n");
            // receiveUpgrade accepts only these two sub-protocol names in the response.
            out.write("Sec-WebSocket-Protocol: chat, superchat\r\n");
            out.write("Sec-WebSocket-Version: 13\r\n");
            out.write("Origin: cz.obranix.embedded\r\n");
            out.write("\r\n");
            out.flush();
        }

        /**
         * Checks the server's handshake reply: a status line with status 101, then headers up to a
         * blank line, among which Connection, Upgrade and Sec-WebSocket-Accept must appear with
         * the expected values. For a non-101 status the subclass is told through onHttpStatusError
         * before the IOException ends this attempt.
         */
        public final void receiveUpgrade(String packetWSKey) throws IOException {
            /*
            01: HTTP/1.1 101 Switching Protocols
            02: Upgrade: websocket
            03: Connection: Upgrade
            04: Sec-WebSocket-Accept: 3x+XR9MvvfcUspvwyHavX8S31oQ=
            05:
             */
            String line = readHeaderLine();
            // The status line is split on spaces; e.g. "HTTP/1.1 101 Switching Protocols" gives
            // tokens[1] = "101".
            String[] tokens = Utils.split(line, " ", 0, false);
            if (tokens.length < 2 || !tokens[0].equalsIgnoreCase("HTTP/1.1")) {
                throw new IOException("HTTP header was expected, Received: " + line);
            }
            int httpStatus = 0;
            try {
                httpStatus = Integer.parseInt(tokens[1]);
            } catch (NumberFormatException e) {
                throw new IOException("Status code couldn't be parsed. Header received: " + line);
            }
            if (httpStatus != 101) {
                WebSocketClient.this.onHttpStatusError(httpStatus);
                throw new IOException("Error switching protocol, Header: " + line);
            }
            boolean connectionOK = false;
            boolean upgrade = false;
            boolean secWSA = false;
            do {
                line = readHeaderLine();
                if (line == null) {
                    throw new IOException("Connection closed before handshaking.");
                }
                if ("".equals(line)) {
                    break;
                }
                tokens = Utils.split(line, ":");
                if (tokens.length > 1) {
                    String key = Utils.trim(tokens[0]);
                    // The value is taken from the full line after the key and its colon, so a
                    // value containing colons stays whole; e.g. "Host: a:80" gives "a:80".
                    String value = Utils.trim(line.substring(tokens[0].length() + 1));
                    // The Connection and Upgrade keys match case-sensitively, while their values
                    // and the Sec-Websocket-Accept key match ignoring case.
                    if (key.equals("Connection")) {
                        if (!value.equalsIgnoreCase("upgrade")) {
                            throw new IOException("Connection header doesn't contain upgrade");
                        } else {
                            connectionOK = true;
                        }
                    } else if (key.equals("Upgrade")) {
                        if (!value.equalsIgnoreCase("websocket")) {
                            throw new IOException("Upgrade header doesn't contain websocket");
                        } else {
                            upgrade = true;
                        }
                    } else if (key.equalsIgnoreCase("Sec-Websocket-Accept")) {
                        // The accept value must equal Base64(SHA-1(key + this fixed GUID)); the
                        // comparison ignores case.
                        String hashed = packetWSKey + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";

                        boolean encryptionSupported = true;
                        boolean tokenOk = false;
                        try {
                            MessageDigest messageDigestSHA1 = MessageDigest.getInstance("SHA1");
                            byte[] hashedBytes = messageDigestSHA1.digest(hashed.getBytes());
                            tokenOk = Base64.encodeToString(hashedBytes, false).equalsIgnoreCase(value);
                        } catch (NoSuchAlgorithmException e) {
                            // Without a SHA-1 provider the header is accepted unchecked, and the
                            // warning is logged.
                            encryptionSupported = false;
                            Logger.warning("SHA1 algorithm not supported. Websocket accepted.");
                        }

                        if (encryptionSupported && !tokenOk) {
                            throw new IOException("Sec-Websocket-Accept contain an unexpected token");
                        } else {
                            secWSA = true;
                        }
                    } else if (key.equals("Sec-Websocket-Protocol")) {
                        // Each listed sub-protocol must be chat or superchat. This header is
                        // optional, so its absence is not checked after the loop.
                        String[] protocols = Utils.split(value, ",");
                        boolean supported = true;
                        for (int i = 0; i < protocols.length; ++i) {
                            String protocol = Utils.trim(protocols[i]);
                            if (!protocol.equalsIgnoreCase("chat") && !protocol.equalsIgnoreCase("superchat")) {
                                supported = false;
                                break;
                            }
                        }
                        if (!supported) {
                            throw new IOException("Sec-Websocket-Protocol contain an unexpected sub-protocol");
                        }
                    }
                }
            } while (true);
            if (!connectionOK) {
                throw new IOException("Connection header not found");
            }
            if (!upgrade) {
                throw new IOException("Upgrade header not found");
            }
            if (!secWSA) {
                throw new IOException("Sec-Websocket-Accept header not found");
            }
        }

        /**
         * Reconnect loop of one Connection. Each pass connects and handshakes, marks the state
         * connected and reads frames until receiveMsg returns false or the thread is interrupted.
         * Its finally reports the disconnect, only if it had been connected, and closes the socket
         * before a random pause.
         */
        public void run() {
            try {
                while (!Thread.currentThread()
                        .isInterrupted() && AppState.isRunning()) {
                    try {
                        Logger.finer("Initiating " + getClientName() + " connection: " + host + getPath());
                        connect();
                        connectedState.set(true);
                        onConnected();
                        Logger.info(getClientName() + " connection initiated.");

                        // Cleared after a successful handshake, so the throttling of error logs
                        // starts over for the next failure.
                        this.netErrorLogTime = 0;

                        boolean running = true;
                        while (running && !Thread.currentThread().isInterrupted()) {
                            running = receiveMsg();
                        }
                    } catch (SocketException e) {
                        if (Logger.mayRepeat(netErrorLogTime, true)) {
                            netErrorLogTime = System.currentTimeMillis();
                            Logger.error("Error connecting to " + getClientName() + " " + e.getMessage());
                        }
                    } catch (SocketTimeoutException e) {
                        if (Logger.mayRepeat(netErrorLogTime, true)) {
                            netErrorLogTime = System.currentTimeMillis();
                            Logger.error("Error connecting to " + getClientName() + " " + e.getMessage());
                        }
                    } catch (IOException e) {
                        // Other I/O errors, including failed handshakes, are not logged once this
                        // thread is interrupted; the two socket cases above are logged regardless.
                        if (!isInterrupted() && Logger.mayRepeat(netErrorLogTime, true)) {
                            netErrorLogTime = System.currentTimeMillis();
                            Logger.error("Error connecting to " + getClientName(), e);
                        }
                    } finally {
                        // Listeners and onDisconnected fire only for attempts that reached the
                        // connected state.
                        if (connectedState.get()) {
                            connectedState.set(false);
                            onDisconnected();
                        }
                        close();
                    }
                    // Pause before the next attempt; an interrupt during it raises
                    // InterruptedException, which ends this thread.
                    Utils.randomSleep(11, 17);
                }
            } catch (InterruptedException e) {
                Logger.finer("Connection " + getClientName() + " thread interrupted.");
                // super.interrupt() sets the flag again without the close() that this class's
                // interrupt() adds.
                super.interrupt();
            } catch (Exception e) {
                Logger.error("Error in " + getClientName() + " connection.", e);
            } finally {
                Logger.info(getClientName() + " connection finished.");
            }
        }
    }

    /**
     * Object for observing the connected state. Listeners are informed
     * only when the state changes.
     * <p/>
     * Synchronized except reading state.
     */
    public static class ConnectedState {
        /**
         * Raw list of ConnectedChangeListener objects, guarded by this object's monitor.
         */
        private final ArrayList connectedListeners = new ArrayList();
        /**
         * Volatile so get() can read it without taking the lock.
         */
        private volatile boolean state;

        public synchronized void addListener(ConnectedChangeListener listener) {
            this.connectedListeners.add(listener);
        }

        public synchronized void deleteObservers() {
            this.connectedListeners.clear();
        }

        public boolean get() {
            return state;
        }

        /**
         * Listeners are copied under the lock and called outside it, so callbacks run without
         * holding the lock and the list may change during them. Setting the value it already has
         * notifies nobody. Callbacks run on the caller's thread, in reverse order of registration.
         */
        public void set(boolean state) {
            Object[] listeners;
            synchronized (this) {
                if (this.state == state) {
                    return;
                }
                this.state = state;
                listeners = connectedListeners.toArray();
            }
            for (int i = listeners.length - 1; i >= 0; --i) {
                ((ConnectedChangeListener) listeners[i]).stateChanged(state);
            }
        }

        /**
         * Receives the new state on the thread that changed it.
         */
        public interface ConnectedChangeListener extends EventListener {
            void stateChanged(boolean newState);
        }

    }

}
