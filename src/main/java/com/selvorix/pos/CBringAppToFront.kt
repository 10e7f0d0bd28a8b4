/*
 * Top-level functions that bring this app's task to the foreground through ActivityManager and
 * then call completed() on an ISetTopAppCallback. bringAppToFront runs the move at once, while
 * setTopApp posts it to the main looper first.
 */
package com.selvorix.pos

import android.app.ActivityManager
import android.content.Context
import android.os.Handler
import android.os.Looper

fun bringAppToFront(context: Context, callback: ISetTopAppCallback) {
    moveAppTaskToFront(context, callback)
}

fun notifyCompleted(callback: ISetTopAppCallback) {
    callback.let { iSetTopAppCallback ->
        iSetTopAppCallback.completed()
    }
}

fun notifyCompletedAfterDelay(callback: ISetTopAppCallback) {
    // Runs completed() on the main thread 200 ms later, not on the caller's thread.
    Handler(Looper.getMainLooper()).postDelayed(
        {
            callback.completed()
        },
        200
    )
}

fun notifyCompletedImmediately(callback: ISetTopAppCallback) {
    callback.completed()
}

// Moves only the first task of this app to the front, then reports completion
fun moveAppTaskToFront(context: Context, callback: ISetTopAppCallback) {
    val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager

    // If appTasks is empty, nothing moves.
    for (appTask in activityManager.appTasks) {
        appTask.moveToFront()
        break
    }

    // Reached even when no task was moved, so completion does not mean the app is on top.
    callback.completed()
}

fun setTopApp(context: Context, callback: ISetTopAppCallback) {
    // A zero delay still defers the move to a later main-loop pass, so this returns before the
    // task moves.
    Handler(Looper.getMainLooper()).postDelayed(
        {
            moveAppTaskToFront(context, callback)
        },
        0
    )
}
