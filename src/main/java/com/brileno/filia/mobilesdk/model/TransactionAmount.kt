/*
 * Int-valued MonetaryValue with optional verification counts; the Long constructors narrow through
 * checkedValue, which throws above Int.MAX_VALUE.
 */
package com.brileno.filia.mobilesdk.model

data class TransactionAmount(
        override val value: Int,
        override val currency: FiliaCurrency,
        val verificationInformation: VerificationInformation? = null
) : MonetaryValue {

    constructor(value: Long, currency: FiliaCurrency) : this(checkedValue(value), currency)

    /**
     * Passes factor and symbol to FiliaCurrency in that constructor's own parameter order.
     */
    constructor(
            value: Long,
            currencyCode: String,
            currencySymbol: String,
            factor: Int
    ) : this(checkedValue(value), FiliaCurrency(currencyCode, factor, currencySymbol))

    companion object {
        // Compares against Int.MAX_VALUE (2147483647): 2147483648L throws RuntimeException, while
        // 2147483647L is returned unchanged.
        internal fun checkedValue(value: Long): Int {
            if (value > Int.MAX_VALUE) {
                throw RuntimeException("Value too big " + value)
            }
            return value.toInt()
        }
    }
}
