/*
 * Carries a count beside a user array; nothing here ties the count to the array length, so the two
 * may differ.
 */
package cz.obranix.embedded.core.net.dto.user;

public class OfflineUserResponse {

    private int count;
    private OfflineUser[] users;

    public int getCount() {
        return count;
    }

    public OfflineUser[] getUsers() {
        return users;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setUsers(OfflineUser[] users) {
        this.users = users;
    }
}
