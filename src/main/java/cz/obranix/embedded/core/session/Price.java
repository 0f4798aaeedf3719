package cz.obranix.embedded.core.session;

import cz.obranix.embedded.core.PropManager;
import cz.obranix.embedded.core.net.dto.user.Pricelist;
import cz.obranix.embedded.core.session.job.Job;
import cz.obranix.embedded.core.session.job.JobRecord;

/**
 * Factory and shared free checks for price lists. Subclasses supply every price lookup; fax-box
 * and scan prices live in the fields below.
 */
public abstract class Price {

    /**
     * A null price list yields a PriceV1 with every price zero. Version 2 selects PriceV2; every
     * other version value, known or not, is parsed as PriceV1.
     */
    public static Price createPrice(final Pricelist pricelist) {
        if (pricelist == null) {
            return new PriceV1();
        } else {
            if (2 == pricelist.getVersion()) {
                return new PriceV2(pricelist);
            } else {
                return new PriceV1(pricelist);
            }
        }
    }

    public double faxBox;
    public double scan;

    public abstract double get(Counter counters);

    public abstract double get(Job job, boolean checkMono);

    public abstract double get(JobRecord job);

    public double getFaxBox() {
        return faxBox;
    }

    /**
     * Comes from PropManager configuration, not from the price list, so setScan does not affect
     * it.
     */
    public double getGuestUserScanPrice() {
        return PropManager.getInstance().getGuestUserScanPrice();
    }

    public abstract double getMinPrice(int jobType, boolean forceColor);

    public double getScan() {
        return scan;
    }

    public abstract double getWarnLimit();

    /**
     * Method returns whether color copying is free of charge.
     *
     * @return {@code true} if color copying is free, {@code false}
     *         otherwise.
     * @see #isCopyColorFree()
     * @see #isCopyMonoFree()
     * @see #isCopySingleColorFree()
     */
    public abstract boolean isCopyColorFree();

    /**
     * Free only when mono, color and single color copying are all free; one charged mode makes the
     * whole check false.
     */
    public boolean isCopyFree() {
        return isCopyMonoFree() && isCopyColorFree() && isCopySingleColorFree();
    }

    /**
     * Method returns whether monochrome copying is free of charge.
     *
     * @return {@code true} if monochrome copying is free, {@code false}
     *         otherwise.
     * @see #isCopyMonoFree()
     * @see #isCopySingleColorFree()
     */
    public abstract boolean isCopyMonoFree();

    /**
     * Method returns whether single color copying is free of charge.
     *
     * @return {@code true} if single color copying is free,
     *         {@code false} otherwise.
     * @see #isCopyMonoFree()
     * @see #isCopyColorFree()
     */
    public abstract boolean isCopySingleColorFree();

    public boolean isFaxBoxFree() {
        // Exact zero test; any nonzero fax-box price makes the mode chargeable.
        return 0 == faxBox;
    }

    public boolean isFree(Job job) {
        // Type 20 uses copy rates, 10 and 15 use print rates split by the color flag, 30 and 40
        // use the scan price, and 70 uses the fax-box price.
        switch (job.getType()) {
            case 20:
                if (job.isColor()) {
                    return isCopyColorFree();
                } else {
                    return isCopyMonoFree();
                }
            case 10:
            case 15:
                if (job.isColor()) {
                    return isPrintColorFree();
                } else {
                    return isPrintMonoFree();
                }
            case 30:
            case 40:
                return isScanFree();
            case 70:
                return isFaxBoxFree();
        }

        // Any other job type is reported as free.
        return true;
    }

    /**
     * Method returns whether printing is free of charge.
     *
     * @return {@code true} if printing is free, {@code false}
     *         otherwise.
     * @see #isPrintColorFree()
     * @see #isPrintMonoFree()
     */
    public boolean isPrintFree() {
        return isPrintMonoFree() && isPrintColorFree();
    }

    /**
     * Method returns whether color printing is free of charge.
     *
     * @return {@code true} if color printing is free, {@code false}
     *         otherwise.
     * @see #isPrintMonoFree()
     */
    public abstract boolean isPrintColorFree();

    /**
     * Method returns whether monochrome printing is free of charge.
     *
     * @return {@code true} if monochrome printing is free,
     *         {@code false} otherwise.
     * @see #isPrintColorFree()
     */
    public abstract boolean isPrintMonoFree();

    public boolean isScanFree() {
        return 0 == scan;
    }

    public void setFaxBox(double faxBox) {
        this.faxBox = faxBox;
    }

    public void setScan(double scan) {
        this.scan = scan;
    }

}
