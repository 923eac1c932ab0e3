/*
 * Data class describing one hosted wallet, so equality covers every field; status is a plain
 * String, with locked, active and inactive defined as companion constants.
 */
package com.brileno.filia.mobilesdk.hostedwallet.model

import com.brileno.filia.mobilesdk.model.FiliaCurrency

data class HostedWallet(
    val name: String,
    val balance: Long,
    val currency: FiliaCurrency,
    val id: String,
    val status: String,
    val restrictions: HostedWalletRestrictions?
) {

    companion object {
        const val STATUS_LOCKED = "locked"
        const val STATUS_ACTIVE = "active"
        const val STATUS_INACTIVE = "inactive"
    }
}
