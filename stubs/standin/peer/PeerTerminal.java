// Stand-in for a second terminal on the device's network, in a network namespace of its own joined to this one by a veth pair (TEST-NET-2: the device at 198.51.100.1, the peer at 198.51.100.2; root needed): its follow queue (RAW 10012) holds jobs; it answers the terminals' JOBS_GET broadcasts with its users' jobs over the device link (TCP 10030) and, on JOBS_PRINT, sends the job to the asking terminal's device RAW port under the app's job name PJL, and reports it printed, with the app's own message, cipher and PJL modifier classes.
package standin.peer;

import cz.obranix.embedded.core.JsonConverter;
import cz.obranix.embedded.core.Utils;
import cz.obranix.embedded.core.cipher.CiphV2;
import cz.obranix.embedded.core.devicelink.DeviceLink;
import cz.obranix.embedded.core.devicelink.PostAuthMsg;
import cz.obranix.embedded.core.devicelink.Response;
import cz.obranix.embedded.core.devicelink.UdpFMePacket;
import cz.obranix.embedded.core.net.UdpLogWriter;
import cz.obranix.embedded.core.net.UdpPacket;
import cz.obranix.embedded.core.net.UdpTermLink;
import cz.obranix.embedded.core.net.dto.printjobs.JobDTO;
import cz.obranix.embedded.core.session.Project;
import cz.obranix.embedded.core.spooler.JobSender;
import cz.obranix.embedded.core.spooler.RemoteJob;
import cz.obranix.embedded.core.spooler.SiteJob;
import cz.obranix.embedded.core.spooler.Spooler;

import com.sun.jna.Function;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PeerTerminal {
    /** The peer's and the device's (this host's) addresses on the network that joins them. */
    public static final String ADDRESS = "198.51.100.2", DEVICE_ADDRESS = "198.51.100.1";
    /** The jobs on the follow queue by id (a printed job keeps its printed time), and their print data. */
    public static final Map<String, JobDTO> jobs = new ConcurrentHashMap<>();
    private static final Map<String, byte[]> prints = new ConcurrentHashMap<>();
    private static final AtomicLong ids = new AtomicLong(System.currentTimeMillis());
    private static final UdpLogWriter log = new UdpLogWriter() {
        @Override
        public String formatMsg(String message) {
            return "peer: " + message;
        }
    };
    private static boolean started;

    private PeerTerminal() {}

    /** Once, before the app starts: makes the peer's network and the device's address on it (settings device.net.address and .mask), then starts the follow queue, the device link and the UDP link in it. */
    public static synchronized void start() throws Exception {
        if (started) return;
        String pid = Long.toString(ProcessHandle.current().pid()), device = "fm" + pid + "d", peer = "fm" + pid + "p";
        // a network namespace is a thread's: this thread's new one is the peer's, and so are the threads and processes it starts;
        // it and the veth pair go when the JVM ends
        FutureTask<Void> setUp = new FutureTask<>(() -> {
            if (Function.getFunction("c", "unshare").invokeInt(new Object[] {0x40000000}) != 0) throw new IOException("unshare(CLONE_NEWNET) failed: root needed");
            ip("link", "set", "lo", "up");
            ip("link", "add", peer, "type", "veth", "peer", "name", device, "netns", pid);
            ip("addr", "add", ADDRESS + "/24", "dev", peer);
            ip("link", "set", peer, "up");
            listen();
            return null;
        });
        new Thread(setUp, "standin-peer").start();
        setUp.get();
        ip("addr", "add", DEVICE_ADDRESS + "/24", "dev", device);
        ip("link", "set", device, "up");
        System.setProperty("device.net.address", DEVICE_ADDRESS);
        System.setProperty("device.net.mask", "255.255.255.0");
        started = true;
        System.out.println("peer: terminal at " + ADDRESS + ", the device at " + DEVICE_ADDRESS + " (" + device + ")");
    }

    private static void ip(String... args) throws Exception {
        String[] command = new String[args.length + 1];
        command[0] = "/sbin/ip";
        System.arraycopy(args, 0, command, 1, args.length);
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) throw new IOException(String.join(" ", command) + ": " + out);
    }

    private static void listen() throws IOException {
        ServerSocket follow = new ServerSocket(Spooler.RAW_FOLLOW_PORT), link = new ServerSocket(DeviceLink.LISTEN_PORT);
        DatagramSocket udp = new DatagramSocket(UdpTermLink.MYQ_PORT);
        daemon("standin-peer-follow", () -> {
            while (true) {
                try (Socket s = follow.accept()) {
                    hold(s.getInputStream().readAllBytes());
                } catch (IOException e) {
                    System.out.println("peer: follow queue " + e);
                }
            }
        });
        daemon("standin-peer-link", () -> {
            while (true) {
                try (Socket s = link.accept()) {
                    DataInputStream in = new DataInputStream(s.getInputStream());
                    byte[] ciph = new byte[Utils.readInt(in)];
                    in.readFully(ciph);
                    print(new PostAuthMsg(CiphV2.getInstance().getHeader(ciph), CiphV2.getInstance().getBody(ciph, CiphV2.KID_DEVICE_LINK, true)), s.getInetAddress());
                } catch (Exception e) {
                    System.out.println("peer: device link " + e);
                }
            }
        });
        daemon("standin-peer-udp", () -> {
            DatagramPacket p = new DatagramPacket(new byte[65507], 65507);
            while (true) {
                try {
                    udp.receive(p);
                    UdpPacket packet = new UdpPacket();
                    packet.decode(p.getData(), p.getOffset(), p.getLength(), log);
                    UdpFMePacket msg = new UdpFMePacket();
                    if ((packet.data[0] & 0xf0) == CiphV2.VERSION && msg.decode(packet, null, log)) answer(msg, p.getAddress());
                } catch (Exception e) {
                    System.out.println("peer: UDP " + e);
                }
            }
        });
    }

    private static void hold(byte[] print) {
        String text = new String(print, StandardCharsets.ISO_8859_1);
        JobDTO job = new JobDTO();
        job.setId(Long.toString(ids.incrementAndGet()));
        job.setName(pjl(text, "JOB NAME", "untitled"));
        job.setOwnerLogin(pjl(text, "SET USERNAME", ""));
        job.setOwnerHost(ADDRESS);
        job.setQueue(SiteJob.QUEUE_FOLLOW);
        job.setVersion(SiteJob.VER_MAYOR);
        job.setReceivedTime(System.currentTimeMillis());
        job.setStoredSize(print.length);
        job.setDataSize(print.length);
        job.setCopies(1);
        job.setPageCount(Math.max(1, text.split("\f", -1).length - 1));
        job.setMonoCount(job.getPageCount());
        prints.put(job.getId(), print);
        jobs.put(job.getId(), job);
        System.out.println("peer: follow job " + job.getId() + " '" + job.getName() + "' of " + job.getOwnerLogin() + " held");
    }

    private static String pjl(String text, String key, String otherwise) {
        Matcher m = Pattern.compile("@PJL " + key + "\\s*=\\s*\"([^\"]*)\"").matcher(text);
        return m.find() ? m.group(1) : otherwise;
    }

    /** A JOBS_GET from a terminal: its user's jobs that are not printed yet go back to it over the device link, none: no answer. */
    private static void answer(UdpFMePacket packet, InetAddress from) throws Exception {
        if (packet.msg.isResponse() || packet.msg.type != DeviceLink.TYPE_JOBS_GET) return;
        String user = new JSONObject(packet.msg.authData).optString("loginName");
        JSONArray list = ready(user);
        System.out.println("peer: JOBS_GET for " + user + " from " + from.getHostAddress() + ", " + list.length() + " job(s)");
        if (list.length() > 0) send(new Response(packet.msg.id, DeviceLink.TYPE_JOBS_GET, list.toString(), 1, from));
    }

    private static JSONArray ready(String user) throws Exception {
        JSONArray list = new JSONArray();
        for (JobDTO job : jobs.values()) {
            if (user.equals(job.getOwnerLogin()) && job.getPrintedTime() == 0) list.put(new JSONObject(JsonConverter.toJson(job)));
        }
        return list;
    }

    /** A JOBS_PRINT from a terminal: its user's jobs go to the device RAW port it names at its address, under the terminal's job name PJL
     *  (billing code of the job, the user and the project it names), it gets the user's jobs left, then PRINTED. */
    private static void print(PostAuthMsg msg, InetAddress from) throws Exception {
        if (msg.isResponse() || msg.type != DeviceLink.TYPE_JOBS_PRINT) return;
        JSONObject data = new JSONObject(msg.data);
        String user = data.optString("user");
        JSONArray ids = data.getJSONArray("jobIds");
        for (int i = 0; i < ids.length(); i++) {
            JobDTO job = jobs.get(ids.get(i).toString());
            if (job == null || !user.equals(job.getOwnerLogin()) || job.getPrintedTime() != 0) continue;
            job.setPrintedTime(System.currentTimeMillis());
            RemoteJob held = new RemoteJob(ADDRESS, job);
            if (data.optJSONObject("project") != null) held.setProject(new Project(data.getJSONObject("project")));
            String print = new String(prints.get(job.getId()), StandardCharsets.ISO_8859_1);
            int at = print.indexOf("@PJL ENTER LANGUAGE");
            print = print.substring(0, at) + Spooler.getInstance().getPjlModifier(data.getInt("userId")).getModifiedJobNamePjl(held) + print.substring(at);
            try (Socket raw = new Socket(from, data.optInt("rawPort", JobSender.RAW_PORT))) {
                raw.getOutputStream().write(print.getBytes(StandardCharsets.ISO_8859_1));
            }
            System.out.println("peer: follow job " + job.getId() + " '" + job.getName() + "' of " + user + " sent to " + from.getHostAddress() + ":" + data.optInt("rawPort"));
        }
        send(new Response(msg.id, DeviceLink.TYPE_JOBS_GET, ready(user).toString(), 1, from));
        send(new Response(msg.id, DeviceLink.TYPE_JOBS_PRINT_PRINTED, "", 1, from));
    }

    /** Sends a message to the terminal's device link. */
    private static void send(Response response) throws IOException {
        try (Socket s = new Socket(response.host, DeviceLink.LISTEN_PORT)) {
            byte[] ciph = CiphV2.getInstance().encrypt(response.encodeHeader(), response.encodeData(), CiphV2.KID_DEVICE_LINK);
            OutputStream out = s.getOutputStream();
            Utils.writeInt(out, ciph.length);
            out.write(ciph);
        }
    }

    private static void daemon(String name, Runnable run) {
        Thread t = new Thread(run, name);
        t.setDaemon(true);
        t.start();
    }
}
