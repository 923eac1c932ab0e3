package com.brileno.filia.mobilesdk

/**
 * Sealed, so the set of subclasses is fixed and when-expressions over it can be exhaustive.
 */
sealed class Channel
