/*
 * Keeps a cached list of problem reports fetched from the server and lets the user of the GUI
 * session submit new ones. refresh pulls the server's items only when the terminal is online and
 * the server link allows problem reports, then swaps in a new capped array. getProblems can
 * trigger that refresh before returning a copy, and sendReport posts a report and then refreshes.
 * The module lifecycle callbacks do nothing.
 */
package cz.obranix.embedded.core;

import cz.obranix.embedded.core.gui.GuiManager;
import cz.obranix.embedded.core.net.serverlink.ServerApi;
import cz.obranix.embedded.core.net.serverlink.ServerLink;
import cz.obranix.embedded.core.session.LoginSession;
import cz.obranix.embedded.core.session.LoginSessionsManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProblemList implements CoreModule {

    /**
     * Caps how many reports refresh keeps: if the server returns 10 items, only the first 6 are
     * stored.
     */
    public static int MAX_PROBLEMS = 6;

    public class Problem {

        public final String description;
        public final String reportedBy;
        public final String reportDate;
        public final String status;

        /**
         * optString yields an empty string for a missing key instead of throwing, so a sparse item
         * still builds a Problem.
         */
        public Problem(JSONObject src) {
            description = src.optString("description");
            reportedBy = src.optString("reportedBy");
            reportDate = src.optString("reportDate");
            status = src.optString("status");
        }

        /**
         * Only the description is truncated to maxLength. Each value is optionally passed through
         * sanitize before JSONObject.quote escapes it, and keys are left unquoted, so the output
         * is a JavaScript object literal. It returns the same buffer so calls can chain.
         */
        public StringBuffer appendToJS(StringBuffer sb, boolean sanitize, int maxLength) {
            String _description = Utils.truncate(description, maxLength);
            sb.append("{").
                    append("description:").append(JSONObject.quote(sanitize ? GuiManager.getInstance().sanitize(_description) : _description)).
                    append(",reportedBy:").append(JSONObject.quote(sanitize ? GuiManager.getInstance().sanitize(reportedBy) : reportedBy)).
                    append(",reportDate:").append(JSONObject.quote(sanitize ? GuiManager.getInstance().sanitize(reportDate) : reportDate)).
                    append(",status:").append(JSONObject.quote(sanitize ? GuiManager.getInstance().sanitize(status) : status)).
                    append("}");
            return sb;
        }
    }

    private static ProblemList instance = null;

    public static ProblemList getInstance() {
        return instance;
    }

    public static void setInstance(ProblemList value) {
        if (instance != null) {
            instance.unplug();
        }
        instance = value;
        instance.plug();
    }

    /**
     * Volatile so an array swapped in by refresh on one thread is seen by readers on another; the
     * array is replaced whole, never filled in place.
     */
    private volatile Problem[] problems = new Problem[0];

    /**
     * Returns quietly and keeps the old list when offline, when reports are disabled, or when the
     * response is null; a response lacking "items" throws JSONException.
     */
    private void refresh() throws JSONException {
        if (!Terminal.getInstance().isOnline()) {
            return;
        }

        if (!ServerLink.getInstance().srvProblemReports()) {
            return;
        }

        JSONObject resp = ServerApi.getInstance().getServiceMessages();
        if (resp == null) {
            return;
        }
        JSONArray reported = resp.getJSONArray("items");
        Logger.finer("Received problem reports list length: " + reported.length() + ".");

        int _ln = Math.min(reported.length(), MAX_PROBLEMS);
        Problem[] _problems = new Problem[_ln];
        for (int _i = 0; _i < _ln; _i++) {
            _problems[_i] = new Problem(reported.getJSONObject(_i));
        }

        problems = _problems;
    }

    public Problem[] getProblems(boolean refresh) throws Exception {
        if (refresh) {
            refresh();
        }
        // Returns a copy so callers cannot overwrite entries of the cached array.
        return problems.clone();
    }

    /**
     * A null or empty description, or no GUI session, sends nothing. Only the username lookup runs
     * under Terminal.appLock; the network calls run outside it.
     */
    public void sendReport(String problemDescription) throws Exception {
        if (Utils.isNullOrEmpty(problemDescription)) {
            return;
        }
        JSONObject report;
        synchronized (Terminal.appLock) {
            LoginSession _gls = LoginSessionsManager.getInstance().getGuiSession();
            if (_gls == null) {
                return;
            }
            report = new JSONObject();
            report.put("user", _gls.getUserInfo().getUser().getUsername());
        }
        report.put("description", problemDescription);
        ServerApi.getInstance().reportProblem(report);
        refresh();
    }

    @Override
    public void plug() {
    }

    @Override
    public void unplug() {
    }

    @Override
    public void start() {
    }

    @Override
    public void stop() {
    }

    @Override
    public void suspend() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void restart() {
    }

    @Override
    public void reconfigure(Properties props, Properties changedProps) {
    }

}
