/*
 * Currency description; MonetaryValue divides amounts by factor and shows symbol.
 */
package com.brileno.filia.mobilesdk.model

data class FiliaCurrency(val isoCode: String, val factor: Int, val symbol: String)
