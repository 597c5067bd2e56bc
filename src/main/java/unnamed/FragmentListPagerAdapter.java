package unnamed;

import android.support.v4.app.Fragment;

import java.util.ArrayList;

public class FragmentListPagerAdapter extends ed {

	private ArrayList<Fragment> fragments;

	public FragmentListPagerAdapter(ea fm) {
		super(fm);
	}

	/**
	 * Only this constructor sets fragments; getCount and a read the list directly.
	 */
	public FragmentListPagerAdapter(ea fm,
			ArrayList<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public int getCount() {

		return this.fragments.size();
	}

	@Override
	public Fragment a(int position) {

		return this.fragments.get(position);
	}

	@Override
	public int getItemPosition(Object object) {
		return super.getItemPosition(object);
	}
}
