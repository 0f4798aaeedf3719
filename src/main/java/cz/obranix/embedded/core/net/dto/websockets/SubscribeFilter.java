/*
 * Mutable holder of one condition as operator, parameter name and value; the setters store
 * whatever they get without checks.
 */
package cz.obranix.embedded.core.net.dto.websockets;

/**
 * One filter condition of a topic subscription, e.g. userId = 5.
 */
public class SubscribeFilter {

    private String op;
    private String param;
    /**
     * Typed Object, so a number, a string or any other object fits, and it is never converted
     * here.
     */
    private Object value;

    public String getOp() {
        return op;
    }

    public String getParam() {
        return param;
    }

    public Object getValue() {
        return value;
    }

    public void setOp(String op) {
        this.op = op;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
