/*
 * Holds a currency's ISO code, display symbol and an integer factor.
 */
package com.brileno.filia.mobilesdk.sandbox.model

data class CurrencyConfig(
    val currencyIsoCode: String,
    val factor: Int,
    val symbol: String
)
