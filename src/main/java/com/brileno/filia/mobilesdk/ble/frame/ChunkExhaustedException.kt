/*
 * Signals that a chunk was requested after all chunks were taken.
 */
package com.brileno.filia.mobilesdk.ble.frame

internal class ChunkExhaustedException : Throwable()
