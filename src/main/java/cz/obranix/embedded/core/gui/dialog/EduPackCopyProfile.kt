/*
 * A scan profile that also carries two nullable arrays of integer ids, students and cost centers.
 * Copying from another instance of this class or duplicating gives new arrays, while the getters
 * and setters pass the array references through unchanged.
 */
package cz.obranix.embedded.core.gui.dialog

import cz.obranix.embedded.core.session.ScanProfile

open class EduPackCopyProfile: ScanProfile {
    private var students: Array<Int?>? = null
    private var costCenters: Array<Int?>? = null

    /**
     * If src is a plain ScanProfile, both arrays stay null.
     */
    constructor(src: ScanProfile) : super(src) {
        if (src is EduPackCopyProfile) {
            students = src.students?.clone()
            costCenters = src.costCenters?.clone()
        }
    }

    override fun duplicate(): Dialog {
        // The cast assumes super.duplicate() returns this class; any other type throws
        // ClassCastException.
        val result = super.duplicate() as EduPackCopyProfile
        // The duplicate gets its own copies of these arrays, so an element changed in one never
        // shows in the other.
        result.students = this.students?.clone()
        result.costCenters = this.costCenters?.clone()
        return result
    }

    fun getCostCenters(): Array<Int?>? {
        return this.costCenters
    }
    fun getStudents(): Array<Int?>? {
        return this.students
    }

    /**
     * Stores the caller's array itself, so later element changes by the caller show here too.
     */
    fun setCostCenters(costCenters: Array<Int?>?) {
        this.costCenters = costCenters
    }
    fun setStudents(students: Array<Int?>?) {
        this.students = students
    }
}
