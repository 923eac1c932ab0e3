/*
 * Connects this device to a peer over BLE, either as a central that scans and connects or as a
 * peripheral that advertises, and routes the events of both roles to one BleListener and their
 * received bytes to one data callback. The constructor sets the central's connection-state,
 * pairing and data callbacks and the peripheral's data callback. attachListener sets the remaining
 * callbacks, so those events are not passed on until it has been called. The central side creates
 * a PIN on connect and starts pairing, while the peripheral side reports the name and PIN that the
 * remote central sends.
 */
package com.brileno.filia.mobilesdk.ble.message

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Context
import com.brileno.filia.mobilesdk.ble.BleListener
import com.brileno.filia.mobilesdk.ble.BleListener.ConnectionDirection
import java.security.SecureRandom

class BleConnector(bluetoothManager: BluetoothManager, bluetoothAdapter: BluetoothAdapter) {
    /**
     * Bytes from both the central and the peripheral are forwarded here; it is invoked with ?., so
     * data is dropped while it is null.
     */
    var dataCallback: ((ByteArray) -> Unit)? = null
        private set

    private val central = BleCentral(bluetoothAdapter)
    private val peripheral = BlePeripheral(bluetoothManager, bluetoothAdapter)
    private val pinRandom = SecureRandom()

    /**
     * Records which role raised the latest connection change, whether the change was a connect or
     * a disconnect.
     */
    private var role: Role? = null
    var onComplete: (() -> Unit)? = null
        private set
    var listener: BleListener? = null
        private set

    init {
        // Accepted marks the link secure and reports it as connected; Rejected clears that state,
        // reports a cancellation and disconnects both roles.
        central.connectionStateListener = { response ->
            when (response) {
                is DeliveryStatus.Accepted -> {
                    setSecure(true)
                    listener?.onConnected()
                }
                DeliveryStatus.Rejected -> {
                    setSecure(false)
                    listener?.onCancelled()
                    reset()
                }
            }
        }
        // A rejected pairing is reported as a lost connection and tears down both roles through
        // reset.
        central.pairStateListener = { response ->
            when (response) {
                is DeliveryStatus.Accepted -> {
                    listener?.onTransferCompleted()
                }

                DeliveryStatus.Rejected -> {
                    listener?.onConnectionLost()
                    reset()
                }
            }
        }
        central.dataListener = { bytes ->
            dataCallback?.invoke(bytes)
        }
        peripheral.onDataReceived = { bytes ->
            dataCallback?.invoke(bytes)
        }
    }

    // Four-digit, zero-padded pairing PIN
    private fun generatePin(): String{
        // nextInt(10000) gives 0..9999, so a draw of 42 becomes "0042".
        return pinRandom.nextInt(10000).toString().padStart(4, '0')
    }

    /**
     * Both roles are disconnected, because either one may hold the active link.
     */
    fun reset() {
        central.disconnect()
        peripheral.disconnect()
    }

    /**
     * Each call replaces the callbacks set here, so only the most recent listener receives events.
     */
    fun attachListener(listener: BleListener?) {
        this.listener = listener

        central.connectionListener = { connected ->
            setConnected(connected)
            role = Role.Central
            setBusy(false)
            setSecure(false)
            listener?.onScanningChanged(connected)

            if(!connected) this.onComplete?.let { it() }
            if(connected) {
                // Only the connecting central creates the PIN; it sends the PIN with this
                // adapter's name to the peer and shows it locally as an OUTGOING transfer.
                val pin = generatePin()
                val name = BluetoothAdapter.getDefaultAdapter().name

                central.startPairing(pin, name)
                this.listener?.onTransfer(ConnectionDirection.OUTGOING, central.deviceName, pin)
            }
        }
        central.devicesListener = { devices ->
            listener?.onDevicesFound(devices)
        }
        peripheral.onConnectionState = { connected ->
            setConnected(connected)
            role = Role.Peripheral
            setBusy(false)
            setSecure(false)
            listener?.onScanningChanged(connected)

            if(!connected) this.onComplete?.let { it() }
        }
        // The name and PIN come from the remote central, so this side reports an INCOMING transfer
        // and creates no PIN.
        peripheral.onConnectionRequest = { name, pin ->
            listener?.onTransfer(ConnectionDirection.INCOMING, name, pin)
        }
        peripheral.onPaymentRequest = { amount, currency ->
            listener?.onAmountReceived(amount, currency)
        }
    }

    fun initialize(context: Context) {
        peripheral.startAdvertising(context)
    }

    fun stop() {
        central.startScan()
    }

    fun setConnected(status: Boolean) {

    }

    fun setSecure(status: Boolean) {

    }

    fun setBusy(status: Boolean) {

    }

    enum class Role {
        Central,
        Peripheral
    }
}
