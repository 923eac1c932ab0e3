/*
 * Defines the service layout that BlePeripheral serves: one primary service with a write
 * characteristic for incoming messages and a readable, notifiable characteristic for outgoing
 * ones. createService builds a new service object on each call. The notify characteristic carries
 * the standard client configuration descriptor, 0x2902, and BlePeripheral watches writes to it to
 * start and end sessions.
 */
package com.brileno.filia.mobilesdk.ble.message

import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import java.util.UUID

object GattUuids {
    val serviceUuid: UUID = UUID.fromString("da760000-7f8e-4feb-a347-a16185c0664a")
    val clientConfigUuid: UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")
    val writeUuid: UUID = UUID.fromString("da760001-7f8e-4feb-a347-a16185c0664a")
    val notifyUuid: UUID = UUID.fromString("da760002-7f8e-4feb-a347-a16185c0664a")

    fun createService(): BluetoothGattService {
        val service = BluetoothGattService(serviceUuid, BluetoothGattService.SERVICE_TYPE_PRIMARY)

        // PROPERTY_WRITE without PROPERTY_WRITE_NO_RESPONSE admits only acknowledged writes from
        // the central.
        val writeCharacteristic = BluetoothGattCharacteristic(
                writeUuid,
                BluetoothGattCharacteristic.PROPERTY_WRITE,
                BluetoothGattCharacteristic.PERMISSION_WRITE)

        val notifyCharacteristic = BluetoothGattCharacteristic(
                notifyUuid,
                BluetoothGattCharacteristic.PROPERTY_READ or BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ)
        // Readable and writable, so a central can read the setting and enable or disable
        // notifications here.
        val clientConfig = BluetoothGattDescriptor(
                clientConfigUuid,
                BluetoothGattDescriptor.PERMISSION_READ or BluetoothGattDescriptor.PERMISSION_WRITE)

        notifyCharacteristic.addDescriptor(clientConfig)
        service.apply {
            addCharacteristic(writeCharacteristic)
            addCharacteristic(notifyCharacteristic)
        }
        return service
    }
}
