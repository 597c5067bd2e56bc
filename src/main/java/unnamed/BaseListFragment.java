/*
 * Provides a list page for ViewPager tabs. onCreateView inflates order_content. onActivityCreated
 * then looks up the XListView and the empty-state layout and calls the subclass's initData. Each
 * time the page becomes the visible tab, setUserVisibleHint records the flag and reruns fetchData
 * through loadData. Subclasses supply initData and fetchData.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zenlevio.app.R;
import com.zenlevio.app.haima.widget.PullToRefreshListView.XListView;

public abstract class BaseListFragment extends Fragment{

    public View rootView;
    public XListView listView;
    public RelativeLayout emptyLayout;
    protected boolean visibleToUser; // true代表用户能看见该fragment

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.order_content, null);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        listView = (XListView) rootView.findViewById(R.id.listView);
        emptyLayout = (RelativeLayout) rootView.findViewById(R.id.ll_order_no);
        initData();
    }

    /**
     * viewpager切换当前页时，
     * 那么切换后的fragmen的setUserVisibleHint的值就为true
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // ViewPager adapters may deliver this hint before onCreateView and onActivityCreated have
        // run, so fetchData implementations must cope with rootView and listView still being null.
        super.setUserVisibleHint(isVisibleToUser);
        // 判断当前fragment是否已经被用户可见
        if(getUserVisibleHint()){
            // 用户当前可见
            visibleToUser = true;
            // 加载数据
            loadData();
        }else{
            // 用户当前不可见
            visibleToUser = false;
        }
    }

    /**
     * 加载数据
     * <p>每次切换到本Fragment时都重新获取数据</p>
     */
    protected void loadData(){
        fetchData();
    }

    /**
     * Empty by default; nothing in this class calls it.
     */
    protected void onPostRefresh(){};

    protected abstract  void fetchData();

    public abstract void initData();
}
