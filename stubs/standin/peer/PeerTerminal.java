// Stand-in for a second terminal at 127.0.0.2 on the device's network: its follow queue holds jobs, and it answers the terminals' JOBS_GET broadcasts with its users' jobs over the device link (TCP 10030), with the app's own message and cipher classes.
package standin.peer;

import cz.obranix.embedded.core.JsonConverter;
import cz.obranix.embedded.core.Utils;
import cz.obranix.embedded.core.cipher.CiphV2;
import cz.obranix.embedded.core.devicelink.DeviceLink;
import cz.obranix.embedded.core.devicelink.Response;
import cz.obranix.embedded.core.devicelink.UdpFMePacket;
import cz.obranix.embedded.core.net.UdpLogWriter;
import cz.obranix.embedded.core.net.UdpPacket;
import cz.obranix.embedded.core.net.UdpTermLink;
import cz.obranix.embedded.core.net.dto.printjobs.JobDTO;
import cz.obranix.embedded.core.spooler.SiteJob;

import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PeerTerminal {
    public static final String ADDRESS = "127.0.0.2";
    /** The jobs on the follow queue by id. */
    public static final Map<String, JobDTO> jobs = new ConcurrentHashMap<>();
    private static final AtomicLong ids = new AtomicLong(System.currentTimeMillis());
    private static final UdpLogWriter log = new UdpLogWriter() {
        @Override
        public String formatMsg(String message) {
            return "peer: " + message;
        }
    };
    private static int followPort;

    private PeerTerminal() {}

    /** Starts the follow queue (on ADDRESS, a free port: the app holds 10012 on all addresses) and the UDP link once; returns the follow queue's port. */
    public static synchronized int start() throws IOException {
        if (followPort != 0) return followPort;
        ServerSocket follow = new ServerSocket(0, 50, InetAddress.getByName(ADDRESS));
        DatagramSocket udp = new DatagramSocket(null);
        // the device's UDP service holds the port at 127.0.0.1; broadcasts reach a socket bound on all addresses
        udp.setReuseAddress(true);
        udp.bind(new InetSocketAddress(UdpTermLink.MYQ_PORT));
        daemon("standin-peer-follow", () -> {
            while (true) {
                try (Socket s = follow.accept()) {
                    hold(s.getInputStream().readAllBytes());
                } catch (IOException e) {
                    System.out.println("peer: follow queue " + e);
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
        followPort = follow.getLocalPort();
        System.out.println("peer: terminal at " + ADDRESS + ", follow queue on port " + followPort);
        return followPort;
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
        JSONArray list = new JSONArray();
        for (JobDTO job : jobs.values()) {
            if (user.equals(job.getOwnerLogin()) && job.getPrintedTime() == 0) list.put(new JSONObject(JsonConverter.toJson(job)));
        }
        System.out.println("peer: JOBS_GET for " + user + " from " + from.getHostAddress() + ", " + list.length() + " job(s)");
        if (list.length() > 0) send(new Response(packet.msg.id, DeviceLink.TYPE_JOBS_GET, list.toString(), 1, from));
    }

    /** Sends a message to the terminal's device link, from this terminal's address. */
    private static void send(Response response) throws IOException {
        try (Socket s = new Socket()) {
            s.bind(new InetSocketAddress(ADDRESS, 0));
            s.connect(new InetSocketAddress(response.host, DeviceLink.LISTEN_PORT));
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
