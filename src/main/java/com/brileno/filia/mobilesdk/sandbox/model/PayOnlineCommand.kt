/*
 * Describes an online payment between two wallets; its reference text may be null.
 */
package com.brileno.filia.mobilesdk.sandbox.model

internal data class PayOnlineCommand (
    val amount: Int,
    val recipientWallet: String,
    val senderWallet: String,
    val referenceText: String?
)
