/*
 * Shows the exam centers booked for one product. Each row gives the date and center name above a
 * nested list of the people booked there. A delete in that nested list is forwarded through
 * OnFamilySelectedListener together with this row's ExamCenterDetailBean, and ProductAdapter
 * passes it up to BrandAdapter.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenlevio.app.R;
import com.zenlevio.app.haima.bean.ExamCenterDetailBean;
import com.zenlevio.app.haima.bean.FamilyInfoBean;
import com.zenlevio.app.haima.widget.ChilderListView;

import java.util.List;

public class ExamCenterAdapter2 extends BaseAdapter {

  private List<ExamCenterDetailBean> items;
  /**
   * When null, delete taps in the nested person lists do nothing.
   */
  private OnFamilySelectedListener listener;
  private Context context;

  @Override
  public Object getItem(int position) {
    return getExamCenterDetail(position);
  }

  public interface OnFamilySelectedListener {

    void onFamilySelected(ExamCenterDetailBean examCenterDetailBean, FamilyInfoBean familyInfoBean);

  }

  public void setListener(OnFamilySelectedListener listener) {
    this.listener = listener;
  }

  public ExamCenterAdapter2(Context context) {
    this.context = context;
  }

  public void setItems(List<ExamCenterDetailBean> items) {
    this.items = items;
  }

  @Override
  public int getCount() {
    return items != null && items.size() > 0 ? items.size() : 0;
  }

  public ExamCenterDetailBean getExamCenterDetail(int position) {
    return items.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {

    ViewHolder holder;

    if (convertView == null) {
      holder = new ViewHolder();
      convertView = LayoutInflater.from(context).inflate(R.layout.item_confirm_order_appoint_info,
          null);
      holder.dateText = (TextView) convertView.findViewById(R.id.date_examcenter_tv);
      holder.personList = (ChilderListView) convertView.findViewById(R.id.listView_person_info);

      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }

    ExamCenterDetailBean examCenterDetailBean = items.get(position);
    // A new FamilyInfoAdapter is made on each bind and given the bean's own familyInfoList, not a
    // copy. Removals made upstream on that list therefore show once the outer adapter refreshes.
    FamilyInfoAdapter adapter1 = new FamilyInfoAdapter(context);
    adapter1.setItems(examCenterDetailBean.familyInfoList);
    holder.personList.setAdapter(adapter1);
    adapter1.setListener(new FamilyInfoAdapter.OnDeleteListener() {
      @Override
      public void onDelete(FamilyInfoBean familyInfoBean) {
        if (listener != null) {
          // items.get(position) is read at tap time, so it reflects the list as it is then, not as
          // it was when the row was bound.
          listener.onFamilySelected(items.get(position), familyInfoBean);
        }
      }
    });
    // The two fields are joined by a single space; a null field appears as the text "null".
    holder.dateText.setText(examCenterDetailBean.date + " " + examCenterDetailBean.center_name);

    return convertView;
  }

  class ViewHolder {

    TextView dateText;
    ChilderListView personList;
  }
}
