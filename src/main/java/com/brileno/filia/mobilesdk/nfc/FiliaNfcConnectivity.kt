/*
 * Hands out one shared NfcConnector, created on first request, after checking that the device
 * reports the NFC system feature; otherwise NfcNotSupportedException is thrown.
 */
package com.brileno.filia.mobilesdk.nfc

import android.content.Context
import android.content.pm.PackageManager

object FiliaNfcConnectivity {

    @JvmStatic
    @Throws(NfcNotSupportedException::class)
    fun getConnector(applicationContext: Context): NfcConnector {
        if(!applicationContext.packageManager.hasSystemFeature(PackageManager.FEATURE_NFC))
            throw NfcNotSupportedException()

        return (filiaNfcConnector
            ?: NfcConnector(applicationContext).also { filiaNfcConnector = it })
    }

    private var filiaNfcConnector: NfcConnector? = null

}
