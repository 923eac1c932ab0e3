/*
 * FiliaError whose type names one of three nearby-connection failure causes.
 */
package com.brileno.filia.mobilesdk.model

class NearbyError(val type: Type) : FiliaError() {
    enum class Type {
        CONNECTION_LOST,
        CLOSED_CONNECTION_WHEN_WENT_INTO_BACKGROUND,
        BT_DISABLED
    }
}
