package cz.obranix.embedded.core.session;

import static org.junit.Assert.assertTrue;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.listener.interceptor.InMemoryInterceptedSimpleBindRequest;
import com.unboundid.ldap.listener.interceptor.InMemoryInterceptedSimpleBindResult;
import com.unboundid.ldap.listener.interceptor.InMemoryOperationInterceptor;
import com.unboundid.ldap.sdk.Filter;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.SearchResultEntry;
import com.unboundid.ldap.sdk.SearchScope;
import com.unboundid.ldap.sdk.SimpleBindRequest;

import cz.obranix.embedded.core.PropManager;
import cz.obranix.embedded.core.net.serverlink.ServerLink;
import cz.obranix.embedded.ricoh.host.Panel;

import java.net.InetAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import standin.device.StandInDevice;

/**
 * The LDAP directory of offline password logins: alice (password alice-pw) in an in-memory directory on 127.0.0.1
 * that, as Active Directory does, takes the bind name user@domain for the entry with that userPrincipalName.
 */
final class Directory {
    /** The binds answered, each "entry DN result" (e.g. "uid=alice,dc=example,dc=org success"). */
    final List<String> binds = new CopyOnWriteArrayList<>();
    private InMemoryDirectoryServer server;
    private final Panel panel;

    /** Starts the directory, names it in the server's config as authentication server "corp" (alice's LDAP domain) and re-provisions the terminal. */
    Directory(Panel panel) throws Exception {
        this.panel = panel;
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=org");
        config.setSchema(null);
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getLoopbackAddress(), 0, null));
        config.addInMemoryOperationInterceptor(new InMemoryOperationInterceptor() {
            @Override public void processSimpleBindRequest(InMemoryInterceptedSimpleBindRequest request) throws LDAPException {
                SimpleBindRequest bind = request.getRequest();
                SearchResultEntry user = server.searchForEntry("dc=example,dc=org", SearchScope.SUB,
                        Filter.createEqualityFilter("userPrincipalName", bind.getBindDN()));
                if (user != null) request.setRequest(new SimpleBindRequest(user.getDN(), bind.getPassword().getValue()));
            }
            @Override public void processSimpleBindResult(InMemoryInterceptedSimpleBindResult result) {
                binds.add(result.getRequest().getBindDN() + " " + result.getResult().getResultCode().getName());
            }
        });
        server = new InMemoryDirectoryServer(config);
        server.add("dn: dc=example,dc=org", "objectClass: domain", "dc: example");
        server.add("dn: uid=alice,dc=example,dc=org", "objectClass: person", "uid: alice", "sn: Archer", "cn: Alice Archer",
                "userPrincipalName: alice@example.org", "userPassword: alice-pw");
        server.startListening();

        AtomicBoolean backOnline = new AtomicBoolean();
        ServerLink.getInstance().addServerStateListener(new ServerLink.ServerStateListenerBase() {
            @Override public void stateChanged(boolean online) {
                backOnline.set(online);
            }
        });
        // type 1 (Active Directory) binds as user@domain; security 0 is a plain connection
        panel.server.config().putArray("authServers").addObject().put("name", "corp").put("class", 1).put("domain", "example.org")
                .put("type", 1).put("security", 0).putArray("servers").addObject().put("address", "127.0.0.1").put("port", server.getListenPort());
        panel.server.provision("127.0.0.1", 11108);
        if (!panel.waitFor(60, () -> backOnline.get() && PropManager.getInstance().getAuthServers().contains("corp") && panel.find("entry_name") != null)) {
            throw new IllegalStateException("the terminal did not come back online with the directory");
        }
    }

    /** Logs alice in online with her password, which stores her for offline use, logs her out and makes the server unreachable till the panel offers password login offline. */
    void cacheAliceAndGoOffline() throws Exception {
        login("alice-pw");
        assertTrue(panel.waitForScreen("MenuActivity", 30));
        assertTrue(panel.tap("button_logout"));
        assertTrue(panel.waitFor(30, () -> panel.find("entry_name") != null && StandInDevice.loginUser() == null));

        panel.server.stop();
        // The login screen clears its fields when it is redrawn for offline mode; the test types after that.
        assertTrue(panel.waitFor(60, () -> PropManager.getInstance().isOfflineLoginActive() && PropManager.getInstance().isPasswdLoginActive()
                && panel.find("entry_name") != null && panel.screen().contains("login_status: Offline mode")));
    }

    /** Types alice's name and the password on the login screen and confirms. */
    void login(String password) {
        assertTrue(panel.type("entry_name", "alice"));
        assertTrue(panel.type("entry_pin", password));
        assertTrue(panel.tap("login_ok"));
    }
}
