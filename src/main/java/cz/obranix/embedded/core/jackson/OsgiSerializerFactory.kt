/*
 * Picks JSON serializers by the value's raw class: boxed doubles and Kotlin's empty list and map
 * singletons get their own serializers, and anything else goes to the standard bean serializer
 * factory. The checks run in order, so the first match wins.
 */
package cz.obranix.embedded.core.jackson

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JavaType
import com.fasterxml.jackson.databind.JsonMappingException
import com.fasterxml.jackson.databind.JsonSerializer
import com.fasterxml.jackson.databind.SerializerProvider
import com.fasterxml.jackson.databind.ser.BeanSerializerFactory
import com.fasterxml.jackson.databind.ser.std.NumberSerializers
import java.io.IOException

open class OsgiSerializerFactory : BeanSerializerFactory(null) {

    /**
     * Runtime class of the empty-list singleton, computed once per factory. A value from
     * emptyList() matches it, while listOf(1) does not and falls through to super.
     */
    private val emptyListClass: Class<out List<Any>> = emptyList<Any>()::class.java
    /**
     * Same as the list field, for the singleton returned by emptyMap().
     */
    private val emptyMapClass: Class<out Map<Any, Any>> = emptyMap<Any, Any>()::class.java

    @Throws(JsonMappingException::class)
    override fun createSerializer(prov: SerializerProvider, origType: JavaType): JsonSerializer<Any> {
        // Serialize boxed doubles with the primitive double serializer
        if (Double::class.javaObjectType.isAssignableFrom(origType.rawClass)) {
            // The serializer is built with Kotlin's Double::class.java, which is the primitive
            // double class. A primitive double raw type fails the isAssignableFrom check above and
            // goes to super.
            @Suppress("UNCHECKED_CAST")
            return NumberSerializers.DoubleSerializer(Double::class.java) as JsonSerializer<Any>
        }

        // Handle empty list
        if (emptyListClass.isAssignableFrom(origType.rawClass)) {
            return object : JsonSerializer<Any>() {
                @Throws(IOException::class)
                override fun serialize(value: Any?, gen: JsonGenerator, serializers: SerializerProvider) {
                    // Writes [] with a declared size of 0, so any value reaching this serializer
                    // comes out as an empty JSON array.
                    gen.writeStartArray(arrayOf<String>(), 0)
                    gen.writeEndArray()
                }
            }
        }

        // Handle empty map
        if (emptyMapClass.isAssignableFrom(origType.rawClass)) {
            return object : JsonSerializer<Any>() {
                @Throws(IOException::class)
                override fun serialize(value: Any?, gen: JsonGenerator, serializers: SerializerProvider) {
                    // Writes {} without reading the value.
                    gen.writeStartObject()
                    gen.writeEndObject()
                }
            }
        }

        // Lists, maps and other types with any other class are handled by the default factory.
        return super.createSerializer(prov, origType)
    }
}
