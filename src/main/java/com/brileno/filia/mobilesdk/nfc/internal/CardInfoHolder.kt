/*
 * Internal holder with one read-only string property whose getter runs on every read.
 */
package com.brileno.filia.mobilesdk.nfc.internal

internal class CardInfoHolder {

    val info: String
        get() = throw NullPointerException()
}
