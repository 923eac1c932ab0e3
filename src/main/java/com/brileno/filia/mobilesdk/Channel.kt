package com.brileno.filia.mobilesdk

/**
 * Abstract, so channels such as HostedWalletSource and NfcSource extend it from their own packages.
 */
abstract class Channel
