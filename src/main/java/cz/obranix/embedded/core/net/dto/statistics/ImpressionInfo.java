/*
 * Holds A4 impression totals by kind as public int fields, plus three transient counters that
 * leave the object only as a coverage map built on demand.
 */
package cz.obranix.embedded.core.net.dto.statistics;

import java.util.HashMap;
import java.util.Map;

public class ImpressionInfo {
    public int a4Blank;
    public int a4Color;
    public int a4Mono;
    public int a4Single;
    public int a4Total;
    private Map coverage;
    /**
     * Marked transient, so Java serialization skips c1 to c3; their values are exposed only
     * through getCoverage.
     */
    transient public int c1;
    transient public int c2;
    transient public int c3;

    public int getA4Blank() {
        return this.a4Blank;
    }

    public int getA4Color() {
        return this.a4Color;
    }

    public int getA4Mono() {
        return this.a4Mono;
    }

    public int getA4Single() {
        return this.a4Single;
    }

    public int getA4Total() {
        return this.a4Total;
    }

    /**
     * Builds a new HashMap on each call with keys "1", "2" and "3" mapped to c1, c2 and c3; for
     * example c1=10, c2=0, c3=5 gives {1=10, 2=0, 3=5}, and changing the returned map does not
     * change the fields.
     */
    public Map getCoverage() {
        Map result = new HashMap();
        result.put("1", new Integer(this.c1));
        result.put("2", new Integer(this.c2));
        result.put("3", new Integer(this.c3));
        return result;
    }

    public void setA4Blank(int a4Blank) {
        this.a4Blank = a4Blank;
    }

    public void setA4Color(int a4Color) {
        this.a4Color = a4Color;
    }

    public void setA4Mono(int a4Mono) {
        this.a4Mono = a4Mono;
    }

    public void setA4Single(int a4Single) {
        this.a4Single = a4Single;
    }

    public void setA4Total(int a4Total) {
        this.a4Total = a4Total;
    }
}
