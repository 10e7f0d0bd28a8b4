/*
 * Sets a click listener that runs the action only if debounceTime milliseconds have passed since
 * the last accepted click.
 */
package com.selvorix.components.core

import android.os.SystemClock
import android.view.View

fun View.clickWithDebounce(debounceTime: Long = 600L, action: () -> Unit) {
    this.setOnClickListener(object : View.OnClickListener {
        private var lastClickTime: Long = 0

        override fun onClick(v: View) {
            if (SystemClock.elapsedRealtime() - lastClickTime < debounceTime) return
            action()
            // Stamped after action returns, so the wait counts from when the action finished.
            lastClickTime = SystemClock.elapsedRealtime()
        }
    })
}
