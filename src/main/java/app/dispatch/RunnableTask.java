/*
 * Wraps a plain Runnable as a coroutine scheduler Task, so the scheduler can queue it with its
 * submission time and blocking flag. run simply delegates to the wrapped Runnable. toString
 * renders the runnable's class, address, time and blocking state for debugging.
 */
package app.dispatch;

import kotlin.jvm.JvmField;

import kotlinx.coroutines.DebugStringsKt;
import kotlinx.coroutines.scheduling.Task;

import org.jetbrains.annotations.NotNull;

public final class RunnableTask
extends Task
{

    public RunnableTask(
        @NotNull Runnable runnable,
        long submissionTime,
        boolean blocking
    ) {
        // The superclass stores both values; toString reads them back as submissionTime and
        // taskContext.
        super(submissionTime, blocking);
        this.runnable = runnable;
    }

    @Override
    public void run() {
        runnable.run();
    }

    @NotNull
    @Override
    public String toString() {
        // Debug form: Task[SimpleName@hexAddress, submissionTime, Blocking or Non-blocking].
        return new StringBuilder()
            .append("Task[")
            .append(DebugStringsKt.getClassSimpleName(runnable))
            .append('@')
            .append(DebugStringsKt.getHexAddress(runnable))
            .append(", ")
            .append(submissionTime)
            .append(", ")
            .append(taskContext ? "Blocking" : "Non-blocking")
            .append("]")
            .toString();
    }

    /**
     * The wrapped work; it is final and is exposed directly as a field.
     */
    @NotNull
    @JvmField
    public final Runnable runnable;

}
