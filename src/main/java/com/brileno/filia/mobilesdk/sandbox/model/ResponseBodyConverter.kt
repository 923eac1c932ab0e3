/*
 * Unwraps a FSPXResult envelope around a response body, so callers receive only its data. The
 * wrapped converter parses the body first, and this converter then checks the envelope's status.
 */
package com.brileno.filia.mobilesdk.sandbox.model

import com.brileno.filia.mobilesdk.Logger
import okhttp3.ResponseBody
import retrofit2.Converter

internal class ResponseBodyConverter<T>(private val converter: Converter<ResponseBody, FSPXResult<T>>): Converter<ResponseBody, T> {
    override fun convert(responseBody: ResponseBody): T? {
        val converted = converter.convert(responseBody)
        Logger.debug("ResponseBodyConverter", "Converted is $converted")

        // A result is accepted only when it is non-null and its status is exactly "success".
        if (converted != null && converted.status == "success") return converted.data

        // Any other outcome, such as a null result or another status, throws a plain Throwable
        // rather than an Exception.
        throw Throwable("Conversion didn't work")
    }
}
