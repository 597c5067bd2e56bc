/*
 * Lists the people booked at one exam center. Each row shows the appellation, name and ID card
 * number next to a delete icon. Tapping delete only reports the person through OnDeleteListener;
 * the removal itself is done by the listener chain that ends in BrandAdapter.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlevio.app.R;
import com.zenlevio.app.haima.bean.FamilyInfoBean;

import java.util.List;

public class FamilyInfoAdapter extends BaseAdapter {

  /**
   * Shared with the ExamCenterDetailBean that supplied it; getCount treats null as empty.
   */
  private List<FamilyInfoBean> items;
  private OnDeleteListener listener;
  private Context context;

  @Override
  public Object getItem(int position) {
    return getFamilyInfo(position);
  }

  public interface OnDeleteListener {

    void onDelete(FamilyInfoBean familyInfoBean);

  }

  public void setListener(OnDeleteListener listener) {
    this.listener = listener;
  }

  public FamilyInfoAdapter(Context context) {
    this.context = context;
  }

  public void setItems(List<FamilyInfoBean> items) {
    this.items = items;
  }

  @Override
  public int getCount() {
    return items != null && items.size() > 0 ? items.size() : 0;
  }

  public FamilyInfoBean getFamilyInfo(int position) {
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
      convertView =
          LayoutInflater.from(context).inflate(R.layout.item_confirm_order_appoint_info_person,
              null);
      holder.infoText = (TextView) convertView.findViewById(R.id.person_info_tv);
      holder.deleteButton = (ImageView) convertView.findViewById(R.id.delete_iv);

      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }

    // Padding is set on every bind because views are recycled. The first row has none, and later
    // rows get a 5 dp top gap.
    if (position == 0) {
      convertView.setPadding(0, 0, 0, 0);
    } else {
      convertView.setPadding(0, CommonUtil.dpToPx(context, 5.0f), 0, 0);
    }

    FamilyInfoBean familyInfoBean = items.get(position);
    holder.infoText.setText(familyInfoBean.appellation + " " +
        familyInfoBean.family_user_name + " " + familyInfoBean.id_card);

    // The listener is replaced on each bind so a recycled row's delete icon targets its current
    // position. With no listener set, the tap is ignored.
    holder.deleteButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (listener != null) {
          listener.onDelete(items.get(position));
        }
      }
    });

    return convertView;
  }

  class ViewHolder {

    TextView infoText;
    ImageView deleteButton;
  }
}
