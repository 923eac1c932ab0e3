// Stand-in for Flutter's embedding (not served by any registry): runs no Dart, it only holds the
// messenger that the Dart side talks through.
package io.flutter.embedding.engine.dart

import io.flutter.plugin.common.BinaryMessenger

class DartExecutor {
    val binaryMessenger = BinaryMessenger()
}
