/*
 * Adapts the Observer callback to a typed receive call; any throwable is logged and swallowed, so
 * it never breaks the publisher's notify loop.
 */
package com.syrorio.hellobaby.util;

import java.util.Observable;
import java.util.Observer;

public abstract class MessageListener<T> implements Observer {

	@SuppressWarnings("unchecked")
	@Override
	public void update(Observable observable, Object data) {
		try {
			receive(
				(MessagePublisher<T>) observable,
				(T) data);
		}
		catch (Throwable t) {
			LogPrint.e(getClass().getName(), t.getMessage());
		}
	}
	
	public abstract void receive(MessagePublisher<T> publisher, T data);

}
