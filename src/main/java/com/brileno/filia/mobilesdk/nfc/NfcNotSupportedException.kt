/*
 * Thrown by FiliaNfcConnectivity when the device lacks the NFC feature.
 */
package com.brileno.filia.mobilesdk.nfc

class NfcNotSupportedException: Throwable()
