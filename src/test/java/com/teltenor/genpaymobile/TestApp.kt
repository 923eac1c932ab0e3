package com.teltenor.genpaymobile

import androidx.core.content.FileProvider
import com.brileno.filia.mobilesdk.ble.BleControllerFactory
import com.teltenor.genpaymobile.example.launchApp

/**
 * Launches MainActivity as a new process would: Robolectric keeps static state between tests, so
 * the BLE controller and the FileProvider roots that an earlier test's application cached are
 * dropped first.
 */
fun launchFreshApp(): MainActivity {
    BleControllerFactory::class.java.getDeclaredField("controller").apply { isAccessible = true }.set(null, null)
    (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    return launchApp()
}
