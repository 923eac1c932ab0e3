/*
 * Abstract base that concrete targets, such as the BLE reader target, extend.
 */
package com.brileno.filia.mobilesdk

abstract class Target
