/*
 * Holds the fields of an access and refresh token pair, with integer lifetimes.
 */
package com.brileno.filia.mobilesdk.sandbox.model

internal data class Jwt(
    val accessToken: String,
    val expiresIn: Int,
    val refreshExpiresIn: Int,
    val refreshToken: String,
    val tokenType: String,
    val notBeforePolicy: Int,
    val sessionState: String,
    val scope: String
)
