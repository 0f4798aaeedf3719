/*
 * Holds machine info, a nullable machine log array and paging links.
 */
package cz.obranix.embedded.ricoh.job.log.dto

class JobLog {
    lateinit var machineInfo: MachineInfo
    var machineLog: Array<MachineLog>? = null
    var nextLink: String? = null
    var acquiredNumber = 0
    var firstLink: String? = null
}
