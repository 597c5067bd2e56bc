/*
 * Calls the subclass's fetchData each time the fragment's user-visible hint is set to true,
 * keeping userVisible equal to the current hint so subclasses can check it.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * 复合模式的懒加载
 *
 */
public abstract class LazyFragment extends Fragment {
    protected boolean userVisible;

    @Override
    public void setUserVisibleHint(boolean isUserVisible) {
        super.setUserVisibleHint(isUserVisible);
        /**
         *
         *  可在这里触发如直接设置UI之类的操作
         */
        if (getUserVisibleHint()) {
            userVisible = true;
            // This runs on every true hint, not just the first one, so fetchData can run more than
            // once.
            lazyLoad();
        } else {
            userVisible = false;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * 处理逻辑只在界面可见时触发(复合模式)
     */
    protected void lazyLoad() {
        fetchData();
    }

    /**
     * 界面不可见时
     */
    protected void onUserInvisible() {
    }

    /**
     * 加载数据
     */
    protected abstract void fetchData();
}
