package com.brileno.filia.mobilesdk.sandbox.model

/**
 * Response carrying blob data.
 *
 * @property blob The blob data.
 */
data class BlobResponse(
    val blob: List<String>
)
