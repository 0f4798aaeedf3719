/*
 * Keeps separate counter sets for prints and for scans, each a CounterInfo created at
 * construction, so neither getter returns null before any setter runs.
 */
package cz.obranix.embedded.core.net.dto.statistics;

public class CountersDTO {
    private CounterInfo prints = new CounterInfo();
    private CounterInfo scans = new CounterInfo();

    public CounterInfo getPrints() {
        return this.prints;
    }

    public CounterInfo getScans() {
        return this.scans;
    }

    public void setPrints(CounterInfo prints) {
        this.prints = prints;
    }

    public void setScans(CounterInfo scans) {
        this.scans = scans;
    }
}
