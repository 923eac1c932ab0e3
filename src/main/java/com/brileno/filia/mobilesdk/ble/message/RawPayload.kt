package com.brileno.filia.mobilesdk.ble.message

class RawPayload(private val data: ByteArray) : Message() {

    /**
     * Fixed type byte for raw payloads. getPayload and getRawBytes both return the same array, not
     * a copy, so changes made by a caller are visible through both.
     */
    override val type: Byte get() = 3

    /**
     * @method getPayload
     *
     * @brief Returns the raw data byte array directly.
     */
    override val payload get() = data

    /**
     * @method getRawBytes
     *
     * @brief Returns the raw data byte array.
     */
    fun getRawBytes() = data

}
