/*
 * Wraps one call to the job list activity's hideSpinWheel as a coroutine body that can be launched
 * in a CoroutineScope. Both invoke and invokeSuspend make that call directly and return Unit.
 * create builds a new instance bound to the same activity for each new completion.
 */
package cz.obranix.embedded.ricoh.frontend

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.jvm.functions.Function2
import kotlinx.coroutines.CoroutineScope

/*
    Coroutine body hiding the spin wheel of the job list.
*/
class HideSpinWheelContinuation(private val activity: JobListActivity, completion: Continuation<Any?>?) :
    SuspendLambda(2, completion),
    Function2<CoroutineScope, Continuation<Unit>, Any?> {
    
        override fun invoke(p1: CoroutineScope, p2: Continuation<Unit>): Any? {
        activity.hideSpinWheel()
        return Unit
    }

    override fun invokeSuspend(result: Any?): Any? {
        activity.hideSpinWheel()
        return Unit
    }

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        return HideSpinWheelContinuation(activity, completion as Continuation<Any?>) as Continuation<Unit>
    }
}
