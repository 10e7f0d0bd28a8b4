/*
 * A thread that requests the department groups page following the callback's current page, passing
 * on that callback's owner, row total and onDone.
 */
package com.selvorix.pos.server.generators.download;

public class DepartmentGroupsNextPageThread extends Thread {
    private final PageResultCallback owner;

    public DepartmentGroupsNextPageThread(PageResultCallback owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void run() {
        DownloadGroups.fetchGroupsPage(owner.owner, owner.totalRows, owner.currentPage + 1, owner.onDone);
    }
}
