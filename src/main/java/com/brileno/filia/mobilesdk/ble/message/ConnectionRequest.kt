/*
 * Holds a connection request's version, client name and pin; its payload is re-encoded by
 * MessageCodec on each read.
 */
package com.brileno.filia.mobilesdk.ble.message

data class ConnectionRequest(
    val version: Int,
    val name: String,
    val pin: String
) : Message() {
    override val type: Byte
        get() = 0x01
    override val payload: ByteArray
        get() = MessageCodec.encodeConnectRequest(this)
}
