package com.brileno.filia.mobilesdk.sandbox.model

import c.c.c.e_2

/**
 * The two nullable fields are null when the body omits them.
 */
data class FSPXErrorBody(
    val errorMsgForDev: String,
    val status: String,
    val errorMsgForUser: String,
    val statusCode: Int,
    val debugInfo: e_2?,
    val formErrors: e_2?
)
