/*
 * Runs the Android GATT server and LE advertiser so a central can connect, then turns that
 * central's writes into app callbacks. A session starts only when a central enables notifications
 * through the client configuration descriptor, which sets connectedDevice. A disconnect or
 * unsubscribe from that same device ends the session. Writes to the write characteristic are
 * either parsed at once or gathered in pendingBuffer until a write whose first byte is 0x00
 * completes them. The parsed Message then goes to handleMessage, which fires one of the on*
 * callbacks. Outgoing frames wait in messageQueue and leave one at a time as indications, with
 * busy blocking each send until onNotificationSent reports the last one.
 */
package com.brileno.filia.mobilesdk.ble.message

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt.GATT_FAILURE
import android.bluetooth.BluetoothGatt.GATT_SUCCESS
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattServer
import android.bluetooth.BluetoothGattServerCallback
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.AdvertiseCallback
import android.bluetooth.le.AdvertiseData
import android.bluetooth.le.AdvertiseSettings
import android.bluetooth.le.AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.ParcelUuid
import com.brileno.filia.mobilesdk.ble.frame.ChunkFrame
import com.brileno.filia.mobilesdk.Logger
import com.brileno.filia.mobilesdk.model.FiliaCurrency
import java.util.Arrays
import java.util.LinkedList

// Acts as a BLE GATT peripheral: advertises the service and exchanges messages with a connected central.
@SuppressLint("MissingPermission")
class BlePeripheral(private val bluetoothManager: BluetoothManager, private val bluetoothAdapter: BluetoothAdapter) {
    /**
     * Set by startGattServer; null before it runs or if openGattServer gave null, and then every
     * send and response here is skipped.
     */
    private var gattServer: BluetoothGattServer? = null
    /**
     * Replaced by any later subscriber, so only the most recent central receives indications and
     * can end the session.
     */
    var connectedDevice: BluetoothDevice? = null
    /**
     * True while an indication is in flight; sendNext sends nothing until a successful
     * onNotificationSent or a new subscription clears it.
     */
    var busy: Boolean = false

    /**
     * Chunks gathered so far for a message split over several writes; null when no message is
     * partly received, and reset on each new subscription.
     */
    internal var pendingBuffer: ChunkFrame? = null

    /**
     * Last value from onMtuChanged; 0 until the central negotiates one.
     */
    private var mtu: Int = 0

    sealed class OutgoingMessage {
        class Frame : OutgoingMessage() {
            var flag: Boolean = false
            var header: Byte = 0
            lateinit var payload: ByteArray

            /**
             * Wire form is a flag byte (1 or 0), the header, then the payload: flag true, header
             * 0x02 and payload [0xAA] give 01 02 AA. Calling this before payload is set throws,
             * since payload is lateinit.
             */
            fun encode(): ByteArray {
                return byteArrayOf(if (flag) 1 else 0) + byteArrayOf(header) + payload
            }
        }
    }

    /**
     * FIFO of frames waiting for busy to clear; sendNext adds at the tail and polls the head.
     */
    private val messageQueue = LinkedList<OutgoingMessage>()

    /**
     * Name from the latest ConnectionRequest; nothing here resets it between sessions.
     */
    var clientName: String? = null

    /**
     * Receives true when a central subscribes, and false when that central disconnects or
     * unsubscribes.
     */
    var onConnectionState: ((Boolean) -> Unit)? = null
    var onConnectionRequest: ((String?, String) -> Unit)? = null
    var onPaymentRequest: ((Int, FiliaCurrency) -> Unit)? = null
    var onDataReceived: ((ByteArray) -> Unit)? = null

    // BLE Advertising --------------------------------------------------------------

    private val advertiseCallback = object : AdvertiseCallback() {
        // Failures are only logged; no callback reports them to the app.
        override fun onStartFailure(errorCode: Int) {
            logMessage("onStartFailure $errorCode")
            super.onStartFailure(errorCode)
        }

        override fun onStartSuccess(settings: AdvertiseSettings?) {
            logMessage("onStartSuccess $settings")
            super.onStartSuccess(settings)
        }
    }

    // BLE Server -------------------------------------------------------------------

    private val gattServerCallback = object : BluetoothGattServerCallback() {
        override fun onConnectionStateChange(device: BluetoothDevice, status: Int, newState: Int) {
            when (newState) {
                // A bare link starts no session; connectedDevice is set only when the central
                // enables notifications.
                BluetoothProfile.STATE_CONNECTED -> {
                }
                BluetoothProfile.STATE_DISCONNECTED -> {
                    // Disconnects of other devices, such as a central that never subscribed,
                    // change nothing here.
                    if (device == connectedDevice) {
                        logMessage("Disconnected from $device")
                        onConnectionState?.invoke(false)
                        connectedDevice = null
                    }
                }

                else -> logMessage("BluetoothDevice $newState: $device")
            }
        }

        override fun onServiceAdded(status: Int, service: BluetoothGattService) {
            logMessage("onServiceAdded $status ${service.uuid}")
            super.onServiceAdded(status, service)
        }

        override fun onCharacteristicWriteRequest(
            device: BluetoothDevice,
            requestId: Int,
            characteristic: BluetoothGattCharacteristic,
            preparedWrite: Boolean,
            responseNeeded: Boolean,
            offset: Int,
            value: ByteArray
        ) {
            logMessage("onCharacteristicWriteRequest")
            if (characteristic.uuid == GattUuids.writeUuid) {
                logMessage("Received BLE Message: ${HexUtil.toHex(value)}")
                if (value.isEmpty()) {
                    logMessage("Ignoring empty BLE message")
                } else if (value[0] == 0x00.toByte()) {
                    // A first byte of 0x00 marks a complete message, which is parsed alone when
                    // nothing is pending or as the last chunk of the buffered one.
                    if (pendingBuffer == null) {
                        val message = Message.parse(value)
                        handleMessage(message)
                    } else {
                        pendingBuffer?.apply {
                            // Clearing first lets the next write start fresh and leaves nothing
                            // stale if parsing throws; inside apply the receiver is still the old
                            // frame.
                            pendingBuffer = null
                            appendPayload(value)
                            val message = Message.parse(toBytes())
                            logMessage("Full message is ${HexUtil.toHex(message.payload)}")
                            handleMessage(message)
                        }
                    }
                } else {
                    // Any nonzero first byte marks a non-final chunk. The first such write opens a
                    // ChunkFrame from its second byte, and every chunk, this one included, is
                    // appended whole. For example, writes 01 05 AA, 01 05 BB and then 00 CC are
                    // combined and parsed once, at the third write.
                    if (pendingBuffer == null) {
                        // A single byte has no second byte for ChunkFrame, so it is dropped; with
                        // no buffer, the append below then does nothing.
                        if (value.size < 2) {
                            logMessage("Ignoring incomplete BLE chunk")
                        } else {
                            pendingBuffer = ChunkFrame(value[1])
                        }
                    }
                    pendingBuffer?.appendPayload(value)
                }
            } else {
                logMessage("unknown write UUID $value")
            }
            // Every write that needs a response gets GATT_SUCCESS echoing the value, even when it
            // was ignored or sent to another characteristic.
            if (responseNeeded) {
                logMessage("responseNeeded for onCharacteristicWriteRequest")
                gattServer?.sendResponse(device, requestId, GATT_SUCCESS, offset, value)
            }
        }

        override fun onDescriptorWriteRequest(
            device: BluetoothDevice, requestId: Int, descriptor: BluetoothGattDescriptor,
            preparedWrite: Boolean, responseNeeded: Boolean, offset: Int, value: ByteArray
        ) {
            // Only the client configuration descriptor is handled; writes to any other descriptor
            // get GATT_FAILURE.
            if (GattUuids.clientConfigUuid == descriptor.uuid) {
                if (Arrays.equals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, value)) {
                    logMessage("Connected to $device")
                    // A new subscription resets send and receive state, so an in-flight flag or
                    // half-received message from the previous session cannot block or mix into
                    // this one.
                    busy = false
                    pendingBuffer = null
                    connectedDevice = device

                    onConnectionState?.invoke(true)

                    logMessage("Subscribe device to notifications: $device")
                } else if (Arrays.equals(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE, value) && device == connectedDevice) {
                    // Only the active central's unsubscribe ends the session, as with disconnects.
                    logMessage("Unsubscribe device from notifications: $device")
                    // disconnect reads connectedDevice, so it must run before the field is cleared
                    // below.
                    disconnect()

                    onConnectionState?.invoke(false)

                    connectedDevice = null
                }
                if (responseNeeded) {
                    logMessage("responseNeeded for GATT_SUCCESS")
                    gattServer?.sendResponse(device, requestId, GATT_SUCCESS, offset, value)
                }
            } else {
                logMessage("Unknown descriptor write request")
                if (responseNeeded) {
                    logMessage("responseNeeded for GATT_FAILURE")
                    gattServer?.sendResponse(device, requestId, GATT_FAILURE, offset, value)
                }
            }
        }

        override fun onNotificationSent(device: BluetoothDevice, status: Int) {
            if (status == GATT_SUCCESS) {
                logMessage("Successfully indicated ${device.address}")
                busy = false
            } else {
                logMessage("Failed indicating ${device.address}")
            }

            // Runs after both outcomes; after a failure busy is still true, so this call returns
            // without sending.
            sendNext()

            super.onNotificationSent(device, status)
        }

        // Maps each parsed request onto its callback; Message subtypes without a branch here, such
        // as the response types, are only logged.
        @Suppress("CyclomaticComplexMethod")
        private fun handleMessage(message: Message) {
            logMessage("Received message $message")
            when (message) {
                is ConnectionRequest -> {
                    // Stored first, and the stored value is what the callback receives.
                    clientName = message.name
                    onConnectionRequest?.invoke(clientName, message.pin)
                }
                is PaymentRequest -> {
                    // FiliaCurrency takes ISO code, factor and symbol in that order, which differs
                    // from the field order of PaymentRequest.
                    onPaymentRequest?.invoke(message.amount, FiliaCurrency(message.currencyIsoCode, message.currencyFactor, message.currencySymbol))
                }
                is RawPayload -> {
                    onDataReceived?.invoke(message.getRawBytes())
                }
            }
        }

        override fun onMtuChanged(device: BluetoothDevice, mtu: Int) {
            logMessage("MTU with ${device.address}: $mtu")
            // The qualifier is needed because the parameter mtu shadows the field.
            this@BlePeripheral.mtu = mtu
            super.onMtuChanged(device, mtu)
        }
    }

    private fun startGattServer(context: Context) {
        logMessage("Starting server")
        // A server from an earlier start is closed before the new one replaces it.
        gattServer?.close()
        val server = bluetoothManager.openGattServer(context, gattServerCallback)
        this.gattServer = server
        // addService returns a Boolean, so this comparison is true only when openGattServer
        // returned null.
        if (server?.addService(GattUuids.createService()) == null) logMessage("Unable to start Gatt Server")
    }

    // Utilities

    private fun logMessage(s: String) {
        Logger.debug("BlePeripheral", s)
    }

    private fun postDelayedOnMainThread(delayMillis: Long, function: () -> Unit) {
        Handler(Looper.getMainLooper()).postDelayed({ function() }, delayMillis)
    }

    // Advertising ------------------------------------------------------------------

    fun startAdvertising(context: Context) {
        logMessage("Start advertising...")

        // The 128-bit service UUID goes in the advertisement and the device name in the scan
        // response, so the two do not share one packet.
        val advertiseData = AdvertiseData.Builder()
                .addServiceUuid(ParcelUuid(GattUuids.serviceUuid))
                .build()

        val scanResponse = AdvertiseData.Builder()
                .setIncludeDeviceName(true)
                .build()

        // A timeout of 0 advertises until stopped; connectable lets centrals open the GATT link.
        val settings = AdvertiseSettings.Builder()
                .setTimeout(0)
                .setConnectable(true)
                .setAdvertiseMode(ADVERTISE_MODE_LOW_LATENCY)
                .build()

        startGattServer(context)

        // Advertising starts 200 ms after the server is opened, posted to the main looper; if the
        // adapter has no LE advertiser, nothing is advertised and advertiseCallback never fires.
        postDelayedOnMainThread(200) {
            bluetoothAdapter.bluetoothLeAdvertiser?.startAdvertising(settings, advertiseData, scanResponse, advertiseCallback)
            setAdvertising(true)
        }
    }

    // Currently a no-op.
    fun setAdvertising(advertising: Boolean) {
    }

    /**
     * Enqueues message, if given, then sends the queue head unless a send is in flight. Only one
     * indication is outstanding at a time, and onNotificationSent calls this again to drain the
     * queue.
     */
    private fun sendNext(message: OutgoingMessage? = null) {
        if (message != null) {
            messageQueue.add(message)
        }

        if (messageQueue.isEmpty() || busy) return

        busy = true

        // Frame is the only OutgoingMessage subtype, so this when is exhaustive and m is always a
        // Frame.
        val m = when (val msg = messageQueue.poll()) {
            is OutgoingMessage.Frame -> msg
        }

        // With no connected device, the polled frame is discarded and busy stays true until the
        // next subscription.
        connectedDevice?.let { device ->
            val notifyCharacteristic = gattServer
                ?.getService(GattUuids.serviceUuid)
                ?.getCharacteristic(GattUuids.notifyUuid)

            notifyCharacteristic?.value = m.encode()
            logMessage("Sending BLE message: ${HexUtil.toHex(m.encode())}")
            // confirm set to true sends an indication, which the central must acknowledge.
            gattServer?.notifyCharacteristicChanged(device, notifyCharacteristic, true)
        }
    }

    /**
     * Asks the stack to drop the link to the current central; session state is cleared later by
     * STATE_DISCONNECTED, or by the caller as in the unsubscribe path.
     */
    fun disconnect() {
        connectedDevice?.let {
            logMessage("Disconnecting...")
            gattServer?.cancelConnection(it)
        }
    }
}
