/*
 * Checks the app's BLE paths from Dart calls on the sender and receiver channels, through shadowed
 * Bluetooth, back to Dart or the listener. launch starts a fresh MainActivity for each test and
 * turns the adapter on. The scan test feeds results into the callback the app registered and reads
 * the onDeviceUpdate calls sent to Dart. The visibility test walks into the controller to reach
 * its GATT server. It then plays a central that subscribes, writes framed messages and
 * disconnects, with a Recorder as listener.
 */
package com.teltenor.genpaymobile

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattServer
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.os.Looper
import com.brileno.filia.mobilesdk.ble.BleControllerFactory
import com.brileno.filia.mobilesdk.ble.BleListener
import com.brileno.filia.mobilesdk.ble.message.ConnectionRequest
import com.brileno.filia.mobilesdk.ble.message.GattUuids
import com.brileno.filia.mobilesdk.ble.message.PaymentRequest
import com.brileno.filia.mobilesdk.model.FiliaCurrency
import com.teltenor.genpaymobile.example.send
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class BleTest {
    private lateinit var app: MainActivity
    private lateinit var adapter: BluetoothAdapter

    @Before
    fun launch() {
        // launchFreshApp drops the cached controller, so this test's controller is bound to this
        // activity.
        app = launchFreshApp()
        adapter = app.getSystemService(BluetoothManager::class.java)!!.adapter
        // The adapter is on before any channel call, since scanning and advertising start through
        // it.
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON)
    }

    /**
     * The name goes on the shadow because the updates to Dart list devices by name.
     */
    private fun device(address: String, name: String): BluetoothDevice =
        adapter.getRemoteDevice(address).also { shadowOf(it).setName(name) }

    @Test
    fun scanReportsEachFoundDeviceOnceToDart() {
        app.send("BLSenderChannel", "startScanning")
        val uuid = GattUuids.serviceUuid
        // The scan runs for the service: the scanner reports, later, to the callback it was given.
        val scan = shadowOf(adapter.bluetoothLeScanner).activeScans.single()
        // The single active scan must carry exactly one filter, on the service UUID.
        assertEquals(listOf(uuid), scan.scanFilters().map { it.serviceUuid?.uuid })
        // The first address is found twice, to check that a repeated device adds no update.
        for (found in listOf(device("00:11:22:33:44:01", "Till 1"), device("00:11:22:33:44:01", "Till 1"), device("00:11:22:33:44:02", "Till 2"))) {
            scan.scanCallback()!!.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, ScanResult(found, null, -50, 0))
        }
        val updates = app.flutterEngine.dartExecutor.binaryMessenger.callsToDart
            .filter { it.first == "com.genpaymobileapp/BLSenderChannel" && it.second.method == "onDeviceUpdate" }
            .map { it.second.arguments }
        // The empty list reaches Dart before any result is fed, then one update for each new
        // device: Till 1, then both.
        assertEquals(listOf(listOf<String>(), listOf("Till 1"), listOf("Till 1", "Till 2")), updates)
    }

    /**
     * Records only the callbacks the test asserts on; the others do nothing.
     */
    private class Recorder : BleListener {
        val events = mutableListOf<String>()
        override fun onScanningChanged(scanning: Boolean) { events += "scanning $scanning" }
        override fun onDevicesFound(devices: List<BluetoothDevice>) {}
        override fun onConnected() {}
        override fun onAmountReceived(amount: Int, currency: FiliaCurrency) { events += "amount $amount $currency" }
        override fun onTransferCompleted() {}
        override fun onCancelled() {}
        override fun onTransfer(direction: BleListener.ConnectionDirection, type: String?, message: String) { events += "transfer $direction $type $message" }
        override fun onConnectionLost() {}
    }

    /**
     * Reads a private field by reflection; chained below from controller to connector to
     * peripheral to the GATT server.
     */
    private fun Any.field(name: String): Any? = javaClass.getDeclaredField(name).apply { isAccessible = true }.get(this)

    @Test
    fun visibilityOpensGattServerWhoseCentralReachesTheListener() {
        val reply = app.send("BLReceiverChannel", "startVisibility")
        assertEquals("success true", reply.answer)
        // Advertising is only requested after the main looper has run for 200 ms, and exactly one
        // request is expected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertEquals(1, shadowOf(adapter.bluetoothLeAdvertiser).advertisementRequestCount)

        // The listener is replaced after startVisibility, so the recorder sees only the central's
        // events that follow.
        val controller = BleControllerFactory.getController(app)
        val recorder = Recorder()
        controller.listener = recorder
        val server = controller.field("connector")!!.field("peripheral")!!.field("gattServer") as BluetoothGattServer
        val service = server.getService(GattUuids.serviceUuid)
        val write = service.getCharacteristic(GattUuids.writeUuid)
        val clientConfig = service.getCharacteristic(GattUuids.notifyUuid).getDescriptor(GattUuids.clientConfigUuid)
        val callback = shadowOf(server).gattServerCallback
        val central = device("00:11:22:33:44:03", "Phone")
        // responseNeeded is true and the offset 0; request ids 1 and 2 only tell the two kinds of
        // call apart.
        fun subscribe(value: ByteArray) = callback.onDescriptorWriteRequest(central, 1, clientConfig, false, true, 0, value)
        fun writeFrame(frame: ByteArray) = callback.onCharacteristicWriteRequest(central, 2, write, false, true, 0, frame)

        // Enabling notifications is expected to report scanning true, and disabling them or
        // disconnecting to report scanning false.
        subscribe(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)
        // A whole connection request in one frame whose first byte is 0; its name and code come
        // out as the transfer's type and message, direction INCOMING.
        writeFrame(byteArrayOf(0, 0x01) + ConnectionRequest(1, "Alice", "0420").payload)
        val payment = PaymentRequest(1250, "EUR", "€", 100).payload
        val half = payment.size / 2
        // The payment goes in two frames, first byte 1 on the first half and 0 on the last, and
        // its amount must reach the listener once, after both: 1250 with factor 100.
        writeFrame(byteArrayOf(1, 0x02) + payment.copyOfRange(0, half))
        writeFrame(byteArrayOf(0, 0x02) + payment.copyOfRange(half, payment.size))
        subscribe(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE)
        subscribe(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)
        // Disconnecting after notifications were enabled again gives the last scanning false.
        callback.onConnectionStateChange(central, 0, BluetoothProfile.STATE_DISCONNECTED)

        assertEquals(listOf(
            "scanning true",
            "transfer INCOMING Alice 0420",
            "amount 1250 FiliaCurrency(isoCode=EUR, factor=100, symbol=€)",
            "scanning false",
            "scanning true",
            "scanning false"), recorder.events)
    }
}
