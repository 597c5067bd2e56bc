package unnamed;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlevio.app.R;
import com.zenlevio.app.haima.activity.EditAddressActivity;
import com.zenlevio.app.haima.activity.SelectAddressActivity;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * context must be a SelectAddressActivity, because getView casts it to read the selected address
 * id.
 */
public class AddressAdapter extends BaseAdapter {

    private Context context;
    private List<JSONObject> addresses;

    public void setAddresses(List<JSONObject> addresses) {
        this.addresses = addresses;
    }

    public AddressAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return addresses != null && addresses.size() > 0 ? addresses.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return getAddress(position);
    }

    public JSONObject getAddress(int position) {
        return addresses.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.select_address_item, null);
            vh.rightIcon = (ImageView) convertView.findViewById(R.id.right_iv);
            vh.editIcon = (ImageView) convertView.findViewById(R.id.edit_address_iv);
            vh.defaultTag = (TextView) convertView.findViewById(R.id.default_tv);
            vh.detailAddress = (TextView) convertView.findViewById(R.id.detail_address);
            vh.receiverName = (TextView) convertView.findViewById(R.id.receiver_name);
            vh.receiverPhone = (TextView) convertView.findViewById(R.id.receiver_phone);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        JSONObject info = addresses.get(position);
        try {

            final String addressId = JsonUtil.getString(info, "address_id");

            // default_address is read twice. The tag shows only for the string "1", while the
            // editor receives true for any nonzero int.
            String defaultAddress = JsonUtil.getString(info, "default_address");

            final boolean isDefault = JsonUtil.getInt(info, "default_address") != 0;


            /**
             * edit  address
             */
            final String receiverUserName = JsonUtil.getString(info, "receiver_username");
            final String address = JsonUtil.getString(info, "address");
            final String mobile = JsonUtil.getString(info, "mobile");
            // selectedAddressId must not be null, since equals is called on it below.
            String choosedAddressID = ((SelectAddressActivity) context).selectedAddressId;
            final String pro_id = JsonUtil.getString(info, "pro_id");
            final String city_id = JsonUtil.getString(info, "city_id");
            final String pro_name = JsonUtil.getString(info, "pro_name");
            final String city_name = JsonUtil.getString(info, "city_name");
            final String street = JsonUtil.getString(info, "street");

            // Rebound on every getView so the listener carries this row's values, not those of the
            // row the view was recycled from. Login is checked at click time.
            vh.editIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (LoginChecker.isLoggedIn(context)) {
                        Intent intent = new Intent(context, EditAddressActivity.class);
                        intent.putExtra("form", "edit");
                        intent.putExtra("proName", pro_name);
                        intent.putExtra("cityName", city_name);
                        intent.putExtra("city_id", city_id);
                        intent.putExtra("pro_id", pro_id);
                        intent.putExtra("receiverUserName", receiverUserName);
                        intent.putExtra("street", street);
                        intent.putExtra("mobile", mobile);
                        intent.putExtra("addressId", addressId);
                        intent.putExtra("defaultAddress", isDefault);

                        context.startActivity(intent);
                    } else {
                        LoginChecker.goToLogin(context);
                    }
                }
            });


            // The check mark appears only on the address currently chosen in the activity.
            if (choosedAddressID.equals(addressId)) {
                vh.rightIcon.setVisibility(View.VISIBLE);
            } else {
                vh.rightIcon.setVisibility(View.GONE);
            }


            if (defaultAddress.equals("1")) {
                vh.defaultTag.setVisibility(View.VISIBLE);
            } else {
                vh.defaultTag.setVisibility(View.GONE);
            }
            vh.receiverName.setText(receiverUserName);
            vh.receiverPhone.setText(mobile);

            vh.detailAddress.setText(address);


        } catch (JSONException e) {
            e.printStackTrace();
        }

        return convertView;
    }

    class ViewHolder {
        TextView defaultTag, detailAddress, receiverName, receiverPhone;
        ImageView rightIcon, editIcon;

        private ViewHolder() {}
    }
}
