/*
 * Requests the page after its owner's page on a separate thread, reusing the owner's customers,
 * total count and final callback.
 */
package com.selvorix.pos.server.generators.download;

public class NextPageThread extends Thread {
    public final CustomersPageCallback owner;

    public NextPageThread(CustomersPageCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        DownloadCustomers.fetchPageOf(owner.customers, owner.totalCount, owner.pageNumber + 1, owner.callback);
    }
}
