/*
 * Fetches the list of hosted wallets, delivering the list or a failure through the given
 * FiliaCallback.
 */
package com.brileno.filia.mobilesdk.hostedwallet

import com.brileno.filia.mobilesdk.FiliaCallback
import com.brileno.filia.mobilesdk.hostedwallet.model.HostedWallet

interface HostedWalletClient {

    fun fetchWallets(callback: FiliaCallback<List<HostedWallet>>)
}
