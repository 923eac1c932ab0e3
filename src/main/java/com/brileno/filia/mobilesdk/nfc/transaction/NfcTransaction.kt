/*
 * Abstract base for NFC transactions, implementing FiliaTransaction without adding members.
 */
package com.brileno.filia.mobilesdk.nfc.transaction

import com.brileno.filia.mobilesdk.model.FiliaTransaction

abstract class NfcTransaction : FiliaTransaction
