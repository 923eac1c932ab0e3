package com.brileno.filia.mobilesdk.model

/** Indicates that the transaction was successful, but we could not fetch the new balance */
class GetBalanceAfterTransactionError(val error: Throwable) : FiliaError()
