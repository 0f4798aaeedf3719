/*
 * Builds the PJL lines that carry a job's identity to the device. One name is made from a fixed
 * prefix, the job id, the user id and the project id, and it is written as both BILLINGCODE and
 * AUTHENTICATIONUSERNAME, the variable RicohParser reads back as the owner.
 */
package cz.obranix.embedded.ricoh.core.spooler

import cz.obranix.embedded.core.spooler.PjlModifier
import cz.obranix.embedded.core.spooler.SiteJob

class RicohPjlHeaderModifier (private val userId : Int) : PjlModifier {


    override fun getModifiedJobNamePjl(job: SiteJob): String {
        val jobName = StringBuilder(32)
        jobName.append("MyQ_-")       // Private job
        jobName.append(getJobId(job))          // Job ID
        jobName.append("_")           // Delimiter
        jobName.append(userId.toString(RADIX))// Login ID
        jobName.append("_")           // Delimiter
        // For example, job id 1000L, userId 100 and project id 5 give the parts rs, 2s and 5.
        jobName.append((job.project?.id ?: -56).toString(RADIX))// Accounting
        return StringBuilder(200)
            .append("@PJL SET BILLINGCODE = \"").append(jobName).append("\"\n")
            .append("@PJL SET AUTHENTICATIONUSERNAME = \"").append(jobName).append("\"\n")
            .append("@PJL SET AUTHENTICATIONENCRYPTSETTING = 0\n")
            .toString()
    }

    private fun getJobId(job: SiteJob) : String {
        try {
            // A non-Long id fails the cast and falls back to plain toString, so only Long ids are
            // shortened to base 36.
            return (job.id as Long).toString(RADIX)
        } catch (e: Exception) {
            return job.id.toString()
        }
    }

}
