package com.google.android.material

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CopyableThreadContextElement

// Becomes true once any element of the context is a copyable thread-context element.
object AnyCopyableCheck : Function2<Boolean, CoroutineContext.Element, Boolean> {
        /**
         * Once any element matches, the result stays true; an empty context returns the starting
         * value.
         */
        override fun invoke(result: Boolean, element: CoroutineContext.Element): Boolean =
            result || element is CopyableThreadContextElement<*>
}
