/*
 * Carries an amount and currency details under type 0x02, with payload bytes re-encoded by
 * MessageCodec on each read.
 */
package com.brileno.filia.mobilesdk.ble.message

data class PaymentRequest(
    val amount: Int,
    val currencyIsoCode: String,
    val currencySymbol: String,
    val currencyFactor: Int
) : Message() {
    override val type: Byte
        get() = 0x02
    override val payload: ByteArray
        get() = MessageCodec.encodePaymentRequest(this)
}
