/*
 * Declares the NFC kind of Channel, adding no members of its own.
 */
package com.brileno.filia.mobilesdk.nfc

import com.brileno.filia.mobilesdk.Channel

class NfcSource : Channel()
