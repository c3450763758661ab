/*
 * Callback contract for flipping left or right, each returning a boolean.
 */
package com.syrorio.hellobaby.widget;

public interface FlipListener
{
	public boolean flipLeft();

	public boolean flipRight();

}
