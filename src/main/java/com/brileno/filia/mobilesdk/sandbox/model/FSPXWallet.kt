/*
 * Holds an FSPX sandbox wallet record and maps it to the SDK HostedWallet, using a currency the
 * caller supplies because the record carries none.
 */
package com.brileno.filia.mobilesdk.sandbox.model

import com.brileno.filia.mobilesdk.hostedwallet.model.HostedWallet
import com.brileno.filia.mobilesdk.model.FiliaCurrency

data class FSPXWallet(
    val walletId: String,
    val nameOfWallet: String,
    val legalEntityId: String,
    val createdAt: String,
    val updatedAt: String,
    val balance: String,
    val status: String,
    val restrictions: FSPXHostedWalletRestrictions?
) {
    /**
     * balance is text, so toLong throws NumberFormatException unless it is a whole number. Null
     * restrictions stay null.
     */
    fun toHostedWallet(currency: FiliaCurrency): HostedWallet {
        return HostedWallet(
            nameOfWallet,
            balance.toLong(),
            currency,
            this.walletId,
            status,
            restrictions?.toHostedWalletRestrictions()
        )
    }

}
