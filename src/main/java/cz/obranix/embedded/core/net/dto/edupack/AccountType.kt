/*
 * Account kinds that Account.type strings map to after uppercasing.
 */
package cz.obranix.embedded.core.net.dto.edupack

enum class AccountType {
    STUDENT,
    CLASS
}
