/*
 * An Observable with typed listener methods; publish marks it changed and notifies every listener
 * synchronously on the caller's thread.
 */
package com.syrorio.hellobaby.util;

import java.util.Observable;

public class MessagePublisher<T> extends Observable {

	
	public void addListener(MessageListener<T> l) {
		addObserver(l);
	}
	
	public void removeListener(MessageListener<T> l) {
		deleteObserver(l);
	}
	
	public void publish(T t) {
		setChanged();
		notifyObservers(t);
	}
}
