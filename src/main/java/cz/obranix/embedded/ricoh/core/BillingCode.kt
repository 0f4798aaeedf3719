/*
 * Wraps a user id; isUnauthenticated flags UNAUTHENTICATED_USER_ID.
 */
package cz.obranix.embedded.ricoh.core

open class BillingCode(val userId: Int) {
    val isUnauthenticated = userId == UNAUTHENTICATED_USER_ID
    override fun toString(): String {
        return "$userId"
    }
}
