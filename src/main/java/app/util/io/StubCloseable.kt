/*
 * Implements Closeable with a close call that always throws NullPointerException.
 */
package app.util.io

import java.io.Closeable

class StubCloseable : Closeable {
    override fun close() {
        throw NullPointerException()
    }
}
