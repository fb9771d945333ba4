/*
 * Runs tasks on a fixed pool of three threads; further tasks wait in the queue until a thread
 * frees up.
 */
package com.valvavan.app.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 下载线程池，最多同时执行3个任务
 */
public class ThreadPool {

	private static final int POOL_SIZE = 3;

	private ExecutorService mService = Executors.newFixedThreadPool(POOL_SIZE);

	public void start(Runnable runnable) {
		mService.execute(runnable);
	}

	/**
	 * 停止所有任务，之后提交的任务在新的线程池里执行
	 */
	public void stop() {
		// shutdownNow interrupts running tasks and drops queued ones before the pool is replaced.
		mService.shutdownNow();
		mService = Executors.newFixedThreadPool(POOL_SIZE);
	}
}
