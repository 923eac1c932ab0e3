/*
 * Alias only: any String is accepted where a WalletId is expected.
 */
package com.brileno.filia.mobilesdk.model

typealias WalletId = String
