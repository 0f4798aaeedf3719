/*
 * Overrides two ServerApi steps: cancelReleasingJobs runs the base cancellation in a new coroutine
 * on the IO dispatcher so the caller returns without waiting, and job statistics ids are built
 * from the device UID plus a generated suffix, ignoring the job.
 */
package cz.obranix.embedded.ricoh.core

import cz.obranix.embedded.core.Utils
import cz.obranix.embedded.core.device.Device
import cz.obranix.embedded.core.net.dto.statistics.JobStatsDto
import cz.obranix.embedded.core.net.serverlink.ServerApi
import cz.obranix.embedded.core.session.job.JobRecord

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class RicohServerApi : ServerApi() {

    override fun cancelReleasingJobs() {
        CoroutineScope(Dispatchers.IO).launch { super.cancelReleasingJobs() }
    }

    override fun setJobStatsId(jobStats: JobStatsDto, job: JobRecord) {
        // Job id is the device UID followed by a unique suffix
        jobStats.id = Device.getInstance().deviceUidAsString + "-" + Utils.getUidAsAscii(true)
    }

}
