/*
 * Error payload with developer and user messages, status, status code, and optional debug and
 * form-error JSON.
 */
package com.brileno.filia.mobilesdk.sandbox.model

import com.google.gson.JsonObject

data class FSPXErrorBody(
    val errorMsgForDev: String,
    val status: String,
    val errorMsgForUser: String,
    val statusCode: Int,
    val debugInfo: JsonObject?,
    val formErrors: JsonObject?
)
