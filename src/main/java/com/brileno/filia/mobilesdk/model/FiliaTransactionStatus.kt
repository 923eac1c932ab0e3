/*
 * Outcome states that a FiliaTransaction's nullable status field can hold.
 */
package com.brileno.filia.mobilesdk.model

enum class FiliaTransactionStatus {
    SUCCESS, CANCELLED, FAILED, PENDING
}
