/*
 * Checks the general channel of MainActivity and the Bluetooth broadcast path, each test on a
 * fresh activity. Calls go in through send as from Dart. Results are read from the Reply, the
 * activity's started intents, the latest toast, or the calls the app sent back to Dart. The
 * biometric tests idle the main looper before and after the shadow prompt ends its session.
 */
package com.teltenor.genpaymobile

import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.hardware.biometrics.BiometricManager
import android.hardware.biometrics.BiometricPrompt
import android.net.Uri
import android.os.Looper
import com.teltenor.genpaymobile.example.send
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.shadows.ShadowBiometricPrompt
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private lateinit var app: MainActivity

    @Before
    fun launch() {
        app = launchFreshApp()
    }

    /**
     * Runs the tasks queued on the main looper that are due now.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun appVersionIsAnsweredAndUnknownMethodsAreNot() {
        assertEquals("success 1.0.7", app.send("general", "get-app-version").answer)
        // An unknown method leaves the Reply untouched, so its answer is null rather than
        // notImplemented.
        assertNull(app.send("general", "no-such-method").answer)
    }

    @Test
    fun openUrlStartsViewIntentOrAnswersFailed() {
        // The URL must start an ACTION_VIEW intent with the URL as its data.
        app.send("general", "open-url", "https://example.org/pay")
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://example.org/pay", intent.dataString)

        // With checkActivities(true) an intent that no activity resolves makes the start fail, and
        // the same call then answers error Failed.
        shadowOf(app.application).checkActivities(true)
        assertEquals("error Failed", app.send("general", "open-url", "https://example.org/pay").answer)
    }

    @Test
    fun shareFileStartsChooserWithContentUri() {
        // A file in cacheDir maps to a content URI under the app's fileprovider authority with the
        // cache folder's name; the share intent is wrapped in a chooser and read back through
        // EXTRA_INTENT.
        val file = File(app.cacheDir, "qr.png").apply { writeText("png") }
        app.send("general", "shareFile", file.path)
        val chooser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Uri.parse("content://com.teltenor.genpaymobile.fileprovider/cache/qr.png"),
            share.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java))
    }

    @Test
    fun shareFileOutsideProviderFoldersShowsToast() {
        // /etc/hosts is outside the provider's folders, so createUri throws
        // IllegalArgumentException: no activity starts, and the toast text names the exception.
        app.send("general", "shareFile", "/etc/hosts")
        assertNull(shadowOf(app).nextStartedActivity)
        assertTrue(ShadowToast.getTextOfLatestToast().contains("IllegalArgumentException"))
    }

    @Test
    fun biometricTypeFollowsTheBiometricManager() {
        val manager = Shadow.extract<ShadowBiometricManager>(app.getSystemService(BiometricManager::class.java))
        // A manager that cannot authenticate answers None, and one that can answers Biometric
        // Auth.
        manager.setCanAuthenticate(false)
        assertEquals("success None", app.send("general", "biometric-Type").answer)
        manager.setCanAuthenticate(true)
        assertEquals("success Biometric Auth", app.send("general", "biometric-Type").answer)
    }

    @Test
    fun biometricAuthAnswersTrueOnSuccess() {
        // The first idle lets the prompt start before the shadow ends its session, and the second
        // lets the result reach the Reply.
        val reply = app.send("general", "biometricAuth", false)
        idle()
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        idle()
        assertEquals("success true", reply.answer)
    }

    @Test
    fun biometricAuthErrorShowsToastAndAnswersFalse() {
        val reply = app.send("general", "biometricAuth", true)
        idle()
        // On lockout the error text becomes the toast, and the reply is false.
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_LOCKOUT, "Too many attempts")
        idle()
        assertEquals("Too many attempts", ShadowToast.getTextOfLatestToast())
        assertEquals("success false", reply.answer)
    }

    @Test
    fun bluetoothOnAndOffGoToDart() {
        // Three broadcasts are sent, but only ON and OFF are expected to reach Dart, as true and
        // false on BLSenderChannel; TURNING_OFF sends no checkBluetooth.
        for (state in listOf(BluetoothAdapter.STATE_ON, BluetoothAdapter.STATE_TURNING_OFF, BluetoothAdapter.STATE_OFF)) {
            app.application.sendBroadcast(Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, state))
        }
        idle()
        val calls = app.flutterEngine.dartExecutor.binaryMessenger.callsToDart
            .filter { it.second.method == "checkBluetooth" }
            .map { "${it.first} ${it.second.arguments}" }
        assertEquals(listOf("com.genpaymobileapp/BLSenderChannel true", "com.genpaymobileapp/BLSenderChannel false"), calls)
    }
}
