/*
 * A single shared Runnable that asks the JVM for garbage collection; onError posts it after
 * shutdown.
 */
package com.zalbera;

final class GcTask implements Runnable {

    private static final GcTask INSTANCE = new GcTask();
    
	private GcTask()  {  }

    public static Runnable getInstance() {
        return INSTANCE;
    }

    @Override
    public void run() {
        System.gc();
    }
}
