// Stand-in for the multifunction printer: its description, the jobs it runs and its job log; start() opens its REST API on 127.0.0.1 and its RAW print port at its network address.
package standin.device;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

public final class StandInDevice {
    public static final String MODEL = "Stand-in MFP C3000", SERIAL = "SI0000001", SDK_VERSION = "3.10", FIRMWARE = "1.00.00";
    public static final String PAPER_SIZE_TYPE = "europe";

    /** What the device tells the app: job changes, counts and print jobs that need the print user authorised. */
    public interface Events {
        void jobChanged(Job job);
        void counted(int countType, JSONObject detection);
        void stateChanged(String type, String status);
        void authorisePrint(String user, java.util.function.Consumer<Boolean> result);
    }

    static volatile Events events;
    /** The device user logged in through the custom-auth handshake (null: nobody), with the billing code and label the app gave. */
    static volatile String loginUser, billingCode, billingCodeLabel;

    /** The user logged in at the device's panel, null when nobody is. */
    public static String loginUser() { return loginUser; }
    /** The billing code and label that the device's jobs are charged under now, "code/label". */
    public static String billing() { return billingCode + "/" + billingCodeLabel; }
    /** The user permissions the app last set at the device (SET_USER_PERMISSIONS), null before any. */
    public static jp.co.velralio.isdk.sdkservice.auth.custom.tracking.Subject permissions() { return permissions; }
    static volatile jp.co.velralio.isdk.sdkservice.auth.custom.tracking.Subject permissions;
    /** The custom-auth kinds the app answered the device's ask with, and the package that then said it is ready (null before). */
    static volatile Map<?, ?> customAuthKind;
    static volatile String customAuthReady;
    public static Map<?, ?> customAuthKind() { return customAuthKind; }
    public static String customAuthReady() { return customAuthReady; }
    /** The copy, scanner and fax jobs made over REST. */
    public static java.util.Collection<Job> jobs() { return jobs.values(); }
    static final Map<String, Job> jobs = new ConcurrentHashMap<>();
    static final List<JSONObject> jobLog = new ArrayList<>();
    /** Names of the jobs that the RAW port printed, in order. */
    public static final List<String> printed = new java.util.concurrent.CopyOnWriteArrayList<>();
    static final java.util.Set<String> forwarded = new java.util.HashSet<>();
    static volatile int jobLogReads;
    /** How often the app has read the job log. */
    public static int jobLogReads() { return jobLogReads; }
    /** Whether a job log entry of that billing code has been read and marked forwarded. */
    public static boolean forwarded(String billingCode) {
        synchronized (jobLog) {
            return jobLog.stream().anyMatch(e -> e.toString().contains("\"" + billingCode + "\"") && forwarded.contains(e.optJSONObject("logProperty").optString("logId")));
        }
    }
    static final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "standin-device");
        t.setDaemon(true);
        return t;
    });
    private static final AtomicInteger ids = new AtomicInteger();
    /** Sheets on the platen or in the feeder for each batch, and how long a batch takes. */
    static final int ORIGINALS = Integer.getInteger("device.original.pages", 1);
    static final long BATCH_MS = Long.getLong("device.job.millis", 1000);
    private static int[] ports;

    private StandInDevice() {}

    /** The device's address on its network and its mask (settings device.net.address and device.net.mask; loopback by default). */
    static String address() { return System.getProperty("device.net.address", "127.0.0.1"); }
    static String mask() { return System.getProperty("device.net.mask", "255.0.0.0"); }

    /** Starts the REST API and the RAW port once; returns {restPort, rawPort} and sets device.rest.* and device.raw.* properties. */
    public static synchronized int[] start() throws java.io.IOException {
        if (ports == null) {
            int rest = DeviceRest.start(Integer.getInteger("device.rest.port", 0));
            int raw = RawPrintPort.start(address(), Integer.getInteger("device.raw.port", 0));
            System.setProperty("device.rest.host", "127.0.0.1");
            System.setProperty("device.rest.port", Integer.toString(rest));
            System.setProperty("device.raw.host", address());
            System.setProperty("device.raw.port", Integer.toString(raw));
            System.out.println("device: REST on 127.0.0.1:" + rest + ", RAW print on " + address() + ":" + raw);
            ports = new int[] {rest, raw};
        }
        return ports.clone();
    }

    static String nextId() {
        return Integer.toString(ids.incrementAndGet());
    }

    static void state(String type, String status) {
        Events e = events;
        if (errors.containsKey(type)) status = "stopped";
        if (e != null) e.stateChanged(type, status);
    }

    /** The device's errors by function (copy, scanner, printer, fax): a status reason such as media_jam or cover_open. */
    static final Map<String, String> errors = new ConcurrentHashMap<>();

    /** A device error raised at the function (copy, scanner, printer, fax), e.g. media_jam or cover_open; null clears it. */
    public static void error(String type, String reason) {
        if (reason == null) errors.remove(type); else errors.put(type, reason);
        System.out.println("device: " + type + (reason == null ? " error cleared" : " error " + reason));
        state(type, reason == null ? "idle" : "stopped");
    }

    static void count(int countType, JSONObject detection) {
        Events e = events;
        System.out.println("device: counted type " + countType + " " + detection);
        if (e != null) e.counted(countType, detection);
    }

    /** Counts printed pages as a device does, one detection event a page side: copies of the pages, face1 a sheet's front, face2 its back when two-sided. */
    static void countPages(int countType, JSONObject detection, int copies, int pages, boolean duplex) {
        for (int copy = 0; copy < copies; copy++) for (int page = 0; page < pages; page++) {
            JSONObject side = new JSONObject();
            for (java.util.Iterator<String> keys = detection.keys(); keys.hasNext(); ) { String key = keys.next(); json(side, key, detection.opt(key)); }
            count(countType, json(side, "count", 1, "duplexMode", duplex && page % 2 == 1 ? "face2" : "face1", "bothSides", duplex ? "duplex" : "simplex"));
        }
    }

    /** Adds a finished job to the job log, as the app's JobLogService reads it. */
    static void log(String originalType, String finishState, String billing, String label, String subType, Object... subItems) {
        synchronized (jobLog) {
            String id = Integer.toString(jobLog.size() + 1);
            JSONArray general = new JSONArray().put(item("finishState", finishState)).put(item("originalType", originalType));
            if (billing != null) general.put(item("billingCode", billing));
            if (label != null) general.put(item("extBillingCode", label));
            JSONArray sub = new JSONArray();
            for (int i = 0; i + 1 < subItems.length; i += 2) sub.put(item(subItems[i], subItems[i + 1]));
            jobLog.add(json("logProperty", json("logId", id, "logVersion", "1", "subPropNum", 1, "generalLogItem", general),
                "subLogProperty", new JSONArray().put(json("parentLogId", id, "subLogId", id + "-1", "subLogType", subType, "logItem", sub))));
        }
    }

    private static JSONObject item(Object name, Object value) {
        return json("logName", name, "logValue", String.valueOf(value));
    }

    /** A JSON object of the key/value pairs, leaving out null values; with an object first, adds the pairs to it. */
    static JSONObject json(Object... kv) {
        JSONObject o = kv.length % 2 == 1 ? (JSONObject) kv[0] : new JSONObject();
        try {
            for (int i = kv.length % 2; i < kv.length; i += 2) o.putOpt((String) kv[i], kv[i + 1]);
        } catch (org.json.JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return o;
    }

    /** A copy, scanner or fax job made over REST: it reads its batches of originals, may wait for more, and then completes. */
    public static final class Job {
        public final String id = nextId(), type;
        final JSONObject setting;
        public volatile String status = "pending";
        volatile String reason;
        int sheets;
        final List<String> files = new ArrayList<>();
        final long started = System.currentTimeMillis();
        /** The user, billing code and label of the device login the job ran under. */
        final String user = loginUser, billing = billingCode, label = billingCodeLabel;

        /** The job setting's value of that key, as text ("" when unset). */
        public String setting(String key) {
            return setting.optString(key);
        }

        Job(String type, JSONObject setting) {
            this.type = type;
            this.setting = setting;
        }

        static Job create(String type, JSONObject setting) {
            Job job = new Job(type, setting);
            jobs.put(job.id, job);
            System.out.println("device: " + type + " job " + job.id + " created " + setting);
            job.set("processing");
            state(type, "processing");
            timer.schedule(job::batchRead, BATCH_MS, TimeUnit.MILLISECONDS);
            return job;
        }

        private void set(String status) {
            this.status = status;
            Events e = events;
            if (e != null) e.jobChanged(this);
        }

        private synchronized void batchRead() {
            if (!"processing".equals(status)) return;
            sheets += ORIGINALS;
            Object wait = setting.opt("waitTimeForNextOriginal");
            if (wait != null && !"0".equals(wait.toString()) && !"do_not_wait".equals(wait)) {
                reason = "wait_for_next_original_and_continue";
                set("processing_stopped");
            } else if ("copy".equals(type) && ("batch".equals(setting.optString("scanMethod")) || "contact_glass".equals(setting.optString("scanDevice")))) {
                // a copy read in batches or from the glass waits for the next original until the app ends it
                reason = "next_batch";
                set("processing_stopped");
            } else {
                finish("completed");
            }
        }

        /** The app's operation on the job (PUT jobStatus): processing continues with another batch, completed ends it, canceled drops it. */
        synchronized boolean operate(String wanted) {
            if ("completed".equals(status) || "canceled".equals(status)) return false;
            if ("processing".equals(wanted)) {
                if (!"processing_stopped".equals(status)) return false;
                reason = null;
                set("processing");
                timer.schedule(this::batchRead, BATCH_MS, TimeUnit.MILLISECONDS);
            } else if ("completed".equals(wanted) || "canceled".equals(wanted)) {
                finish(wanted);
            } else {
                return false;
            }
            return true;
        }

        int pages() {
            return sheets * ("one_sided".equals(setting.optString("originalSide", "one_sided")) ? 1 : 2);
        }

        int copies() {
            return Math.max(1, setting.optInt("copies", 1));
        }

        /** Printed pages of one copy: the pages combined n-in-1. */
        int pagesPerCopy() {
            String combine = setting.optString("combine", "none");
            int n = combine.endsWith("in1") ? Integer.parseInt(combine.substring(0, 1)) : 1;
            return (pages() + n - 1) / n;
        }

        private void finish(String end) {
            reason = null;
            if ("completed".equals(end)) {
                if ("scanner".equals(type)) writeFiles();
                count();
            }
            set(end);
            // the function goes idle a while after its last page is out, as a device's does, not with its page counts
            timer.schedule(() -> state(type, "idle"), BATCH_MS, TimeUnit.MILLISECONDS);
            if ("copy".equals(type)) {
                log("copy", end, billing, label, "destination.plot", "plotPrintPages", copies() * pagesPerCopy());
            } else if ("scanner".equals(type)) {
                log("scanner.deliver", end, billing, label, "source.scan", "scanEndTime",
                    java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss").format(java.time.LocalDateTime.now(java.time.ZoneOffset.UTC)));
            } else {
                log("fax.transfer", end, billing, label, "fax.transfer", "txPages", pages());
            }
            System.out.println("device: " + type + " job " + id + " " + end + ", " + pages() + " page(s)");
        }

        /** The scanned pages as small files in a temp folder: one PDF, or one TIFF a page, as the file settings ask. */
        private void writeFiles() {
            JSONObject file = setting.optJSONObject("fileSetting");
            boolean pdf = file == null || file.optInt("fileFormat", 2) == 2; // the SDK's file format: 1 TIFF or JPEG, 2 PDF
            boolean multi = file == null ? pdf : file.optBoolean("multiPageFormat", pdf);
            try {
                java.nio.file.Path dir = java.nio.file.Files.createTempDirectory("standin-scan-" + id);
                for (int page = 1; page <= (multi ? 1 : pages()); page++) {
                    java.nio.file.Path f = dir.resolve("scan-" + id + "-" + page + (pdf ? ".pdf" : ".tif"));
                    java.nio.file.Files.write(f, pdf ? pdf(multi ? pages() : 1) : tiff());
                    files.add(f.toString());
                }
            } catch (java.io.IOException e) {
                throw new java.io.UncheckedIOException(e);
            }
        }

        private void count() {
            if (user == null || pages() == 0) return;
            JSONObject d = json("userID", user, "billingCode", billing, "billingCodeLabel", label);
            String color = setting.optString("colorMode", setting.optString("scanColor", "black"));
            String size = setting.optString("originalSize", "auto");
            if (size.equals("auto") || size.equals("mixed")) size = "iso_a4";
            if ("copy".equals(type)) {
                countPages(0, json(d, "colorMode", colorOf(color), "paperSize", size, "paperType", "plain"), copies(), pagesPerCopy(),
                    !"one_sided".equals(setting.optString("printSide", "one_sided")));
            } else if ("scanner".equals(type)) {
                // one detection event a scanned page, as for copies and prints
                JSONObject page = json(d, "count", 1, "colorMode", colorOf(color), "scanSize", size.matches(".*(a3|b4|ledger|11x17).*") ? "large" : "small");
                for (int n = 0; n < pages(); n++) StandInDevice.count(1, page);
            } else {
                StandInDevice.count(3, json(d, "count", pages(), "txCount", pages(), "txTime", Math.max(1, (System.currentTimeMillis() - started) / 1000), "lineType", "g3"));
            }
        }

        static String colorOf(String setting) {
            return setting.startsWith("two_color") ? "two_color" : setting.startsWith("single_color") ? "single_color"
                : setting.contains("color") && !setting.startsWith("mono") && !setting.startsWith("auto") ? "color" : "black";
        }

        JSONObject statusBody() {
            JSONArray reasons = new JSONArray();
            if (reason != null) reasons.put(reason);
            JSONObject body = json("jobId", id, "jobStatus", status, "jobStatusReasons", reasons,
                "scanningInfo", json("jobStatus", status, "jobStatusReasons", reasons, "scannedCount", pages(), "scannedSheetCount", sheets, "resetOriginalCount", 0));
            if ("copy".equals(type)) {
                int printed = "completed".equals(status) ? copies() : 0;
                json(body, "printingInfo", json("jobStatus", status, "jobStatusReasons", reasons, "printedCopies", printed, "trayInUse", "tray1"));
            }
            if ("scanner".equals(type)) json(body, "filingInfo", json("jobStatus", status, "jobStatusReasons", reasons, "filedPageCount", files.size()));
            return body;
        }
    }

    /** A PDF of blank A4 pages, as a scan of blank originals. */
    static byte[] pdf(int pages) {
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < pages; i++) kids.append(3 + i).append(" 0 R ");
        List<String> objects = new ArrayList<>(List.of("<</Type/Catalog/Pages 2 0 R>>", "<</Type/Pages/Kids[" + kids + "]/Count " + pages + ">>"));
        for (int i = 0; i < pages; i++) objects.add("<</Type/Page/Parent 2 0 R/MediaBox[0 0 595 842]>>");
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.size() + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objects.size(); i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects.get(i)).append("\nendobj\n");
        }
        int start = pdf.length();
        pdf.append(xref).append("trailer\n<</Size ").append(objects.size() + 1).append("/Root 1 0 R>>\nstartxref\n").append(start).append("\n%%EOF\n");
        return pdf.toString().getBytes(java.nio.charset.StandardCharsets.US_ASCII);
    }

    /** A 1x1 white bilevel TIFF. */
    static byte[] tiff() {
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(8 + 2 + 8 * 12 + 4 + 1).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put((byte) 'I').put((byte) 'I').putShort((short) 42).putInt(8).putShort((short) 8);
        int[][] tags = {{256, 3, 1}, {257, 3, 1}, {258, 3, 1}, {259, 3, 1}, {262, 3, 0}, {273, 4, 8 + 2 + 8 * 12 + 4}, {278, 3, 1}, {279, 4, 1}};
        for (int[] t : tags) b.putShort((short) t[0]).putShort((short) t[1]).putInt(1).putInt(t[2]);
        return b.putInt(0).put((byte) 0).array();
    }
}
