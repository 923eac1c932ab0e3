/*
 * Drives the card session for each tapped IsoDep tag. connect sets the tag up on its own thread:
 * it hands the tag to FMW, selects the applet, reads card data and verifies a cached PIN. It then
 * runs any deferred action and starts the ActionQueue. Failures become listener events or, via
 * toSmartCardError and SmartCardErrorMapper, a FiliaError for errorCallback.
 */
package com.brileno.filia.mobilesdk.nfc.internal

import android.nfc.TagLostException
import android.nfc.tech.IsoDep
import com.brileno.filia.fmw.exceptions.FmwInvalidDataException
import com.brileno.filia.fmw.exceptions.FmwInvalidParameterException
import com.brileno.filia.fmw.exceptions.FmwInvalidStateException
import com.brileno.filia.fmw.exceptions.SmartCardBalanceException
import com.brileno.filia.fmw.exceptions.SmartCardCertificateException
import com.brileno.filia.fmw.exceptions.SmartCardConditionOfUseException
import com.brileno.filia.fmw.exceptions.SmartCardDateTimestampException
import com.brileno.filia.fmw.exceptions.SmartCardDenominationException
import com.brileno.filia.fmw.exceptions.SmartCardException
import com.brileno.filia.fmw.exceptions.SmartCardFileNotFoundException
import com.brileno.filia.fmw.exceptions.SmartCardParameterException
import com.brileno.filia.fmw.exceptions.SmartCardPolicyViolationException
import com.brileno.filia.fmw.exceptions.SmartCardSecurityException
import com.brileno.filia.fmw.exceptions.SmartCardTooMuchDataException
import com.brileno.filia.fmw.exceptions.VerificationFailedException
import com.brileno.filia.fmw.jni.FMW
import com.brileno.filia.mobilesdk.Logger
import com.brileno.filia.mobilesdk.d.hex.bytesToHex
import com.brileno.filia.mobilesdk.d.hex.hexToBytes
import com.brileno.filia.mobilesdk.nfc.SmartCardListener
import java.io.IOException
import kotlin.concurrent.thread

internal class SmartCardConnection :
    FMW.ForwardDataListener {

    private var isoDep: IsoDep? = null
    private var cardSerial: String? = null
    @Volatile
    private var ready: Boolean = false
    /**
     * A PIN set here before the card is tapped is verified once the card is set up.
     */
    var pin: String? = null
    /**
     * Holds one deferred action; runOrDefer overwrites it, so a second deferral before a tap
     * discards the first.
     */
    var pendingAction: (() -> Unit)? = null
        private set
    private var needsAuthentication = false

    var errorCallback: ErrorCallback? = null

    private val fmw = FMW()
    private val actionQueue: ActionQueue =
        ActionQueue(pleaseKeepHoldingCallback = { listener?.onPleaseKeepHolding() },
            cardLostCallback = { listener?.onCardNeeded() })

    /**
     * A null action clears the deferred one. Otherwise the action runs on the caller's thread if
     * the tag is connected; if not, it is stored and onCardNeeded is raised, and connect runs it
     * after the next tap.
     */
    fun runOrDefer(action: (() -> Unit)?) {
        when (action) {
            null -> pendingAction = action
            else -> {
                if (isConnected()) {
                    action.invoke()
                } else {
                    pendingAction = action
                    listener?.onCardNeeded()
                }
            }
        }
    }

    fun connect(isoDep: IsoDep) {
        // The previous tag's connection is closed before the new tag replaces it.
        this.isoDep?.close()
        this.isoDep = isoDep
        // connect returns at once; all setup below, including listener calls, happens on this new
        // thread.
        thread(start = true) {
            Logger.debug("SmartCardConnectivity-C", "NFC tag discovered! Connecting to IsoDep...")

            try {
                isoDep.connect()

                // IsoDep timeouts are in milliseconds, so each exchange may take up to 20 seconds.
                isoDep.timeout = 20000

                Logger.debug("SmartCardConnectivity-C","IsoDep connected. Selecting app on smart card... ");

                fmw.setIsoDep(isoDep)
                fmw.setMeInfoListener(meInfoListener)

                selectApplet(isoDep)
                fmw.init()

                fmw.setForwardDataListener(false, this)
                fmw.setTerminalState(!terminalState)

                val cardInfo = fmw.getCardData(0)
                cardSerial = bytesToHex(cardInfo.serial)

                // The cached PIN is cleared only after a successful verify. On failure it stays
                // cached for the next tap, and this thread stops without running deferred work or
                // raising onReady.
                pin?.let { safePin ->
                    Logger.debug("SmartCardConnectivity-C","Pin was cached. Authenticate...");
                    if (verifyPin(safePin)) {
                        pin = null;
                    } else {
                        return@thread;
                    }
                }
            } catch (e: Exception) {
                Logger.error("SmartCardConnectivity-C","Failed to init Smart Card Connection. ${e.stackTraceToString()}");
                if (e is TagLostException || e is FmwInvalidParameterException) {
                    Logger.debug("SmartCardConnectivity-C", "Tag was lost in onFoundTag.");
                }

                // Any setup failure closes the tag and resets the queue, cached PIN and deferred
                // action before raising onCleared.
                isoDep.close()
                notifyReset();
                return@thread;
            }

            // The deferred action is cleared before it runs, so a later tap never repeats it.
            pendingAction?.let { safeAction ->
                runOrDefer(null)
                safeAction.invoke()
            }

            if (needsAuthentication) {
                Logger.debug("SmartCardConnectivity-C", "Performing action needing authentication...");
                needsAuthentication = false;
                actionQueue.pendingAction?.invoke()
            }

            ready = true;
            // processQueue starts its own thread and returns, so onReady can fire while queued
            // actions are still running.
            actionQueue.processQueue()
            Logger.debug("SmartCardConnectivity-C", "Finished actions in onTagFound()... ");
            listener?.onReady()
        }
    }

    private fun selectApplet(isoDep: IsoDep) {
        // select applet:
        val selectRequest = hexToBytes("00A404000CD276000005AB05030210010200")

        val response = isoDep.transceive(selectRequest)

        // Only the first of the two trailing bytes is compared with 0x90. A response shorter than
        // two bytes makes slice throw, which connect treats as a failed setup.
        if (response.slice(response.lastIndex - 1..response.lastIndex)[0] == 0x90.toByte()) {
            Logger.debug("SmartCardConnectivity-C", "Select Applet result was ${bytesToHex(response)}")

            // version bytes of the selected applet
            val major = response[0]
            val minor = response[1]
            val patch = response[2]
        } else {
            Logger.error("SmartCardConnectivity-C", "Could not get applet version. Select Applet result was ${bytesToHex(response)}")
        }
    }

    private fun notifyReset() {
        reset()
        listener?.onCleared()
    }

    /**
     * Leaves the tag open and raises no listener event; notifyReset adds onCleared.
     */
    fun reset() {
        actionQueue.clear()
        pin = null;
        needsAuthentication = false;
        runOrDefer(null);
    }


    /**
     * Branches are tried top to bottom, so the general SmartCardException case only takes subtypes
     * not matched above it. TagLostException is an IOException and becomes CONNECTION_LOST with
     * -1. Throwables matching no branch are rethrown.
     */
    private fun toSmartCardError(throwable: Throwable, auth: Boolean): SmartCardError? {
        return when (throwable) {
            is IOException -> SmartCardError(SmartCardError.ErrorType.CONNECTION_LOST, -1)
            is FmwInvalidDataException -> SmartCardError(SmartCardError.ErrorType.TECHNICAL_ERROR, -2)
            is FmwInvalidStateException -> SmartCardError(SmartCardError.ErrorType.TECHNICAL_ERROR, -3)
            is SmartCardSecurityException, is SmartCardCertificateException -> {
                // With auth set, a security or certificate failure asks the listener for a PIN and
                // returns null, so no error is reported.
                if (auth) {
                    listener?.onPinRequired()
                    return null
                }
                SmartCardError(SmartCardError.ErrorType.SECURE_CHANNEL, (throwable as SmartCardException).statusWord)
            }
            is SmartCardBalanceException -> SmartCardError(SmartCardError.ErrorType.NOT_ENOUGH_BALANCE, throwable.statusWord)
            is SmartCardDenominationException -> SmartCardError(SmartCardError.ErrorType.NO_SUITABLE_DENOMINATION, throwable.statusWord)
            is SmartCardPolicyViolationException -> SmartCardError(SmartCardError.ErrorType.POLICY_VIOLATION, throwable.statusWord)
            is SmartCardParameterException,
            is SmartCardDateTimestampException,
            is SmartCardFileNotFoundException,
            is SmartCardConditionOfUseException -> SmartCardError(SmartCardError.ErrorType.TECHNICAL_ERROR, (throwable as SmartCardException).statusWord)
            is SmartCardTooMuchDataException -> SmartCardError(SmartCardError.ErrorType.TOO_MUCH_DATA, throwable.statusWord)
            is SmartCardException -> SmartCardError(SmartCardError.ErrorType.TECHNICAL_ERROR, throwable.statusWord)
            else -> throw throwable
        }
    }


    /**
     * Only a non-null mapping reaches errorCallback; with no callback set, the error is only
     * logged.
     */
    private fun handleException(throwable: Throwable, auth: Boolean = false) {
        Logger.error("SmartCardConnectivity-C", "Exception thrown in SmartCardConnection $throwable ${throwable.message}")

        toSmartCardError(throwable = throwable, auth = auth)?.let { safeError ->
            errorCallback?.onError(SmartCardErrorMapper.map(safeError))
        }

    }

    private fun isConnected(): Boolean {
        return isoDep?.isConnected == true
    }

    override fun receiveData(data: ByteArray?) {
        TODO("Not yet implemented")
    }

    /**
     * Returns true only when the verify and the follow-up action both succeed. Unmappable
     * throwables are rethrown by handleException, so they leave this method instead of returning
     * false.
     */
    private fun verifyPin(pinString: String): Boolean {
        try {
            val pinBytes = pinString.toByteArray(charset = Charsets.UTF_8)
            fmw.verifyPin(0x01, pinBytes)

            // After a good PIN, the action ActionQueue last completed, if any, runs again.
            actionQueue.pendingAction?.invoke()

            return true
        } catch (e: Throwable) {
            if (e is VerificationFailedException) {
                listener?.onPinVerificationFailed(e.retriesLeft)
            } else {
                handleException(throwable = e)
            }
        }

        return false
    }

    /**
     * Also called from connect's thread and the queue's thread, so implementations cannot assume
     * the main thread.
     */
    var listener: SmartCardListener? = null
    private var terminalState = true

    private val meInfoListener: FMW.MeInfoListener = MeInfoHandler(this);

}
