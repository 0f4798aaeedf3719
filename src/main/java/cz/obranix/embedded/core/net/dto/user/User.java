/*
 * User record filled by Jackson from the keys id, username, fullname, email and name, which match
 * the property names; id stays 0 when absent and the strings stay null.
 */
package cz.obranix.embedded.core.net.dto.user;

/**
 * The logged-in user as the server sends it.
 */
public class User {

    private int id;
    private String username;
    private String fullname;
    private String email;
    /**
     * Kept apart from fullname; the class copies neither into the other, so each holds only what
     * its own key sends.
     */
    private String name;

    public int getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public String getFullname() {
        return fullname;
    }

    public String getEmail() {
        return email;
    }

    public String getName() {
        return name;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setName(String name) {
        this.name = name;
    }
}
