/*
 * Thread that keeps the splash screen up for a while and then opens the tabs.
 */
package no.dorvinix.teliodroid.activities;

final class SplashWaitThread extends Thread {
    private SplashActivity activity;
	SplashWaitThread(SplashActivity splashActivity) {
        this.activity = splashActivity;
    }

	public final void run() {
    	int sleepTime = 0;
        try {
        	// Time counts only while waitForTouch stays true, in 100 ms steps. With splashDelay
        	// 250, sleepTime goes 100, 200, 300, so the wait lasts about 300 ms.
        	while(activity.waitForTouch && sleepTime < activity.splashDelay) {
        		sleep(100);
        		if (activity.waitForTouch) {
        			sleepTime += 100;
        		}
        	}
        }
        catch(InterruptedException ex) {
        }
        finally {
        	 // In finally, so the tabs open after the delay, when waitForTouch turns false, or
        	 // when the thread is interrupted.
        	 activity.openTabs();
        }
    }
}
