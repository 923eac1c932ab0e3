/*
 * Answers a connection request under type 0x01 with a one-byte payload: 0x00 when accepted, 0x01
 * when refused.
 */
package com.brileno.filia.mobilesdk.ble.message

data class ConnectionResponse(val accepted: Boolean) : Message() {
    override val type: Byte
        get() = 0x01
    override val payload: ByteArray
        get() = byteArrayOf(FlagCodec.toByte(accepted))
}
