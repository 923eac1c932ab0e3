/*
 * Checks money formatting and the conversion of sandbox FSPX models into hosted-wallet models.
 * usLocale sets Locale.US before each test and restoreLocale puts the saved default back, since
 * the formatted strings depend on the default locale's separators. transfer builds one fixed
 * transaction whose status and recipient vary, and each case reads the type, status and retry and
 * cancel flags that come out.
 */
package com.brileno.filia.mobilesdk.model

import com.brileno.filia.mobilesdk.hostedwallet.model.HostedWalletStatus
import com.brileno.filia.mobilesdk.hostedwallet.model.HostedWalletTransaction
import com.brileno.filia.mobilesdk.hostedwallet.model.InvalidWalletAddress
import com.brileno.filia.mobilesdk.hostedwallet.model.WalletURN
import com.brileno.filia.mobilesdk.sandbox.model.FSPXHostedWalletRestrictions
import com.brileno.filia.mobilesdk.sandbox.model.FSPXTransaction
import com.brileno.filia.mobilesdk.sandbox.model.FSPXWallet
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import java.time.Instant
import java.util.Date
import java.util.Locale

class MoneyAndModelsTest {
    private val euro = FiliaCurrency("EUR", 100, "€")
    /**
     * Saved when the test instance is built, before usLocale runs, so restoreLocale puts back the
     * run's own default.
     */
    private val locale = Locale.getDefault()

    @Before
    fun usLocale() = Locale.setDefault(Locale.US)

    @After
    fun restoreLocale() = Locale.setDefault(locale)

    @Test
    fun formatsWithAndWithoutSymbol() {
        // Factor 100 gives two decimals, so 1234 shows as 12.34, with the symbol in front unless
        // currencyStyle is false; factor 0 gives no decimals and, under Locale.US, a thousands
        // comma.
        assertEquals("€12.34", Balance(1234, euro).toFormattedString())
        assertEquals("12.34", TransactionAmount(1234, euro).toFormattedString(currencyStyle = false))
        assertEquals("1,234", Balance(1234, FiliaCurrency("XXX", 0, "¤")).toFormattedString(false))
    }

    @Test
    fun transactionAmountRefusesLongAboveInt() {
        // The Long constructor taking code, symbol and factor must equal the one taking a
        // FiliaCurrency; one above Int.MAX_VALUE must throw.
        assertEquals(TransactionAmount(7, euro), TransactionAmount(7L, "EUR", "€", 100))
        assertThrows(RuntimeException::class.java) { TransactionAmount(Int.MAX_VALUE + 1L, euro) }
    }

    @Test
    fun walletUrnStripsTheSchemeAndRefusesSpaces() {
        // The scheme and trailing slash of the host are dropped to build urn:wallet:host:id; an id
        // with a space throws InvalidWalletAddress.
        assertEquals("urn:wallet:bank.example:abc-123", WalletURN("https://bank.example/", "abc-123").urn)
        assertTrue(WalletURN.isValid("urn:wallet:bank.example:abc_1"))
        assertThrows(InvalidWalletAddress::class.java) { WalletURN("bank.example", "abc 123") }
    }

    /**
     * The two timestamps differ so that the test can tell which one becomes the date: it expects
     * the second one.
     */
    private fun transfer(status: FSPXTransaction.Status, recipient: String = "my-hardware-1") =
        FSPXTransaction(7, "t1", "w1", recipient, null, "2024-01-02T10:00:00.000Z", "2024-03-04T05:06:07.890Z", 500, status)

    /**
     * Pairs the retry and cancel flags so that each case is one assert.
     */
    private fun HostedWalletTransaction.flags() = listOf(canBeRetried, canBeCancelled)

    @Test
    fun fspxTransactionConvertsTypeStatusDateAndRules() {
        // Seen from w1, a pending transfer is a SEND of 500 minor units, and both flags are true.
        val sent = transfer(FSPXTransaction.Status.PENDING).toHostedWalletTransaction("w1", euro)
        assertEquals(FiliaTransactionType.SEND, sent.type)
        assertEquals(Date.from(Instant.parse("2024-03-04T05:06:07.890Z")), sent.date)
        assertEquals(TransactionAmount(500, euro), sent.amount)
        assertEquals(listOf(true, true), sent.flags())

        // VALUE_NOTE_SENT stays PENDING but keeps its hosted status, and can be retried but not
        // cancelled; ABORTED becomes CANCELLED and allows neither.
        val noteSent = transfer(FSPXTransaction.Status.VALUE_NOTE_SENT).toHostedWalletTransaction("w1", euro)
        assertEquals(FiliaTransactionStatus.PENDING, noteSent.status)
        assertEquals(HostedWalletStatus.VALUE_NOTE_SENT, noteSent.hostedWalletStatus)
        assertEquals(listOf(true, false), noteSent.flags())

        val aborted = transfer(FSPXTransaction.Status.ABORTED).toHostedWalletTransaction("w1", euro)
        assertEquals(FiliaTransactionStatus.CANCELLED, aborted.status)
        assertEquals(listOf(false, false), aborted.flags())

        // Both flags turn false when the recipient is w2, and when the transaction is viewed from
        // another wallet, which also makes it a RECEIVE.
        assertEquals(listOf(false, false), transfer(FSPXTransaction.Status.PENDING, "w2").toHostedWalletTransaction("w1", euro).flags())
        val received = transfer(FSPXTransaction.Status.PENDING).toHostedWalletTransaction("other", euro)
        assertEquals(FiliaTransactionType.RECEIVE, received.type)
        assertEquals(listOf(false, false), received.flags())
    }

    @Test
    fun fspxWalletConvertsWithRestrictions() {
        // Midnight on 1 January 2025 at +01:00 is 23:00 UTC on 31 December 2024, the Date expected
        // below; the text amount "5000" must become 5000L.
        val restrictions = FSPXHostedWalletRestrictions("5000", listOf("w9"), "2025-01-01T00:00:00+01:00")
        val wallet = FSPXWallet("w1", "Main", "le1", "c", "u", "1234", "active", restrictions).toHostedWallet(euro)
        assertEquals(1234L, wallet.balance)
        assertEquals(5000L, wallet.restrictions!!.maxAmountPerTransfer)
        assertEquals(listOf("w9"), wallet.restrictions!!.restrictedRecipients)
        assertEquals(Date.from(Instant.parse("2024-12-31T23:00:00Z")), wallet.restrictions!!.validUntil)
        // Null restrictions stay null; a balance of "12.50" is not a whole number and must throw
        // NumberFormatException.
        assertNull(FSPXWallet("w1", "Main", "le1", "c", "u", "0", "locked", null).toHostedWallet(euro).restrictions)
        assertThrows(NumberFormatException::class.java) { FSPXWallet("w1", "Main", "le1", "c", "u", "12.50", "active", null).toHostedWallet(euro) }
    }
}
