/*
 * Holds an array of Account, with count left at -1 until assigned.
 */
package cz.obranix.embedded.core.net.dto.edupack

class AccountList {
    lateinit var accounts: Array<Account>
    var count = -1

    override fun toString(): String {
        return "AccountList(accounts=${accounts.contentToString()}, count=$count)"
    }
}
