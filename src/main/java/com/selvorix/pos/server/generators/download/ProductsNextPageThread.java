/*
 * A thread that asks DownloadProducts.fetchPage for the page after the callback's page, reusing
 * its downloader, total and completion.
 */
package com.selvorix.pos.server.generators.download;

public class ProductsNextPageThread extends Thread {
    public final ProductPageCallback owner;

    public ProductsNextPageThread(final ProductPageCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        DownloadProducts.fetchPage(owner.downloader, owner.total, owner.page + 1, owner.completion);
    }
}
