/*
 * Request data for releasing jobs by id for a user and project, optionally with an account and
 * release options.
 */
package cz.obranix.embedded.core.net.dto.jobrelease

class JobReleaseRequest {
    var userId = 0
    var projectId = 0
    lateinit var jobIds: IntArray
    var account: AccountDTO? = null
    var releaseOptions: Map<String, Any>? = null

    class AccountDTO {
        var account: String? = null
        var sessionId: String? = null
        var availableBlockedResources: ResourcesDTO? = null

        constructor(account: String?, sessionId: String?) {
            this.account = account
            this.sessionId = sessionId
            // Only this constructor creates resources; the no-argument one leaves
            // availableBlockedResources null.
            availableBlockedResources = ResourcesDTO()
        }

        constructor()

        class ResourcesDTO {
            // Starts as 33 zero counters.
            var counters = IntArray(33)
            var amount = 0.0
        }
    }

}
