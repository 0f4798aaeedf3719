/*
 * Read-only view of a device job: colour, paper format, page counts, price from a Price, state,
 * and type tests such as isCopy or isFaxTx. JobBase covers the type and state tests and leaves
 * counts and price to subclasses.
 */
package cz.obranix.embedded.core.session.job;

import cz.obranix.embedded.core.session.Price;

public interface Job {
    int getColor();

    int getFormat();

    Object getId();

    double getJobPrice(Price price);

    int getPrintColorPages();

    int getPrintCopies();

    int getPrintMonoPages();

    int getPrintTotalPages();

    int getScanPages();

    int getSingleColor();

    int getState();

    int getType();

    boolean isBigFormat();

    boolean isBoxPrint();

    boolean isColor();

    boolean isCopy();

    boolean isDuplex();

    boolean isFaxBox();

    boolean isFaxRx();

    boolean isFaxTx();

    boolean isHostPrint();

    boolean isPaused();

    boolean isPrint();

    boolean isPrintCopy();

    boolean isReport();

    boolean isRunning();

    boolean isScan();

    boolean isSingleColor();

    boolean isStarting();

    boolean isTerminated();

    boolean isTerminating();
}
