package cz.obranix.embedded.ricoh.job.log;

import static org.junit.Assert.assertTrue;

import cz.obranix.embedded.ricoh.host.Panel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.device.StandInDevice;

/** J33: a released print that the device logs under the server's billing code is found in the job log and charged at the server. */
@RunWith(RobolectricTestRunner.class)
public class JobLogTest {
    @Test
    public void j33_chargesAPrintFoundInTheDevicesJobLog() throws Exception {
        Panel panel = Panel.start();
        assertTrue(panel.logIn("1234"));
        // the job log service has taken the log's start (its first read, a minute after the terminal's start)
        assertTrue(panel.waitFor(150, () -> StandInDevice.jobLogReads() > 0));
        assertTrue(panel.tap("My Jobs"));
        assertTrue(panel.waitFor(20, () -> panel.find("report.pdf") != null));
        assertTrue(panel.tap("report.pdf"));
        assertTrue(panel.tap("action_print"));
        assertTrue(panel.chooseProject("Borealis"));
        // job 12 of user 1 on project 12, in base 36
        assertTrue(panel.waitFor(60, () -> StandInDevice.forwarded("MyQ_c_1_c")));
        assertTrue(panel.waitFor(60, () -> panel.server.statistics().stream().anyMatch(s -> s.path("jobs").toString().contains("\"12\""))));
    }
}
