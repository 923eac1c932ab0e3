/*
 * Builds the string urn:wallet:<bic>:<walletId> and throws InvalidWalletAddress during
 * construction when that string fails the companion's regex.
 */
package com.brileno.filia.mobilesdk.hostedwallet.model

class WalletURN @Throws(InvalidWalletAddress::class) constructor(bic: String, val walletId: String) {
    private val bic: String = bic.removePrefix("https://").removeSuffix("/")

    val urn: String
        get() = "urn:wallet:$bic:${walletId}"

    override fun toString(): String {
        return urn
    }

    companion object {

        const val HARDWARE_WALLET = "hardware"

        private val urnReg = Regex("^urn:wallet:(?<authority>[A-Za-z0-9\\.-]+):(?<walletId>[\\w-]+)$")

        fun isValid(urn: String): Boolean {
            return urnReg.matches(urn)
        }

    }

    /**
     * Runs after bic is set above, so urn sees the stripped value.
     */
    init {
        if (!isValid(urn)) {
            throw InvalidWalletAddress()
        }
    }
}
