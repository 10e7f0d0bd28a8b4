package com.selvorix.pos;

public final class CommonInitRunnable implements Runnable {
    @Override
    public final void run() {
        com.selvorix.pos.TicketRefreshNotifier.launchRefreshPendingSales();
    }
}
