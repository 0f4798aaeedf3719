/*
 * Account record whose equality and hash use only id.
 */
package cz.obranix.embedded.core.net.dto.edupack

class Account {
    var id = -1
    lateinit var name: String
    var type: String? = null
        set(value) {
            field = value
            if (value != null) {
                // For example, "class" becomes CLASS. A name outside AccountType makes valueOf
                // throw, and a null value leaves trueType unchanged.
                trueType = AccountType.valueOf(value.uppercase())
            }
        }
    lateinit var trueType: AccountType
    var members: Int? = null

    override fun toString(): String {
        // trueType may never be set, so it is checked before being read.
        return "Account(id=$id, name='$name', type=$type, trueType=${if (::trueType.isInitialized) trueType else null}, members=$members)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) { return true }
        if (javaClass != other?.javaClass) { return false }
        other as Account
        return id == other.id
    }

    override fun hashCode(): Int {
        return id
    }
}
