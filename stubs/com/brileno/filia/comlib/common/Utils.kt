// Stand-in for the card vendor's comlib Utils (not served by any registry): the two hex
// conversions that d/hex/HexUtils.kt delegates to, written here.
package com.brileno.filia.comlib.common

object Utils {
    /** Upper-case hex, two digits a byte: {0x0A, 0xFF} gives "0AFF". */
    @JvmStatic
    fun ByteArrayToHexString(bytes: ByteArray): String =
        bytes.joinToString("") { "%02X".format(it.toInt() and 0xFF) }

    /** Reads two hex digits a byte, either case; an odd length or a non-hex digit throws. */
    @JvmStatic
    fun HexStringToByteArray(hex: String): ByteArray {
        require(hex.length % 2 == 0) { "Odd hex length: $hex" }
        return ByteArray(hex.length / 2) { hex.substring(it * 2, it * 2 + 2).toInt(16).toByte() }
    }
}
