/*
 * Bundles what a hosted-wallet forward needs: a client, a data listener, the own wallet URN, a
 * SOURCE or TARGET role, and success and error callbacks.
 */
package com.brileno.filia.mobilesdk.hostedwallet

import java.util.LinkedList

class HostedWalletForwarder(
    client: HostedWalletClient,
    private val forwardDataListener: ForwardDataListener,
    ownWalletUrn: String,
    walletType: WalletType,
    private val successCallback: () -> Unit,
    private val errorCallback: (Throwable) -> Unit
) {
    enum class WalletType {
        SOURCE, TARGET
    }
    private val forwardMessageIds: MutableList<String> = LinkedList()
}
