/*
 * An attribute only has to report its name as a string.
 */
package jp.co.velralio.ssdk.sample.function.attribute;

public interface Attribute {
    public String getName();

}
