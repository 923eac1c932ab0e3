/*
 * Read-only transaction contract; status may be null, so callers must handle a missing state as
 * well as the enum's four values.
 */
package com.brileno.filia.mobilesdk.model

import java.util.Date

interface FiliaTransaction {
    val date: Date
    val amount: TransactionAmount
    val type: FiliaTransactionType
    val receiverId: String
    val senderId: String
    val id: String
    val status: FiliaTransactionStatus?
    val canBeRetried: Boolean
    val canBeCancelled: Boolean
}
