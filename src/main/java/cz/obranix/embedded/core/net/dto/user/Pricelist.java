/*
 * Carries a version number and an array of per-counter prices; the array is stored and returned by
 * reference and may be null.
 */
package cz.obranix.embedded.core.net.dto.user;

public class Pricelist {

    private double[] counterPrice;
    private int version;

    public double[] getCounterPrice() {
        return counterPrice;
    }

    public int getVersion() {
        return version;
    }

    public void setCounterPrice(double[] counterPrice) {
        this.counterPrice = counterPrice;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
