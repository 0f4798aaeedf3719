package cz.obranix.embedded.core.gui.dialog

import cz.obranix.embedded.core.session.ScanProfile

open class EduPackCopyProfile: ScanProfile {
    private var students: Array<Int?>? = null
    private var costCenters: Array<Int?>? = null

    constructor(src: ScanProfile) : super(src) {
        if (src is EduPackCopyProfile) {
            // Clones both arrays, so editing this profile's entries never changes the source
            // profile.
            students = src.students?.clone()
            costCenters = src.costCenters?.clone()
        }
    }

    override fun duplicate(): Dialog {
        val result = super.duplicate() as EduPackCopyProfile
        // The duplicate shares these arrays with this profile, so an element changed in one shows
        // in the other.
        result.students = this.students
        result.costCenters = this.costCenters
        return result
    }

    fun getCostCenters(): Array<Int?>? {
        return this.costCenters
    }
    fun getStudents(): Array<Int?>? {
        return this.students
    }

    fun setCostCenters(costCenters: Array<Int?>?) {
        this.costCenters = costCenters
    }
    fun setStudents(students: Array<Int?>?) {
        this.students = students
    }
}
