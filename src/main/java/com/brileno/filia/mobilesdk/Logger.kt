/*
 * Adds a tag prefix to each message and passes it, with its level, to an optional sink.
 */
package com.brileno.filia.mobilesdk

internal object Logger {

    /**
     * While this is null, debug and error drop their messages without a trace.
     */
    private var sink: LogSink? = null

    fun debug(tag: String, message: String) {
        sink?.write(LogLevel.DEBUG, "$tag: $message")
    }

    fun error(tag: String, message: String) {
        sink?.write(LogLevel.ERROR, "$tag: $message")
    }

    interface LogSink {

        fun write(level: LogLevel, message: String)

    }

    enum class LogLevel {
        DEBUG,
        VERBOSE,
        ERROR
    }

}
