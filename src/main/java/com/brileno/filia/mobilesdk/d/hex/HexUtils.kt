package com.brileno.filia.mobilesdk.d.hex

import com.brileno.filia.comlib.common.Utils

/**
 * Converts a byte array to an HEX-String
 */
fun bytesToHex(byteArray: ByteArray): String {
    // Delegates entirely to the comlib Utils conversion.
    return Utils.ByteArrayToHexString(byteArray)
}

/**
 * Converts a HEX-String to a byte array
 */
fun hexToBytes(hexString: String): ByteArray {
    // Delegates entirely to the comlib Utils conversion.
    return Utils.HexStringToByteArray(hexString)
}
