package cz.obranix.embedded.core.net.dto.projects;

/**
 * Change of one project sent to the server: the favorite flag.
 */
public class ProjectPatch {

    private int id;
    private boolean favorite;

    public int getId() {
        return id;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    /**
     * The same flag for callers that read it as a plain property.
     */
    public boolean getFavorite() {
        return favorite;
    }

}
