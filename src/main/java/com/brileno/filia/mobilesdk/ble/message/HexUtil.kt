/*
 * Renders bytes as uppercase hex for log lines, two digits per byte with no separators.
 */
package com.brileno.filia.mobilesdk.ble.message

object HexUtil {
    private val HEX_DIGITS = "0123456789ABCDEF".toCharArray()
    fun toHex(byteArray: ByteArray): String {
        val builder = StringBuffer()
        for (byte in byteArray) {
            builder.apply {
                // The infix operators and and ushr share precedence and bind left to right, so
                // byte 0xFF becomes Int -1, is masked to 0xF0 and shifted to 15, which gives 'F'.
                append(HEX_DIGITS[byte.toInt() and 0xf0 ushr 4])
                append(HEX_DIGITS[byte.toInt() and 0xf])
            }
        }
        return builder.toString()
    }
}
