package com.brileno.filia.mobilesdk.ble

/**
 * @class BleUnavailableException
 *
 * @brief Thrown if bluetooth low energy is not supported.
 */
class BleUnavailableException : Throwable()
