package cz.obranix.embedded.ricoh.frontend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import cz.obranix.embedded.ricoh.host.Panel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J26: the scan profile's text and dataset fields edited before the scan reach the server with the scanned PDF. */
@RunWith(RobolectricTestRunner.class)
public class EditScanProfileTest {
    @Test
    public void j26_editedProfileFieldsReachTheSubmittedScan() throws Exception {
        Panel panel = Panel.start();
        assertTrue(panel.waitFor(60, () -> panel.find("entry_name") != null));
        panel.card("01358086");
        assertTrue(panel.waitForScreen("MenuActivity", 30));
        assertTrue(panel.tap("Easy Scan"));
        assertTrue(panel.waitForScreen("ProjectListActivity", 10));
        assertTrue(panel.waitFor(10, () -> panel.tap("Apollo")) && panel.tap("select_project"));
        assertTrue(panel.waitForScreen("ScanProfileActivity", 10));
        assertTrue(panel.waitFor(10, () -> panel.tap("custom_fields")) && panel.type("value", "invoice"));
        assertTrue(panel.tap("Cost code"));
        assertTrue(panel.waitForScreen("CodeBookActivity", 10));
        // The code book loads its items on opening and again on Add item; a pick made before the later load lands is
        // dropped with the rebuilt list, so the person picks again until the field page shows it.
        assertTrue(panel.screen(), panel.waitFor(30, () -> panel.find("Change item") != null || (panel.find("Add item") != null
                ? panel.tap("Add item") : panel.tap("Marketing") && panel.tap("select_project")) && false));
        assertTrue(panel.tap("select_project"));
        assertTrue(panel.waitForScreen("ScanProfileActivity", 10));
        assertTrue(panel.screen(), panel.waitFor(10, () -> panel.find("Marketing") != null && panel.find("invoice") != null));
        assertTrue(panel.tap("action_ok"));
        assertTrue(panel.waitFor(30, () -> !panel.server.submittedScanForms().isEmpty()));
        assertTrue(panel.server.submittedScans().toString(), panel.server.submittedScans().get(0).matches("2: scan-\\d+-1\\.pdf"));
        JsonNode fields = panel.server.submittedScanForms().get(0).path("profile").path("fields");
        assertEquals(fields.toString(), "invoice", fields.path("1").asText());
        assertEquals(fields.toString(), 1, fields.path("3").path("items").path(0).path("id").asInt());
    }
}
