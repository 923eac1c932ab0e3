/*
 * Receives each card failure after it has been mapped to a FiliaError.
 */
package com.brileno.filia.mobilesdk.nfc.internal

import com.brileno.filia.mobilesdk.model.FiliaError

internal interface ErrorCallback {
    fun onError(error: FiliaError)
}
