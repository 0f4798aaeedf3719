/*
 * When filled through SheetInfo.addSheet, count rises by one per sheet and exactly one of duplex
 * or simplex rises with it, so count equals duplex plus simplex.
 */
package cz.obranix.embedded.core.net.dto.statistics;

public class Sheet {
    public int count;
    public int duplex;
    public int simplex;

    public int getCount() {
        return this.count;
    }

    public int getDuplex() {
        return this.duplex;
    }

    public int getSimplex() {
        return this.simplex;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setDuplex(int duplex) {
        this.duplex = duplex;
    }

    public void setSimplex(int simplex) {
        this.simplex = simplex;
    }
}
