/*
 * Drives the NFC card flow under Robolectric with a scripted card. CardShadow replaces IsoDep, so
 * each command goes as hex through a lambda the test sets, and connect can be made to lose the
 * tag. tap records the listener's events and starts either the shared connector or a given
 * SmartCardConnection. It then waits until ready, cleared, a PIN failure or an error ends the
 * set-up.
 */
package com.brileno.filia.mobilesdk.nfc

import android.content.pm.PackageManager
import android.nfc.Tag
import android.nfc.TagLostException
import android.nfc.tech.IsoDep
import android.nfc.tech.TagTechnology
import android.os.Bundle
import com.brileno.filia.mobilesdk.d.hex.bytesToHex
import com.brileno.filia.mobilesdk.d.hex.hexToBytes
import com.brileno.filia.mobilesdk.model.FiliaError
import com.brileno.filia.mobilesdk.nfc.internal.ActionQueue
import com.brileno.filia.mobilesdk.nfc.internal.ErrorCallback
import com.brileno.filia.mobilesdk.nfc.internal.SmartCardConnection
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowIsoDep
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** The test's card: each IsoDep answers through [card], or is lost on connect. */
@Implements(IsoDep::class)
class CardShadow : ShadowIsoDep() {
    /**
     * Each command goes to card, so the current test's lambda decides each answer, or throws to
     * act as a lost tag.
     */
    @Implementation
    override fun transceive(data: ByteArray): ByteArray = card(data)

    @Implementation
    override fun connect() = if (lostOnConnect) throw TagLostException() else super.connect()

    companion object {
        // Robolectric builds the shadow instances itself, so the test reaches them only through
        // this shared state; an unset card throws TagLostException and reads as lost.
        var card: (ByteArray) -> ByteArray = { throw TagLostException() }
        var lostOnConnect = false
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [CardShadow::class])
class NfcConnectorTest {
    private val context = RuntimeEnvironment.getApplication()

    private fun hasNfc(present: Boolean) =
        shadowOf(context.packageManager).setSystemFeature(PackageManager.FEATURE_NFC, present)

    /**
     * Taps a card that answers through [card] on the shared connector, or on [connection] with an
     * error callback; returns the events once set-up ends.
     */
    private fun tap(connection: SmartCardConnection? = null, lostOnConnect: Boolean = false, card: (String) -> String): List<String> {
        hasNfc(true)
        val events = mutableListOf<String>()
        // Counted down only by events that end set-up; pin, card needed and keep holding are only
        // recorded.
        val done = CountDownLatch(1)
        val listener = object : SmartCardListener {
            override fun onCleared() { events += "cleared"; done.countDown() }
            override fun onReady() { events += "ready"; done.countDown() }
            override fun onPinRequired() { events += "pin" }
            override fun onCardNeeded() { events += "card needed" }
            override fun onPleaseKeepHolding() { events += "keep holding" }
            override fun onPinVerificationFailed(retriesLeft: Int) { events += "pin failed $retriesLeft"; done.countDown() }
        }
        // The test's lambda sees and returns hex, so the scripts below read as command and answer
        // strings.
        CardShadow.card = { apdu -> hexToBytes(card(bytesToHex(apdu))) }
        CardShadow.lostOnConnect = lostOnConnect
        // A tag offering only ISO-DEP, with one empty extras bundle, is enough for IsoDep.get to
        // return a handle.
        val tag = Tag.createMockTag(byteArrayOf(1, 2, 3, 4), intArrayOf(TagTechnology.ISO_DEP), arrayOf(Bundle()), 0L)
        if (connection == null) {
            // The listener is set before the tag is handed over, so no set-up event is missed.
            FiliaNfcConnectivity.getConnector(context).also { it.listener = listener }.onTagDiscovered(tag)
        } else {
            connection.listener = listener
            connection.errorCallback = object : ErrorCallback {
                override fun onError(error: FiliaError) { events += "error $error"; done.countDown() }
            }
            connection.connect(IsoDep.get(tag))
        }
        // Waits at most 10 seconds; without an end event the list is returned as it stands and the
        // assert fails on its contents instead of hanging.
        done.await(10, TimeUnit.SECONDS)
        return events
    }

    @Test
    fun cardThatAnswersSelectAndSerialIsReady() {
        val apdus = mutableListOf<String>()
        // The two expected commands get data ending in 9000, and anything else gets 6D00, while
        // every command is recorded.
        val events = tap { apdu ->
            apdus += apdu
            when {
                apdu.startsWith("00A40400") -> "0102039000"
                apdu.startsWith("00CA") -> "04A1B2C3D4E5F69000"
                else -> "6D00"
            }
        }
        assertEquals(listOf("ready"), events)
        // Exactly these two commands, in this order, may reach the card before ready.
        assertEquals(listOf("00A404000CD276000005AB05030210010200", "00CA000000"), apdus)
    }

    @Test
    fun cardLostDuringSetUpIsCleared() {
        // The first command succeeds and the next loses the tag; both this and a loss at connect
        // must end in cleared and nothing else.
        val events = tap { apdu -> if (apdu.startsWith("00A4")) "9000" else throw TagLostException() }
        assertEquals(listOf("cleared"), events)
        assertEquals(listOf("cleared"), tap(lostOnConnect = true) { "9000" })
    }

    @Test
    fun pinHeldBeforeTheTapIsVerifiedUntilTheCardTakesIt() {
        // The PIN is set before any tap, so each connect of this one connection may send a verify,
        // recorded in verifies.
        val connection = SmartCardConnection().apply { pin = "1234" }
        val verifies = mutableListOf<String>()
        fun tapWithVerifyAnswer(answer: String) = tap(connection) { apdu ->
            when {
                apdu.startsWith("0020") -> answer.also { verifies += apdu }
                apdu.startsWith("00CA") -> "04A19000"
                else -> "0102039000"
            }
        }
        // 63C2 reports two tries left, and 6A80 becomes an UNEXPECTED error carrying that status
        // word; after 9000 the card has taken the PIN, so a later tap ends ready even with 6A80
        // scripted.
        assertEquals(listOf("pin failed 2"), tapWithVerifyAnswer("63C2"))
        assertEquals(listOf("error HardwareWalletError(type=UNEXPECTED, code=${0x6A80})"), tapWithVerifyAnswer("6A80"))
        assertEquals(listOf("ready"), tapWithVerifyAnswer("9000"))
        assertEquals(listOf("ready"), tapWithVerifyAnswer("6A80"))
        // Only the first three taps send the verify, each time the same command; the fourth sends
        // none, which is why its scripted 6A80 never matters.
        assertEquals(List(3) { "002000010431323334" }, verifies)
    }

    @Test
    fun queuedActionsRunInOrderAndAFailingOneIsDropped() {
        val events = mutableListOf<String>()
        val done = CountDownLatch(1)
        // The first lambda records keep holding and the second card lost; the expected list has
        // keep holding once per action and no card lost when an action throws.
        val queue = ActionQueue({ events += "keep holding" }, { events += "card lost" })
        queue.add { throw IllegalStateException("refused") }
        queue.add { events += "second"; done.countDown() }
        // The second action must still run after the first throws, so a failing action is dropped
        // without stopping the queue.
        queue.processQueue()
        done.await(10, TimeUnit.SECONDS)
        assertEquals(listOf("keep holding", "keep holding", "second"), events)
    }

    @Test
    fun connectorNeedsNfcAndIsShared() {
        hasNfc(false)
        // Without NFC the connector throws NfcNotSupportedException, and with NFC two calls must
        // return the same instance.
        assertThrows(NfcNotSupportedException::class.java) { FiliaNfcConnectivity.getConnector(context) }
        hasNfc(true)
        assertSame(FiliaNfcConnectivity.getConnector(context), FiliaNfcConnectivity.getConnector(context))
    }
}
