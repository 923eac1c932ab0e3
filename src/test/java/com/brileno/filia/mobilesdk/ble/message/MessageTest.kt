/*
 * Checks the BLE message layer against hand-built frames, each a zero byte, the message's type
 * byte and its payload. Requests go through Message.parse and responses through Message.decode.
 * The splitter and both hex helpers are checked on fixed inputs.
 */
package com.brileno.filia.mobilesdk.ble.message

import com.brileno.filia.mobilesdk.ble.frame.MessageSplitter
import com.brileno.filia.mobilesdk.d.hex.bytesToHex
import com.brileno.filia.mobilesdk.d.hex.hexToBytes
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class MessageTest {
    /**
     * Uses the same header as the whole frames in the BLE test, so a request that comes back equal
     * proves that its payload encodes and parses without loss.
     */
    private fun frame(message: Message) = byteArrayOf(0, message.type) + message.payload

    @Test
    fun requestsComeBackWholeThroughTheirFrame() {
        val connection = ConnectionRequest(1, "Zoë's till", "0420")
        assertEquals(connection, Message.parse(frame(connection)))
        val payment = PaymentRequest(1250, "EUR", "€", 100)
        assertEquals(payment, Message.parse(frame(payment)))
        // Type 3 is expected back as RawPayload holding only the bytes after the two-byte header,
        // here 7 and 8, and type 9 must throw.
        val raw = Message.parse(byteArrayOf(0, 3, 7, 8)) as RawPayload
        assertArrayEquals(byteArrayOf(7, 8), raw.getRawBytes())
        assertThrows(IllegalStateException::class.java) { Message.parse(byteArrayOf(0, 9, 1)) }
    }

    @Test
    fun responsesDecodeTheInvertedFlagByte() {
        // Flag byte 0 decodes to true and 1 to false, and encoding PaymentResponse(false) gives 1
        // again; an extra trailing byte or a flag of 2 must throw.
        assertEquals(ConnectionResponse(true), Message.decode(byteArrayOf(0, 1, 0)))
        assertEquals(PaymentResponse(false), Message.decode(byteArrayOf(0, 2, 1)))
        assertArrayEquals(byteArrayOf(0, 2, 1), frame(PaymentResponse(false)))
        assertThrows(IllegalStateException::class.java) { Message.decode(byteArrayOf(0, 1, 0, 0)) }
        assertThrows(IllegalStateException::class.java) { Message.decode(byteArrayOf(0, 1, 2)) }
    }

    @Test
    fun splitterCutsToTheFrameLimit() {
        val message = ByteArray(40) { it.toByte() }
        // With a limit of 20 the test expects chunks of at most 15 bytes: 40 bytes give 15, 15 and
        // 10, and joined they give the message back; isOversized agrees that 15 fits and 16 does
        // not.
        val chunks = MessageSplitter(message, 20).splitAll()
        assertEquals(listOf(15, 15, 10), chunks.map { it.size })
        assertArrayEquals(message, chunks.reduce { a, b -> a + b })
        assertFalse(MessageSplitter.isOversized(15, 20))
        assertTrue(MessageSplitter.isOversized(16, 20))
    }

    @Test
    fun hexBothWays() {
        // Both encoders must give upper-case hex with two digits a byte, and hexToBytes must read
        // either case.
        assertEquals("A7000F", HexUtil.toHex(byteArrayOf(0xA7.toByte(), 0, 15)))
        assertEquals("A7000F", bytesToHex(byteArrayOf(0xA7.toByte(), 0, 15)))
        assertArrayEquals(byteArrayOf(0xA7.toByte(), 0, 15), hexToBytes("a7000F"))
    }
}
