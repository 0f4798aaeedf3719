/*
 * Wraps a single PrintAll value and has no other state.
 */
package cz.obranix.embedded.core.net.dto.user;

public class Print {

    private PrintAll printAll;

    public PrintAll getPrintAll() {
        return printAll;
    }

    public void setPrintAll(PrintAll printAll) {
        this.printAll = printAll;
    }
}
