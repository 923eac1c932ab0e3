/*
 * Receives the outcome of an asynchronous operation, either a value or an error.
 */
package com.brileno.filia.mobilesdk

interface FiliaCallback<in T> {

    fun onSuccess(value: T)
    fun onError(error: Throwable)

}
