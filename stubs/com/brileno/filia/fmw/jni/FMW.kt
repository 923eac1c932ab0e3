// Stand-in for the card vendor's FMW middleware (a native library, not served by any registry),
// with just the members that SmartCardConnection calls. It talks to the card through the IsoDep
// it is given in plain ISO 7816 APDUs and computes its answers from the card's replies; the
// vendor's own card protocol and secure channel are not rebuilt.
package com.brileno.filia.fmw.jni

import android.nfc.tech.IsoDep
import com.brileno.filia.fmw.exceptions.FmwInvalidDataException
import com.brileno.filia.fmw.exceptions.FmwInvalidStateException
import com.brileno.filia.fmw.exceptions.SmartCardException
import com.brileno.filia.fmw.exceptions.VerificationFailedException

class FMW {
    interface ForwardDataListener {
        fun receiveData(data: ByteArray?)
    }

    interface MeInfoListener

    class CardData(val serial: ByteArray)

    private var isoDep: IsoDep? = null

    fun setIsoDep(isoDep: IsoDep) {
        this.isoDep = isoDep
    }

    // These feed the vendor's own protocol, which this stand-in does not run.
    fun setMeInfoListener(listener: MeInfoListener) {}
    fun setForwardDataListener(forward: Boolean, listener: ForwardDataListener) {}
    fun setTerminalState(state: Boolean) {}

    /** Needs the card's IsoDep first. */
    fun init() {
        if (isoDep == null) throw FmwInvalidStateException("No IsoDep set")
    }

    /** GET DATA (00 CA 00 index 00): the card answers its serial number. */
    fun getCardData(index: Int): CardData =
        CardData(transmit(byteArrayOf(0x00, 0xCA.toByte(), 0x00, index.toByte(), 0x00)))

    /** VERIFY (00 20 00 reference Lc PIN); 63Cx is a wrong PIN with x tries left. */
    fun verifyPin(reference: Int, pin: ByteArray) {
        try {
            transmit(byteArrayOf(0x00, 0x20, 0x00, reference.toByte(), pin.size.toByte()) + pin)
        } catch (e: SmartCardException) {
            if (e.statusWord and 0xFFF0 == 0x63C0) throw VerificationFailedException(e.statusWord and 0x0F)
            throw e
        }
    }

    /** Sends one APDU; returns the answer's data, or throws with any status other than 9000. */
    private fun transmit(apdu: ByteArray): ByteArray {
        val card = isoDep ?: throw FmwInvalidStateException("No IsoDep set")
        val answer = card.transceive(apdu)
        if (answer.size < 2) throw FmwInvalidDataException("Answer too short")
        val statusWord = (answer[answer.size - 2].toInt() and 0xFF shl 8) or (answer.last().toInt() and 0xFF)
        if (statusWord != 0x9000) throw SmartCardException(statusWord)
        return answer.copyOf(answer.size - 2)
    }
}
