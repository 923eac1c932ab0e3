/*
 * Turns the server's string-typed wallet restrictions into HostedWalletRestrictions by parsing the
 * amount to Long and the expiry to Date.
 */
package com.brileno.filia.mobilesdk.sandbox.model

import com.brileno.filia.mobilesdk.hostedwallet.model.HostedWalletRestrictions
import java.text.SimpleDateFormat
import java.util.Locale

data class FSPXHostedWalletRestrictions(
    val maxAmountPerTransfer: String?,
    val restrictedRecipients: List<String>?,
    val validUntil: String?
) {

    fun toHostedWalletRestrictions(): HostedWalletRestrictions {
        // Throws NumberFormatException for non-integer text such as "10.5"; a null amount stays
        // null.
        val maxAmount = maxAmountPerTransfer?.toLong()

        val validity = validUntil?.let {
            // FSPX format is ISO 8601 but without milliseconds so we need a custom date parser
            val isoDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.getDefault())
            // The XXX pattern accepts offsets such as +02:00 or Z, and text with fractional
            // seconds makes parse throw ParseException.
            isoDateFormat.parse(it)
        }

        return HostedWalletRestrictions(
            maxAmountPerTransfer = maxAmount,
            restrictedRecipients = restrictedRecipients,
            validUntil = validity
        )
    }

}
