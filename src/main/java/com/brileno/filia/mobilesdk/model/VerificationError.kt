package com.brileno.filia.mobilesdk.model

/** Indicates that verification of the payment failed */
class VerificationError(val retriesLeft: Int) : FiliaError()
