/*
 * Action that, run as a coroutine block, continues the given Fax's stopped job.
 */
package cz.obranix.embedded.ricoh.device

import kotlinx.coroutines.CoroutineScope

class ContinueJobAction(
    private val fax: Fax
) : suspend CoroutineScope.() -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        fax.continueJob()
    }
}
