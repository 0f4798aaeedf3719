/*
 * Job release response; successfulJobIds lists job ids whose result is RESULT_OK, and is empty
 * when jobs is null.
 */
package cz.obranix.embedded.core.net.dto.jobrelease

import cz.obranix.embedded.core.net.dto.Resources

class JobReleaseResponse {
    var resources: Resources? = null
    var jobs: Array<JobResult>? = null

    val successfulJobIds: List<Int>
        get() = jobs?.filter { it.isSuccessFul }?.map { it.jobId } ?: emptyList()
}
