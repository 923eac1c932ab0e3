/*
 * Limits attached to a hosted wallet; every field may be null.
 */
package com.brileno.filia.mobilesdk.hostedwallet.model

import java.util.Date

data class HostedWalletRestrictions(
    val maxAmountPerTransfer: Long?,
    val restrictedRecipients: List<String>?,
    val validUntil: Date?
)
