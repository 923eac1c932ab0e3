package com.brileno.filia.mobilesdk.sandbox.model

// Generic list wrapper
class ItemList<T>(val items: List<T>)
