/*
 * Session lookup result: either no session, or success carrying its id.
 */
package com.brileno.filia.mobilesdk.hostedwallet.model

sealed class SessionIdResponse {
    object NoSessionFound : SessionIdResponse()
    data class Success(val sessionId: String) : SessionIdResponse()
}
