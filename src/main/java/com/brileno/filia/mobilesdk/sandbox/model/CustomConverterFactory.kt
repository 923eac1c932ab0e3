/*
 * Plugs into Retrofit so that request bodies go through plain Gson and every response is parsed as
 * an FSPXResult envelope around the requested type. Request conversion is handed to Gson's factory
 * unchanged. For responses, the factory builds the ParameterizedType FSPXResult<T> at runtime,
 * asks Gson for a converter of that type, and wraps the result in ResponseBodyConverter.
 */
package com.brileno.filia.mobilesdk.sandbox.model

import com.google.gson.Gson
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * A converter for the FSPX data wrapper.
 */
class CustomConverterFactory(gson: Gson) : Converter.Factory() {

    private val gsonConverterFactory: GsonConverterFactory = GsonConverterFactory.create(gson)

    override fun requestBodyConverter(
        type: Type?, parameterAnnotations: Array<Annotation>,
        methodAnnotations: Array<Annotation>, retrofit: Retrofit
    ): Converter<*, RequestBody>? {
        // The type!! throws NullPointerException if a null type ever arrives, because Gson's
        // factory needs a non-null Type.
        return this.gsonConverterFactory.requestBodyConverter(type!!, parameterAnnotations, methodAnnotations, retrofit)
    }

    /**
     * For a call declared to return Foo, Gson parses FSPXResult<Foo>, so the payload must sit
     * under the data field.
     */
    override fun responseBodyConverter(
        type: Type,
        annotations: Array<Annotation>,
        retrofit: Retrofit
    ): Converter<ResponseBody, *>? {
        // Wraps the requested type as FSPXResult<type>
        val envelopedType = object : ParameterizedType {
            override fun getActualTypeArguments(): Array<Type> {
                return arrayOf(type)
            }

            // Null owner, because FSPXResult is a top-level class and not nested.
            override fun getOwnerType(): Type? {
                return null
            }

            override fun getRawType(): Type {
                return FSPXResult::class.java
            }
        }

        // Gson reads the whole FSPXResult envelope; ResponseBodyConverter hands the caller its data.
        @Suppress("UNCHECKED_CAST")
        return ResponseBodyConverter(this.gsonConverterFactory.responseBodyConverter(envelopedType, annotations, retrofit)
                as Converter<ResponseBody, FSPXResult<Any>>)
    }
}
