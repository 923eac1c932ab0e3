package com.brileno.filia.mobilesdk.sandbox.model

import com.brileno.filia.mobilesdk.Logger
import g.d_2
import i.a

/**
 * Unwraps the FSPXResult so callers get only its data.
 */
internal class ResponseBodyConverter<T>(private val converter: a<d_2, FSPXResult<T>>): a<d_2, T> {
    override fun convert(responseBody: d_2): T? {
        val converted = converter.convert(responseBody)
        Logger.debug("ResponseBodyConverter", "Converted is $converted")

        // Only a non-null result with status "success" returns data; anything else throws.
        if (converted != null && converted.status == "success") return converted.data

        throw Throwable("Conversion didn't work")
    }
}
