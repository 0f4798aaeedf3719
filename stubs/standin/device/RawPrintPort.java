// Stand-in for the multifunction printer's RAW print port (port 9100 on the real device): takes print data, counts its pages from the PJL header and the data, logs and reports the job.
package standin.device;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Each accepted connection is read to end of stream on its own daemon thread; the job's page, copy
 * and log counts are then reported at once, or, when the app is listening and the PJL names a
 * user, only after the app's authorisePrint answer allows it, a refusal logging the job as
 * ended-incomplete.
 */
final class RawPrintPort {
    private RawPrintPort() {}

    static int start(String address, int port) throws IOException {
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName(address));
        Thread accept = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    Thread print = new Thread(() -> receive(socket), "standin-device-print");
                    print.setDaemon(true);
                    print.start();
                } catch (IOException e) {
                    System.out.println("device: RAW port " + e);
                }
            }
        }, "standin-device-raw");
        accept.setDaemon(true);
        accept.start();
        return server.getLocalPort();
    }

    private static void receive(Socket socket) {
        byte[] data;
        try (Socket s = socket) {
            data = s.getInputStream().readAllBytes();
        } catch (IOException e) {
            System.out.println("device: RAW receive failed " + e);
            return;
        }
        String text = new String(data, StandardCharsets.ISO_8859_1);
        Matcher job = Pattern.compile("@PJL JOB NAME\\s*=\\s*\"([^\"]*)\"").matcher(text);
        String name = pjl(text, "JOBNAME", job.find() ? job.group(1) : pjl(text, "BILLINGCODE", "untitled"));
        String user = pjl(text, "AUTHENTICATIONUSERNAME", null), billing = pjl(text, "BILLINGCODE", null);
        int copies = Integer.parseInt(pjl(text, "COPIES", pjl(text, "QTY", "1")));
        int pages = Math.max(1, count(text, "\f") + count(text, "showpage") + count(text, "/Type /Page\\b|/Type/Page\\b"));
        boolean color = pjl(text, "RENDERMODE", pjl(text, "DATAMODE", "")).toUpperCase().contains("COLOR");
        boolean duplex = "ON".equalsIgnoreCase(pjl(text, "DUPLEX", "OFF"));
        System.out.println("device: printed job '" + name + "' " + data.length + " bytes, " + pages + " page(s) x " + copies);
        StandInDevice.printed.add(name);
        StandInDevice.state("printer", "processing");
        Runnable done = () -> {
            StandInDevice.countPages(2, StandInDevice.json("userID", user == null ? "NONE" : user, "billingCode", billing, "billingCodeLabel", "",
                "colorMode", color ? "color" : "black", "paperSize", "iso_a4", "paperType", "plain"), copies, pages, duplex);
            StandInDevice.log("print", "completed", billing, null, "destination.plot", "plotPrintPages", pages * copies);
            StandInDevice.timer.schedule(() -> StandInDevice.state("printer", "idle"), StandInDevice.BATCH_MS, java.util.concurrent.TimeUnit.MILLISECONDS);
        };
        StandInDevice.Events events = StandInDevice.events;
        if (events == null || user == null) {
            done.run();
        } else {
            events.authorisePrint(user, allowed -> {
                if (allowed) {
                    done.run();
                } else {
                    System.out.println("device: print job '" + name + "' refused for " + user);
                    StandInDevice.log("print", "ended-incomplete", billing, null, "source.pdl", "pdlJobDocumentName", name);
                    StandInDevice.state("printer", "idle");
                }
            });
        }
    }

    private static String pjl(String text, String key, String otherwise) {
        Matcher m = Pattern.compile("@PJL SET " + key + "\\s*=\\s*\"?([^\"\\r\\n]*)\"?").matcher(text);
        return m.find() ? m.group(1).trim() : otherwise;
    }

    private static int count(String text, String regex) {
        Matcher m = Pattern.compile(regex).matcher(text);
        int n = 0;
        while (m.find()) n++;
        return n;
    }
}
