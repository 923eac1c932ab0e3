/*
 * Long-valued MonetaryValue; formatting divides value by the currency's factor.
 */
package com.brileno.filia.mobilesdk.model

data class Balance (override val value: Long, override val currency: FiliaCurrency) : MonetaryValue
