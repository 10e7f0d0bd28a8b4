/*
 * Counts down maxTimeout ticks of DELAY_WAIT ms on a background coroutine, then calls the
 * listener's onTimeout unless cancelTimeout clears the shared waiting flag first.
 */
package com.selnedex.agoramarketsdk.sensor

import com.selnedex.agoramarketsdk.interfaces.TimeoutListener

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class TimeoutSensor(var maxTimeout: Int, var timeoutListener: TimeoutListener) {
    companion object {
        val DELAY_WAIT: Long = 1_000
    }

    private var timeoutJob: Job? = null
    /**
     * Volatile so the loop on the Default dispatcher sees cancelTimeout's write.
     */
    @Volatile
    private var waiting: Boolean = false

    fun isActiveTimeout(): Boolean =  timeoutJob?.isActive ?: false

    fun startTimeout() {
        if(!isActiveTimeout()){
            waiting = true
            timeoutJob = GlobalScope.launch(Dispatchers.Default) {
                // Busy-waits, counting one tick every DELAY_WAIT ms until cancelled or maxTimeout is reached
                var tick = System.currentTimeMillis()
                var i = 0
                // The loop never suspends, so cancel() alone cannot stop it; clearing waiting
                // does. With maxTimeout 3 it ends after about two seconds, since the first tick
                // counts at once.
                while (waiting && i < maxTimeout) {
                    if ( System.currentTimeMillis() >= tick ) {
                        println("job: I'm waiting for result $i ...")
                        i++
                        tick += DELAY_WAIT
                    }
                }

                // Skips the callback when cancelTimeout ended the loop.
                if(waiting){
                    timeoutListener.onTimeout()
                }
            }
        } else {
            println("Is active timeout")
        }
    }

    fun cancelTimeout() {
        if(isActiveTimeout()) {
            waiting = false
            timeoutJob?.cancel()
        }
    }
}
