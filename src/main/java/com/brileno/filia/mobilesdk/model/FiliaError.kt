/*
 * Abstract Throwable base that the error classes here extend.
 */
package com.brileno.filia.mobilesdk.model

abstract class FiliaError : Throwable()
