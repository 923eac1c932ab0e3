/*
 * Turns a received frame into a typed Message: byte 1 selects the kind and the bytes from index 2
 * onward form the payload. parse handles request frames, passing connection and payment requests
 * to MessageCodec, and decode handles response frames that carry a one-byte flag. Type 0x03
 * becomes a RawPayload in both. Unknown types, wrong lengths and bad flag values throw
 * IllegalStateException through error.
 */
package com.brileno.filia.mobilesdk.ble.message

abstract class Message {
    abstract val type: Byte

    abstract val payload: ByteArray

    companion object {
        fun parse(byteArray: ByteArray): Message {
            // A frame shorter than two bytes throws here; a frame of exactly two bytes yields an
            // empty payload, because 2..1 is an empty range.
            val type = byteArray[1]
            val payload = byteArray.slice(2..byteArray.lastIndex).toByteArray()

            return when (type) {
                // connection request
                0x01.toByte() -> MessageCodec.decodeConnectRequest(payload)
                // payment request
                0x02.toByte() -> MessageCodec.decodePaymentRequest(payload)
                // raw payload
                0x03.toByte() -> RawPayload(payload)
                else -> error("Unexpected message type")
            }
        }

        fun decode(byteArray: ByteArray): Message {
            val type = byteArray[1]
            val payload = byteArray.slice(2..byteArray.lastIndex).toByteArray()

            return when (type) {
                // connection response
                0x01.toByte() -> ConnectionResponse(decodeFlag(payload))
                // payment response
                0x02.toByte() -> PaymentResponse(decodeFlag(payload))
                // raw payload
                0x03.toByte() -> RawPayload(payload)
                else -> error("Unexpected message type")
            }
        }

        private fun decodeFlag(payload: ByteArray): Boolean {
            // The payload must be exactly one byte: 0x00 maps to true and 0x01 to false, so the
            // frame [x, 0x02, 0x00] decodes to PaymentResponse(true).
            if (payload.size > 1 || payload.isEmpty()) error("Unexpected message length")

            return when (payload[0]) {
                0x00.toByte() -> true
                0x01.toByte() -> false
                else -> error("Unexpected message content")
            }
        }
    }
}
