/*
 * Lazily builds a single Jackson mapper and shares it through the companion across every factory
 * instance. instance is a replaceable default factory. A subclass may override createMapper, but
 * only the first instance to read mapper actually builds the one that is kept.
 */
package cz.obranix.embedded.core

import com.fasterxml.jackson.annotation.JsonAutoDetect
import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.annotation.PropertyAccessor
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.MapperFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.json.JsonMapper

open class JacksonMapperFactory {
    companion object {
        @JvmStatic
        var instance: JacksonMapperFactory = JacksonMapperFactory()

        // Shared by all factory instances.
        @Volatile
        private var cachedMapper: ObjectMapper? = null
    }
    val mapper: ObjectMapper
        get() {
            // Double-checked locking: the volatile field lets later reads skip the lock, and the
            // second null check inside the lock stops two racing threads from each building a
            // mapper.
            if (cachedMapper == null)
                synchronized(JacksonMapperFactory) {
                    if (cachedMapper == null)
                        cachedMapper = createMapper()
                }
            return cachedMapper as ObjectMapper
        }

    open fun createMapper(): JsonMapper {
        val mapper = JsonMapper()
        // Jackson will not call setAccessible on non-public members.
        mapper.disable(MapperFeature.CAN_OVERRIDE_ACCESS_MODIFIERS)
        // Null-valued properties are left out when serializing.
        mapper.setDefaultPropertyInclusion(JsonInclude.Include.NON_NULL)
        mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
        // Constructors and factory methods are not auto-detected as creators. Only public getters,
        // is-getters and fields are, while setters keep Jackson's default.
        mapper.setVisibility(PropertyAccessor.CREATOR, JsonAutoDetect.Visibility.NONE)
        mapper.setVisibility(PropertyAccessor.GETTER, JsonAutoDetect.Visibility.PUBLIC_ONLY)
        mapper.setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.PUBLIC_ONLY)
        mapper.setVisibility(PropertyAccessor.IS_GETTER, JsonAutoDetect.Visibility.PUBLIC_ONLY)
        return mapper
    }
}
