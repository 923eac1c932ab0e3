/*
 * Verification tally; totalVerifications is recomputed on each read as successes plus failures,
 * e.g. 2 + 1 = 3.
 */
package com.brileno.filia.mobilesdk.model

data class VerificationInformation(val successfulVerifications: Int, val failedVerifications: Int) {
    val totalVerifications: Int
        get() {
            return successfulVerifications + failedVerifications
        }
}
