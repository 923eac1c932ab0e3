/*
 * FiliaError that wraps the underlying Throwable in error for callers.
 */
package com.brileno.filia.mobilesdk.model

class ServerError(val error: Throwable) : FiliaError()
