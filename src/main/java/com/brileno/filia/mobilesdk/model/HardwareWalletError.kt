/*
 * Error pairing a fixed category with an integer code; as a data class, instances with equal type
 * and code compare equal.
 */
package com.brileno.filia.mobilesdk.model

data class HardwareWalletError(val type: Type, val code: Int) : FiliaError() {
    enum class Type {
        CARDERROR_CANNOT_ESTABLISH_SECURE_CHANNEL,
        NOT_ENOUGH_BALANCE,
        TOO_MUCH_DATA,
        NO_SUITABLE_DENOMINATION,
        POLICY_VIOLATION,
        UNEXPECTED,
        CONNECTION_LOST,
        NOT_SUPPORTED_BY_APPLET,
    }
}
