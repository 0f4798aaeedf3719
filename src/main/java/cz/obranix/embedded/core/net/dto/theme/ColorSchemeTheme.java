package cz.obranix.embedded.core.net.dto.theme;

/**
 * Colours of a theme, hex strings without the leading #.
 */
public class ColorSchemeTheme {

    private String color;
    private String font;

    public String getColor() {
        return color;
    }

    public String getFont() {
        return font;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setFont(String font) {
        this.font = font;
    }
}
