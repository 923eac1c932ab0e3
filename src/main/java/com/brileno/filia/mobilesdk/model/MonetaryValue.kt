package com.brileno.filia.mobilesdk.model

import com.brileno.filia.mobilesdk.Logger
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.NumberFormat
import java.util.Locale
import kotlin.math.log10

interface MonetaryValue {
    val value: Number
    val currency: FiliaCurrency

    /**
     * Formats the monetary value to a string using the current system locale.
     *
     * @param currencyStyle If `true` the currency symbol will be added, otherwise
     * the format will omit it and just include the value.
     * @return The formatted monetary value as a String.
     */
    fun toFormattedString(currencyStyle: Boolean = true): String {
        // Formatting failures are caught below and fall back to the unscaled raw value.
        try {
            // A factor of zero or less leaves the value unscaled; 1234 with factor 100 gives
            // 12.34.
            val value = when {
                (currency.factor > 0) -> this.value.toDouble() / currency.factor
                else -> this.value
            }

            return if (currencyStyle) {
                val currencyFormat = NumberFormat.getCurrencyInstance()
                // Fraction digits follow log10(factor): 100 gives 2, and a factor like 50 gives
                // only 1.
                currencyFormat.minimumFractionDigits = log10(currency.factor.toDouble()).toInt()
                // Separators follow the default locale, but currency.symbol overrides the symbol,
                // not isoCode.
                val symbols = DecimalFormatSymbols(Locale.getDefault())
                symbols.currencySymbol = currency.symbol
                (currencyFormat as DecimalFormat).decimalFormatSymbols = symbols
                currencyFormat.format(value)
            } else {
                val decimalFormat = DecimalFormat()
                decimalFormat.minimumFractionDigits = log10(currency.factor.toDouble()).toInt()
                decimalFormat.format(value)
            }
        } catch (e: IllegalArgumentException) {
            Logger.error("MonetaryValue", "Could not format balance as the currencyCode is not a valid 3-letter alphabetic code.")
            // Unscaled fallback, so 1234 with factor 100 prints as "1234".
            return this.value.toString()
        }
    }
}
