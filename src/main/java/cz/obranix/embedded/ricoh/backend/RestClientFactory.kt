/*
 * Hands out one shared RestClient, created on the first getRestClient call and reused; assigning
 * cachedRestClient replaces it.
 */
package cz.obranix.embedded.ricoh.backend

class RestClientFactory {
    companion object {

        var cachedRestClient: RestClient? = null

        @JvmStatic fun getRestClient(): RestClient {
            if (this.cachedRestClient == null) {
                this.cachedRestClient = RestClient()
            }
            return cachedRestClient!!
        }
    }
}
