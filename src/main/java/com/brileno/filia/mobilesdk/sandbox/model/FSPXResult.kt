/*
 * Generic envelope that pairs a status string with an optional payload of type T.
 */
package com.brileno.filia.mobilesdk.sandbox.model

data class FSPXResult<T>(
    val data: T?,
    val status: String
)
