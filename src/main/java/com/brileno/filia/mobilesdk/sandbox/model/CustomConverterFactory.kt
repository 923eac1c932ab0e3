package com.brileno.filia.mobilesdk.sandbox.model

import g.c_2
import g.d_2
import i.a
import i.b_2
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * A converter for the FSPX data wrapper.
 */
class CustomConverterFactory constructor(gson: c.c.c.a) : a.a_2() {

    private val gsonConverterFactory: i.d.a.a = i.d.a.a.a(gson)

    override fun requestBodyConverter(
        type: Type?, parameterAnnotations: Array<Annotation>,
        methodAnnotations: Array<Annotation>, retrofit: b_2
    ): a<*, c_2>? {
        // A null type throws NullPointerException here instead of reaching the delegate factory.
        return this.gsonConverterFactory.requestBodyConverter(type!!, parameterAnnotations, methodAnnotations, retrofit)
    }

    override fun responseBodyConverter(
        type: Type,
        annotations: Array<Annotation>,
        retrofit: b_2
    ): a<d_2, *>? {
        // Wraps the requested type as FSPXResult<type>
        val envelopedType = object : ParameterizedType {
            override fun getActualTypeArguments(): Array<Type> {
                return arrayOf(type)
            }

            // FSPXResult is a top-level class, so there is no owner type.
            override fun getOwnerType(): Type? {
                return null
            }

            override fun getRawType(): Type {
                return FSPXResult::class.java
            }
        }

        // The returned converter yields the whole FSPXResult envelope, not the bare requested
        // type.
        return this.gsonConverterFactory.responseBodyConverter(envelopedType, annotations, retrofit)
    }
}
