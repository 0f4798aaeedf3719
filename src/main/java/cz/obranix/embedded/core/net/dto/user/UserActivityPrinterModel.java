/*
 * Mutable holder of a printer's id, name and location; the setters store values without checks, so
 * null strings pass through and the id stays 0 until set.
 */
package cz.obranix.embedded.core.net.dto.user;

/**
 * Printer holding an account session.
 */
public class UserActivityPrinterModel {

    private int id;
    private String name;
    private String location;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLocation() {
        return location;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLocation(String location) {
        this.location = location;
    }
}
