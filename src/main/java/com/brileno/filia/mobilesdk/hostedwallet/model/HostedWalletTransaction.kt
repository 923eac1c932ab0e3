/*
 * Models a hosted wallet transaction as a FiliaTransaction with a reference text and a
 * HostedWalletStatus. The retry and cancel flags are computed on each read from the type, the
 * receiver id and that status. equals, hashCode and toString are written by hand over all
 * constructor properties.
 */
package com.brileno.filia.mobilesdk.hostedwallet.model

import com.brileno.filia.mobilesdk.model.FiliaTransaction
import com.brileno.filia.mobilesdk.model.FiliaTransactionStatus
import com.brileno.filia.mobilesdk.model.FiliaTransactionType
import com.brileno.filia.mobilesdk.model.TransactionAmount
import java.util.Date

open class HostedWalletTransaction(
    override val id: String,
    override val type: FiliaTransactionType,
    override val status: FiliaTransactionStatus?,
    override val date: Date,
    override val amount: TransactionAmount,
    override val senderId: String,
    override val receiverId: String,
    val referenceText: String?,

    val hostedWalletStatus: HostedWalletStatus
) : FiliaTransaction {
    /**
     * Substring check, so the marker counts wherever it appears in the id.
     */
    private fun isHardwareWalletId(walletId: String): Boolean {
        return walletId.contains(WalletURN.HARDWARE_WALLET)
    }

    /**
     * True only for a SEND to a hardware wallet id whose status is PENDING or VALUE_NOTE_SENT; for
     * example, such a SEND in SUCCESS gives false.
     */
    override val canBeRetried: Boolean
        get() {

            return (type == FiliaTransactionType.SEND &&
                    isHardwareWalletId(receiverId) &&
                    (hostedWalletStatus == HostedWalletStatus.PENDING || hostedWalletStatus == HostedWalletStatus.VALUE_NOTE_SENT))
        }

    /**
     * Narrower than canBeRetried: VALUE_NOTE_SENT allows a retry but not a cancel, so only PENDING
     * qualifies.
     */
    override val canBeCancelled: Boolean
        get() {
            return (type == FiliaTransactionType.SEND &&
                    isHardwareWalletId(receiverId) &&
                    hostedWalletStatus == HostedWalletStatus.PENDING)
        }

    /**
     * The javaClass check keeps a subclass instance unequal to a base instance even when all
     * fields match; nullable status and referenceText compare with null-safe equality.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as HostedWalletTransaction

        if (id != other.id) return false
        if (type != other.type) return false
        if (status != other.status) return false
        if (date != other.date) return false
        if (amount != other.amount) return false
        if (senderId != other.senderId) return false
        if (receiverId != other.receiverId) return false
        if (referenceText != other.referenceText) return false
        if (hostedWalletStatus != other.hostedWalletStatus) return false

        return true
    }

    /**
     * Uses the same fields as equals, with multiplier 31 and 0 for a null status or referenceText,
     * so equal objects hash alike.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + type.hashCode()
        result = 31 * result + (status?.hashCode() ?: 0)
        result = 31 * result + date.hashCode()
        result = 31 * result + amount.hashCode()
        result = 31 * result + senderId.hashCode()
        result = 31 * result + receiverId.hashCode()
        result = 31 * result + (referenceText?.hashCode() ?: 0)
        result = 31 * result + hostedWalletStatus.hashCode()
        return result
    }

    /**
     * Also prints the derived retry and cancel flags, evaluated at call time.
     */
    override fun toString(): String {
        return "HostedWalletTransaction(" +
                "id='$id', " +
                "type=$type, " +
                "status=$status, " +
                "date=$date, " +
                "amount=$amount, " +
                "senderId='$senderId', " +
                "receiverId='$receiverId', " +
                "referenceText=$referenceText, " +
                "hostedWalletStatus=$hostedWalletStatus, " +
                "canBeRetried=$canBeRetried, " +
                "canBeCancelled=$canBeCancelled" +
                ")"
    }


}
