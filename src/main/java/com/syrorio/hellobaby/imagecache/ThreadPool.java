/*
 * Lazily creates one shared ThreadPoolExecutor and lets callers submit Runnables through the
 * static execute. Two threads start at once; up to two more are added only after the 3000-task
 * queue is full, and idle extra threads end after 60000 ms.
 */
package com.syrorio.hellobaby.imagecache;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPool {
	
	private static final int minThreadPool = 2;
	private static final int maxThreadPool = 4;
	private static final int keepAliveTime = 60000;
	
	private static ThreadPool instance;
	
	private ThreadPoolExecutor threadPool;
	
	private ThreadPool(){
		try {
			LinkedBlockingQueue<Runnable> blockingQueue = new LinkedBlockingQueue<Runnable>(3000);
			threadPool = new ThreadPoolExecutor(minThreadPool, maxThreadPool,
					keepAliveTime, TimeUnit.MILLISECONDS, blockingQueue);
			threadPool.prestartAllCoreThreads();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static ThreadPool getInstance()
	{
		if(instance==null)
		{
			// Created on the first call to getInstance.
			instance = new ThreadPool();
		}
		return instance;
	}
	
	protected ThreadPoolExecutor getThreadPool()
	{
		return threadPool;
	}
	
	/**
	 * 提交任务
	 * @param runnable
	 */
	public static void execute(Runnable runnable) {

		// When the queue is full and all four threads are busy, execute throws
		// RejectedExecutionException.
		getInstance().getThreadPool().execute(runnable);
	}
}
