/*
 * Checked exception for a prohibited job setting; the same string serves as the exception message
 * and is kept in a public field.
 */
package jp.co.velralio.ssdk.sample.function.copy.attribute;

public final class CopyAttributeException extends CopyException {
    public String mProhibitionJobSetting;

    public CopyAttributeException(String prohibitionJobSetting) {
        super(prohibitionJobSetting);
        mProhibitionJobSetting = prohibitionJobSetting;
    }
}
