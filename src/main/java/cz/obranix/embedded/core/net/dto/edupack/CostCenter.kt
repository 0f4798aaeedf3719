/*
 * Cost center record with an id and a name. Equality and hash use only id, so two centers sharing
 * an id compare equal whatever their names.
 */
package cz.obranix.embedded.core.net.dto.edupack

class CostCenter {
    var id = -1
    lateinit var name: String

    override fun toString(): String {
        return "CostCenter(id=$id, name='$name')"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) { return true }
        if (javaClass != other?.javaClass) { return false }
        other as CostCenter
        return id == other.id
    }

    override fun hashCode(): Int {
        return id
    }
}
