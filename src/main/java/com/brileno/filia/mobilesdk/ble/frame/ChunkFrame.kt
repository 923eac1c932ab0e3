package com.brileno.filia.mobilesdk.ble.frame

internal class ChunkFrame(private val header: Byte) {
    private var payload = ByteArray(0)

    fun toBytes(): ByteArray {
        // Output is a zero byte, then the header byte, then all appended payloads in order.
        return byteArrayOf(0) + byteArrayOf(header) + payload
    }

    /**
     * Drops the first two bytes of each frame and keeps the rest.
     */
    fun appendPayload(bleMessageBytes: ByteArray) {
        // the first two bytes hold the frame id and the chunk header
        val offset = 2
        payload += bleMessageBytes.copyOfRange(offset, bleMessageBytes.size)
    }
}
