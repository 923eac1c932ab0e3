/*
 * Models one transfer record from the FSPX sandbox and converts it into the SDK's
 * HostedWalletTransaction, as seen from a given wallet. The conversion takes the direction from
 * which side that wallet is on. It maps the FSPX status into both the coarse SDK status and the
 * detailed hosted wallet status, and parses the update timestamp. It returns a
 * HostedWalletTransactionWithPagination, so the paging cursor is kept through the conversion.
 */
package com.brileno.filia.mobilesdk.sandbox.model

import com.brileno.filia.mobilesdk.hostedwallet.model.HostedWalletStatus
import com.brileno.filia.mobilesdk.hostedwallet.model.HostedWalletTransaction
import com.brileno.filia.mobilesdk.model.FiliaCurrency
import com.brileno.filia.mobilesdk.model.FiliaTransactionStatus
import com.brileno.filia.mobilesdk.model.FiliaTransactionType
import com.brileno.filia.mobilesdk.model.TransactionAmount

import java.text.SimpleDateFormat
import java.util.Locale

data class FSPXTransaction(
    val pagingCursor: Int,
    val transferId: String,

    val senderWallet: String,
    val recipientWallet: String,

    val referenceText: String?,

    val createdAt: String,
    val updatedAt: String,

    val amount: Int,
    val status: Status
) {
    enum class Status(val value: String) {
        PENDING("pending"),
        FAILED("failed"),
        SUCCESS("success"),
        VALUE_NOTE_SENT("value_note_sent"),
        ABORTED("aborted")
    }

    fun toHostedWalletTransaction(
        walletId: String,
        currency: FiliaCurrency
    ): HostedWalletTransaction {
        // Only a match on senderWallet gives SEND. Any other walletId, including one that is
        // neither sender nor recipient, gives RECEIVE.
        val type = when (walletId) {
            senderWallet -> FiliaTransactionType.SEND
            else -> FiliaTransactionType.RECEIVE
        }
        // This local shadows the status property, which is why the next when reads this.status.
        // VALUE_NOTE_SENT has no SDK counterpart and reports as PENDING, while ABORTED becomes
        // CANCELLED.
        val status = when (status) {
            Status.PENDING -> FiliaTransactionStatus.PENDING
            Status.FAILED -> FiliaTransactionStatus.FAILED
            Status.SUCCESS -> FiliaTransactionStatus.SUCCESS
            Status.ABORTED -> FiliaTransactionStatus.CANCELLED
            Status.VALUE_NOTE_SENT -> FiliaTransactionStatus.PENDING
        }

        val fspxStatus = when (this.status) {
            Status.PENDING -> HostedWalletStatus.PENDING
            Status.FAILED -> HostedWalletStatus.FAILED
            Status.SUCCESS -> HostedWalletStatus.SUCCESS
            Status.ABORTED -> HostedWalletStatus.ABORTED
            Status.VALUE_NOTE_SENT -> HostedWalletStatus.VALUE_NOTE_SENT
        }

        // The date comes from updatedAt, not createdAt. Text that does not match this pattern,
        // which includes an offset, makes parse throw ParseException.
        val date =
            SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", Locale.getDefault())
                .parse(updatedAt)!!

        return HostedWalletTransactionWithPagination(
            transferId, type, status, date,
            TransactionAmount(amount, currency), senderWallet, recipientWallet,
            referenceText, fspxStatus, pagingCursor
        )
    }
}
