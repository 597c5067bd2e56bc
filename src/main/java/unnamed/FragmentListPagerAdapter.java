/*
 * Serves a fixed list of fragments to a ViewPager through FragmentPagerAdapter: the page count is
 * the list's size, and page i is fragments.get(i).
 */
package unnamed;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class FragmentListPagerAdapter extends FragmentPagerAdapter {

	private ArrayList<Fragment> fragments;

	public FragmentListPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	/**
	 * Only this constructor sets fragments; getCount and getItem read the list directly.
	 */
	public FragmentListPagerAdapter(FragmentManager fm,
			ArrayList<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public int getCount() {

		return this.fragments.size();
	}

	@Override
	public Fragment getItem(int position) {

		return this.fragments.get(position);
	}

	/**
	 * Defers to the superclass, whose default reports every page as unchanged, so replacing
	 * entries in the list does not rebuild pages already created.
	 */
	@Override
	public int getItemPosition(Object object) {
		return super.getItemPosition(object);
	}
}
