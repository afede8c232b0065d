/*
 * Wraps Objects.requireNonNull, so a null obj throws with the given message.
 */
package app.common.util

import java.util.Objects

object ObjectChecks {

    fun <T> checkNotNull(obj: T, message: String): T {
        return Objects.requireNonNull(obj, message)
    }

}
