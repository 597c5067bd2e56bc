package unnamed;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * Pages come from a fixed fragment list. A null or empty list gives zero pages, and getItem(int) returns
 * null.
 */
public class FragmentListAdapter extends FragmentStatePagerAdapter {

	private List<Fragment> fragments;

	public FragmentListAdapter(FragmentManager fragmentManager,
			List<Fragment> fragments) {
		super(fragmentManager);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int index) {
		if (fragments == null || fragments.size() <= 0) {
            return null;
        }
		return fragments.get(index);
	}

	@Override
	public int getCount() {
		if (fragments == null || fragments.size() <= 0) {
            return 0;
        }
		return fragments.size();
	}

}
