package com.brileno.filia.mobilesdk.hostedwallet.model

/**
 * @class InvalidWalletAddress
 *
 * Throwable Exception with a describing message
 */
class InvalidWalletAddress
    : Throwable("The URN is not valid. A Well formed URN looks like this: urn:wallet:financialprovider.payment:123e4567-e89b-12d3-a456-426614174000 ")
