/*
 * Acts as a BLE central for a terminal. It scans for devices advertising the service UUID,
 * connects over GATT, finds the write and notify characteristics, raises the MTU, enables
 * notifications, and then exchanges framed messages. Outgoing messages are split to fit the MTU,
 * prefixed with a continuation flag and a type byte, and passed one at a time through a command
 * queue gated by writeInFlight, which onCharacteristicWrite releases. Incoming notifications build
 * up in partialMessage until a frame whose first byte is zero arrives; the result is then decoded
 * and sent to the listener for its message kind. Setup runs as a fixed chain: connect, service
 * discovery, MTU request, descriptor write; connectionListener receives true only once that
 * descriptor write is acknowledged.
 */
package com.brileno.filia.mobilesdk.ble.message

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.ParcelUuid
import com.brileno.filia.mobilesdk.ble.frame.ChunkFrame
import com.brileno.filia.mobilesdk.ble.frame.MessageSplitter
import com.brileno.filia.mobilesdk.Logger
import java.util.LinkedList

// BluetoothGatt.GATT_ERROR, which the SDK no longer exposes.
private const val GATT_ERROR = 133

/**
 * Handles BLE connections and communication with the terminal via BLE.
 */
class BleCentral(private val bluetoothAdapter: BluetoothAdapter) {
    /**
     * Connection handle for the current link; it is replaced on each GATT_ERROR reconnect, and
     * every queued command writes or disconnects through it.
     */
    private var gatt: BluetoothGatt? = null
    /**
     * Set in onServicesDiscovered; while it is null, enqueueCommand treats each write as not taken
     * and drops it.
     */
    private var writeCharacteristic: BluetoothGattCharacteristic? = null
    private var responseCharacteristic: BluetoothGattCharacteristic? = null
    private var scanning = false
    /**
     * True while one command has been handed to the GATT stack and not yet acknowledged; it blocks
     * any further command from starting, so at most one write is outstanding.
     */
    var writeInFlight = false

    /**
     * Keyed by device address, so a device reported many times by the scanner is stored and
     * announced only once.
     */
    private val discoveredDevices: MutableMap<String, BluetoothDevice> = mutableMapOf()

    var devicesListener: ((List<BluetoothDevice>) -> Unit)? = null
    var connectionListener: ((Boolean) -> Unit)? = null
    var connectionStateListener: ((DeliveryStatus) -> Unit)? = null
    var pairStateListener: ((DeliveryStatus) -> Unit)? = null
    var dataListener: ((ByteArray) -> Unit)? = null

    private var device: BluetoothDevice? = null
    var context: Context? = null
    private var reconnectAttempts = 0
    /**
     * Holds the chunked message being received; it is non-null only between the first continuation
     * frame and the final frame.
     */
    internal var partialMessage: ChunkFrame? = null

    /**
     * FIFO of commands waiting for the single in-flight slot; it is cleared when the link finally
     * drops.
     */
    private val commandQueue: LinkedList<Command> = LinkedList()
    /**
     * Starts at 23, the default BLE ATT MTU, and is replaced only by a successful onMtuChanged;
     * sendMessage uses it to decide whether to split.
     */
    private var mtu: Int = 23

    val deviceName: String?
        get() = device?.name

    /**
     * Called on each new connection and when no characteristics are found, so a half-received
     * message or a stuck write flag from an earlier link does not carry over.
     */
    private fun clearState() {
        writeInFlight = false
        context = null
        partialMessage = null
    }

    /**
     * Every result, single or batched, goes through onDeviceFound, which filters out duplicates.
     */
    private val scanCallback = object : ScanCallback() {
        override fun onScanResult(callbackType: Int, result: ScanResult) {
            onDeviceFound(result.device)
            super.onScanResult(callbackType, result)
        }

        override fun onScanFailed(errorCode: Int) {
            log("onScanFailed failed $errorCode")
            super.onScanFailed(errorCode)
        }

        override fun onBatchScanResults(results: MutableList<ScanResult>?) {
            log("onBatchScanResults $results")
            if (results != null) {
                for (result in results) {
                    val device = result.device
                    onDeviceFound(device)
                }
            }
            super.onBatchScanResults(results)
        }
    }

    /**
     * Posts to the main looper whatever thread the caller is on; the GATT callbacks use it to
     * delay discovery and the MTU request.
     */
    fun runDelayed(delayMillis: Long, function: () -> Unit) {
        Handler(Looper.getMainLooper()).postDelayed({ function() }, delayMillis)
    }

    private fun enableResponseNotifications(gatt: BluetoothGatt) {
        // Look up the client configuration descriptor of the response characteristic
        val descriptor = responseCharacteristic
                ?.getDescriptor(GattUuids.clientConfigUuid)

        // Enable notifications locally and write the descriptor to the device

        descriptor?.let {
            // A failure here is only logged; the descriptor write below still goes ahead.
            if (!gatt.setCharacteristicNotification(it.characteristic, true)) {
                log("setCharacteristicNotification failed for ${descriptor.characteristic.uuid}")
            }

            it.value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE

            // Its completion arrives in onDescriptorWrite, which is the last step before the link
            // is reported as ready.
            gatt.writeDescriptor(it)
        } ?: log("Descriptor was null")
    }

    /**
     * With no argument this only tries to start the next queued command. At most one command is
     * ever handed to the GATT stack; writeInFlight stays set until onCharacteristicWrite for the
     * write characteristic clears it and calls back here to drain the queue. A write that the stack
     * does not take gets no such callback, so it clears the flag here and the next command is tried.
     */
    private fun enqueueCommand(command: Command? = null) {
        command?.let { commandQueue.add(it) }
        // Returns early when nothing is queued or a command is already in flight; that command's
        // completion calls back here to drain the rest.
        if (commandQueue.isEmpty() || writeInFlight) {
            return
        }
        writeInFlight = true
        // FIFO order keeps the chunks of a split message in sequence, each with its own
        // continuation flag.
        val nextCommand = commandQueue.poll()
        when (nextCommand) {
            is Command.WriteCommand -> {
                // written is true only if the characteristic exists, gatt is non-null and
                // writeCharacteristic returns true; any other case counts as not taken.
                val written = writeCharacteristic?.run {
                    value = nextCommand.toBytes()
                    log("Sending BLE message: ${HexUtil.toHex(nextCommand.toBytes())}")
                    gatt?.writeCharacteristic(this)
                } == true
                if (!written) {
                    writeInFlight = false
                    // Recursion moves on to the next queued command, so a write that is rejected
                    // is dropped rather than retried.
                    enqueueCommand()
                }
            }
            // Leaves writeInFlight set, so nothing else is sent afterwards; the flag is cleared
            // only when the disconnected state arrives.
            Command.DisconnectCommand -> {
                log("Disconnecting...")
                gatt?.disconnect()
            }
        }


    }
    /**
     * The result arrives in onMtuChanged, which enables notifications whether or not the MTU
     * request succeeded.
     */
    fun requestMtu(mtu: Int) {
        log("Requesting MTU $mtu")
        gatt?.requestMtu(mtu)
    }

    private sealed class Command {
        /**
         * For example, type 0x05 with payload [0xAA] and hasMore false gives the frame [0x00,
         * 0x05, 0xAA]; with hasMore true, the first byte is 0x01.
         */
        class WriteCommand(
                private val type: Byte,
                private val payload: ByteArray,
                private val hasMore: Boolean
        ) : Command() {
            // Frame layout: continuation flag, message type, payload
            fun toBytes() = byteArrayOf(if (hasMore) 1.toByte() else 0.toByte()) + byteArrayOf(type) + payload
        }

        object DisconnectCommand : Command()
    }

    private val gattCallback = object : BluetoothGattCallback() {
        override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
            log("BleCentral is in bond state ${gatt.device.bondState}. Status: $status NewState: $newState")

            when (newState) {
                // Discovery runs 200 ms after the connection comes up, on the main looper, instead
                // of inside this callback.
                BluetoothProfile.STATE_CONNECTED -> {
                    log("Connected")
                    clearState()
                    log("Discover services")
                    runDelayed(200L) { gatt.discoverServices() }

                }
                BluetoothProfile.STATE_DISCONNECTED -> {
                    log("Disconnected, status: $status")

                    // Retry up to three times on GATT_ERROR (133)
                    if (status == GATT_ERROR && reconnectAttempts < 3) {
                        log(
                                "Trying to reconnect to ${device?.address}. ${3 - reconnectAttempts} tries remain."
                        )
                        // The failed handle is closed before a new one is opened, and the new
                        // handle replaces the gatt field so that later commands use it.
                        gatt.close()
                        this@BleCentral.gatt = device?.connectGatt(
                                context,
                                false,
                                this,
                                BluetoothDevice.TRANSPORT_LE
                        )
                        reconnectAttempts++
                    } else {
                        // This is a final disconnect: the pending queue is discarded and the
                        // in-flight flag is cleared, so nothing queued survives into a later
                        // connection.
                        device = null
                        gatt.close()
                        writeInFlight = false
                        connectionListener?.invoke(false)
                        commandQueue.clear()
                    }
                }
                else -> {
                    log("unexpected connection state: $newState, status: $status")
                }
            }
        }

        /**
         * Called when services are discovered. Looks up the response and write
         * characteristics and requests a higher MTU if they are present
         */
        override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
            log("Services discovered. Status: $status")
            for (service in gatt.services) {
                log("- Service: ${service.uuid}")
            }
            // If the service is missing, or it has no characteristics, the code drops to the
            // teardown below.
            gatt.getService(GattUuids.serviceUuid)?.let { service ->
                service.characteristics?.let { characteristics -> // once connected, we might end up in a state where no characteristics are present
                    if (characteristics.isNotEmpty()) {
                        for (c in service.characteristics) {
                            if (c.uuid == GattUuids.notifyUuid) {
                                log("Response characteristic found")
                                responseCharacteristic = c
                            }
                            if (c.uuid == GattUuids.writeUuid) {
                                log("Write characteristic found")
                                writeCharacteristic = c
                            }
                        }

                        // The 500 ms delay separates the MTU request from discovery; onMtuChanged
                        // then continues the setup chain.
                        runDelayed(500 /*milliseconds*/) {
                            requestMtu(185)
                        }
                        return
                    }
                }
            }
            // Reached only when the service or its characteristics are absent, because the success
            // path returns above.
            log("No characteristics present")
            clearState()
            disconnect()
            connectionListener?.invoke(false)
        }

        override fun onMtuChanged(gatt: BluetoothGatt?, mtu: Int, status: Int) {
            log("Mtu changed $mtu, success = ${status == BluetoothGatt.GATT_SUCCESS}")
            // A failed negotiation keeps the previous mtu, so sendMessage keeps splitting for the
            // smaller size.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                this@BleCentral.mtu = mtu
            }
            gatt?.let {
                enableResponseNotifications(it)
            }
            super.onMtuChanged(gatt, mtu, status)
        }

        @SuppressLint("MissingPermission")
        override fun onDescriptorWrite(
                gatt: BluetoothGatt,
                descriptor: BluetoothGattDescriptor,
                status: Int
        ) {
            log("onDescriptor write...")
            // The write status is not checked; any descriptor write on the notify characteristic
            // marks the link as ready.
            if (descriptor.characteristic.uuid == GattUuids.notifyUuid) {
                log("NOTIFICATIONS_ENABLED for RESPONSE_CHARACTERISTIC")

                this@BleCentral.gatt?.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH)
                connectionListener?.invoke(true)
            }
        }

        override fun onCharacteristicWrite(
                gatt: BluetoothGatt,
                characteristic: BluetoothGattCharacteristic,
                status: Int
        ) {
            log("onCharacteristicWrite, success: ${status == BluetoothGatt.GATT_SUCCESS}")
            // The flag is released whether or not the write status is GATT_SUCCESS, so a failed
            // write does not stall the queue.
            if (characteristic.uuid == GattUuids.writeUuid) {
                log("request write success: ${status == BluetoothGatt.GATT_SUCCESS}")
                writeInFlight = false
                enqueueCommand()
            }
            super.onCharacteristicWrite(gatt, characteristic, status)
        }

        override fun onCharacteristicRead(
                gatt: BluetoothGatt,
                characteristic: BluetoothGattCharacteristic,
                status: Int
        ) {
            // Only logs the value; read results are not passed to any listener.
            val successfulValue = characteristic.value.toString(Charsets.UTF_8)
            log("Got response for ${characteristic.uuid} : $successfulValue")
        }

        override fun onCharacteristicChanged(
                gatt: BluetoothGatt,
                characteristic: BluetoothGattCharacteristic
        ) {
            log("Characteristic $characteristic changed")
            val bytesRead: ByteArray = characteristic.value
            if (characteristic.uuid == GattUuids.notifyUuid) {

                log("Received BLE Message: ${HexUtil.toHex(bytesRead)}")
                // Every frame carries at least the continuation flag and the message type
                if (bytesRead.size < 2) {
                    log("Ignoring BLE frame of ${bytesRead.size} bytes")
                    return
                }
                // A zero first byte ends a message; any other value means more frames follow,
                // which matches the flag written by WriteCommand.toBytes.
                val isFinalFrame = bytesRead[0] == 0.toByte()
                if (isFinalFrame) {
                    if (partialMessage == null) {
                        // Single-frame message
                        handleMessage(Message.decode(bytesRead))
                    } else {
                        // Final frame of a chunked message
                        partialMessage?.apply {
                            // clear the cached partial message
                            partialMessage = null
                            this.appendPayload(bytesRead)
                            // This step uses Message.parse on the bytes joined by ChunkFrame,
                            // unlike the Message.decode call used for single frames.
                            val fullMessage = Message.parse(this.toBytes())
                            log("Full message is ${HexUtil.toHex(fullMessage.payload)}")
                            handleMessage(fullMessage)
                        }
                    }
                } else {
                    if (partialMessage == null) {
                        // on the first message, we initiate the object with the frame number we are tracking
                        partialMessage = ChunkFrame(header = bytesRead[1])
                    }
                    partialMessage?.appendPayload(bytesRead)
                }
            } else {
                log(
                        "onCharacteristicChanged unknown characteristic ${bytesRead.toString(Charsets.UTF_8)}"
                )
            }
            super.onCharacteristicChanged(gatt, characteristic)
        }

        // Connection and payment responses go to their status listeners as Accepted or Rejected;
        // raw payloads are passed unchanged to dataListener.
        private fun handleMessage(message: Message) {
            when (message) {
                is ConnectionResponse -> {
                    if (message.accepted) {
                        connectionStateListener?.invoke(DeliveryStatus.Accepted)

                    } else {
                        connectionStateListener?.invoke(DeliveryStatus.Rejected)
                    }
                }
                is PaymentResponse -> {
                    if (message.accepted) {
                            pairStateListener?.invoke(DeliveryStatus.Accepted)
                    } else {
                            pairStateListener?.invoke(DeliveryStatus.Rejected)
                    }
                }
                is RawPayload -> {
                    dataListener?.invoke(message.getRawBytes())
                }
                else -> log("Unexpected message type")
            }
        }
    }

    private fun sendMessage(message: Message) {
        // Splitting depends on the mtu currently stored, so messages sent before onMtuChanged
        // succeeds use the 23-byte default.
        if (MessageSplitter.isOversized(message.payload.size, this.mtu)) {
            val splitter = MessageSplitter(message.payload, this.mtu)
            val chunks = splitter.splitAll()
            for (i in 0..chunks.lastIndex) {
                // Only the last chunk has hasMore set to false; three chunks, for example, go out
                // with flags 1, 1, 0.
                enqueueCommand(Command.WriteCommand(message.type, chunks[i], i != chunks.lastIndex))
            }
        } else {
            enqueueCommand(Command.WriteCommand(message.type, message.payload, false))
        }
    }

    fun startPairing(pin: String, name: String) {
        // The request is queued like any other message; its reply arrives through
        // connectionStateListener.
        sendMessage(ConnectionRequest(1, name, pin))
    }

    fun startScan() {
        // stop if already scanning
        if (scanning) {
            return
        }

        log("Start scanning...")

        val filter = ScanFilter.Builder()
                .setServiceUuid(ParcelUuid(GattUuids.serviceUuid))
                .build()
        val settings = ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_BALANCED)
                .build()
        // If the adapter has no LE scanner, no scan starts, but the flag is still set.
        bluetoothAdapter.bluetoothLeScanner?.startScan(listOf(filter), settings, scanCallback)
        scanning = true

        // Clearing after the scan starts, and then reporting, gives listeners an empty list as the
        // starting point of the new scan.
        discoveredDevices.clear()
        val deviceList = discoveredDevices.values.toList()
        devicesListener?.invoke(deviceList)
    }

    /**
     * Public, so callers outside the scan callback can also add devices; a known address returns
     * without notifying anyone.
     */
    fun onDeviceFound(device: BluetoothDevice) {
        // Store if not yet known
        if (!discoveredDevices.containsKey(device.address)) {
            discoveredDevices[device.address] = device
        } else {
            return
        }

        // Notify listener
        val deviceList = discoveredDevices.values.toList()
        devicesListener?.invoke(deviceList)
    }

    fun log(text: String) {
        Logger.debug("BleCentral", text)
    }

    /**
     * Disconnect from terminal by either adding a [Command.DisconnectCommand] to the queue,
     * or disconnecting immediately if there are none in flight
     */
    fun disconnect() {
        // While a write is pending, the disconnect waits in the queue behind it and any earlier
        // queued commands, so writes already started are not cut off.
        if (writeInFlight) {
            log("Adding disconnecting to queue...")
            enqueueCommand(Command.DisconnectCommand)
        } else {
            log("Disconnecting immediately...")
            gatt?.disconnect()
        }
    }

}
