/*
 * Returns null when isNull reports the key absent or JSON null; otherwise it returns optString's
 * text.
 */
package cz.obranix.embedded.core

import org.json.JSONObject

fun JSONObject.optStringOrNull(key: String): String? = if (isNull(key)) null else optString(key)
