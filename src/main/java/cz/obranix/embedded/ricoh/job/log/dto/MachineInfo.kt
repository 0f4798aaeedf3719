/*
 * Holds machine name and number; reading either before assignment throws.
 */
package cz.obranix.embedded.ricoh.job.log.dto

class MachineInfo {
    lateinit var machineName: String
    lateinit var machineNumber: String
}
