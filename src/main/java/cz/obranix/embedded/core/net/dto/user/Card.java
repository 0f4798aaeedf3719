/*
 * Pairs a card value with a validity string; the no-argument constructor leaves both null, while
 * the single-argument one sets only the card.
 */
package cz.obranix.embedded.core.net.dto.user;

public class Card {
    private String validTill;
    private String card;

    public Card() {
    }

    public Card(String card) {
        this.card = card;
    }

    public String getCard() {
        return card;
    }

    public String getValidTill() {
        return validTill;
    }

    public void setCard(String card) {
        this.card = card;
    }

    public void setValidTill(String validTill) {
        this.validTill = validTill;
    }
}
