/*
 * Supplies one MonthFragment per pager position, built by MonthFragment.NewFragment. getCount
 * reports Integer.MAX_VALUE, so the pager has no fixed last page.
 */
package com.syrorio.hellobaby.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.syrorio.hellobaby.MonthFragment;

public class CalenderMonthAdapter extends FragmentStatePagerAdapter{
	private int count = 0;
	public CalenderMonthAdapter(FragmentManager manger) {
		super(manger);
	}
	public CalenderMonthAdapter(FragmentManager manger,int num) {
		super(manger);
		this.count = num;
	}

	@Override
	public Fragment getItem(int position) {
		return MonthFragment.NewFragment(position);
	}

	@Override
	public int getCount() {
		return Integer.MAX_VALUE;
	}
	

}
