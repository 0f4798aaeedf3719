/*
 * Decoded by Jackson into id, version, cacheKey and a defaults map, with the keys matching the
 * property names.
 */
package cz.obranix.embedded.core.net.dto.user;

/**
 * Scan profile reference of a menu item, read back through ScanProfilesManager.ProfileInfo.
 */
public class ProfileInfo {

    private int id;
    private int version;
    private String cacheKey;
    /**
     * The values are untyped, so Jackson fills them with its plain types (maps, lists, strings,
     * numbers, booleans or null) and readers must cast them by hand. The map itself is null when
     * the key is absent.
     */
    private java.util.Map<String, Object> defaults;

    public int getId() {
        return id;
    }

    public int getVersion() {
        return version;
    }

    public String getCacheKey() {
        return cacheKey;
    }

    public java.util.Map<String, Object> getDefaults() {
        return defaults;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setCacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
    }

    public void setDefaults(java.util.Map<String, Object> defaults) {
        this.defaults = defaults;
    }
}
