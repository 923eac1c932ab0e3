package com.brileno.filia.mobilesdk.nfc.internal

import com.brileno.filia.fmw.jni.FMW

/**
 * The FMW.MeInfoListener that SmartCardConnection hands to FMW for its card session.
 */
internal class MeInfoHandler(private val connection: SmartCardConnection) : FMW.MeInfoListener
