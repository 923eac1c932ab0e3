/*
 * Converts connection and payment requests to and from DER bytes. Each request is one ASN.1
 * sequence whose elements sit at fixed positions. Encoders write ints as ASN.1 integers and
 * strings as UTF-8 octet strings inside a DERSequence. Decoders read one object back, cast it to a
 * sequence and pull each field out by index. The encoder and decoder for a type must agree on
 * field order, since nothing in the bytes names a field.
 */
package com.brileno.filia.mobilesdk.ble.message

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import org.bouncycastle.asn1.ASN1Encodable
import org.bouncycastle.asn1.ASN1InputStream
import org.bouncycastle.asn1.ASN1Integer
import org.bouncycastle.asn1.ASN1OctetString
import org.bouncycastle.asn1.ASN1OutputStream
import org.bouncycastle.asn1.ASN1Sequence
import org.bouncycastle.asn1.DEROctetString
import org.bouncycastle.asn1.DERSequence

/**
 * @object MessageCodec
 *
 * @brief Transforms Filia messages to and from their DER encoded representation.
 *
 * BouncyCastle ASN.1 tagging is structured as follows:
 * 1. Filia message (Sequence)
 * 2. Individual properties (Integer, String)
 */
internal object MessageCodec {

    //region Decoding
    fun decodeConnectRequest(data: ByteArray): ConnectionRequest {
        val stream = ByteArrayInputStream(data)
        val decoder = ASN1InputStream(stream)
        // Empty input makes readObject return null, and any other top-level type fails this cast,
        // so malformed data throws instead of yielding a request.
        val message = decoder.readObject() as ASN1Sequence
        // Positions 0 to 2 mirror encodeConnectRequest. For version 1, name "A" and pin "12", the
        // encoder writes INTEGER 1, OCTET STRING "A" and OCTET STRING "12", and these reads return
        // the same values. A version that does not fit in an Int makes intValueExact throw.
        return ConnectionRequest(
            version = readInt(message, 0),
            name    = readString(message, 1),
            pin     = readString(message, 2)
        ).also { decoder.close() }
    }

    fun decodePaymentRequest(data: ByteArray): PaymentRequest {
        val stream = ByteArrayInputStream(data)
        val decoder = ASN1InputStream(stream)
        val message = decoder.readObject() as ASN1Sequence
        // Reads four fields in the order encodePaymentRequest writes them. Extra trailing elements
        // are ignored, and a shorter sequence throws.
        return PaymentRequest(
            amount = readInt(message, 0),
            currencyIsoCode = readString(message, 1),
            currencySymbol = readString(message, 2),
            currencyFactor = readInt(message, 3)
        ).also { decoder.close() }
    }
    //endregion

    //region Encoding
    fun encodeConnectRequest(msg: ConnectionRequest): ByteArray {
        val stream = ByteArrayOutputStream()
        val encoder = ASN1OutputStream.create(stream)
        encoder.writeObject(
            DERSequence(arrayOf<ASN1Encodable>(
                encodeInt(msg.version),
                encodeString(msg.name),
                encodeString(msg.pin)
            ))
        )
        // Closes the encoder before the bytes are copied out, so the result holds the complete
        // sequence.
        encoder.close()
        return stream.toByteArray()
    }

    fun encodePaymentRequest(msg: PaymentRequest): ByteArray {
        val stream = ByteArrayOutputStream()
        val encoder = ASN1OutputStream.create(stream)
        encoder.writeObject(
            DERSequence(arrayOf<ASN1Encodable>(
                encodeInt(msg.amount),
                encodeString(msg.currencyIsoCode),
                encodeString(msg.currencySymbol),
                encodeInt(msg.currencyFactor)
            ))
        )
        encoder.close()
        return stream.toByteArray()
    }
    //endregion

    //region Type conversion
    private fun readInt(sequence: ASN1Sequence, position: Int) =
        (sequence.getObjectAt(position) as ASN1Integer).intValueExact()

    /**
     * Decodes the octets as UTF-8, matching encodeString, so non-ASCII names and currency symbols
     * survive the round trip.
     */
    private fun readString(sequence: ASN1Sequence, position: Int) =
        String((sequence.getObjectAt(position) as ASN1OctetString).octets, Charsets.UTF_8)

    private fun encodeInt(value: Int) = ASN1Integer(value.toLong())

    private fun encodeString(value: String): ASN1OctetString =
        DEROctetString(value.toByteArray(Charsets.UTF_8))
    //endregion

}
