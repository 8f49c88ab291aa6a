/*
 * Thread that advances a Swing ProgressMonitor from 0 to 200, one step per sleep interval (200 ms
 * by default), so an uninterrupted run fills the bar after about 40 seconds. start switches the
 * parent to the wait cursor. terminate stops the loop, closes the monitor and restores the default
 * cursor.
 */
package com.torvelio.tools.spacebrowser;

import java.awt.Component;
import java.awt.Cursor;

import javax.swing.ProgressMonitor;

public class ProgressMonitorBar extends Thread {

	private int MIN = 0;
	private int MAX = 200;
	private int	cnt  = 0;
	private ProgressMonitor pm;
	private Component parentComponent;
	private String message, node;
	/**
	 * Volatile because terminate is called from another thread, and the loop must see that change
	 * to stop.
	 */
	private volatile boolean isStop  = false;
	private long timeToSleep;
	private Cursor hourglassCursor;
    private Cursor normalCursor;

	public ProgressMonitorBar(Component parentComponent, String message, String note){
		this(parentComponent, message, note, 200);
	}

	public ProgressMonitorBar(Component parentComponent, String message, String note, long progressBarTimeSleep) {
		this.parentComponent = parentComponent;
		timeToSleep = progressBarTimeSleep;

		pm = new ProgressMonitor(parentComponent, message, note, MIN, MAX);
		hourglassCursor = new Cursor(Cursor.WAIT_CURSOR);
		normalCursor = new Cursor(Cursor.DEFAULT_CURSOR);
	}

	public void run(){
		while(!isStop){
			// Also stops when cnt reaches MAX, so the progress never goes past 200 even without
			// terminate.
			if (isStop || cnt == MAX){
				break;
			}

			pm.setProgress(++cnt);
			try { sleep(timeToSleep); } catch (InterruptedException ex) {}
		}
	}

	public void terminate(){
		isStop = true;
		pm.close();
		parentComponent.setCursor(normalCursor);
	}

	synchronized public void start(){
		parentComponent.setCursor(hourglassCursor);
		super.start();
	}
}
