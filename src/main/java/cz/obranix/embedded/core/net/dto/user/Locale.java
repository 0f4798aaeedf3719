/*
 * Holds the user's language string under the key lang, or null when that key is absent.
 */
package cz.obranix.embedded.core.net.dto.user;

/**
 * Language of the user.
 */
public class Locale {

    private String lang;

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }
}
