/*
 * Checks CustomConverterFactory as Retrofit uses it. The converter for List<FSPXWallet> reads a
 * JSON envelope and returns its data only when status is success.
 */
package com.brileno.filia.mobilesdk.sandbox.model

import com.brileno.filia.mobilesdk.model.FiliaCurrency
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import okhttp3.MediaType
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import retrofit2.Retrofit

class CustomConverterFactoryTest {
    private val retrofit = Retrofit.Builder().baseUrl("http://localhost/")
        .addConverterFactory(CustomConverterFactory(Gson())).build()
    /**
     * The converter is obtained through Retrofit itself, so the test also shows that the factory
     * is the one chosen for this type.
     */
    private val converter = retrofit.responseBodyConverter<List<FSPXWallet>>(object : TypeToken<List<FSPXWallet>>() {}.type, arrayOf())

    private fun body(json: String) = ResponseBody.create(MediaType.get("application/json"), json)

    @Test
    fun successEnvelopeGivesTheCallerItsData() {
        // The balance arrives as the string "1234" and only becomes 1234L in toHostedWallet.
        val wallets = converter.convert(body("""{"status":"success","data":[{"walletId":"w1","nameOfWallet":"Main",
            "legalEntityId":"le1","createdAt":"c","updatedAt":"u","balance":"1234","status":"active"}]}"""))!!
        val wallet = wallets.single().toHostedWallet(FiliaCurrency("EUR", 100, "€"))
        assertEquals(listOf("Main", 1234L, "w1"), listOf(wallet.name, wallet.balance, wallet.id))
    }

    @Test
    fun otherStatusThrows() {
        // Any status other than success must throw, even with an empty data list.
        assertThrows(Throwable::class.java) { converter.convert(body("""{"status":"error","data":[]}""")) }
    }
}
