package com.brileno.filia.mobilesdk.sandbox.model

/**
 * Used to wrap hosted wallet client errors from FSPX into throwable.
 */
class HostedWalletThrowable(val hostedWalletClientError: FSPXErrorBody) : Throwable()
