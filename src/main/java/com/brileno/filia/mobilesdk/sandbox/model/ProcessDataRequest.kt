/*
 * Pairs a list of string blobs with the session they belong to.
 */
package com.brileno.filia.mobilesdk.sandbox.model

internal data class ProcessDataRequest(
    val blob: List<String>,
    val sessionId: String
)
