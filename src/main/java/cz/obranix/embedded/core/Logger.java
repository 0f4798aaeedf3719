/*
 * Collects log messages into an in-memory circular buffer of Events and appends them, encrypted,
 * to a head file on device storage. The head is later rotated into numbered, compressed slot
 * files. The static level helpers all reach write(), which formats the line, finds the calling
 * frame and an optional exception stack, and pushes an Event. Each event is also forwarded over
 * TCP, and INFO and above go to the server messenger. A LogFlusher daemon thread wakes on
 * notification or every 5 seconds to store events and rotate the head. logLock guards the buffer
 * and level, and hddIOLock serialises storage work, which takes logLock inside it.
 */
package cz.obranix.embedded.core;

import cz.obranix.embedded.core.cipher.Ciph;
import cz.obranix.embedded.core.device.Device;
import cz.obranix.embedded.core.device.HddStorage;
import cz.obranix.embedded.core.device.Storage;
import cz.obranix.embedded.core.device.UsbStorage;
import cz.obranix.embedded.core.log.ServerMessenger;
import cz.obranix.embedded.core.net.dto.ServerLogEntry;
import cz.obranix.embedded.core.net.packagelink.PackageLink;
import cz.obranix.embedded.core.net.serverlink.ServerApi;
import cz.obranix.embedded.core.net.serverlink.ServerLink;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.FieldPosition;
import java.util.zip.Deflater;

public class Logger implements CoreModule {

    /**
     * Used by mayRepeat: 10 * 60000 = 600000 ms must pass between repeats of a message unless
     * debug logging is on.
     */
    public static long REPEAT_LOG_INTERVAL = 10 * 60000; // 10 minutes

    /**
     * One shared formatter for every timestamp; write() only uses it while holding logLock.
     */
    private static final SafeDateFormat dateFormat = new SafeDateFormat("yyyyMMdd HH:mm:ss.SSS");

    /**
     * Capacity of the circular event buffer; pushEvent asks for a flush once half of it is used.
     */
    public static int LOG_BUFFER_SIZE = 127;
    /**
     * Head file length in bytes above which the flusher moves the head into the next numbered slot
     * file.
     */
    public static int LOG_HEAD_LEN_MAX = 400000;
    /**
     * 400000 + 200000 = 600000 bytes; a head longer than this is deleted instead of being
     * compressed and stored.
     */
    public static int LOG_HEAD_LEN_XXX_LIMIT = LOG_HEAD_LEN_MAX + LOG_HEAD_LEN_MAX / 2;
    /**
     * Number of rotating slot files, named LOG_FN + 0 up to LOG_FN + 198.
     */
    public static int LOG_FILES_COUNT_LIMIT = 199;
    /**
     * A message is cut to this many chars plus a small allowance; context and stack are each cut
     * to half of it.
     */
    public static int LOG_MSG_LEN_MAX = 8 * 1024;
    /**
     * The TCP forwarder exists only when this is positive and the build is a debug build.
     */
    public static int LOG_FORWARDER_LISTEN_PORT = 10090;
    /**
     * Maximum number of exception stack frames kept in an event.
     */
    public static int STACK_TRACE_LEVEL = 6;
    /**
     * Prefixed to LOG_FN and LOG_HEAD by start(); sendAll also builds its temporary file name
     * under it.
     */
    public static String LOG_DIR = "/applog";
    /**
     * While null, every static helper returns the message unformatted and logs nothing.
     */
    public static Logger instance;

    /**
     * Static so pushEvent can reach the running flusher; read into a local before use because
     * stop() sets it to null.
     */
    private static LogFlusher logFlusher;

    /**
     * Null unless start() ran in a debug build with a positive port; setLevel starts and stops it.
     */
    public TcpLogForwarder logForwarder;
    /**
     * Base name of the slot files; start() prefixes it with LOG_DIR.
     */
    private String LOG_FN = "log";
    /**
     * Name of the head file that events are appended to; start() prefixes it with LOG_DIR.
     */
    private String LOG_HEAD = "loghd";
    /**
     * storeHeadFile reads the raw head into its buffer from this offset, which leaves the front of
     * the same array for the length prefix and compressed output.
     */
    private static final int OFFSET = 2048;
    /**
     * Marker of 12 bytes written before every exported block, including the closing block of
     * length zero.
     */
    private final byte[] OUT_BLOCK_HDR = new byte[] {37, 20, -105, 70, 20, -42, -122, 20, 37, 20, -105, 70};

    /**
     * Stays -1 until initFilePos runs; after that it is the slot the next rotated head is written
     * to.
     */
    private int saveSlotFNum = -1;

    /**
     * Guards events, bufferFull, lastEvtUpdate, maxEventLen and logLevel; the flusher waits on it
     * and pushEvent notifies it.
     */
    public final Object logLock = new Object();
    /**
     * Serialises every head and slot file operation: flush, sendAll, exportToUsb and the flusher
     * cycle.
     */
    private final Object hddIOLock = new Object();

    private final ServerMessenger serverMessenger = new ServerMessenger();

    private final CircularBuff events = new CircularBuff(LOG_BUFFER_SIZE);
    /**
     * Set when a flush was requested while no slot was free; storeEvents then logs a possible gap
     * and clears it.
     */
    private boolean bufferFull = false;
    /**
     * Time of the last pushed event, or -1 when everything pushed has been stored; the flusher
     * stores only when it is not -1.
     */
    private long lastEvtUpdate = -1;

    /**
     * Volatile so write() can filter by level without taking logLock.
     */
    private volatile int logLevel = Level.START_LEVEL;

    /**
     * Longest event length, in chars, since the last store; storeEvents sizes its encryption
     * buffer from it and then resets it.
     */
    private int maxEventLen;

    /**
     * The flusher checks this before touching storage; here it always allows storing.
     */
    public boolean logStoringEnabled() {
        return true;
    }

    /**
     * Depth 2 becomes 3 in the six-argument write, where frame 0 is that write, frame 1 the
     * five-argument write, frame 2 this method and frame 3 its caller, which is reported as the
     * context.
     */
    public static String debug(String message, Throwable cause) {
        Logger logger = getInstance();
        if (logger == null) {
            return message;
        }
        return logger.write(Level.DEBUG, message, cause, 2, true);
    }

    /**
     * The depth is raised by one, so depth 1 names the direct caller of this method and depth 2
     * names that caller's caller.
     */
    public static String debug(String message, Throwable cause, int depth) {
        Logger logger = getInstance();
        if (logger == null) {
            return message;
        }
        return logger.write(Level.DEBUG, message, cause, depth + 1, true);
    }

    public static String debug(String message) {
        Logger logger = getInstance();
        if (logger == null) {
            return message;
        }
        return logger.write(Level.DEBUG, message, null, 2, true);
    }

    /**
     * Same frame arithmetic as debug; only the level differs, and ERROR entries also reach the
     * server messenger.
     */
    public static String error(String message, Throwable cause) {
        Logger logger = getInstance();
        if (logger == null) {
            return message;
        }
        return logger.write(Level.ERROR, message, cause, 2, true);
    }

    public static String error(String message, Throwable cause, int depth) {
        Logger logger = getInstance();
        if (logger == null) {
            return message;
        }
        return logger.write(Level.ERROR, message, cause, depth + 1, true);
    }

    public static String error(String message) {
        Logger logger = getInstance();
        if (logger == null) {
            return message;
        }
        return logger.write(Level.ERROR, message, null, 2, true);
    }

    /**
     * FINER lies below INFO, so these entries stay local and forwarded and are not sent to the
     * server messenger.
     */
    public static String finer(String message, Throwable cause) {
        Logger logger = getInstance();
        if (logger == null) {
            return message;
        }
        return logger.write(Level.FINER, message, cause, 2, true);
    }

    public static String finer(String message, Throwable cause, int depth) {
        Logger logger = getInstance();
        if (logger == null) {
            return message;
        }
        return logger.write(Level.FINER, message, cause, depth + 1, true);
    }

    public static String finer(String message) {
        Logger logger = getInstance();
        if (logger == null) {
            return message;
        }
        return logger.write(Level.FINER, message, null, 2, true);
    }

    /**
     * SEVERE entries are stored, forwarded and sent to the server messenger like ERROR.
     */
    public static String severe(String message, Throwable cause) {
        Logger logger = getInstance();
        if (logger == null) {
            return message;
        }
        return logger.write(Level.SEVERE, message, cause, 2, true);
    }

    public static String severe(String message, Throwable cause, int depth) {
        Logger logger = getInstance();
        if (logger == null) {
            return message;
        }
        return logger.write(Level.SEVERE, message, cause, depth + 1, true);
    }

    public static String severe(String message) {
        Logger logger = getInstance();
        if (logger == null) {
            return message;
        }
        return logger.write(Level.SEVERE, message, null, 2, true);
    }

    /**
     * After the local write, the raw message without timestamp or header goes to ServerApi, even
     * when the level filter made write return "". A send failure is logged as an error and not
     * thrown.
     */
    public static String info(String message, boolean sendToServer) {
        Logger logger = getInstance();
        if (logger == null) {
            return message;
        }
        String formattedMessage = logger.write(Level.INFO, message, null, 2, true);
        if (!sendToServer) {
            return formattedMessage;
        }
        try {
            ServerApi.getInstance().log(message);
        } catch (Exception ex) {
            error("Failed to send a message to server.", ex);
        }
        return formattedMessage;
    }

    public static String info(String message) {
        Logger logger = getInstance();
        if (logger == null) {
            return message;
        }
        return logger.write(Level.INFO, message, null, 2, true);
    }

    /**
     * Passing a cause adds the exception text to the context and its first STACK_TRACE_LEVEL
     * frames to the event.
     */
    public static String info(String message, Throwable cause) {
        Logger logger = getInstance();
        if (logger == null) {
            return message;
        }
        return logger.write(Level.INFO, message, cause, 2, true);
    }

    public static String info(String message, Throwable cause, int depth) {
        Logger logger = getInstance();
        if (logger == null) {
            return message;
        }
        return logger.write(Level.INFO, message, cause, depth + 1, true);
    }

    public static String warning(String message, Throwable cause) {
        Logger logger = getInstance();
        if (logger == null) {
            return message;
        }
        return logger.write(Level.WARNING, message, cause, 2, true);
    }

    public static String warning(String message, Throwable cause, int depth) {
        Logger logger = getInstance();
        if (logger == null) {
            return message;
        }
        return logger.write(Level.WARNING, message, cause, depth + 1, true);
    }

    public static String warning(String message) {
        Logger logger = getInstance();
        if (logger == null) {
            return message;
        }
        return logger.write(Level.WARNING, message, null, 2, true);
    }

    /**
     * VERBOSE is the lowest named level above ALL, so these pass only when the level is 5 or less.
     */
    public static String verbose(String message, Throwable cause) {
        Logger logger = getInstance();
        if (logger == null) {
            return message;
        }
        return logger.write(Level.VERBOSE, message, cause, 2, true);
    }

    public static String verbose(String message, Throwable cause, int depth) {
        Logger logger = getInstance();
        if (logger == null) {
            return message;
        }
        return logger.write(Level.VERBOSE, message, cause, depth + 1, true);
    }

    public static String verbose(String message) {
        if (getInstance() == null) {
            return message;
        }
        return getInstance().write(Level.VERBOSE, message, null, 2, true);
    }

    /** @return <code>true</code> when debug message would be logged. */
    public static boolean isDebug() {
        Logger logger = getInstance();
        if (logger == null) {
            return false;
        }
        // Lower numbers mean more output, so DEBUG messages pass when the level is DEBUG or any
        // lower value.
        return getInstance().getLevel() <= Level.DEBUG;
    }

    /** @return <code>true</code> when finer message would be logged. */
    public static boolean isFiner() {
        Logger logger = getInstance();
        if (logger == null) {
            return false;
        }
        return getInstance().getLevel() <= Level.FINER;
    }

    /** @return <code>true</code> when verbose message would be logged. */
    public static boolean isVerbose() {
        Logger logger = getInstance();
        if (logger == null) {
            return false;
        }
        return getInstance().getLevel() <= Level.VERBOSE;
    }

    /** Shortcut to {@linkplain #mayRepeat(long, boolean)}. */
    public static boolean mayRepeat(long startedMillis) {
        // With no logger this returns false, while the two-argument form below does not check the
        // instance.
        if (getInstance() == null) {
            return false;
        }
        return mayRepeat(startedMillis, false);
    }

    /** Allows repeated message printing when {@link #REPEAT_LOG_INTERVAL} elapsed
     * since specified start, or when debug mode is active unless {@code force} is set. */
    public static boolean mayRepeat(long startedMillis, boolean force) {
        // && binds before ||: a caller that started 5 minutes ago gets true only in debug mode
        // without force, and after 10 minutes it always gets true.
        return
            !force && isDebug()
            || REPEAT_LOG_INTERVAL <= System.currentTimeMillis() - startedMillis;
    }

    public static Logger getInstance() {
        return instance;
    }

    public static void setInstance(Logger logger) {
        instance = logger;
    }

    /**
     * Writes one SYSTEM line with no truncation: server version, link state when offline, and the
     * device's system info. Depth 2 names the caller of this method.
     */
    public void logSystemInfo() {
        boolean terminalOnline = Terminal.getInstance().isOnline();
        boolean serverLinkConnected = ServerLink.getInstance().isConnected();
        boolean packageLinkConnected = PackageLink.getInstance().isConnected();

        StringBuffer buff = new StringBuffer(1024);
        buff.append("Server version ");
        buff.append(Utils.versionToString(ServerLink.getInstance().getServerVersion()));
        if (terminalOnline) {
            buff.append(" (online)");
        } else {
            buff.append(" (offline - server link ");
            buff.append(serverLinkConnected ? "up" : "down");
            buff.append(", package link ");
            buff.append(packageLinkConnected ? "up" : "down");
            buff.append(")");
        }
        buff.append(", system Info: ");
        Device.getInstance().appendSystemInfo(buff).append(".");
        Logger.getInstance().write(Level.SYSTEM, buff.toString(), null, 2, false);
    }

    /**
     * Returns true only when the caller must flush itself after leaving logLock. Otherwise a
     * half-full buffer wakes the flusher.
     */
    public boolean pushEvent(Event event) {
        synchronized (logLock) {
            int evtLen = event.getLength();
            if (maxEventLen < evtLen) {
                maxEventLen = evtLen;
            }
            // Marks that unsaved events exist, so the flusher's next cycle will store them.
            lastEvtUpdate = System.currentTimeMillis();
            events.push(event);
            // With capacity 127 the half is 63, so no flush is requested while more than 63 slots
            // are free.
            if (events.capacity / 2 < events.free()) {
                // buffer is less than half filled, no flush needed yet
                return false;
            }
            // In state 50 the caller flushes once it has released logLock (see write).
            if (AppState.is(50)) {
                return true;
            }
            LogFlusher flusher = logFlusher;
            if (null != flusher) {
                // Re-entering logLock is allowed because Java monitors are reentrant; notifyAll
                // ends the flusher's 5-second wait early.
                synchronized (logLock) {
                    flusher.flushPending = true;
                    logLock.notifyAll();
                }
            }
            // Still no free slot after asking for a flush, so storeEvents will report a possible
            // gap.
            if (events.free() == 0) {
                bufferFull = true;
            }
        }
        return false;
    }

    /**
     * Sends the event's text, its stack when present and a CRLF to the TCP forwarder; nothing
     * happens while the forwarder is absent or stopped.
     */
    public void forwardMsg(int level, Event event) {
        TcpLogForwarder forwarder = logForwarder;
        if (null == forwarder || !forwarder.isStarted()) {
            return;
        }
        String msg = event.toString();
        if (!Utils.isNullOrEmpty(event.stack)) {
            msg += event.stack;
        }
        forwarder.pushMessage(msg + "\r\n");
    }

    /**
     * Copies the buffer's current contents into a new array sized to its count.
     */
    private Event[] getEvents() {
        synchronized (logLock) {
            Event[] eventsBuff = new Event[events.size()];
            events.unroll(eventsBuff);
            return eventsBuff;
        }
    }

    /**
     * Callers hold hddIOLock. The events are taken and the buffer cleared under logLock, then
     * encrypted and written outside it, so writers are not blocked during storage I/O.
     */
    private void storeEvents() {
        OutputStream out = null;
        try {
            Storage storage = HddStorage.getInstance();
            if (null == storage || !storage.isReady()) {
                return;
            }
            // Creates the log directory on first use, before the head is opened for appending.
            if (!storage.exists(LOG_DIR)) {
                storage.mkDir(LOG_DIR);
            }
            out = storage.openWrite(LOG_HEAD, true);
            Event[] eventsBuff;
            byte[] buff;
            synchronized (logLock) {
                if (bufferFull) {
                    // finer() runs on this thread while logLock is held, which is allowed; its
                    // event is pushed before the snapshot and so lands in this same batch.
                    finer("Log buffer limit reached before it could have been flushed to device storage. There may be a gap of missing log messages in the device log!");
                    bufferFull = false;
                }
                eventsBuff = getEvents();
                events.clear();
                // For example, a longest event of 1000 chars gives getPaddedLen(3005) bytes. With no
                // events the loop below does nothing.
                buff = new byte[Ciph.getInstance().getPaddedLen(maxEventLen * 3 + 5)]; // 3-byte chars, " ()" and CRLF
                maxEventLen = 0;
            }
            // Each event encrypts itself into the shared buff and appends it; Event.store skips
            // events already written.
            for (int i = 0; i < eventsBuff.length; i++) {
                Event event = eventsBuff[i];
                event.store(out, buff);
            }
            synchronized (logLock) {
                // Cleared after the write so the flusher does not store again until a new event
                // arrives.
                lastEvtUpdate = -1;
            }
        } catch (Exception ex) {
            // ignore errors
        } finally {
            Utils.close(out);
        }
    }

    /**
     * Turns the encrypted head into one slot file: read, decrypt, raw-deflate, prefix the
     * compressed length, pad, encrypt again and write to fnum. An empty head is skipped, and a
     * head over LOG_HEAD_LEN_XXX_LIMIT is deleted.
     */
    private void storeHeadFile(String fnum) throws IOException {
        finer("Log storing head file.");
        int totalLen = (int) HddStorage.getInstance().getFileLen(LOG_HEAD);
        if (totalLen <= 0) {
            finer("Log head file empty, skipping.");
            return;
        }
        if (LOG_HEAD_LEN_XXX_LIMIT < totalLen) {
            error("Log head has grown over limit, trimming (head size: " + totalLen + ").");
            HddStorage.getInstance().delete(LOG_HEAD);
            return;
        }
        InputStream in = null;
        OutputStream out = null;
        Deflater deflater = null;
        try {
            in = HddStorage.getInstance().openRead(LOG_HEAD);
            byte[] buff = new byte[totalLen + OFFSET];
            // The file is read to buff starting at OFFSET, so the whole array is totalLen + OFFSET
            // bytes.
            int len = Utils.readBuff(in, buff, OFFSET);
            in.close(); in = null;
        // an unaligned head is truncated to the cipher block size rather than dropped
            if (len != totalLen || len != Ciph.getInstance().getPaddedLen(len)) {
                error("Log head not aligned, truncating.");
                len = Ciph.getInstance().getPaddedLen(len - 16);
            }
            Ciph.getInstance().decryptInPlace(buff, OFFSET, len, 26);
            // nowrap=true writes raw deflate data with no zlib header or checksum.
            deflater = new Deflater(Deflater.DEFAULT_COMPRESSION, true);
            deflater.setInput(buff, OFFSET, len);
            deflater.finish();
        // compressed into the same buffer from offset=4, leaving room for the length prefix
            int deflatedLen = deflater.deflate(buff, 4, len);
            deflater.end(); deflater = null;
            // The first 4 bytes carry the compressed length, so a reader can find the data's end
            // inside the padded, encrypted block.
            Utils.writeInt(deflatedLen, buff, 0);
            deflatedLen += 4;
            int encryptedLen = Ciph.getInstance().getPaddedLen(deflatedLen);
            // Encrypts the prefix, the compressed data and the padding up to the cipher's padded
            // length.
            Ciph.getInstance().encryptInPlace(buff, 0, encryptedLen, 26);
            out = HddStorage.getInstance().openWrite(fnum);
            out.write(buff, 0, encryptedLen);
            out.close(); out = null;
            finer("Log head file stored (" + totalLen + " -> " + encryptedLen + ").");
        } finally {
            Utils.close(in);
            Utils.close(out);
            if (null != deflater) {
                try {
                    deflater.end();
                } catch (Exception ex) {
                    // ignore
                }
            }
        }
    }

    /**
     * Runs storeHeadFile on a daemon thread and waits up to 40 s; if it is still running it is
     * interrupted and the head is deleted. Rotation passes deleteHead=true, while the export
     * snapshot passes false so the live head stays.
     */
    private void saveHead(final String fnum, final boolean deleteHead) throws IOException, InterruptedException {
        Thread saver = new Thread() {
            @Override public void run() {
                // Once the application is no longer running the thread does nothing and the
                // caller's join returns at once.
                if (!AppState.isRunning()) {
                    return;
                }
                try {
                    storeHeadFile(fnum);
                    if (deleteHead) {
                        HddStorage.getInstance().delete(LOG_HEAD);
                    }
                } catch (Exception ex) {
                    // ignore
                }
            }
        };
        saver.setName("LogHeadSaver");
        saver.setDaemon(true);
        saver.start();
        saver.join(40 * 1000);
        if (saver.isAlive()) {
            saver.interrupt();
            error("Log head saving has not finished in 40s, cutting the head off.");
            HddStorage.getInstance().delete(LOG_HEAD);
        }
    }

    /** Initializes next free log file position.
     * @see #saveSlotFNum
     */
    private void initFilePos() throws IOException {
        // Runs only once; after that, trimLogFiles keeps saveSlotFNum up to date itself.
        if (-1 != saveSlotFNum) {
            return;
        }
        int u = 0;
        int storedSize = 0;
        // The first empty slot becomes the save slot and the scan stops at the next empty one.
        // With log0 and log1 filled and log2 and log3 empty, the slot is 2 and u stops at 3.
        for (u = 0; u < LOG_FILES_COUNT_LIMIT; u++) {
            String fnum = LOG_FN + u;
            int fileLen = (int) HddStorage.getInstance().getFileLen(fnum);
            if (fileLen <= 0) {
                if (-1 != saveSlotFNum) {
                    break;
                }
                saveSlotFNum = u;
            }
            storedSize += fileLen;
        }
        finer(
            "Log position initialized (free file at slot " + saveSlotFNum
                + ", stored size " + storedSize
                + ", last used file at slot " + u
                + ")."
        );
    }

    /** Rotates log files. Returns the file name the current head is to be stored into. */
    private String trimLogFiles() throws IOException {
        // Returns the current save slot's name for the head, then moves the slot on with
        // wrap-around and deletes that file. From slot 198 it returns the name for 198, moves to 0
        // and deletes log0, so the next slot is always empty.
        initFilePos();
        int oldHeadPos = saveSlotFNum;
        saveSlotFNum = ++saveSlotFNum;
        if (LOG_FILES_COUNT_LIMIT <= saveSlotFNum) {
            saveSlotFNum = 0;
        }
        HddStorage.getInstance().delete(LOG_FN + saveSlotFNum);
        if (isFiner()) {
            finer("Log files rotated (head at " + oldHeadPos + ", new save slot at " + saveSlotFNum + ").");
        }
        return LOG_FN + oldHeadPos;
    }

    public void flush() {
        synchronized (hddIOLock) {
            // Takes hddIOLock so the flusher, exports and direct flushes never write the head at
            // the same time.
            storeEvents();
        }
    }

    @Override public void plug() {
        // not used
    }

    @Override public void unplug() {
        // not used
    }

    @Override public void reconfigure(Properties oldProps, Properties newProps) {
        // Only the log level is taken from the new properties.
        setLevel(newProps.logLevel);
    }

    @Override public void restart() {
        // Reloads the level from PropManager.
        setLevel(PropManager.getInstance().getLogLevel());
    }

    @Override public void start() {
        synchronized (logLock) {
            // Writes the startup marker straight into buffer position 0, without pushEvent.
            events.putAt(0, new Event("\r\n\r\nLOGGING STARTED", "-", "\r\n"));
            if (!Utils.isNullOrEmpty(LOG_DIR)) {
                // Prefixing happens here, so the file names must not be used for storage before
                // start().
                LOG_FN = LOG_DIR + "/" + LOG_FN;
                LOG_HEAD = LOG_DIR + "/" + LOG_HEAD;
            }
        }
        logFlusher = new LogFlusher();
        logFlusher.setName("LogFlusher");
        logFlusher.setDaemon(true);
        logFlusher.start();
        // The forwarder is created only in debug builds with a positive port, and listens now only
        // if debug logging is already on.
        if (LOG_FORWARDER_LISTEN_PORT > 0 && Terminal.getInstance().isDebugBuild()) {
            logForwarder = new TcpLogForwarder();
            logForwarder.setName("TcpLogForwarder");
            if (isDebug()) {
                logForwarder.start(LOG_FORWARDER_LISTEN_PORT);
            }
        }
        serverMessenger.start();
    }

    /**
     * Interrupting the flusher ends its wait with InterruptedException and stops its loop. The
     * closing info line is written before flush() so it is stored too.
     */
    @Override public void stop() {
        if (null != logFlusher) {
            logFlusher.interrupt();
            logFlusher = null;
        }
        if (null != logForwarder) {
            logForwarder.stop();
            logForwarder = null;
        }
        serverMessenger.stop();
        info("Logging module stopped.");
        flush();
    }

    @Override public void suspend() {
        // Stores pending events and flushes the server messenger's queue before suspension.
        flush();
        serverMessenger.flush();
    }

    @Override public void resume() {
        // not used
    }

    public int getLevel() {
        synchronized (logLock) {
            return logLevel;
        }
    }

    /** Logging level serves as a filter, only messages of the same and higher priority
     * will pass through. */
    public void setLevel(int level) {
        // Also starts the forwarder when the level allows DEBUG and stops it otherwise, which has
        // effect only in builds where it was created.
        synchronized (logLock) {
            logLevel = level;
            if (null == logForwarder) {
                return;
            }
            if (logLevel <= Level.DEBUG) {
                if (!logForwarder.isStarted()) {
                    logForwarder.start(LOG_FORWARDER_LISTEN_PORT);
                }
            } else {
                logForwarder.stop();
            }
        }
    }

    public String write(int level, String message) {
        return write(level, message, null, 2, true);
    }

    public String write(int level, String message, Throwable ex) {
        return write(level, message, ex, 2, true);
    }

    public String write(int level, String message, Throwable ex, int depth) {
        return write(level, message, ex, depth + 1, true);
    }

    /** Logs the message with an explicit context.
     */
    public String write(int level, String message, String context) {
        // The context string is used as given, so no stack frame is looked up and no exception is
        // attached.
        return write(level, message, null, 1, true, context);
    }

    public String write(int level, String message, Throwable ex, int depth, boolean truncateAsNecessary) {
        return write(level, message, ex, depth + 1, truncateAsNecessary, null);
    }

    /**
     * Formats "timestamp HDR: message" and builds a context and an optional stack, then queues an
     * Event. A message below the level or a null message returns "" at once.
     */
    public String write(int level, String message, Throwable ex, int depth, boolean truncateAsNecessary, String guiltyCall) {
        if (level < logLevel || null == message) {
            return "";
        }
        String formattedMessage;
        boolean flushNow;
        synchronized (logLock) {
            // Extra chars allowed beyond LOG_MSG_LEN_MAX when the message is cut.
            final int LOG_SERVER_MSG_LIMIT = 30;
            final StringBuffer buff = new StringBuffer(4096);
            java.util.Date now = new java.util.Date();
            dateFormat.format(now, buff, new FieldPosition(7));
            // The server entry keeps the untruncated message with the level's name.
            final ServerLogEntry serverLogEntry = new ServerLogEntry(now, Level.toString(level), message);
            buff.append(" ");
            buff.append(Level.toHdr(level));
            // msgLen marks where the message text starts, so the cut counts only the text: it
            // keeps at most 8192 + 30 chars after the timestamp and header.
            int msgLen = buff.length();
            buff.append(message);
            if (truncateAsNecessary) {
                Utils.truncate(buff, msgLen + LOG_MSG_LEN_MAX + LOG_SERVER_MSG_LIMIT);
            }
            formattedMessage = buff.toString();
            // The same StringBuffer is emptied and reused to build the context.
            buff.delete(0, Integer.MAX_VALUE);
            String context = guiltyCall;
            String exStack = null;
            // When the caller supplied guiltyCall, the thread name, frame lookup and exception
            // details are all skipped, so ex is ignored in that case.
            if (null == guiltyCall) {
                buff.append(Thread.currentThread().getName());
                Throwable stackTraceTh = new Throwable();
                StackTraceElement[] stackTrace = stackTraceTh.getStackTrace();
                // stack[depth] is the frame to report; the default depth 3 names the code that
                // called the public helper.
                if (null != stackTrace && stackTrace.length >= depth + 1) {
                    StackTraceElement stackElem = stackTrace[depth];
                    buff.append("@");
                    buff.append(stackElem.getClassName());
                    buff.append(".");
                    buff.append(stackElem.getMethodName());
                    serverLogEntry.setContext(buff.toString());
                    if (stackElem.getLineNumber() >= 0) {
                        buff.append(" line ");
                        buff.append(stackElem.getLineNumber());
                    }
                    serverLogEntry.setLineNumber(stackElem.getLineNumber());
                }
                if (null != ex) {
                    buff.append(", ");
                    buff.append(ex);
                    // From here on stackTrace holds the exception's frames rather than the
                    // logger's own.
                    stackTrace = ex.getStackTrace();
                }
                // The context is cut to LOG_MSG_LEN_MAX / 2 = 4096 chars.
                context = Utils.truncate(buff, LOG_MSG_LEN_MAX / 2).toString();
                if (ex != null && null != stackTrace) {
                    buff.delete(0, Integer.MAX_VALUE);
                    for (int i = 0; i < Math.min(stackTrace.length, STACK_TRACE_LEVEL); i++) {
                        StackTraceElement stackElem = stackTrace[i];
                        buff.append("\r\n->         ");
                        buff.append(stackElem.getClassName());
                        buff.append(".");
                        buff.append(stackElem.getMethodName());
                        if (stackElem.getLineNumber() >= 0) {
                            buff.append(" line ");
                            buff.append(stackElem.getLineNumber());
                        }
                    }
                    // The server gets the exception text plus the frames before they are cut; the
                    // local event gets a copy cut to 4096 chars.
                    serverLogEntry.setStack(ex.toString() + buff);
                    exStack = Utils.truncate(buff, LOG_MSG_LEN_MAX / 2).toString();
                }
            }

            Event logEvent = new Event(formattedMessage, context, exStack);
            flushNow = pushEvent(logEvent);
            forwardMsg(level, logEvent);
            // INFO, WARNING, ERROR, SEVERE and SYSTEM reach the server messenger; VERBOSE, DEBUG
            // and FINER do not.
            if (level >= Level.INFO) {
                serverMessenger.send(serverLogEntry);
            }
        }
        // flush() takes hddIOLock, which the flusher holds while it waits for logLock, so it
        // runs only after logLock is released.
        if (flushNow) {
            flush();
        }
        return formattedMessage;
    }

    /**
     * Exports every log under hddIOLock. It logs system info, stores pending events and snapshots
     * the head to a temporary file. It then writes each slot file, then the snapshot, then a
     * marker with length 0, and returns the total bytes written.
     */
    public int sendAll(OutputStream out) throws Exception {
        final int totalSizeSent;
        synchronized (hddIOLock) {
            String tmpHead = null;
            try {
                logSystemInfo();
                storeEvents();
                tmpHead = LOG_DIR + "/" + "logtmp" + System.currentTimeMillis();
                // deleteHead=false keeps the live head; the snapshot is deleted in the finally
                // block even when the export fails.
                saveHead(tmpHead, false);
                int totalSize = 0;
                String[] fnums = getFileList();
                for (int u = 0; u < fnums.length; u++) {
                    totalSize += exportFile(fnums[u], out);
                }
                totalSize += exportFile(tmpHead, out);
                out.write(OUT_BLOCK_HDR);
                Utils.writeInt(out, 0);
                // Adds the closing marker and its 4-byte length to the bytes written for the
                // files.
                totalSizeSent = totalSize + OUT_BLOCK_HDR.length + 4;
                info("Log export finished (written " + totalSizeSent + " bytes).");
            } finally {
                if (null != tmpHead) {
                    try {
                        HddStorage.getInstance().delete(tmpHead);
                    } catch (Exception ex) {
                        // ignore
                    }
                }
            }
        }
        return totalSizeSent;
    }

    /**
     * Writes marker, 4-byte padded length and file content, padding with zeros up to the cipher
     * block size. Returns the bytes written, paddedLen + 12 + 4, or 0 for a missing or empty file,
     * which writes nothing.
     */
    private int exportFile(String fnum, OutputStream out) throws IOException {
        int fileLen;
        int paddedLen;
        InputStream fileIn = null;
        try {
            if (!HddStorage.getInstance().exists(fnum)) {
                return 0;
            }
            fileLen = (int) HddStorage.getInstance().getFileLen(fnum);
            if (0 == fileLen) {
                return 0;
            }
// files of unaligned length are padded with zeros to the cipher block size
            paddedLen = Ciph.getInstance().getPaddedLen(fileLen);
            if (fileLen != paddedLen) {
                error("Log file '" + fnum + "' is corrupted and will have to be padded"
                    + " (" + fileLen + " -> " + paddedLen + ").");
            }
            fileIn = HddStorage.getInstance().openRead(fnum);
            out.write(OUT_BLOCK_HDR);
            Utils.writeInt(out, paddedLen);
            int copiedLen = Utils.copy(fileIn, out, fileLen);
            if (copiedLen != paddedLen) {
                out.write(new byte[paddedLen - copiedLen]);
            }
        } finally {
            Utils.close(fileIn);
        }
        return paddedLen + OUT_BLOCK_HDR.length + 4;
    }

    /**
     * Lists every slot starting at the save slot and wrapping. With save slot 5 the order is log5
     * to log198, then log0 to log4, so the files after the empty slot come first.
     */
    private String[] getFileList() throws IOException {
        initFilePos();
        String[] fileList = new String[LOG_FILES_COUNT_LIMIT];
        int idx = 0;
        // start from the current save slot and wrap around
        for (int i = saveSlotFNum; i < LOG_FILES_COUNT_LIMIT; i++) {
            fileList[idx++] = LOG_FN + i;
        }
        for (int i = 0; i < saveSlotFNum; i++) {
            fileList[idx++] = LOG_FN + i;
        }
        return fileList;
    }

    /**
     * Writes the full export to a new timestamped file on USB storage. It fails with IOException
     * when the stick is not ready, after the attempt has been logged.
     */
    public void exportToUsb() throws Exception {
        synchronized (hddIOLock) {
            OutputStream out = null;
            try {
                String logFileName = getLogfileName();
                String logFileInfo = "Log exporting to USB file '" + logFileName + "'.";
                info(logFileInfo);
                if (!UsbStorage.getInstance().isReady()) {
                    throw new IOException("USB storage is not connected.");
                }
                out = UsbStorage.getInstance().openWrite(logFileName);
                sendAll(out);
                out.close(); out = null;
                info("Log export finished.");
            } finally {
                Utils.close(out);
            }
        }
    }

    /**
     * Builds serial_uid_yyyyMMdd-HHmmss.log using the device's local time zone.
     */
    private static String getLogfileName() {
        Device device = Device.getInstance();
        java.text.SimpleDateFormat dateFormat = new java.text.SimpleDateFormat("yyyyMMdd-HHmmss", java.util.Locale.ENGLISH);
        dateFormat.setTimeZone(device.getLocalTimeZone());
        String timestamp = dateFormat.format(new java.util.Date());
        return device.getSN() + "_" + device.getDeviceUidAsString() + "_" + timestamp + ".log";
    }

    /**
     * Background thread that stores pending events, cuts an oversized head and rotates the head
     * into slot files, each under hddIOLock.
     */
    public class LogFlusher extends Thread {

        /**
         * Set by pushEvent so the next cycle skips its 5-second wait.
         */
        public volatile boolean flushPending;

        /**
         * Flags that keep each memory warning to one report until free memory rises again;
         * lastMemReportTime paces the periodic debug report.
         */
        public boolean lowMemReported;
        public boolean criticalMemReported;
        public long lastMemReportTime;

        @Override public void run() {
            try {
                // The empty block only waits until Terminal.appLock is free before the loop
                // starts.
                synchronized (Terminal.appLock) {
                // wait for Terminal initialization first
                }
                debug("Log Flusher thread has started.");
                while (AppState.isRunning()) {
                    boolean flush = false;
                    synchronized (logLock) {
                        if (!flushPending) {
                            logLock.wait(5 * 1000);
                        }
                        // Stores only when events were pushed since the last store, whether woken
                        // early or by timeout.
                        if (-1 != lastEvtUpdate) {
                            flush = true;
                        }
                        flushPending = false;
                    }
                    reportFreeMemory();
                    // continue re-checks the loop condition, so no storage work is done in these
                    // states.
                    if (!AppState.isRunning() || AppState.is(200)) {
                        continue;
                    }
                    if (!logStoringEnabled()) {
                        continue;
                    }
                    synchronized (hddIOLock) {
                        try {
                            long headLen = HddStorage.getInstance().getFileLen(LOG_HEAD);
                            // An oversized head is deleted before storing, so the new events start
                            // a fresh head.
                            if (LOG_HEAD_LEN_XXX_LIMIT < headLen) {
                                error("Log head over maximum limit, cutting the head off (file length " + headLen + ").");
                                HddStorage.getInstance().delete(LOG_HEAD);
                            }
                            if (flush) {
                                storeEvents();
                            }
                            headLen = HddStorage.getInstance().getFileLen(LOG_HEAD);
                            // After storing, a head over LOG_HEAD_LEN_MAX is compressed into the
                            // current slot and deleted.
                            if (LOG_HEAD_LEN_MAX < headLen) {
                                String headFNum = trimLogFiles();
                                saveHead(headFNum, true);
                            }
                        } catch (Exception ex) {
                        // ignore
                        }
                    }
                }
            } catch (InterruptedException ex) {
            // interrupted by stop()
            } catch (Exception ex) {
                // Any other exception ends the thread and is reported through Terminal.fail.
                Terminal.getInstance().fail("Uncaught exception in the Log Flusher thread.", ex);
            }
        }

        /**
         * Logs free memory on changes of band: under 300000 bytes once, under 500000 bytes once,
         * and in debug mode every 300 s otherwise. The low flag clears only above 700000 bytes, so
         * 450000 logs once, 600000 keeps it set and 750000 clears it.
         */
        public final void reportFreeMemory() {
            Runtime rt = Runtime.getRuntime();
            if (null == rt) {
                return;
            }
            long total = rt.totalMemory();
            long free = rt.freeMemory();
            final int LOW_MEM_BOUNDARY = 300 * /* k */ 1000 ;
            final int MEM_WARNING_BOUNDARY = 500 * /* k */ 1000 ;
            final int MEM_BACK_TO_NORMAL = 700 * /* k */ 1000 ;
            final int DEBUG_INTERVAL = 300 * /* s */ 1000 ;
            if (free < LOW_MEM_BOUNDARY) {
                if (!criticalMemReported) {
                    criticalMemReported = true;
                    lastMemReportTime = System.currentTimeMillis();
                    finer(
                        "Memory stats: total " + Utils.formatByteCount(total, false)
                            + ", free " + Utils.formatByteCount(free, false)
                            + "."
                    );
                }
            } else if (free < MEM_WARNING_BOUNDARY) {
                if (!lowMemReported) {
                    lowMemReported = true;
                    lastMemReportTime = System.currentTimeMillis();
                    if (isFiner()) {
                        finer(
                            "Memory stats: total " + Utils.formatByteCount(total, false)
                                + ", free " + Utils.formatByteCount(free, false)
                                + "."
                        );
                    }
                }
            } else {
                criticalMemReported = false;
                lowMemReported = lowMemReported && free <= MEM_BACK_TO_NORMAL;
                if (isDebug() && DEBUG_INTERVAL <= System.currentTimeMillis() - lastMemReportTime) {
                    lastMemReportTime = System.currentTimeMillis();
                    debug(
                        "Memory stats: total " + Utils.formatByteCount(total, false)
                            + ", free " + Utils.formatByteCount(free, false)
                            + "."
                    );
                }
            }
        }

    }

    /**
     * Numeric levels where higher means more severe; write() passes a message when its level is at
     * least the current one. ALL and START_LEVEL are both 0, so at start everything passes.
     */
    public static class Level {

        public static final int ALL = 0;

        public static final int START_LEVEL = 0;

        public static final int VERBOSE = 5;

        public static final int DEBUG = 10;

        public static final int FINER = 20;

        public static final int INFO = 30;

        public static final int WARNING = 40;

        public static final int ERROR = 50;

        public static final int SEVERE = 60;

        public static final int SYSTEM = 70;

        public static final int OFF = 100;

        private Level() {
        }

        /**
         * The name sent with server log entries; any unlisted value gives "UNKNOWN".
         */
        public static String toString(int logLevel) {
            switch (logLevel) {
                case ALL: return "ALL";
                case VERBOSE: return "VERBOSE";
                case DEBUG: return "DEBUG";
                case FINER: return "FINER";
                case INFO: return "INFO";
                case WARNING: return "WARNING";
                case ERROR: return "ERROR";
                case SEVERE: return "SEVERE";
                case SYSTEM: return "SYSTEM";
                case OFF: return "OFF";
                default: return "UNKNOWN";
            }
        }

        /**
         * Six-char prefix put after the timestamp in local lines; ALL, OFF and other values give
         * "!???: ".
         */
        private static String toHdr(int logLevel) {
            switch (logLevel) {
                case VERBOSE:
                    return "VRBS: ";
                case DEBUG:
                    return "DBUG: ";
                case FINER:
                    return "FINE: ";
                case INFO:
                    return "INFO: ";
                case WARNING:
                    return "WARN: ";
                case ERROR:
                    return "EROR: ";
                case SEVERE:
                    return "SEVR: ";
                case SYSTEM:
                    return "SYST: ";
                default:
                    return "!???: ";
            }
        }

    }

    /**
     * One log line with its context and stack. store() appends it once as an encrypted record
     * padded to the cipher block size and ending in CRLF.
     */
    public class Event {

        /**
         * Keeps an event from being written twice.
         */
        private boolean stored;

        public final String message;
        public final String context;
        public final String stack;

        public Event(String message) {
            this(message, null, null);
        }

        public Event(String message, String context, String stack) {
            // Null parts become empty strings, so getLength and encrypt never meet null.
            this.message = null == message ? "" : message;
            this.context = null == context ? "" : context;
            this.stack = null == stack ? "" : stack;
        }

        /**
         * Counts chars, not bytes; storeEvents allows 3 bytes per char when it sizes the buffer.
         */
        public int getLength() {
            return message.length() + context.length() + stack.length();
        }

        /**
         * buff must hold the event's encoded bytes plus padding; storeEvents sizes it from the
         * longest event.
         */
        public void store(OutputStream out, byte[] buff) throws IOException {
            if (stored) {
                return;
            }
            int totalLen = encrypt(buff);
            out.write(buff, 0, totalLen);
            stored = true;
        }

        /**
         * Lays out message, " (context)" when context is not empty, and stack, then pads with
         * spaces so the final CRLF ends exactly at the padded length. The whole record is then
         * encrypted in place.
         */
        private int encrypt(byte[] buff) {
            int u = utf8(message, buff, 0);
            if (!Utils.isNullOrEmpty(context)) {
                buff[u++] = ' ';
                buff[u++] = '(';
                u = utf8(context, buff, u);
                buff[u++] = ')';
            }
            u = utf8(stack, buff, u);
            int encryptedLen = Ciph.getInstance().getPaddedLen(u + 2);
            while (u < encryptedLen - 2) {
                buff[u++] = ' ';
            }
            buff[u++] = '\r';
            buff[u++] = '\n';
            Ciph.getInstance().encryptInPlace(buff, 0, encryptedLen, 26);
            return encryptedLen;
        }

        /**
         * Encodes each UTF-16 char on its own in 1 to 3 bytes. 'é' (233) gives 0xC3 0xA9 and '€'
         * (0x20AC) gives 0xE2 0x82 0xAC; a surrogate pair becomes two 3-byte sequences.
         */
        private int utf8(String s, byte[] buff, int offset) {
            int u = offset;
            int sLen = s.length();
            for (int i = 0; i < sLen; i++) {
                char c = s.charAt(i);
                if (c < 128) {
                    buff[u++] = (byte) c;
                } else if (c < 2048) {
                    buff[u++] = (byte)(0xC0 | ((c >> 6) & 0x1F));
                    buff[u++] = (byte)(0x80 | (c & 0x3F));
                } else {
                    buff[u++] = (byte)(0xE0 | ((c >>> 12) & 0xF));
                    buff[u++] = (byte)(0x80 | ((c & 0xFFF) >> 6));
                    buff[u++] = (byte)(0x80 | (c & 0x3F));
                }
            }
            return u;
        }

        /**
         * The text sent by the TCP forwarder: the message with " (context)" when a context exists,
         * and no stack.
         */
        @Override public String toString() {
            return "" + message
                + (!Utils.isNullOrEmpty(context) ? (" (" + context + ")") : "");
        }

    }

}
