/*
 * Drives the terminal through a run of management commands sent from the test's server over the
 * TCP link, one after another on the test thread once the login screen shows, and checks each
 * reply. Some replies are JSON objects read directly; others are text holding JSON, which the test
 * parses a second time with Jackson. The last check shows that none of the commands moved the
 * panel off the login screen.
 */
package cz.obranix.embedded.core.net.serverlink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import cz.obranix.embedded.ricoh.host.Panel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.device.StandInDevice;

/** J46: the server's management commands over the terminal's TCP link (a partial test config keeps the stored logo). */
@RunWith(RobolectricTestRunner.class)
public class ServerCommandsTest {
    @Test
    public void j46_answersTheServersManagementCommands() throws Exception {
        Panel panel = Panel.start();
        assertTrue(panel.waitForScreen("LoginActivity", 60));
        ObjectMapper json = new ObjectMapper();

        JsonNode connect = panel.server.command(25, null);
        assertEquals(StandInDevice.SERIAL, connect.path("sn").asText());
        assertEquals(StandInDevice.MODEL, connect.path("model").asText());
        // The configuration comes back as a JSON string inside the reply, hence asText followed by
        // readTree.
        JsonNode config = json.readTree(panel.server.command(19, null).asText());
        assertEquals("ricoh-1", config.path("terminalId").asText());
        assertEquals(panel.server.httpsPort(), config.path("serverPort").asInt());
        // Command 20 carries a config with only jobPreviewPages set. The result has that value
        // applied while terminalId and logoUrl keep their stored values, so a partial config is
        // merged into the stored one.
        JsonNode tested = json.readTree(panel.server.command(20, json.getNodeFactory().textNode("{\"jobPreviewPages\":4}")).asText());
        assertEquals(4, tested.path("jobPreviewPages").asInt());
        assertEquals("ricoh-1", tested.path("terminalId").asText());
        assertEquals("/logo/company", tested.path("logoUrl").asText());
        panel.server.command(23, null);
        JsonNode info = panel.server.command(47, null);
        assertTrue(info.has("capabilities") && info.has("platformInfo"));
        // An empty object sent with command 50 yields a JSON string that parses to an object with
        // no fields.
        assertEquals(0, json.readTree(panel.server.command(50, json.createObjectNode()).asText()).size());
        assertTrue(panel.server.fetchLog().length > 0);
        // A one-second wait is enough because the screen should still be LoginActivity; it fails
        // if any command switched screens.
        assertTrue(panel.waitForScreen("LoginActivity", 1));
    }
}
