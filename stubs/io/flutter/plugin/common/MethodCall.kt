// Stand-in for Flutter's embedding (not served by any registry): a method call from Dart.
package io.flutter.plugin.common

class MethodCall(@JvmField val method: String, @JvmField val arguments: Any?)
