/*
 * Declares the NFC kind of Target, adding no members of its own.
 */
package com.brileno.filia.mobilesdk.nfc

import com.brileno.filia.mobilesdk.Target

class NfcTarget : Target()
