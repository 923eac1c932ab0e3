// Stand-in for Flutter's embedding (not served by any registry): the messenger between the app
// and its Dart side. The Dart side sends method calls here with send and reads what the app
// invoked on it from callsToDart.
package io.flutter.plugin.common

class BinaryMessenger {
    private val handlers = HashMap<String, MethodChannel.MethodCallHandler>()

    /** The calls that the app invoked on Dart, in order, each with its channel's name. */
    val callsToDart = mutableListOf<Pair<String, MethodCall>>()

    internal fun setHandler(channel: String, handler: MethodChannel.MethodCallHandler?) {
        if (handler == null) handlers.remove(channel) else handlers[channel] = handler
    }

    internal fun invokeOnDart(channel: String, call: MethodCall) {
        callsToDart.add(channel to call)
    }

    /** Dart's side: delivers the call to the channel's handler, or answers notImplemented. */
    fun send(channel: String, call: MethodCall, result: MethodChannel.Result) {
        handlers[channel]?.onMethodCall(call, result) ?: result.notImplemented()
    }
}
