/*
 * A last-in-first-out stack of strings backed by an ArrayList, with the end of the list as the
 * top.
 */
package com.talvevio.common.utils;

import java.util.ArrayList;

public class TabStack {
	private ArrayList<String> stack;

	public TabStack() {
		stack = new ArrayList<String>();
	}

	/**
	 * 判断栈是否为空
	 * 
	 * @return true为空
	 */
	public boolean isEmpty() {
		return stack == null || stack.size() == 0;
	}

	/**
	 * 入栈
	 * 
	 * @param object 入栈元素
	 */
	public void push(String object) {
		stack.add(object);
	}

	/**
	 * 出栈
	 */
	public void pop() {
		// Discards the top without returning it; on an empty stack index -1 makes ArrayList.remove
		// throw IndexOutOfBoundsException, so check isEmpty first.
		int lastIndex = stack.size() - 1;
		stack.remove(lastIndex);
	}

	/**
	 * 获取栈的大小
	 */
	public int size() {
		return stack.size();
	}
}
