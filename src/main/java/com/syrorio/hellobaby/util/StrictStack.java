/*
 * Capacity-bounded stack; every call synchronizes on one private lock.
 */
package com.syrorio.hellobaby.util;

import java.util.Stack;

public class StrictStack<T> {
	private Object lock = new Object();
	private Stack<T> stack = new Stack<T>();
	private int capacity;

	public StrictStack(int capacity) {
		this.capacity = capacity;
	}

	public void push(T t) {
		synchronized (lock) {
			// Dropping the oldest happens before the duplicate check, so pushing b onto a full
			// [a,b,c] of capacity 3 removes a, then b, giving [c,b].
			if (stack.size() == capacity) {
				stack.remove(0);
			}
			int index = stack.indexOf(t);
			if (index != -1) {
				stack.remove(index);
			}
			stack.push(t);
		}
	}

	public T pop() {
		synchronized (lock) {
			// Stack.pop throws EmptyStackException when empty.
			return stack.pop();
		}
	}

	public int size() {
		synchronized (lock) {
			return stack.size();
		}
	}
}
