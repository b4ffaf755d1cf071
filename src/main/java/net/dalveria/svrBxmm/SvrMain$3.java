package net.dalveria.svrBxmm;

final class SvrMain$3 implements Runnable {
	/**
	 * Keeps the shared wake lock about 10 s longer, then releases it.
	 */
	@Override public void run() {
		try {
			Thread.sleep(10000);
		} catch(Exception e) {
		}
		SvrMain.releaseWakeLock();
	}//run
};//Runnable
