/*
 * Runs the job list's reaction to a jobs update as a coroutine body. It clears the selected jobs
 * and then calls switchListOrText, always in that order. invoke and invokeSuspend both perform the
 * same two calls and return Unit. create binds the same activity to a new completion.
 */
package cz.obranix.embedded.ricoh.frontend

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.jvm.functions.Function2
import kotlinx.coroutines.CoroutineScope

/*
    Coroutine body clearing the job selection and refreshing the job list.
*/
class JobsUpdatedContinuation(private val activity: JobListActivity, completion: Continuation<Any?>?) :
    SuspendLambda(2, completion),
    Function2<CoroutineScope, Continuation<Unit>, Any?> {
    
    override fun invoke(p1: CoroutineScope, p2: Continuation<Unit>): Any? {
        activity.clearSelectedJobs()
        activity.switchListOrText()
        return Unit
    }

    override fun invokeSuspend(result: Any?): Any? {
        activity.clearSelectedJobs()
        activity.switchListOrText()
        return Unit
    }

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        return JobsUpdatedContinuation(activity, completion as Continuation<Any?>) as Continuation<Unit>
    }
}
