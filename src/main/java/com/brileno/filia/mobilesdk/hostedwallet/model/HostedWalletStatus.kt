/*
 * Lifecycle states that HostedWalletTransaction uses to decide retry and cancel.
 */
package com.brileno.filia.mobilesdk.hostedwallet.model

enum class HostedWalletStatus {
    PENDING,
    FAILED,
    SUCCESS,
    VALUE_NOTE_SENT,
    ABORTED

}
