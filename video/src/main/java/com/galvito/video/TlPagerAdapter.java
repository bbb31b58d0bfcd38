/*
 * Pager adapter that serves fragments in the order addTab receives them. Tab titles come from a
 * shared title array and cycle when there are more pages than titles.
 */
package com.galvito.video;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class TlPagerAdapter extends FragmentPagerAdapter {

	/**
	 * The array is static, so the Context constructor replaces the titles for every instance,
	 * including instances built later with the first constructor.
	 */
	private static String[] CONTENT = new String[] { "最新视频", "热门视频", "视频攻略",
			"我的视频", };
	private List<Fragment> fragmentList = new ArrayList<Fragment>(); 


	public TlPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	public TlPagerAdapter(FragmentManager fm, Context context) {
		super(fm);
		CONTENT = context.getResources().getStringArray(R.array.title_bar);
	}

	public void addTab(Fragment fragment){
		fragmentList.add(fragment);
	}

	@Override
	public Fragment getItem(int position) {
		return fragmentList.get(position);
	}

	@Override
	public int getCount() {
		return fragmentList.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Titles wrap by modulo: with four titles, position 5 gets CONTENT[1].
		return CONTENT[position % CONTENT.length];
	}
}
