/*
 * Launches a suspending block on Dispatchers.IO in the receiver scope and returns its Job.
 */
package com.jaldedex.ringtone.maker.entity

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

inline fun CoroutineScope.launchIO(
        noinline block: suspend () -> Unit
): Job = this.launch(Dispatchers.IO) { block() }
