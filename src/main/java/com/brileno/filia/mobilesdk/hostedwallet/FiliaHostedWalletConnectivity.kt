package com.brileno.filia.mobilesdk.hostedwallet

import com.brileno.filia.mobilesdk.FiliaCallback
import com.brileno.filia.mobilesdk.hostedwallet.model.HostedWallet

object FiliaHostedWalletConnectivity {
    /**
     * Retrieves a list of hosted wallets.
     *
     * @param callback should contain the result and a filia error.
     *
     * To initialise your callback you must follow the example code below:
     *
     * val callback : FiliaCallback<List<HostedWallet>> = object :
     * FiliaCallback<List<HostedWallet>>{
     * override fun onSuccess(result: List<HostedWallet>) {
     * }
     * override fun onError(error: Throwable) {
     * }
     */
    @JvmStatic
    fun getHostedWalletList(client: HostedWalletClient, callback: FiliaCallback<List<HostedWallet>>) {
        // Both outcomes are passed to the caller's callback unchanged, on whatever thread the
        // client reports them. The list is not filtered by status or restrictions here.
        client
            .fetchWallets(object : FiliaCallback<List<HostedWallet>> {
                override fun onError(error: Throwable) {
                    callback.onError(error)
                }

                override fun onSuccess(result: List<HostedWallet>) {
                    callback.onSuccess(result)
                }
            })
    }

    /**
     *Serve as the entry point to a HostedWalletSource.
     *
     *@param hostedWalletClient The HostedWalletClient used for creating the source.
     *@param walletId The hosted wallet ID being used as the source.
     *@return An instance of the newly created source.
     */
    @JvmStatic
    fun getSource(hostedWalletClient: HostedWalletClient, walletId: String): HostedWalletSource {
        // walletId is not checked here; it goes straight to the source.
        return HostedWalletSource(hostedWalletClient, walletId)
    }

    /**
     * Serve as the entry point to a HostedWalletTarget.
     *
     * @param client the HostedWalletClient is used for creating the HostedWalletTarget
     * @param walletId The hosted wallet ID used as the Target
     * @return Instance of the newly created Target
     */
    @JvmStatic
    fun getTarget(client: HostedWalletClient, walletId: String): HostedWalletTarget {
        // walletId is not checked here; it goes straight to the target.
        return HostedWalletTarget(client, walletId)
    }
}
