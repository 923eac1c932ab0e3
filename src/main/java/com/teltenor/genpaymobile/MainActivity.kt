/*
 * Connects the Flutter side of the app to native Android features over three method channels: a
 * general channel for file sharing, the biometric prompt, opening URLs, the app version and the
 * biometric type, a BLE sender channel for scanning and a BLE receiver channel for advertising.
 * configureFlutterEngine creates the channels, obtains the BLE controller, registers this activity
 * as its listener and then installs the call handlers. Each handler stores the incoming result in
 * the shared pendingResult before dispatching, and the helpers reply through that field rather
 * than through a parameter. BLE events travel the other way: the controller calls the listener
 * methods, and power changes and found devices are pushed to Dart on the sender channel.
 */
package com.teltenor.genpaymobile

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.widget.Toast
import com.brileno.filia.mobilesdk.ble.BleController
import com.brileno.filia.mobilesdk.ble.BleControllerFactory
import com.brileno.filia.mobilesdk.ble.BleListener
import com.brileno.filia.mobilesdk.model.FiliaCurrency
import com.teltenor.genpaymobile.biometric.BiometricAuthenticator
import com.teltenor.genpaymobile.fileSharer.FileSharing
import io.flutter.embedding.android.FlutterFragmentActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

@Suppress("DEPRECATION")
class MainActivity : FlutterFragmentActivity(), BleListener {

    private lateinit var bleSenderChannel: MethodChannel
    private lateinit var bleReceiverChannel: MethodChannel
    private lateinit var generalChannel: MethodChannel
    /**
     * Every call on any of the three channels overwrites this, so a reply sent after a newer call
     * arrives goes to that newer call; reading it before the first call throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var pendingResult: MethodChannel.Result

    private lateinit var bluetoothConnector: BleController
    /**
     * Holds the latest list from onDevicesFound; it starts empty and is replaced whole on each
     * update, never merged.
     */
    private var devices: List<BluetoothDevice> = listOf()


    private fun setupGeneralChannel() {
        generalChannel.setMethodCallHandler { call, result -> handleGeneralCall(call, result) }
    }

    private fun handleGeneralCall(call: MethodCall, result: MethodChannel.Result) {
        // Stored before dispatch because the helper methods below answer through the field, not
        // through this parameter.
        pendingResult = result
        // Method names without a branch fall to the empty else, so those calls never get a reply;
        // the version string is fixed in the code.
        when (call.method) {
            "shareFile" -> shareFile(call.arguments as String)
            "biometricAuth" -> startBiometricAuth(call.arguments as Boolean)
            "open-url" -> openUrl(call.arguments as String)
            "get-app-version" -> pendingResult.success("1.0.7")
            "biometric-Type" -> getBiometricType()
            else -> {}
        }
    }

    private fun openUrl(url: String) {
        try {
            val intent = Intent().apply {
                action = Intent.ACTION_VIEW
                data = Uri.parse(url)
            }
            startActivity(intent)
            // True means only that the viewing activity was started, not that the page loaded.
            pendingResult.success(true)
        } catch (e: Exception) {
            // No app handling the URL ends up here.
            pendingResult.error("Failed", e.toString(), "Failed to launch url")
        }
    }

    private fun shareFile(filePath: String) {
        val fileSharing = FileSharing()
        // The helper gets the activity before createUri is called on it.
        fileSharing.attach(this)

        try {
            val uri = fileSharing.createUri(filePath)
            val shareIntent = Intent(Intent.ACTION_SEND)
            // This flag covers whichever app receives shareIntent; the loop below additionally
            // grants read and write to each package that resolves the chooser.
            shareIntent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
            shareIntent.type = "image/*"
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri)

            val chooser = Intent.createChooser(shareIntent, "Share QR Code as Image")

            // Grant read/write access on the shared URI to every app that can handle the chooser
            val resInfoList = applicationContext.packageManager.queryIntentActivities(chooser, PackageManager.MATCH_DEFAULT_ONLY)
            // With an empty list no grants are made and the chooser is still started.
            for (resolveInfo in resInfoList) {
                val packageName = resolveInfo.activityInfo.packageName
                applicationContext.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            }
            startActivity(chooser)
            // Answers true once the chooser is shown, whether or not the user actually shares.
            pendingResult.success(true)
        } catch (e: Exception) {
            // Sharing errors are shown to the user and sent back to Dart.
            Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show()
            pendingResult.error("Failed", e.toString(), "Failed to share file")
        }
    }

    private fun startScanning() {
        // Found devices arrive later through onDeviceUpdate.
        bluetoothConnector.startScan()
        // Answers true right away, so Dart learns only that the scan was requested.
        pendingResult.success(true)
    }

    private fun startVisibility() {
        try {
            bluetoothConnector.startAdvertising(this)
            pendingResult.success(true)
        } catch (e: Exception) {
            // A failure is reported as false instead of as a channel error, so Dart always gets a
            // plain boolean here.
            pendingResult.success(false)
        }
    }

    private fun startBiometricAuth(requestSign: Boolean) {
        // The result is captured now, so the prompt's later answer still reaches this call even if
        // pendingResult is overwritten meanwhile.
        BiometricAuthenticator(this, pendingResult).authenticate(requestSign)
    }

    private fun setupChannels(binaryMessenger: BinaryMessenger) {
        bleSenderChannel = MethodChannel(binaryMessenger, "com.genpaymobileapp/BLSenderChannel")
        bleReceiverChannel =  MethodChannel(binaryMessenger, "com.genpaymobileapp/BLReceiverChannel")
        generalChannel =  MethodChannel(binaryMessenger, "com.genpaymobileapp/general")
    }

    private fun getBiometricType() {
        // Answers synchronously with the status string, "None" or "Biometric Auth"; the
        // authenticator is built only to read that status.
        pendingResult.let { result -> result.success(BiometricAuthenticator(this, result).getBiometricStatus()) }
    }

    private fun initBluetoothConnector() {
        bluetoothConnector = BleControllerFactory.getController(this)
    }

    private fun registerBluetoothListener() {
        bluetoothConnector.listener = this
    }

    private fun setupHandlers() {
        setupBleSenderHandler()
        setupBleReceiverHandler()
        setupGeneralChannel()
    }

    private fun setupBleSenderHandler() {
        bleSenderChannel.setMethodCallHandler { call, result -> handleBleSenderCall(call, result) }
    }

    private fun handleBleSenderCall(call: MethodCall, result: MethodChannel.Result) {
        pendingResult = result
        when (call.method) {
            "startScanning" -> startScanning()
        }
    }

    private fun setupBleReceiverHandler() {
        bleReceiverChannel.setMethodCallHandler { call, result -> handleBleReceiverCall(call, result) }
    }

    private fun handleBleReceiverCall(call: MethodCall, result: MethodChannel.Result) {
        pendingResult = result
        when (call.method) {
            "startVisibility" -> startVisibility()
        }
    }

    override fun onPowerChanged(isOn: Boolean) {
        super<BleListener>.onPowerChanged(isOn)
        // Forwards the power state to Dart as "checkBluetooth" with the boolean as its argument.
        bleSenderChannel.invokeMethod("checkBluetooth", isOn)
    }

    /**
     * Order matters: the lateinit channels must exist before the listener is registered
     * (onPowerChanged() uses bleSenderChannel), and the connector before both.
     */
    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        val binaryMessenger = flutterEngine.dartExecutor.binaryMessenger
        setupChannels(binaryMessenger)
        initBluetoothConnector()
        registerBluetoothListener()
        setupHandlers()
    }

    @SuppressLint("MissingPermission")
    override fun onDevicesFound(devices: List<BluetoothDevice>) {
        this.devices = devices

        // A device with a null name becomes the four-letter text "null", because toString on a
        // null String? returns that text.
        val deviceNames = devices.map { it.name.toString() }

        // Shows only the count, for example "3" when three devices are found.
        Toast.makeText(this, this.devices.size.toString(), Toast.LENGTH_LONG).show()

        // Dart receives names only; the device objects stay in this.devices.
        bleSenderChannel.invokeMethod("onDeviceUpdate", deviceNames)
    }

    /**
     * This and the listener methods below accept their events and do nothing, so none of them
     * reaches Dart.
     */
    override fun onConnected() {

    }

    override fun onTransferCompleted() {

    }

    override fun onTransfer(
        connectionType: BleListener.ConnectionDirection,
        transactionId: String?,
        securityCode: String
    ) {

    }

    override fun onAmountReceived(amountMinor: Int, currency: FiliaCurrency) {

    }

    override fun onCancelled() {

    }

    override fun onScanningChanged(isScanning: Boolean) {

    }

    override fun onConnectionLost() {

    }
}
