/*
 * Gson-based reified helpers that parse a String, a JSONObject's text, or any object serialised to
 * JSON first, into T. They throw NullPointerException when Gson returns null, as it does for empty
 * input.
 */
package cz.obranix.embedded.ricoh.core

import com.google.gson.Gson

import cz.obranix.embedded.core.JsonConverter

import org.json.JSONObject

@Throws(JsonConverter.JsonParseException::class)
internal inline fun <reified T : Any> String.fromJson(): T {
    return Gson().fromJson(this, T::class.java) ?: throw NullPointerException()
}

@Throws(JsonConverter.JsonParseException::class)
internal inline fun <reified T : Any> JSONObject.fromJson(): T {
    return toString().fromJson()
}

@Throws(JsonConverter.JsonParseException::class)
internal inline fun <reified T : Any> Any.fromJson(): T {
    return Gson().fromJson(Gson().toJson(this), T::class.java) ?: throw NullPointerException()
}
