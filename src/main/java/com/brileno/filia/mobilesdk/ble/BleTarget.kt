package com.brileno.filia.mobilesdk.ble

import com.brileno.filia.mobilesdk.Target

/**
 * @class BleTarget
 *
 * @brief Describes a specific BLE reader.
 */
class BleTarget : Target()
