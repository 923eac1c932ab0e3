/*
 * Runs queued card actions in the order they were added, on a background thread. add only
 * enqueues; nothing runs until processQueue is called, which SmartCardConnection does after a
 * tapped card is set up. Each action is preceded by the keep-holding callback, and a lost tag ends
 * the run through cardLostCallback.
 */
package com.brileno.filia.mobilesdk.nfc.internal

import android.nfc.TagLostException
import com.brileno.filia.mobilesdk.Logger
import java.util.concurrent.LinkedBlockingQueue
import kotlin.concurrent.thread

class ActionQueue(
    private val pleaseKeepHoldingCallback: () -> Unit,
    private val cardLostCallback: () -> Unit
) {
    private val queue = LinkedBlockingQueue<() -> Unit>()

    /**
     * Holds the action the queue most recently completed; clear resets it to null.
     */
    var pendingAction: (() -> Unit)? = null

    fun add(action: () -> Unit) {
        queue.add(action)
    }

    fun clear() {
        pendingAction = null
        queue.clear()
    }

    fun processQueue() {
        thread(start = true) {
            // Locking the queue stops two overlapping processQueue threads from running actions at
            // the same time.
            synchronized(queue) {
                while (queue.isNotEmpty()) {
                    Logger.debug(
                        "SmartCardConnectivity-Q",
                        "${queue.size} queued up actions left. Performing one... "
                    )
                    try {
                        pleaseKeepHoldingCallback()

                        // The action is removed only after it succeeds, so after a tag loss it
                        // stays at the head and runs again on the next processQueue.
                        queue.peek()?.invoke()

                        Logger.debug("SmartCardConnectivity-Q", "Successfully performed action")
                        pendingAction = queue.poll()
                    } catch (e: TagLostException) {
                        Logger.debug("SmartCardConnectivity-Q", "Tag was lost.")
                        // This leaves only the synchronized block, so the finish message below is
                        // still logged after a tag loss.
                        return@synchronized cardLostCallback()
                    } catch (e: Exception) {
                        // Any other failure drops the action, so the ones after it still run.
                        Logger.error("SmartCardConnectivity-Q", "Action failed: $e")
                        queue.poll()
                    }
                }
            }

            Logger.debug("SmartCardConnectivity-Q", "Finished all actions in action queue.")
        }
    }
}
