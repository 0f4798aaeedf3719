/*
 * Log line built either empty, for Jackson, or through the three-argument constructor with date,
 * level and message, with the optional fields added by setters afterwards.
 */
package cz.obranix.embedded.core.net.dto;

/**
 * One log line sent to the server; context, lineNumber and stack are filled only when known.
 */
public class ServerLogEntry {

    /**
     * Whether the Date is written as a number or as text is decided by the mapper's date settings,
     * not here.
     */
    private java.util.Date date;
    private String level;
    private String message;
    private String context;
    /**
     * An int, so an entry with no known line holds 0 rather than null, unlike context and stack.
     */
    private int lineNumber;
    private String stack;

    public ServerLogEntry() {
    }

    public ServerLogEntry(java.util.Date date, String level, String message) {
        this.date = date;
        this.level = level;
        this.message = message;
    }

    public java.util.Date getDate() {
        return date;
    }

    public String getLevel() {
        return level;
    }

    public String getMessage() {
        return message;
    }

    public String getContext() {
        return context;
    }

    public int getLineNumber() {
        return lineNumber;
    }

    public String getStack() {
        return stack;
    }

    public void setDate(java.util.Date date) {
        this.date = date;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setContext(String context) {
        this.context = context;
    }

    public void setLineNumber(int lineNumber) {
        this.lineNumber = lineNumber;
    }

    public void setStack(String stack) {
        this.stack = stack;
    }
}
