/*
 * Converts internal SmartCardError values into HardwareWalletError instances, the FiliaError
 * handed to ErrorCallback. Each category picks one HardwareWalletError type, with TECHNICAL_ERROR
 * becoming UNEXPECTED. The status word passes through unchanged, so -1 for a lost connection stays
 * -1.
 */
package com.brileno.filia.mobilesdk.nfc.internal

import com.brileno.filia.mobilesdk.model.FiliaError
import com.brileno.filia.mobilesdk.model.HardwareWalletError

internal object SmartCardErrorMapper {
    fun map(error: SmartCardError) : FiliaError {
        // The when has no else and must cover the whole enum, so adding an ErrorType fails to
        // compile until a branch is added here.
        return when (error.type) {
            SmartCardError.ErrorType.NOT_ENOUGH_BALANCE -> HardwareWalletError(HardwareWalletError.Type.NOT_ENOUGH_BALANCE, error.statusWord)
            SmartCardError.ErrorType.NO_SUITABLE_DENOMINATION -> HardwareWalletError(HardwareWalletError.Type.NO_SUITABLE_DENOMINATION, error.statusWord)
            SmartCardError.ErrorType.SECURE_CHANNEL -> HardwareWalletError(HardwareWalletError.Type.CARDERROR_CANNOT_ESTABLISH_SECURE_CHANNEL, error.statusWord)
            SmartCardError.ErrorType.TOO_MUCH_DATA -> HardwareWalletError(HardwareWalletError.Type.TOO_MUCH_DATA, error.statusWord)
            SmartCardError.ErrorType.TECHNICAL_ERROR -> HardwareWalletError(HardwareWalletError.Type.UNEXPECTED, error.statusWord)
            SmartCardError.ErrorType.CONNECTION_LOST -> HardwareWalletError(HardwareWalletError.Type.CONNECTION_LOST, error.statusWord)
            SmartCardError.ErrorType.POLICY_VIOLATION -> HardwareWalletError(HardwareWalletError.Type.POLICY_VIOLATION, error.statusWord)
        }
    }
}
