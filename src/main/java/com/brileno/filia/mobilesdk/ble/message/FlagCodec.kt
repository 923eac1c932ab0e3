package com.brileno.filia.mobilesdk.ble.message

/**
 * ConnectionResponse and PaymentResponse both use this, so acceptance is encoded identically in
 * each.
 */
internal object FlagCodec {
    // Inverted encoding: 0 when accepted, 1 otherwise.
    fun toByte(accepted: Boolean): Byte =
        if (!accepted) {
            1
        } else {
            0
        }
}
