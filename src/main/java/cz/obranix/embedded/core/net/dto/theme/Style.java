package cz.obranix.embedded.core.net.dto.theme;

/**
 * Look of one menu button: its icon position in the sprite and its colours.
 */
public class Style {

    private int id;
    private int pos;
    private ColorSchemeStyle colorScheme;

    public int getId() {
        return id;
    }

    public int getPos() {
        return pos;
    }

    public ColorSchemeStyle getColorScheme() {
        return colorScheme;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

    public void setColorScheme(ColorSchemeStyle colorScheme) {
        this.colorScheme = colorScheme;
    }
}
