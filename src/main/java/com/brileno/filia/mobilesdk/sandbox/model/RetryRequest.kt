/*
 * Names the session a retry applies to.
 */
package com.brileno.filia.mobilesdk.sandbox.model

internal data class RetryRequest(
    val sessionId: String
)
