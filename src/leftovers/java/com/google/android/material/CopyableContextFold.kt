package com.google.android.material

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CopyableThreadContextElement

// Adds each element to the context, copying copyable thread-context elements for the child.
object CopyableContextFold : Function2<CoroutineContext, CoroutineContext.Element, CoroutineContext> {
        /**
         * Copyable elements are copied with copyForChild so the child gets its own instance rather
         * than sharing the parent's; all other elements are added unchanged.
         */
        override fun invoke(context: CoroutineContext, element: CoroutineContext.Element): CoroutineContext =
            if (element is CopyableThreadContextElement<*>) context + element.copyForChild()
            else context + element
}
