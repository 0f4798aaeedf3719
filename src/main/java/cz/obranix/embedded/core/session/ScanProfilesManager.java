/*
 * Caches scan profiles loaded from the server and hands callers a duplicate of each. loadProfile
 * takes a ProfileInfo parsed from a JSON string and looks its cache key up in a bounded shared
 * map. On a miss it fetches the profile through the login session's service, builds a ScanProfile
 * from the DTO's JSON, and stores it when it has a cache key. Every access to the map is
 * synchronized on the map itself. A single process-wide instance is swapped through setInstance,
 * which unplugs the old one and plugs the new one.
 */
package cz.obranix.embedded.core.session;

import cz.obranix.embedded.core.CoreModule;
import cz.obranix.embedded.core.JsonConverter;
import cz.obranix.embedded.core.Logger;
import cz.obranix.embedded.core.Properties;
import cz.obranix.embedded.core.net.dto.scan.ScanProfileDTO;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ScanProfilesManager implements CoreModule {

    public static ScanProfilesManager instance;

    /**
     * The cache reads this on every insert, so changing it at runtime changes the bound for later
     * puts without trimming the map at once.
     */
    public static int MAX_CACHE_SLOTS = 6;

    /**
     * Built with the default insertion order, so the eldest entry is the first one inserted and
     * reads do not refresh it; with 6 slots, storing a seventh distinct key ejects the first.
     */
    private final LinkedHashMap globalProfileCache = new LinkedHashMap() {
        public boolean removeEldestEntry(Map.Entry eldest) {
            boolean eject = MAX_CACHE_SLOTS < size();
            if (eject && Logger.isFiner()) {
                Logger.finer("Profiles cache full, removing eldest entry id " + ((ScanProfile) eldest.getValue()).getId() + ".");
            }
            return eject;
        }
    };

    public static ScanProfilesManager getInstance() {
        return instance;
    }

    /**
     * The previous instance is unplugged before the new one is published and plugged.
     */
    public static void setInstance(ScanProfilesManager aInstance) {
        if (instance != null) {
            instance.unplug();
        }
        instance = aInstance;
        instance.plug();
    }

    public void resume() {
    }

    public void suspend() {
    }

    public void start() {
    }

    public void restart() {
    }

    public void stop() {
    }

    public void reconfigure(Properties oldProps, Properties newProps) {
    }

    public void plug() {
    }

    public void unplug() {
    }

    public void clearGlobalCache() {
        synchronized (globalProfileCache) {
            globalProfileCache.clear();
        }
    }

    /**
     * Returns null for an invalid info, a missing server profile or an invalid built profile, and
     * none of these are cached. Lookup and store each take the lock separately, so the server call
     * runs outside it.
     */
    public ScanProfile loadProfile(ProfileInfo aInfo, LoginSession aSsn) throws IOException, JSONException {
        if (!aInfo.isValid()) {
            Logger.finer(aInfo.getLogHdr() + "invalid, aborting.");
            return null;
        }
        ScanProfile aProfile;
        synchronized (globalProfileCache) {
            aProfile = (ScanProfile) globalProfileCache.get(aInfo.getCacheKey());
        }
        if (aProfile != null) {
            Logger.finer(aInfo.getLogHdr() + "found in the global cache.");
            return (ScanProfile) aProfile.duplicate();
        } else {
            Logger.finer(aInfo.getLogHdr() + "not cached, loading from the server.");
            ScanProfileDTO aProfileDto = aSsn.getMyqSessionService().getScanProfile(aInfo.getId());
            if (aProfileDto == null) {
                return null;
            }
            // ScanProfile is built from a JSONObject, so the DTO goes through JsonConverter to
            // JSON text and back into one; the info's target action is passed as the scan type.
            aProfile = makeScanProfile(new JSONObject(JsonConverter.toJson(aProfileDto)), aInfo.getTargetAction());
            if (!aProfile.isValid()) {
                return null;
            }
            // A mismatch is only logged; the profile is still returned and cached under the info's
            // key.
            if (aProfile.getId() != aInfo.getId()) {
                Logger.error("Profile info ID " + aInfo.getId() + " differs from the returned scan profile ID " + aProfile.getId() + ", server side error?");
            }
            Logger.finer(aProfile.getLogHdr() + "loaded.");
            // The profile decides whether it is cacheable, but the key stored is the info's cache
            // key.
            if (aProfile.hasCacheKey()) {
                Logger.finer("Storing the profile in the global cache.");
                synchronized (globalProfileCache) {
                    globalProfileCache.put(aInfo.getCacheKey(), aProfile);
                }
            }
            return (ScanProfile) aProfile.duplicate();
        }
    }

    public ScanProfile makeScanProfile(JSONObject aDataJson, int aScanType) {
        return new ScanProfile(aDataJson, aScanType);
    }

    public static class ProfileInfo {
        /**
         * A null string skips parsing, so id stays -1 and isValid is false.
         */
        public static final ProfileInfo INVALID = new ProfileInfo(null, 0);
        private JSONObject defaults;
        private int id = -1;
        private int version;
        private String cacheKey = "";
        private int targetAction;

        public ProfileInfo(String aInfoJsonString, int aTargetAction) {
            this.targetAction = aTargetAction;
            // Text that is not a JSON object leaves the info invalid.
            try {
                if (aInfoJsonString != null) {
                    initialize(new JSONObject(aInfoJsonString));
                }
            } catch (JSONException e) {
                Logger.error("Invalid scan profile info '" + aInfoJsonString + "'.", e);
            }
        }

        public String getCacheKey() {
            return cacheKey;
        }

        public JSONObject getDefaults() {
            return defaults;
        }

        public int getId() {
            return id;
        }

        public String getLogHdr() {
            return "Profile id " + id + " cacheKey '" + getCacheKey() + "' ";
        }

        public int getTargetAction() {
            return targetAction;
        }

        public int getVersion() {
            return version;
        }

        /**
         * Missing fields fall back to id -1 (invalid), version 0, an empty cacheKey and null
         * defaults.
         */
        public void initialize(JSONObject aInfoJson) {
            id = aInfoJson.optInt("id", -1);
            version = aInfoJson.optInt("version");
            cacheKey = aInfoJson.optString("cacheKey");
            defaults = aInfoJson.optJSONObject("defaults");
        }

        public boolean isValid() {
            return -1 != id;
        }

    }

}
