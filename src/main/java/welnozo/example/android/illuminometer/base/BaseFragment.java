package welnozo.example.android.illuminometer.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Inflates getLayoutRes() and calls initView() once the view is in the activity's hierarchy, so
 * subclasses may look their views up through getActivity().findViewById.
 */
public abstract class BaseFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutRes(), container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // By now the fragment's view has been added to its container in the activity.
        initView();
    }

    //获取布局资源
    public abstract int getLayoutRes();

    //初始控件方法
    protected abstract void initView();
}
