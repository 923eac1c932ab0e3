/*
 * Subclass of IOException that carries no message or cause of its own.
 */
package com.brileno.filia.mobilesdk.sandbox.model

import java.io.IOException

class AuthenticationNeededException : IOException()
