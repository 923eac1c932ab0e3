/*
 * Checks that getHostedWalletList passes the client's answer on to the caller's callback
 * unchanged. A fake HostedWalletClient answers at once through the given lambda, and fetch records
 * whatever reaches onSuccess or onError.
 */
package com.brileno.filia.mobilesdk.hostedwallet

import com.brileno.filia.mobilesdk.FiliaCallback
import com.brileno.filia.mobilesdk.hostedwallet.model.HostedWallet
import com.brileno.filia.mobilesdk.model.FiliaCurrency
import org.junit.Assert.assertEquals
import org.junit.Test

class FiliaHostedWalletConnectivityTest {
    /**
     * Values are returned in arrival order, so a success or an error delivered twice, or not at
     * all, shows up as a different list.
     */
    private fun fetch(answer: (FiliaCallback<List<HostedWallet>>) -> Unit): List<Any> {
        val got = mutableListOf<Any>()
        val client = object : HostedWalletClient {
            override fun fetchWallets(callback: FiliaCallback<List<HostedWallet>>) = answer(callback)
        }
        FiliaHostedWalletConnectivity.getHostedWalletList(client, object : FiliaCallback<List<HostedWallet>> {
            override fun onSuccess(value: List<HostedWallet>) { got.add(value) }
            override fun onError(error: Throwable) { got.add(error) }
        })
        return got
    }

    @Test
    fun walletListAndErrorReachTheCallback() {
        // The callback must get this very list, and in the second case this very exception, as its
        // only value.
        val wallets = listOf(HostedWallet("Main", 1234, FiliaCurrency("EUR", 100, "€"), "w1", HostedWallet.STATUS_ACTIVE, null))
        assertEquals(listOf(wallets), fetch { it.onSuccess(wallets) })
        val error = IllegalStateException("offline")
        assertEquals(listOf(error), fetch { it.onError(error) })
    }
}
