package unnamed;

import android.support.v4.app.Fragment;

import java.util.List;

/**
 * Pages come from a fixed fragment list. A null or empty list gives zero pages, and a(int) returns
 * null.
 */
public class FragmentListAdapter extends ec {

	private List<Fragment> fragments;

	public FragmentListAdapter(ea fragmentManager,
			List<Fragment> fragments) {
		super(fragmentManager);
		this.fragments = fragments;
	}

	@Override
	public Fragment a(int index) {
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
