/*
 * Project record decoded by Jackson through the default constructor and setters; the keys id,
 * code, name and favorite match the property names, and the boolean property exposed by isFavorite
 * still uses the key favorite.
 */
package cz.obranix.embedded.core.net.dto.projects;

/**
 * Project as the server sends it.
 */
public class ProjectDTO {

    private int id;
    private String code;
    private String name;
    private boolean favorite;

    public int getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }
}
