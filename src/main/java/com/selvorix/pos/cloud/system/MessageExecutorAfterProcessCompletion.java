/*
 * Completion that MessageExecutor uses after it has run the pull; setCompleted(true) takes the
 * executor out of the queue and acknowledges the push message through its callback.
 */
package com.selvorix.pos.cloud.system;

/**
 * Marks the executor as completed whatever the outcome, because success is ignored.
 */
public final class MessageExecutorAfterProcessCompletion implements cCloudPush.MessageExecutor.ExecutionCallback {
    public final cCloudPush.MessageExecutor executor;

    public MessageExecutorAfterProcessCompletion(cCloudPush.MessageExecutor messageExecutor) {
        this.executor = messageExecutor;
    }

    @Override
    public final void completed(boolean success) {
        this.executor.setCompleted(true);
    }
}
