package com.brileno.filia.mobilesdk.nfc

import android.content.pm.PackageManager
import android.nfc.Tag
import android.nfc.TagLostException
import android.nfc.tech.IsoDep
import android.nfc.tech.TagTechnology
import android.os.Bundle
import com.brileno.filia.mobilesdk.d.hex.bytesToHex
import com.brileno.filia.mobilesdk.d.hex.hexToBytes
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

/** The test's card: each IsoDep answers through [card]. */
@Implements(IsoDep::class)
class CardShadow : ShadowIsoDep() {
    @Implementation
    override fun transceive(data: ByteArray): ByteArray = card(data)

    companion object {
        var card: (ByteArray) -> ByteArray = { throw TagLostException() }
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [CardShadow::class])
class NfcConnectorTest {
    private val context = RuntimeEnvironment.getApplication()

    private fun hasNfc(present: Boolean) =
        shadowOf(context.packageManager).setSystemFeature(PackageManager.FEATURE_NFC, present)

    /** Taps a card that answers through [card]; returns the listener's events once set-up ends. */
    private fun tap(card: (String) -> String): List<String> {
        hasNfc(true)
        val events = mutableListOf<String>()
        val done = CountDownLatch(1)
        val connector = FiliaNfcConnectivity.getConnector(context)
        connector.listener = object : SmartCardListener {
            override fun onCleared() { events += "cleared"; done.countDown() }
            override fun onReady() { events += "ready"; done.countDown() }
            override fun onPinRequired() { events += "pin" }
            override fun onCardNeeded() { events += "card needed" }
            override fun onPleaseKeepHolding() { events += "keep holding" }
            override fun onPinVerificationFailed(retriesLeft: Int) { events += "pin failed" }
        }
        CardShadow.card = { apdu -> hexToBytes(card(bytesToHex(apdu))) }
        connector.onTagDiscovered(Tag.createMockTag(byteArrayOf(1, 2, 3, 4), intArrayOf(TagTechnology.ISO_DEP), arrayOf(Bundle()), 0L))
        done.await(10, TimeUnit.SECONDS)
        return events
    }

    @Test
    fun cardThatAnswersSelectAndSerialIsReady() {
        val apdus = mutableListOf<String>()
        val events = tap { apdu ->
            apdus += apdu
            when {
                apdu.startsWith("00A40400") -> "0102039000"
                apdu.startsWith("00CA") -> "04A1B2C3D4E5F69000"
                else -> "6D00"
            }
        }
        assertEquals(listOf("ready"), events)
        assertEquals(listOf("00A404000CD276000005AB05030210010200", "00CA000000"), apdus)
    }

    @Test
    fun cardLostDuringSetUpIsCleared() {
        val events = tap { apdu -> if (apdu.startsWith("00A4")) "9000" else throw TagLostException() }
        assertEquals(listOf("cleared"), events)
    }

    @Test
    fun connectorNeedsNfcAndIsShared() {
        hasNfc(false)
        assertThrows(NfcNotSupportedException::class.java) { FiliaNfcConnectivity.getConnector(context) }
        hasNfc(true)
        assertSame(FiliaNfcConnectivity.getConnector(context), FiliaNfcConnectivity.getConnector(context))
    }
}
