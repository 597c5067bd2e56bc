/*
 * Base for support-library fragments whose subclasses build their view in createView() and may run
 * code in onActivityReady() after the host activity has been created. onCreate stores the host
 * activity in a public field before either of these runs.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseFragment extends Fragment{

	public Activity activity;
	
	public abstract View createView();
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// onCreate runs before onCreateView in the fragment lifecycle, so activity is already set
		// when createView() is called.
		activity = getActivity();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflater and container are not passed on; createView() must build the view itself
		// and must not return a view that is already attached to a parent.
		return createView();
	}
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Called after super so the host activity's onCreate has finished; the default hook does
		// nothing.
		onActivityReady();
	}
	
	/**
	 * 在当前Activity创建完毕之后执行
	 */
	public void onActivityReady() {
		
	}
}
