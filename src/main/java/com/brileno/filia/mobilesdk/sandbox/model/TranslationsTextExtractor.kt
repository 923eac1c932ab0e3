package com.brileno.filia.mobilesdk.sandbox.model

import c.c.c.c_2
import c.c.c.e_2
import c.c.c.f_2

internal object TranslationsTextExtractor {
    @JvmStatic
    fun getTranslationFromTranslationJson(translationKeys: String, translations: e_2): String? {
        // A dotted path such as "a.b.c" is walked one key per level.
        val translationKeysSplit = translationKeys.split(".")
        var currentJsonElement: c_2 = translations
        for (key in translationKeysSplit) {
            // A missing key leaves the current element unchanged, so later keys are looked up at
            // the same level.
            if (currentJsonElement is e_2 && currentJsonElement.p(key)) {
                // The first f_2 found returns at once, even mid-path.
                when (val translation = currentJsonElement.o(key)) {
                    is e_2 -> currentJsonElement = translation
                    is f_2 -> return translation.p()
                }
            }
        }

        return null
    }
}
