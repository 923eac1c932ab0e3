package com.brileno.filia.mobilesdk.nfc.verifier

/**
 * Response from a verifier server.
 *
 * @property sig The signature issued by the verifier server.
 */
data class VerifierResponse(
    val sig: String
)
