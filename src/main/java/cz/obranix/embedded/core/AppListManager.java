/*
 * Defines the application list that the terminal offers to a logged-in user. App holds one entry
 * with a permission bitmask and decides from a LoginSession whether that entry may start. AppList
 * keeps entries keyed by ref in insertion order and converts them to and from a JSON object
 * holding an "apps" array. AppListManager is a CoreModule singleton: setInstance unplugs the
 * previous manager and plugs the new one, and start, restart and reconfigure each reload through
 * the abstract loadAppList that subclasses implement alongside saving, resetting and JSON
 * conversion.
 */
package cz.obranix.embedded.core;

import cz.obranix.embedded.core.session.LoginSession;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base abstract class for application list managers.
 */
public abstract class AppListManager implements CoreModule {

        /**
         * Basic information about application required for the starting it.
         */
        public static class App {

                /**
                 * Equals to zero. It means that the application does not require any
                 * permissions and is always allowed.
                 */
                public static final int NO_PERMISSION_REQUIRED = 0;

                /** Equals to 1. Permission to print something. */
                public static final int PERMISSION_PRINT = 1;
                /** Equals to 2. Permission to use copy feature. */
                public static final int PERMISSION_COPY = 2;
                /** Equals to 4. Permission to use scan feature. */
                public static final int PERMISSION_SCAN = 4;
                /** Equals to 16. Permission to send fax. */
                public static final int PERMISSION_FAX = 16;
                /** Equals to 32. Permission to use admin console. */
                public static final int PERMISSION_ADMIN = 32;

                /** Name of the application. */
                public String name;
                /** Reference to the application, used for application start. */
                public String ref;
                /** Sum of the PERMISSION_something constants. Only OR combinations are really supported. */
                public int requiredPermissions;

                /** Checks whether all conditions to start the application are true. */
                public boolean isAllowed(LoginSession session) {

                        // A mask of zero returns before the session is consulted at all, so such
                        // apps are allowed whatever the session holds.
                        if(noPermissionsRequired())
                                return true;

                        // Required permissions combine with OR: one granted permission out of
                        // those set is enough. Example: requiredPermissions = 3 (PRINT | COPY) is
                        // allowed when either the print or the copy policy is true. A mask holding
                        // only bits not checked below, such as 8, stays false.
                        boolean allowed = false;

                        if(isPermissionRequired(PERMISSION_PRINT))
                                allowed |= isPrintAllowed(session);
                        if(isPermissionRequired(PERMISSION_COPY))
                                allowed |= isCopyAllowed(session);
                        if(isPermissionRequired(PERMISSION_SCAN))
                                allowed |= isScanAllowed(session);
                        if(isPermissionRequired(PERMISSION_FAX))
                                allowed |= isFaxAllowed(session);
                        if(isPermissionRequired(PERMISSION_ADMIN))
                                allowed |= isAdminAllowed(session);

                        return allowed;
                }

                /**
                 * name and ref must be present or getString throws JSONException;
                 * requiredPermissions is optional and defaults to 0, which makes the app always
                 * allowed.
                 */
                public void parseJson(JSONObject json) throws JSONException {

                        name = json.getString("name");
                        ref = json.getString("ref");
                        requiredPermissions = json.optInt("requiredPermissions");
                }

                /**
                 * Writes the same three keys that parseJson reads, so the output can be fed back
                 * to App(JSONObject).
                 */
                public JSONObject toJson() throws JSONException {
                        JSONObject json = new JSONObject();
                        json.put("name", name);
                        json.put("ref", ref);
                        json.put("requiredPermissions", requiredPermissions);
                        return json;
                }

                private App() {
                        super();
                }

                public App(String name, String ref, int requiredPermissions) {
                        super();
                        this.ref = ref;
                        this.name = name;
                        this.requiredPermissions = requiredPermissions;
                }

                public App(JSONObject json) throws JSONException {
                        super();
                        parseJson(json);
                }

                /**
                 * Field-by-field copy used by the AppList clone constructor, which can reach this
                 * private constructor because both are nested in the same outer class.
                 */
                private App(App source) {
                        super();
                        this.name = source.name;
                        this.ref = source.ref;
                        this.requiredPermissions = source.requiredPermissions;
                }

                private boolean isAdminAllowed(LoginSession session) {
                        return session.isAdmin();
                }

                /**
                 * Copy, fax, print and scan checks all read the per-user printer policies through
                 * the session's user info; only the admin check asks the session directly.
                 */
                private boolean isCopyAllowed(LoginSession session) {
                        return session.getUserInfo().getPrinterData().getPolicies().isCopy();
                }

                private boolean isFaxAllowed(LoginSession session) {
                        return session.getUserInfo().getPrinterData().getPolicies().isFax();
                }

                /**
                 * True when every bit of the argument is set in the mask; with the single-bit
                 * constants passed here that means the bit is set. Example: mask 18 (COPY | FAX) &
                 * 16 = 16, so FAX is required.
                 */
                private boolean isPermissionRequired(int permission) {
                        return permission == (requiredPermissions & permission);
                }

                private boolean isPrintAllowed(LoginSession session) {
                        return session.getUserInfo().getPrinterData().getPolicies().isPrint();
                }

                private boolean isScanAllowed(LoginSession session) {
                        return session.getUserInfo().getPrinterData().getPolicies().isScan();
                }

                private boolean noPermissionsRequired() {
                        return NO_PERMISSION_REQUIRED == requiredPermissions;
                }
        }

        /**
         * Simple container for the application list.
         */
        public static class AppList {

                /**
                 * Keyed by App.ref; LinkedHashMap keeps insertion order, so toJSON writes apps in
                 * the order they were parsed or added.
                 */
                public final Map<String, App> apps = new LinkedHashMap<String, App>();

                public AppList() {}

                /** See the description of the {@link App#isAllowed(LoginSession)} method. */
                public void filterAllowedApps(LoginSession session) {
                        // Removal goes through the iterator, so entries can be dropped during
                        // iteration without ConcurrentModificationException; the list is changed
                        // in place.
                        Iterator<Map.Entry<String, App>> i = apps.entrySet().iterator();
                        while(i.hasNext()) {
                                if(!i.next().getValue().isAllowed(session))
                                        i.remove();
                        }
                }

                public void parseJson(JSONObject json) throws JSONException {
                        // A null object leaves the list unchanged; an object without an "apps"
                        // array makes getJSONArray throw.
                        if(null == json)
                                return;

                        JSONArray apps = json.getJSONArray("apps");
                        for(int i = 0; i < apps.length(); i++) {
                                JSONObject app = apps.getJSONObject(i);
                                App obj = new App(app);
                                // Entries are added to those already present rather than replacing
                                // them. A duplicate ref overwrites the earlier App but keeps the
                                // earlier position in iteration order.
                                this.apps.put(obj.ref, obj);
                        }
                }

                public JSONObject toJSON() throws JSONException {
                        JSONObject json = new JSONObject();
                        JSONArray apps = new JSONArray();
                        for (App app : this.apps.values())
                                apps.put(app.toJson());
                        json.put("apps", apps);
                        return json;
                }

                /** Clone constructor. */
                public AppList(AppList source) {
                        // Each App is copied, so editing the fields of the clone's entries leaves
                        // the source's App objects untouched.
                        for(Map.Entry<String, App> i : source.apps.entrySet()) {
                                this.apps.put(i.getKey(), new App(i.getValue()));
                        }
                }
        }

        private static AppListManager instance;

        public static AppListManager getInstance() {
                return instance;
        }

        /**
         * The current manager is unplugged before the new one is stored and plugged; the argument
         * must not be null, since plug() is called on it right after assignment.
         */
        public static void setInstance(AppListManager appListManager) {
                if(null != instance) instance.unplug();
                instance = appListManager;
                instance.plug();
        }

        /**
         * @return an empty application list.
         */
        public AppList getDefaultAppList() {
                return new AppList();
        }

        @Override public void plug() {}

        /**
         * Start, restart and reconfigure all reload through the subclass's loadAppList; the
         * configuration arguments are not used here.
         */
        @Override public void reconfigure(Properties newConfig, Properties oldConfig) {
                loadAppList();
        }

        @Override public void restart() {
                loadAppList();
        }

        @Override public void start() {
                loadAppList();
        }

        @Override public void resume() {}

        @Override public void stop() {}
        @Override public void suspend() {}

        @Override public void unplug() {}

        public abstract AppList appListFromJson(JSONObject json, AppList appList);

        /** @return the currently loaded application list. */
        public abstract AppList getCurrentAppList();

        public abstract AppList loadAppList();

        public abstract AppList resetAppList();

        public abstract void saveAppList(AppList list);

}
