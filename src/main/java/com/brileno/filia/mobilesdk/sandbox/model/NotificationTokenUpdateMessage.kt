/*
 * Carries a device token as a single message field.
 */
package com.brileno.filia.mobilesdk.sandbox.model

internal data class NotificationTokenUpdateMessage(
    val deviceToken: String
)
