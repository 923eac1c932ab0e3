/*
 * Pairs an error category with a status word; connection and FMW-state failures use the codes -1
 * to -3.
 */
package com.brileno.filia.mobilesdk.nfc.internal

internal class SmartCardError(val type: ErrorType, val statusWord: Int) {
    enum class ErrorType {
        NOT_ENOUGH_BALANCE,
        NO_SUITABLE_DENOMINATION,
        SECURE_CHANNEL,
        TOO_MUCH_DATA,
        POLICY_VIOLATION,
        TECHNICAL_ERROR,
        CONNECTION_LOST
    }
}
