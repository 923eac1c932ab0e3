/*
 * Presents a hosted wallet as a Channel. Construction creates a SOURCE forwarder. Its success
 * callback calls listener.onComplete. Its error callback passes a FiliaError through unchanged and
 * wraps any other Throwable in ServerError.
 */
package com.brileno.filia.mobilesdk.hostedwallet

import com.brileno.filia.mobilesdk.Channel
import com.brileno.filia.mobilesdk.d.hex.HostedWalletListener
import com.brileno.filia.mobilesdk.model.FiliaError
import com.brileno.filia.mobilesdk.model.ServerError

class HostedWalletSource(
    private val hostedWalletClient: HostedWalletClient,
    private val walletId: String
): Channel() {

    /**
     * Read when a callback runs, not at construction; while null, completion and errors are
     * dropped.
     */
    var listener: HostedWalletListener? = null

    private val forwardDataListener = object : ForwardDataListener {}

    init {
        HostedWalletForwarder(
            hostedWalletClient, forwardDataListener, walletId,
            HostedWalletForwarder.WalletType.SOURCE,
            { listener?.onComplete() },
            { error ->
                when (error) {
                    is FiliaError -> listener?.onError(error)
                    else -> listener?.onError(ServerError(error))
                }
            }
        )
    }
}
