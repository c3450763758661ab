/*
 * Queues outgoing messages and sends them one at a time on a single background thread, posting
 * each over HTTP and then publishing the same message to listeners whether or not the post
 * succeeded. Messages sent before startup wait in the queue until the thread runs, and listeners
 * are called on that thread.
 */
package com.syrorio.hellobaby.util;

import com.syrorio.hellobaby.bean.BasicResponse;

import java.util.concurrent.LinkedBlockingQueue;

public class BackgroundSender extends MessagePublisher<XMessage> {
	private static BackgroundSender instance = new BackgroundSender();
	
	private static final int RUN = 1;
	
	private static final int STOP = 2;
	
	private int status;
	
	private LinkedBlockingQueue<XMessage> msgQueue = new LinkedBlockingQueue<XMessage>() ;
	
	private SenderThread sender ;
	
	public static BackgroundSender getInstance() {
		return instance;
	}

	public void startup() {
		// Repeat calls do nothing once started, so only one sender thread is created.
		if (status == RUN) return;
		status = RUN;
		sender = new SenderThread();
		sender.setName(this.getClass().getName());
		sender.start();
	}
	
	public void stop(){
		
	}

	public void send(XMessage message) {
		try {
			msgQueue.put(message);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	private class SenderThread extends Thread {
		
		@Override
		public void run() {
			while (true) {
				try {
					XMessage message = msgQueue.take();
					process(message);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
	public void process(XMessage message) {
		//do process the message;
		try {
			BasicResponse respData = HttpClientHelper.doHttpPost(
				message.getUrl(), message.getReqData(), message.getClazzType());
			message.setRespData(respData);
			publish(message); 
		} catch (AppException e) {
			// On failure respData is not set, so listeners see whatever it held before.
			publish(message); 
		}
	}
}
