/*
 * Received amount with a verified flag that defaults to true.
 */
package com.brileno.filia.mobilesdk.model

data class ReceivedMoney(val value: TransactionAmount, val verified: Boolean = true)
