package kotlinx.coroutines.flow.internal

import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.coroutineContext

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.internal.threadContextElements

internal abstract class ChannelFlowOperator<S, T>(
    @JvmField val flow: Flow<S>,
    context: CoroutineContext,
    capacity: Int,
    onBufferOverflow: BufferOverflow
) : ChannelFlow<T>(context, capacity, onBufferOverflow) {

    /**
     * Override this function to customize the logic of how this operator collects flow from its [flow] with
     * the context preservation.
     */
    abstract suspend fun flowCollect(collector: FlowCollector<T>)

    override suspend fun collect(collector: FlowCollector<T>) {
        // Only without an explicitly requested buffer can the channel be skipped and the upstream
        // flow collected in place.
        if (capacity == Channel.OPTIONAL_CHANNEL) {
            val context = coroutineContext
            val newContext = context + this.context // compute resulting context
            // This context adds nothing the caller's context lacks, so upstream runs directly in
            // the caller's context.
            if (newContext == context) { // no changes => can avoid extra object allocations
                return flowCollect(collector)
            }
            if (newContext[ContinuationInterceptor] == context[ContinuationInterceptor]) {
                // Same dispatcher: collect in the new context without dispatching,
                // emitting values back in the collector's original context
                val undispatchedCollector = when (collector) {
                    is SendingCollector, is NopCollector -> collector
                    else -> UndispatchedContextCollector(collector, context)
                }
                // SendingCollector and NopCollector were passed unwrapped above, so their
                // emissions skip the switch back to the caller's context.
                return withContextUndispatched(newContext, undispatchedCollector, threadContextElements(newContext)) {
                    flowCollect(it)
                }
            }
        }
        // Fallback to the default implementation
        super.collect(collector)
    }

    /**
     * Channel-based path: every upstream value is sent into the producer scope's channel.
     */
    override suspend fun collectTo(scope: ProducerScope<T>) = flowCollect(SendingCollector(scope))

    override fun toString(): String = "$flow -> ${super.toString()}"
}
