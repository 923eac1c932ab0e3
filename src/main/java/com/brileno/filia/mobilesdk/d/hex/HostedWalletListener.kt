/*
 * Callback pair through which hosted wallet sources and targets report completion or a FiliaError.
 */
package com.brileno.filia.mobilesdk.d.hex

import com.brileno.filia.mobilesdk.model.FiliaError

interface HostedWalletListener {
    fun onError(error: FiliaError)
    fun onComplete()
}
