// Stand-in for Flutter's embedding (not served by any registry): a named channel on a
// BinaryMessenger, without Flutter's codecs, as the values pass within one process here.
package io.flutter.plugin.common

class MethodChannel(private val messenger: BinaryMessenger, private val name: String) {
    interface Result {
        fun success(result: Any?)
        fun error(errorCode: String, errorMessage: String?, errorDetails: Any?)
        fun notImplemented()
    }

    fun interface MethodCallHandler {
        fun onMethodCall(call: MethodCall, result: Result)
    }

    fun setMethodCallHandler(handler: MethodCallHandler?) = messenger.setHandler(name, handler)

    /** A call from the app to Dart: the messenger keeps it for the Dart side. */
    fun invokeMethod(method: String, arguments: Any?) = messenger.invokeOnDart(name, MethodCall(method, arguments))
}
