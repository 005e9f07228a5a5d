/*
 * When invoked, writes a debug line naming the tag that was removed.
 */
package app.notify

import app.logging.Logs

class TagRemovedLogger(val tag: String) : () -> Unit {

    override fun invoke() {
        Logs.logger.debug("Debug", "Tag $tag removed")
    }
}
