package com.brileno.filia.mobilesdk.ble.message

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Context
import com.brileno.filia.mobilesdk.ble.BleListener
import com.brileno.filia.mobilesdk.ble.BleListener.ConnectionDirection
import java.security.SecureRandom

class BleConnector(bluetoothManager: BluetoothManager, bluetoothAdapter: BluetoothAdapter) {
    var dataCallback: ((ByteArray) -> Unit)? = null
        private set

    private val classicLink = BleCentral(bluetoothAdapter)
    private val bleLink = BlePeripheral(bluetoothManager, bluetoothAdapter)
    private val pinRandom = SecureRandom()

    private var role: Role? = null
    var onComplete: (() -> Unit)? = null
        private set
    var listener: BleListener? = null
        private set

    init {
        classicLink.connectionStateListener = { response ->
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
                else -> {}
            }
        }
        classicLink.pairStateListener = { response ->
            when (response) {
                is DeliveryStatus.Accepted -> {
                    listener?.onTransferCompleted()
                }

                DeliveryStatus.Rejected -> {
                    listener?.onConnectionLost()
                    reset()
                }
                else -> {}
            }
        }
        classicLink.dataListener = { bytes ->
            dataCallback?.invoke(bytes)
        }
        bleLink.onDataReceived = { bytes ->
            dataCallback?.invoke(bytes)
        }
    }

    // Four-digit, zero-padded pairing PIN
    private fun generatePin(): String{
        return pinRandom.nextInt(10000).toString().padStart(4, '0')
    }

    fun reset() {
        classicLink.disconnect()
        bleLink.disconnect()
    }

    fun attachListener(listener: BleListener?) {
        this.listener = listener

        classicLink.connectionListener = { connected ->
            setConnected(connected)
            role = Role.Central
            setBusy(false)
            setSecure(false)
            listener?.onScanningChanged(connected)

            if(!connected) this.onComplete?.let { it() }
            if(connected) {
                val pin = generatePin()
                val name = BluetoothAdapter.getDefaultAdapter().name

                classicLink.startPairing(pin, name)
                this.listener?.onTransfer(ConnectionDirection.OUTGOING, classicLink.deviceName, pin)
            }
        }
        classicLink.devicesListener = { devices ->
            listener?.onDevicesFound(devices)
        }
        bleLink.onConnectionState = { connected ->
            setConnected(connected)
            role = Role.Peripheral
            setBusy(false)
            setSecure(false)
            listener?.onScanningChanged(connected)

            if(!connected) this.onComplete?.let { it() }
        }
        bleLink.onConnectionRequest = { name, pin ->
            listener?.onTransfer(ConnectionDirection.INCOMING, name, pin)
        }
        bleLink.onPaymentRequest = { amount, currency ->
            listener?.onAmountReceived(amount, currency)
        }
    }

    fun initialize(context: Context) {
        bleLink.startAdvertising(context)
    }

    fun stop() {
        classicLink.startScan()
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
