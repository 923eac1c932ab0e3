/*
 * Names both wallets and the direction of a transfer session. Each TransferFlow carries its own
 * string value.
 */
package com.brileno.filia.mobilesdk.sandbox.model

data class InitSession(val senderWallet: String, val recipientWallet: String, val transferFlow: TransferFlow) {
    enum class TransferFlow(val value: String) {
        SMARTCARD_TO_HOSTED_WALLET("smartcardToWallet"),
        HOSTED_WALLET_TO_SMARTCARD("walletToSmartcard")
    }
}
