package com.brileno.filia.mobilesdk.ble.frame

import java.util.LinkedList
import kotlin.math.ceil

/**
 * The [MessageSplitter] is a helper class for producing chunks of messages that
 * will fit into BLE frames of the specified length.
 */
internal class MessageSplitter(private val message: ByteArray, upperFrameLimit: Int) {
    companion object {
        /**
         * True when dataLength exceeds bleMessageLength minus 5 bytes (3 meta, 2 chunk header),
         * e.g. 20 allows 15.
         */
        fun isOversized(dataLength: Int, bleMessageLength: Int): Boolean {
            val bleMessageMetaBytes = 3
            val chunkHeaderBytes = 2
            val limit = bleMessageLength - bleMessageMetaBytes - chunkHeaderBytes
            return dataLength > limit
        }
    }

    private var chunkIndex = 0
    // frame limit minus the BLE message meta bytes and the chunk header bytes
    private val chunkSize = upperFrameLimit - 3 - 2
    /**
     * Example: upperFrameLimit 20 gives chunkSize 15, so 40 bytes make 3 chunks (15, 15, 10). An
     * empty message gives 0 chunks.
     */
    private val chunkCount = ceil(message.size / chunkSize.toDouble()).toInt()


    private fun nextChunk(): ByteArray {
        if (!hasNext()) {
            throw ChunkExhaustedException()
        }
        val minOffset = chunkSize * chunkIndex
        // The last chunk is cut at the message end, so it may be shorter than chunkSize.
        val maxOffset = kotlin.math.min(minOffset + chunkSize, message.lastIndex + 1)
        val chunk = message.copyOfRange(minOffset, maxOffset)
        chunkIndex += 1
        return chunk
    }

    private fun hasNext(): Boolean {
        return chunkIndex < chunkCount
    }


    /**
     * Returns chunks in message order; concatenating them restores the message.
     */
    fun splitAll(): List<ByteArray> {
        val chunks = LinkedList<ByteArray>()

        while (hasNext()) {
            chunks.add(nextChunk())
        }

        return chunks
    }
}
