/*
 * Answers a payment request under type 0x02 with one byte: 0x00 when accepted, 0x01 when refused.
 */
package com.brileno.filia.mobilesdk.ble.message

data class PaymentResponse(val accepted: Boolean) : Message() {
    override val type: Byte
        get() = 0x02
    override val payload: ByteArray
        get() = byteArrayOf(FlagCodec.toByte(accepted))
}
