/*
 * Completion that MessageExecutor uses when the cloud is not configured or linked; the executor is
 * still finished, so the message is acknowledged and leaves the queue.
 */
package com.selvorix.pos.cloud.system;

/**
 * Marks the executor as completed whatever the outcome, because success is ignored.
 */
public final class MessageExecutorNotLinkedCompletion implements cCloudPush.MessageExecutor.ExecutionCallback {
    public final cCloudPush.MessageExecutor executor;

    public MessageExecutorNotLinkedCompletion(cCloudPush.MessageExecutor messageExecutor) {
        this.executor = messageExecutor;
    }

    @Override
    public final void completed(boolean success) {
        this.executor.setCompleted(true);
    }
}
