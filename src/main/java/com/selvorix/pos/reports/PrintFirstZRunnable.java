/*
 * Prints the single selected Z report. It reads the first id from the task's list, unboxes it from
 * Integer and widens it to double for Command_Print_Inner, with all four flags false; for example,
 * id 42 becomes 42.0. The list elements must be Integer, or the cast throws.
 */
package com.selvorix.pos.reports;

public class PrintFirstZRunnable  implements Runnable {
	public final PrintZConfirmCallback confirm;
	public PrintFirstZRunnable(final PrintZConfirmCallback aPrintZConfirmCallback) {
		confirm = aPrintZConfirmCallback;
	}

	@Override
	public void run() {
		confirm.task.report.Command_Print_Inner(false,false,false,false, (double) ((Integer) confirm.task.reportIds.get(0)).intValue());
	}
}
