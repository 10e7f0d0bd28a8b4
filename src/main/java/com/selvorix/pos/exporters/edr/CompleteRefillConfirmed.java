/*
 * Runs after the refill-completion question is answered OK, and calls doFillCancel on the prompt's
 * exporter with the context the prompt was created with.
 */
package com.selvorix.pos.exporters.edr;

public class CompleteRefillConfirmed implements Runnable {
    public final CompleteRefillDialogListener listener;

    public CompleteRefillConfirmed(CompleteRefillDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        CompleteRefillPrompt prompt = this.listener.prompt;
        prompt.exporter.doFillCancel(prompt.context);
    }
}
