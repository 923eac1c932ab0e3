/*
 * Method-less interface; sources and targets hand the forwarder an empty implementation.
 */
package com.brileno.filia.mobilesdk.hostedwallet

interface ForwardDataListener
