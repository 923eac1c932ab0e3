/*
 * Holds the session id from a response.
 */
package com.brileno.filia.mobilesdk.sandbox.model

internal data class SessionIdResponse(
    val sessionId: String
)
