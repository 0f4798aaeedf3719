/*
 * Holds the support type, card type and ID bytes of a card; the two strings are fixed once
 * constructed.
 */
package jp.co.velralio.ssdk.iccardsample.framework.type;

import java.util.Arrays;

public class CardInfo {

    private final String supportType;
    private final String cardType;
    private byte[] cardId;

    public CardInfo(String supportType, String cardType, byte[] cardId) {
        this.supportType = supportType;
        this.cardType = cardType;
        this.cardId = cardId;
    }

    /**
     * Returns a clone, so changes a caller makes to the result leave the stored ID alone; a null
     * ID throws here.
     */
    public byte[] getCardId() {
        return cardId.clone();
    }

    public String getCardType() {
        return cardType;
    }

    public String getSupportType() {
        return supportType;
    }

    @Override
    public String toString() {
        return "CardInfo{" +
                "supportType='" + supportType + '\'' +
                ", cardType='" + cardType + '\'' +
                ", cardId=" + Arrays.toString(cardId) +
                '}';
    }

}
