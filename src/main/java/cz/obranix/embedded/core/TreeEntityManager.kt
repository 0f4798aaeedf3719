package cz.obranix.embedded.core

import cz.obranix.embedded.core.session.KLoginSession

/**
 * A const val is inlined where it is used; internal limits it to this module.
 */
internal const val MAX_CACHE_SIZE = 100

/**
 * Browses a tree of entities [E] whose containers hold a content [C]; null stands for the root,
 * whose content is [rootContent]. [parents] is the path from the root to [currentEntity].
 */
abstract class TreeEntityManager<E : Any, C : Any>(val session: KLoginSession) {

    lateinit var rootContent: C

    lateinit var currentContent: C
        private set

    var currentEntity: E? = null
        private set

    val parents: MutableList<E?> = mutableListOf()

    /**
     * Contents loaded so far, the eldest dropped past [MAX_CACHE_SIZE]; refreshContainer reloads.
     */
    private val cache = object : LinkedHashMap<E, C>() {
        override fun removeEldestEntry(eldest: MutableMap.MutableEntry<E, C>?) = size > MAX_CACHE_SIZE
    }

    /**
     * Starts at the root; subclasses set [rootContent] first.
     */
    open suspend fun initManager() {
        cache.clear()
        parents.clear()
        currentEntity = null
        currentContent = rootContent
    }

    /**
     * Enters [container], a null one is the root. The state changes only once its content is read.
     */
    suspend fun enterContainer(container: E?): C {
        val content = getContent(container)
        if (container == null) parents.clear() else parents.add(container)
        currentEntity = container
        currentContent = content
        return content
    }

    suspend fun goUp(): C {
        val parent = parents.getOrNull(parents.size - 2)
        val content = getContent(parent)
        parents.removeLastOrNull()
        currentEntity = parent
        currentContent = content
        return content
    }

    suspend fun refreshContainer(): C {
        currentEntity?.let { cache.remove(it) }
        currentContent = getContent(currentEntity)
        return currentContent
    }

    open fun hasGoUp(): Boolean = !atRoot()

    open suspend fun getContent(container: E?): C {
        if (container == null) return rootContent
        return cache[container] ?: checkNotNull(readEntityList(container)) { "No content of ${getName(container)}" }
            .also { cache[container] = it }
    }

    fun parentsToString(): String = parents.joinToString("/") { getName(it) }

    fun currentContainerEmpty(): Boolean = getSize(currentContent) == 0

    fun atRoot(): Boolean = currentEntity == null

    abstract fun getName(item: E?): String

    abstract fun getSize(container: C): Int

    abstract suspend fun readEntityList(parent: E?): C?
}
