/*
 * Creates one BleController on the first call and hands the same instance back on later calls, but
 * only on devices that report Bluetooth LE support.
 */
package com.brileno.filia.mobilesdk.ble

import android.content.Context
import android.content.pm.PackageManager

internal object BleControllerFactory {

    private var controller: BleController? = null

    @JvmStatic
    @Throws(BleUnavailableException::class)
    fun getController(applicationContext: Context): BleController {
        if (!applicationContext.packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            throw BleUnavailableException()
        }

        // Once an instance is cached, contexts passed in later calls are ignored. The feature
        // check above still runs first on every call.
        return controller ?: BleController(applicationContext).also { controller = it }
    }

}
