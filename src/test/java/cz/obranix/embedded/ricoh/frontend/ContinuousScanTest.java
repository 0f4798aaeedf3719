package cz.obranix.embedded.ricoh.frontend;

import static org.junit.Assert.assertTrue;

import android.view.View;

import cz.obranix.embedded.ricoh.host.Panel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.device.StandInDevice;

/** J24: a batch scan and a batch copy read two batches each, the next batch asked for on the panel, then finished; the scan goes to the server, its statistics counting both pages. */
@RunWith(RobolectricTestRunner.class)
public class ContinuousScanTest {
    @Test
    public void j24_batchScanAndCopyReadTwoBatchesEach() throws Exception {
        Panel panel = Panel.start();
        assertTrue(panel.waitFor(60, () -> panel.find("entry_name") != null));
        panel.card("01358086");
        assertTrue(panel.waitForScreen("MenuActivity", 30));
        for (String item : new String[] {"Batch Scan", "Batch Copy"}) {
            assertTrue(panel.tap(item));
            assertTrue(panel.waitForScreen("ProjectListActivity", 10));
            assertTrue(panel.waitFor(10, () -> panel.tap("Apollo")) && panel.tap("select_project"));
            // the copy profile's copies can be set, so Batch Copy shows its screen first
            if (item.equals("Batch Copy")) assertTrue(panel.waitForScreen("ScanProfileActivity", 10) && panel.tap("action_ok"));
            assertTrue(panel.waitForScreen("ContinuousScanActivity", 10));
            assertTrue(panel.screen(), panel.waitFor(20, () -> enabled(panel, "next_batch")) && panel.tap("next_batch"));
            assertTrue(panel.screen(), panel.waitFor(20, () -> enabled(panel, "finish_scan")) && panel.tap("finish_scan"));
            assertTrue(panel.waitForScreen("MenuActivity", 10));
        }
        assertTrue(panel.waitFor(20, () -> StandInDevice.jobs().stream().filter(j -> j.status.equals("completed")).count() == 2));
        assertTrue(panel.server.submittedScans().toString(), panel.waitFor(20, () -> panel.server.submittedScans().stream().anyMatch(s -> s.startsWith("6: "))));
        // the server's statistics of the batch scan count both its pages
        assertTrue(panel.server.statistics().toString(), panel.waitFor(100, () -> panel.server.statistics().stream().map(s -> s.path("jobs").path(0))
            .anyMatch(j -> j.path("type").asText().equals("scan") && j.path("counters").path("scans").path("impressionInfo").path("a4Total").asInt() == 2)));
    }

    private static boolean enabled(Panel panel, String id) {
        View view = panel.find(id);
        return view != null && view.isEnabled();
    }
}
