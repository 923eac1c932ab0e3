/*
 * Watches the system broadcast for Bluetooth on/off changes and reports them to the listener. It
 * hands listener storage and advertising to a BleConnector built from the platform
 * BluetoothManager and its adapter. Building an instance registers the receiver on the given
 * context and creates the connector, so both are ready before any method is called.
 */
package com.brileno.filia.mobilesdk.ble

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.brileno.filia.mobilesdk.ble.message.BleConnector

internal class BleController(applicationContext: Context) {

    private val connector: BleConnector

    private val stateReceiver = object : BroadcastReceiver() {

        // Only the final STATE_ON and STATE_OFF states are reported. Turning-on and turning-off
        // states fall through silently, and so does a missing extra, which defaults to ERROR.
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == BluetoothAdapter.ACTION_STATE_CHANGED) {
                when (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)) {
                    BluetoothAdapter.STATE_ON -> listener?.onPowerChanged(true)
                    BluetoothAdapter.STATE_OFF -> listener?.onPowerChanged(false)
                }
            }
        }

    }

    init {
        applicationContext.registerReceiver(
                stateReceiver,
                IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED)
        )

        val manager = applicationContext.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        connector = BleConnector(manager, manager.adapter)
    }

    /**
     * No value is stored here: reads and writes go to the connector, so the receiver's power
     * reports reach whatever listener the connector holds.
     */
    var listener: BleListener?
        set(value) = connector.attachListener(value)
        get() = connector.listener

    fun startAdvertising(context: Context) = connector.initialize(context)

    fun startScan() = connector.stop()

}
