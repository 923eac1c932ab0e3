/*
 * Callbacks SmartCardConnection raises, often from background threads, as a card session changes
 * state.
 */
package com.brileno.filia.mobilesdk.nfc

interface SmartCardListener {
    fun onCleared()

    fun onPinRequired()

    fun onCardNeeded()

    fun onPleaseKeepHolding()

    fun onPinVerificationFailed(retriesLeft: Int)

    fun onReady()
}
