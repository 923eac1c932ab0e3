package com.brileno.filia.mobilesdk.nfc

import android.content.Context
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.nfc.tech.IsoDep
import com.brileno.filia.mobilesdk.nfc.internal.SmartCardConnection

/**
 * Each discovered tag is passed to the same SmartCardConnection.
 */
class NfcConnector(applicationContext: Context) : NfcAdapter.ReaderCallback {

    private val connection = SmartCardConnection()

    /**
     * Receives the card session's events; handed on to the connection.
     */
    var listener: SmartCardListener?
        set(value) { connection.listener = value }
        get() = connection.listener

    init {
        // fails when the device has no NFC adapter
        val adapter: NfcAdapter = NfcAdapter.getDefaultAdapter(applicationContext)
    }

    override fun onTagDiscovered(tag: Tag?) {
        // IsoDep.get returns null for tags without IsoDep support; those tags are skipped.
        val provider = IsoDep.get(tag)
        connection.connect(provider ?: return)
    }
}
