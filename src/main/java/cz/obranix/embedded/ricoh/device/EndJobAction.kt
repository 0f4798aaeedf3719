/*
 * Action that, run as a coroutine block, ends the given Fax's job.
 */
package cz.obranix.embedded.ricoh.device

import kotlinx.coroutines.CoroutineScope

class EndJobAction(
    private val fax: Fax
) : suspend CoroutineScope.() -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        fax.endJob()
    }
}
