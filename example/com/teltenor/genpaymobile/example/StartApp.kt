// Starts the app as the Flutter host would and plays its Dart side: launches MainActivity under
// Robolectric, sends each call given on the command line ("channel method [argument]", channel
// without the com.genpaymobileapp/ prefix) and prints each reply and each call the app makes to
// Dart. Run it as the README says.
package com.teltenor.genpaymobile.example

import android.content.pm.PackageManager
import com.teltenor.genpaymobile.MainActivity
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import kotlin.system.exitProcess

/** The Dart side's view of one call: its reply, or null while none has come. */
class Reply : MethodChannel.Result {
    var answer: String? = null

    override fun success(result: Any?) { answer = "success $result" }
    override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { answer = "error $errorCode" }
    override fun notImplemented() { answer = "notImplemented" }
}

/** Launches MainActivity on a device with Bluetooth LE; its onCreate configures the engine. */
fun launchApp(): MainActivity {
    shadowOf(RuntimeEnvironment.getApplication().packageManager)
        .setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true)
    return Robolectric.buildActivity(MainActivity::class.java).setup().get()
}

/** Sends one call from Dart on com.genpaymobileapp/[channel]. */
fun MainActivity.send(channel: String, method: String, argument: Any? = null): Reply =
    Reply().also { flutterEngine.dartExecutor.binaryMessenger.send("com.genpaymobileapp/$channel", MethodCall(method, argument), it) }

@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun run() {
        val app = launchApp()
        for (line in System.getProperty("calls").lines().filter { it.isNotBlank() }) {
            val words = line.trim().split(Regex("\\s+"), limit = 3)
            val argument = words.getOrNull(2)?.let { it.toBooleanStrictOrNull() ?: it }
            println("$line -> ${app.send(words[0], words[1], argument).answer ?: "no reply"}")
        }
        for ((channel, call) in app.flutterEngine.dartExecutor.binaryMessenger.callsToDart) {
            println("to Dart on $channel: ${call.method}(${call.arguments})")
        }
    }
}

fun main(args: Array<String>) {
    System.setProperty("robolectric.usePreinstrumentedJars", "false")
    System.setProperty("calls", args.joinToString("\n"))
    val result = JUnitCore.runClasses(StartApp::class.java)
    result.failures.forEach { println(it.trace) }
    exitProcess(if (result.wasSuccessful()) 0 else 1)
}
