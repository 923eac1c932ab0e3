/*
 * Shows a biometric prompt for one Flutter method call and answers that call with true or false,
 * and also reports whether biometric hardware is usable. The constructor builds the manager, a
 * main-thread executor, the callback and the prompt from the given activity and result, so each
 * instance is bound to a single pending call. authenticate builds fresh prompt settings on every
 * call, and the callback answers the stored result once the user finishes.
 */
package com.teltenor.genpaymobile.biometric

import android.widget.Toast
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import io.flutter.embedding.android.FlutterFragmentActivity
import io.flutter.plugin.common.MethodChannel
import java.util.concurrent.Executor

class BiometricAuthenticator(context: FlutterFragmentActivity, results: MethodChannel.Result) {

    private val biometricManager: BiometricManager = BiometricManager.from(context)
    /**
     * The main executor runs the callbacks on the UI thread, where the toasts in AuthCallback are
     * shown.
     */
    private val executor: Executor = ContextCompat.getMainExecutor(context)
    private val authCallback = AuthCallback(results, context)
    private val biometricPrompt: BiometricPrompt = BiometricPrompt(context, executor, authCallback)

    /**
     * Success answers true and an error answers false; a failed attempt only shows a toast,
     * because the prompt stays open for another try and the call stays unanswered.
     */
    class AuthCallback (private val results: MethodChannel.Result, private val activity: FlutterFragmentActivity): BiometricPrompt.AuthenticationCallback() {
        override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
            super.onAuthenticationError(errorCode, errString)
            // Errors, cancellation included, are shown and end the prompt, so the Dart caller gets
            // false.
            Toast.makeText(activity,errString.toString(), Toast.LENGTH_LONG).show()
            results.success(false)
        }

        override fun onAuthenticationFailed() {
            super.onAuthenticationFailed()
            Toast.makeText(activity,"Authentication failed. Please try again", Toast.LENGTH_LONG).show()
        }

        override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
            super.onAuthenticationSucceeded(result)
            results.success(true)
        }
    }

    @Suppress("DEPRECATION")
    private fun createPromptInfo(requestSign: Boolean) : BiometricPrompt.PromptInfo {
        val promptInfo = BiometricPrompt.PromptInfo.Builder()
        .setTitle("GenPay")
        .setSubtitle("Authentication is required")
        .setConfirmationRequired(true)
        // build() accepts exactly one of the two: with requestSign true the device PIN, pattern or
        // password is offered as a fallback and there is no Cancel button; with false, Cancel is
        // shown instead.
        if (requestSign) {
            promptInfo.setDeviceCredentialAllowed(true)
        } else {
            promptInfo.setNegativeButtonText("Cancel")
        }

        return promptInfo.build()
    }

    fun authenticate (requestSign: Boolean) {
       biometricPrompt.authenticate(createPromptInfo(requestSign))
    }

    @Suppress("DEPRECATION")
    fun getBiometricStatus(): String {
        // Only the two hardware errors map to "None"; any other status, for example
        // BIOMETRIC_ERROR_NONE_ENROLLED, gives "Biometric Auth".
        return when (biometricManager.canAuthenticate()) {
            BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE -> {"None"}
            BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE -> {"None"}
            else -> {"Biometric Auth"}
        }
    }
}
