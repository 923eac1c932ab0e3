/*
 * Starts a payment for an amount within a session.
 */
package com.brileno.filia.mobilesdk.sandbox.model

internal data class StartApduPaymentRequest(
    val amount: Int,
    val sessionId: String
)
