/*
 * Loads the departments of one hospital, whose id and name arrive as intent extras, and shows them
 * in a list with pinned group headers. The reply is parsed into groups, which
 * buildFlatDepartmentList flattens into one row list of headers (type 1) followed by their
 * departments (type 0). Tapping a department adds the hospital name to it, closes the hospital
 * selection and search screens, posts the department on EventBus and closes this screen; tapping a
 * header does nothing.
 */
package com.zenlevio.app.haima.activity.guahao;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenlevio.app.R;
import com.zenlevio.app.haima.activity.BaseActivity;
import com.zenlevio.app.haima.bean.DepartmentBean;
import com.zenlevio.app.haima.net.App;
import com.zenlevio.app.haima.widget.PinnedSectionListView;

import io.rong.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiError;
import unnamed.ApiRequest2;
import unnamed.ApiRequests;
import unnamed.DepartmentAdapter;
import unnamed.GsonUtil;
import unnamed.RequestState;
import unnamed.ResponseCallback;

public class DepartmentActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, ResponseCallback<ApiRequest2> {

    /**
     * Extra keys that callers such as GuahaoSelectHospitalActivity use to pass the hospital id and
     * name.
     */
    public static final String HOSPITAL_ID_KEY = "hospitalid";
    public static final String HOSPITAL_NAME_KEY = "hospitalname";
    @BindView(R.id.back_ib)
    public ImageButton backIb;
    @BindView(R.id.title)
    public TextView title;
    @BindView(R.id.pinnedSectionListView)
    public PinnedSectionListView pinnedSectionListView;
    private DepartmentAdapter departmentAdapter;
    private String hospitalId;
    private String hospitalName;
    private List<DepartmentBean> departments = new ArrayList<>();
    /**
     * One entry per list row; headers are new objects, while department rows are the parsed
     * objects themselves, so setting their type or hospital_name changes them in place.
     */
    private List<DepartmentBean.ChildrenDepartment> flatDepartments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_department);
        hospitalId = getIntent().getStringExtra(HOSPITAL_ID_KEY);
        hospitalName = getIntent().getStringExtra(HOSPITAL_NAME_KEY);
        // Must run before initView, which uses the bound views.
        ButterKnife.bind(this);
        initView();
        loadDepartments();
    }

    private void initView() {
        backIb.setOnClickListener(this);
        title.setText(hospitalName);
        pinnedSectionListView.setOnItemClickListener(this);
        departmentAdapter = new DepartmentAdapter(this);
        pinnedSectionListView.setAdapter(departmentAdapter);
    }

    private void loadDepartments() {
        showLoading();
        // The reply is delivered to this activity's onResult.
        ApiRequests.getDepartments(this, hospitalId);
    }

    @Override
    public boolean onResult(RequestState state, ApiRequest2 request) {
        if (state == RequestState.FINISH) {
            dismissLoading();
            ApiError error = request.error;
            if (error.isSuccess()) {
                JSONObject jsonObject = request.data;
                try {
                    JSONArray jsonArray = jsonObject.getJSONArray("list");
                    // Both lists are cleared so that a second reply does not append to the old
                    // rows.
                    departments.clear();
                    flatDepartments.clear();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        departments.add(GsonUtil.fromJson2(jsonArray.getJSONObject(i).toString(), DepartmentBean.class));
                    }
                    buildFlatDepartmentList(departments);
                    departmentAdapter.setDepartments(flatDepartments);
                    departmentAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    // 分组标题的 type 为 1，科室条目的 type 为 0
    private void buildFlatDepartmentList(List<DepartmentBean> departments) {
        if (departments != null) {
            for (int i = 0; i < departments.size(); i++) {
                // ChildrenDepartment is an inner class, so a throwaway DepartmentBean is needed as
                // its enclosing instance; the header reuses it to carry only the group name.
                DepartmentBean.ChildrenDepartment child = new DepartmentBean().new ChildrenDepartment();
                child.dept_name = departments.get(i).dept_name;
                child.type = 1;
                flatDepartments.add(child);
                // Each group's children list must be present. For example group A with two
                // departments and group B with one yields five rows: A header, two departments, B
                // header, one department.
                for (int j = 0; j < departments.get(i).children.size(); j++) {
                    DepartmentBean.ChildrenDepartment children = departments.get(i).children.get(j);
                    children.type = 0;
                    flatDepartments.add(children);
                }

            }

        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_ib:
                finish();
                break;

        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes flatDepartments directly; header rows of type 1 are ignored.
        DepartmentBean.ChildrenDepartment departmentBean = flatDepartments.get(position);
        if (departmentBean.type == 0) {
            // The hospital name is stamped onto the posted bean so receivers get it with the
            // department.
            departmentBean.hospital_name = hospitalName;
            // Closes the hospital selection and search screens by their simple class names before
            // the department is posted.
            App.getInstance().finishActivities(new String[]{GuahaoSelectHospitalActivity.class.getSimpleName(), SearchGuahuaActivity.class.getSimpleName()});
            EventBus.getDefault().post(departmentBean);
            finish();
        }
    }

}
