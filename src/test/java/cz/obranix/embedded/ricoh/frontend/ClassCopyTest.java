/*
 * Follows an EduPack class copy for a card user: Class 3A is chosen, then the Science cost centre,
 * then a copy on project Apollo. The class screen must count 3 students, the device's copy job
 * must carry 3 copies, and the server's job record must list three student account ids, cost
 * centre 2 and 3 A4 prints.
 */
package cz.obranix.embedded.ricoh.frontend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import cz.obranix.embedded.ricoh.host.Panel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.device.StandInDevice;

/** J27: an EduPack class copy makes one copy per student of the chosen class and reports the students and cost centre. */
@RunWith(RobolectricTestRunner.class)
public class ClassCopyTest {
    @Test
    public void j27_classCopyMakesACopyPerStudent() throws Exception {
        Panel panel = Panel.start();
        assertTrue(panel.waitFor(60, () -> panel.find("entry_name") != null));
        panel.card("01358086");
        assertTrue(panel.waitForScreen("MenuActivity", 30));
        assertTrue(panel.tap("More") && panel.waitFor(10, () -> panel.tap("Class copy")));
        assertTrue(panel.waitForScreen("EduPackClassSelectionActivity", 10));
        assertTrue(panel.waitFor(10, () -> panel.find("Class 3A") != null) && panel.tap("class_checkbox"));
        assertTrue(panel.screen(), panel.waitFor(10, () -> panel.screen().contains("total_selected: Students: 3")));
        assertTrue(panel.tap("action_cost_center") && panel.waitForScreen("EduPackCostCentreActivity", 10));
        assertTrue(panel.waitFor(10, () -> panel.tap("Science")) && panel.tap("action_print"));
        assertTrue(panel.waitForScreen("EduPackClassSelectionActivity", 10) && panel.tap("action_copy"));
        assertTrue(panel.waitForScreen("ProjectListActivity", 10));
        assertTrue(panel.waitFor(10, () -> panel.tap("Apollo")) && panel.tap("select_project"));
        assertTrue(panel.waitForScreen("ScanProfileActivity", 10));
        assertTrue(panel.screen(), panel.screen().contains("dialog_title: Class copy") && panel.tap("action_ok"));
        assertTrue(panel.waitFor(20, () -> StandInDevice.jobs().stream().anyMatch(j -> j.type.equals("copy") && j.status.equals("completed"))));
        // Only the first device job is read, so the copies check relies on the class copy being
        // the first job recorded.
        assertEquals("3", StandInDevice.jobs().iterator().next().setting("copies"));
        // the finished job's statistics go to EduPack too, with the students and the cost centre
        assertTrue(panel.waitFor(100, () -> panel.server.statistics().stream().anyMatch(s -> s.path("jobs").path(0).path("costCenters").size() > 0)));
        // Takes the first statistics record whose first job has a non-empty costCenters array,
        // skipping any record without cost centres.
        JsonNode job = panel.server.statistics().stream().filter(s -> s.path("jobs").path(0).path("costCenters").size() > 0).findFirst().get().path("jobs").path(0);
        // Accounts are sorted before the comparison, so their order in the record does not matter,
        // while costCenters is compared as sent; a match gives [201,202,203][2].
        assertEquals(job.toString(), "[201,202,203][2]", sorted(job.path("accounts")) + job.path("costCenters"));
        // J31: the device counts each printed page, so the 3 copies of the page are 3 prints
        assertEquals(job.toString(), 3, job.path("counters").path("prints").path("impressionInfo").path("a4Total").asInt());
    }

    /**
     * Turns a JSON array of ids into a sorted, comma-separated string in brackets: [203,201,202]
     * becomes [201,202,203], and an empty array gives [].
     */
    private static String sorted(JsonNode ids) {
        return java.util.stream.StreamSupport.stream(ids.spliterator(), false).map(JsonNode::asInt).sorted()
                .map(String::valueOf).collect(java.util.stream.Collectors.joining(",", "[", "]"));
    }
}
