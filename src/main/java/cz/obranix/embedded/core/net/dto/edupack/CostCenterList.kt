/*
 * Holds an array of CostCenter, with count left at -1 until assigned.
 */
package cz.obranix.embedded.core.net.dto.edupack

class CostCenterList {
    lateinit var costCenters: Array<CostCenter>
    var count = -1

    override fun toString(): String {
        return "CostCenterList(costCenters=${costCenters.contentToString()}, count=$count)"
    }
}
