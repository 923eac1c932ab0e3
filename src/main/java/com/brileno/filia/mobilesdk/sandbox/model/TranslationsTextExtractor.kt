/*
 * Looks up translated text by a dotted key path in a JSON object tree. Each key is applied in
 * turn, and the walk stops at the first primitive value.
 */
package com.brileno.filia.mobilesdk.sandbox.model

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive

internal object TranslationsTextExtractor {
    @JvmStatic
    fun getTranslationFromTranslationJson(translationKeys: String, translations: JsonObject): String? {
        // For example, "a.b" reads translations["a"]["b"] and returns that value as a string.
        val translationKeysSplit = translationKeys.split(".")
        var currentJsonElement: JsonElement = translations
        for (key in translationKeysSplit) {
            // A missing key means the path has no translation.
            if (currentJsonElement is JsonObject && currentJsonElement.has(key)) {
                // The first JsonPrimitive found returns at once, even mid-path.
                when (val translation = currentJsonElement.get(key)) {
                    is JsonObject -> currentJsonElement = translation
                    is JsonPrimitive -> return translation.asString
                }
            } else return null
        }

        // Reached when the keys run out before any primitive is found, for example when "a" names
        // an object.
        return null
    }
}
