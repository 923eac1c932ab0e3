/*
 * Direction of a FiliaTransaction, as held in its type property.
 */
package com.brileno.filia.mobilesdk.model

enum class FiliaTransactionType {
    SEND, RECEIVE
}
