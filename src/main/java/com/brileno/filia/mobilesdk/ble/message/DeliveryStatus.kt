/*
 * A closed set of two outcomes: a delivery was either accepted or rejected.
 */
package com.brileno.filia.mobilesdk.ble.message

sealed class DeliveryStatus {
    object Accepted : DeliveryStatus()
    object Rejected : DeliveryStatus()
}
