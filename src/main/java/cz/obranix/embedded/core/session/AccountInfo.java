/*
 * Plain data holder for an account: a name plus an array of balances, each balance a name with an
 * array of Language.Msg messages. Setters store the given array references and getters return
 * those same references, so callers share the arrays.
 */
package cz.obranix.embedded.core.session;

import cz.obranix.embedded.core.Language;

public class AccountInfo {

    public static class BalanceInfo {

        private Language.Msg[] messages;
        private String name;

        public Language.Msg[] getMessages() {
            return messages;
        }

        public String getName() {
            return name;
        }

        public void setMessages(Language.Msg[] messages) {
            this.messages = messages;
        }

        public void setName(String name) {
            this.name = name;
        }

    }

    private BalanceInfo[] balances;
    private String name;

    public BalanceInfo[] getBalances() {
        return balances;
    }

    public String getName() {
        return name;
    }

    public void setBalances(BalanceInfo[] balances) {
        this.balances = balances;
    }

    public void setName(String name) {
        this.name = name;
    }

}
