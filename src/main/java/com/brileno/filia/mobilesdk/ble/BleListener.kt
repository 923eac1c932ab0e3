package com.brileno.filia.mobilesdk.ble

import android.bluetooth.BluetoothDevice
import com.brileno.filia.mobilesdk.model.FiliaCurrency

/**
 * @interface BleListener
 *
 * @brief Provides callback methods for the SDK to communicate with the hosting app.
 */
interface BleListener {

    /**
     * @method onPowerChanged
     *
     * @brief Gives information about changes in the Bluetooth powered state.
     *
     * @param powered Current power state of Bluetooth.
     */
    fun onPowerChanged(powered: Boolean) { }

    /**
     * @method onScanningChanged
     *
     * @brief Informs the hosting app that scanning for Bluetooth devices has started or stopped.
     *
     * @param scanning True if a scan is currently running, false if no scan is running.
     */
    fun onScanningChanged(scanning: Boolean)

    /**
     * @method onDevicesFound
     *
     * @brief Passes a list of devices that are currently in the area and have been detected.
     *
     * @param devices A list of detected devices.
     */
    fun onDevicesFound(devices: List<BluetoothDevice>)

    /**
     * @method onConnected
     *
     * @brief Called when a Bluetooth connection has been established.
     */
    fun onConnected()

    /**
     * @method onAmountReceived
     *
     * @brief Informs the hosting app about how much money has been transferred via Bluetooth.
     *
     * @param amount Amount of money.
     * @param currency Currency as {@seealso FiliaCurrency}
     */
    fun onAmountReceived(amount: Int, currency: FiliaCurrency)

    /**
     * @method onTransferCompleted
     *
     * @brief Called when an interactive Bluetooth transfer was successfully completed.
     */
    fun onTransferCompleted()

    /**
     * @method onCancelled
     *
     * @brief Called when an interactive Bluetooth transfer was cancelled by one of the participating parties.
     */
    fun onCancelled()

    /**
     * @method onTransfer
     *
     * @brief Informs the hosting app that an outgoing or incoming BLE transfer is in progress.
     *
     * @param direction In which direction the message is being transferred.
     * @param type Type of the Bluetooth message.
     * @param message The transferred message.
     */
    fun onTransfer(direction: ConnectionDirection, type: String?, message: String)

    /**
     * @method onConnectionLost
     *
     * @brief Called when the current BLE connection break.
     */
    fun onConnectionLost()

    /**
     * Passed to onTransfer to say whether the reported message was received by this device or sent
     * from it. INCOMING covers received messages and OUTGOING covers sent ones.
     */
    enum class ConnectionDirection {
        INCOMING,
        OUTGOING
    }

}
