/*
 * Payload of a job list change, holding a user id plus an array of job state changes; toString
 * throws until that lateinit array is set.
 */
package cz.obranix.embedded.core.websockets

import cz.obranix.embedded.core.net.dto.events.JobsStateChangeData

class JobListChangeParams {
    var userId: Int = 0
    lateinit var jobsStateChange: Array<JobsStateChangeData>

    override fun toString(): String {
        return "JobListChangeParams(userId=$userId, jobsStateChange=${jobsStateChange.contentToString()})"
    }
}
