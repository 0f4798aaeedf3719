/*
 * Base checked exception for the copy attribute layer; it passes only a message to Exception.
 */
package jp.co.velralio.ssdk.sample.function.copy.attribute;

/**
 * Wrapper 抽象例外クラスです。<br>
 *
 */
public class CopyException extends Exception {

    public CopyException(String s) {
        super(s);
    }
}
