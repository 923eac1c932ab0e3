/*
 * Extends HostedWalletTransaction with the pagingCursor from the FSPX record and passes every
 * other constructor argument straight to the parent. This keeps the cursor readable on a
 * transaction that has already been converted.
 */
package com.brileno.filia.mobilesdk.sandbox.model

import com.brileno.filia.mobilesdk.hostedwallet.model.HostedWalletStatus
import com.brileno.filia.mobilesdk.hostedwallet.model.HostedWalletTransaction
import com.brileno.filia.mobilesdk.model.FiliaTransactionStatus
import com.brileno.filia.mobilesdk.model.FiliaTransactionType
import com.brileno.filia.mobilesdk.model.TransactionAmount

import java.util.Date

class HostedWalletTransactionWithPagination(
    id: String,
    type: FiliaTransactionType,
    status: FiliaTransactionStatus?,
    date: Date,
    amount: TransactionAmount,
    senderId: String,
    receiverId: String,
    referenceText: String?,
    hostedWalletStatus: HostedWalletStatus,
    val pagingCursor: Int
) : HostedWalletTransaction(
    id,
    type,
    status,
    date,
    amount,
    senderId,
    receiverId,
    referenceText,
    hostedWalletStatus
)
