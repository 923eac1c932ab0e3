package com.brileno.filia.mobilesdk.sandbox.model

/**
 * Cancel request.
 *
 * @property sessionId The session id to cancel the payment.
 */
data class CancelRequest(
    val sessionId: String
)
