/*
 * Binds a list of address JSON objects to rows showing the receiver's name, phone and address,
 * with a default-address box, an edit button and a delete button. Rows are recycled through a
 * holder kept in the view's tag. The host context must be an AddressActivity. Edits start
 * EditAddressActivity for a result. A successful deletion calls the host's reload. Setting a
 * default drives the host's loading indicator and then rewrites the default_address flags in the
 * shared list before a redraw. Every action checks login first and starts the login flow when the
 * user is not logged in.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlevio.app.R;
import com.zenlevio.app.haima.activity.AddressActivity;
import com.zenlevio.app.haima.activity.EditAddressActivity;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressListAdapter extends BaseAdapter {

    private Context context;
    /**
     * Supplied by setItems and kept by reference, so the set-default callback edits these same
     * JSON objects in place. It is null until setItems runs.
     */
    private List<JSONObject> items;

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    /**
     * Caches a row's child views so that a recycled row is rebound without repeating the
     * findViewById lookups.
     */
    class AddressViewHolder {
        TextView receiverName;
        TextView receiverPhone;
        TextView receiverAddress;
        CheckedTextView defaultCheckBox;
        ImageView deleteButton;
        ImageView editButton;
        View divider;

        private AddressViewHolder() {}
    }

    public AddressListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Does not redraw by itself; after replacing the list the caller must call
     * notifyDataSetChanged.
     */
    public void setItems(List<JSONObject> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list and an empty list both yield 0, so no rows render before setItems has
        // supplied data.
        return items != null && items.size() > 0 ? items.size() : 0;
    }

    public JSONObject getItemAt(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        AddressViewHolder viewHolder = null;
        // A row is inflated only when no recycled view is offered. Its holder goes into the tag so
        // later calls can fetch it back instead of searching the view tree again.
        if (convertView == null) {
            viewHolder = new AddressViewHolder();
            convertView = (View) LayoutInflater.from(context).inflate(R.layout.address_item, null);

            viewHolder.receiverName = (TextView) convertView.findViewById(R.id.receiver_name);
            viewHolder.receiverPhone = (TextView) convertView.findViewById(R.id.receiver_phone);
            viewHolder.receiverAddress = (TextView) convertView.findViewById(R.id.receiver_address);

            viewHolder.defaultCheckBox = (CheckedTextView) convertView.findViewById(R.id.select_default_address);
            viewHolder.deleteButton = (ImageView) convertView.findViewById(R.id.delete_address);
            viewHolder.editButton = (ImageView) convertView.findViewById(R.id.edit_address);
            viewHolder.divider = convertView.findViewById(R.id.bDivider);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (AddressViewHolder)convertView.getTag();
        }

        try {
            // The last row hides its divider. Every other row sets the divider visible again
            // explicitly, because a recycled view may still be hidden from when it was the last
            // row.
            if (position == items.size() - 1) {
                viewHolder.divider.setVisibility(View.GONE);
            } else {
                viewHolder.divider.setVisibility(View.VISIBLE);
            }

            JSONObject addressBean = items.get(position);

            final String addressId = JsonUtil.getString(addressBean, "address_id");
            // The auth code is read on each bind and captured by the delete and set-default
            // requests built below.
            final String authcode = SpCache.getString(context, "authcode", "");

            final String proId = JsonUtil.getString(addressBean, "pro_id");
            final String cityId = JsonUtil.getString(addressBean, "city_id");
            final String proName = JsonUtil.getString(addressBean,"pro_name");
            final String cityName = JsonUtil.getString(addressBean, "city_name");
            final String street = JsonUtil.getString(addressBean,"street");
            // Any nonzero default_address marks the row as default: 1 gives a checked box and 0 an
            // unchecked one.
            final boolean defaultFalg = JsonUtil.getInt(addressBean, "default_address") == 0 ? false
                    : true;
            final String user_name = JsonUtil.getString(addressBean, "receiver_username");
            String address = JsonUtil.getString(addressBean, "address");
            final String mobile = JsonUtil.getString(addressBean, "mobile");

            viewHolder.receiverName.setText(user_name);
            viewHolder.receiverPhone.setText(mobile);
            viewHolder.receiverAddress.setText(address);
            // 设置默认的数据
            viewHolder.defaultCheckBox.setChecked(defaultFalg);
            // 进入编辑状态
            viewHolder.editButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // The intent is filled from the finals captured at bind time, so the editor
                    // opens with exactly the values this row displayed. The "form" extra marks it
                    // as an edit rather than a new entry.
                    if (LoginChecker.isLoggedIn(context)) {
                        Intent intent = new Intent(context, EditAddressActivity.class);
                        intent.putExtra("form", "edit");
                        intent.putExtra("proName", proName);
                        intent.putExtra("cityName", cityName);
                        intent.putExtra("city_id", cityId);
                        intent.putExtra("pro_id", proId);
                        intent.putExtra("receiverUserName", user_name);
                        intent.putExtra("street", street);
                        intent.putExtra("mobile", mobile);
                        intent.putExtra("addressId", addressId);
                        intent.putExtra("defaultAddress", defaultFalg);

                        ((AddressActivity)context).startActivityForResult(intent, 1120);
                    } else {
                        LoginChecker.startLogin(context);
                    }

                }
            });
            // 删除地址
            viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The host reloads only when the delete request reaches FINISH with a
                    // successful error object; other states and failed results leave the list as
                    // it is.
                    final ResponseCallback<ApiRequest2> deleteAddr = new ResponseCallback<ApiRequest2>() {

                        @Override
                        public boolean onResult(RequestState state, ApiRequest2 request) {
                            if (RequestState.FINISH == state) {
                                if (request.error.isSuccess()) {
                                    ((AddressActivity)context).reload();
                                }
                            }

                            return false;
                        }
                    };
                    // Deletion goes through a confirmation sheet that cannot be dismissed by
                    // cancel or an outside touch. The request is queued only when its red item is
                    // tapped.
                    if (LoginChecker.isLoggedIn(context)) {
                        new ActionSheetDialog(context).builder().setTitle("是否确认删除该地址").setCancelable(false)
                                .setCanceledOnTouchOutside(false)
                                .addSheetItem("删除", ActionSheetDialog.SheetColor.Red,
                                        new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        RequestManager.getInstance().addToRequestQueue(
                                                new DeleteAddressRequest(deleteAddr, authcode, addressId));
                                    }
                                }).show();
                    }else{
                        LoginChecker.startLogin(context);
                    }


                }
            });
            // A final alias so the anonymous listener and callback can reach this row's holder.
            final AddressViewHolder holder = viewHolder;
            // 设置默认地址
            viewHolder.defaultCheckBox.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    ResponseCallback<ApiRequest2> requestCallback = new ResponseCallback<ApiRequest2>() {

                        @Override
                        public boolean onResult(RequestState state, ApiRequest2 request) {
                            // At FINISH the loading indicator is dismissed whatever the outcome.
                            // On success the box is checked first, so defaultAddress always
                            // evaluates to "1" here.
                            if (RequestState.FINISH == state) {
                                ((AddressActivity) context).dismissLoading();
                                if (request.error.isSuccess()) {
                                    holder.defaultCheckBox.setChecked(true);
                                    final String defaultAddress = holder.defaultCheckBox.isChecked() ? "1"
                                            : "0";
                                    try {
                                        items.get(position).put("default_address", defaultAddress);
                                        // Every item other than the tapped one is set to "0", so
                                        // after the redraw at most one address in the list is
                                        // marked default.
                                        for (int i = 0; i < items.size(); i++) {
                                            if (i != position) {
                                                items.get(i).put("default_address", "0");
                                                notifyDataSetChanged();
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            return false;
                        }
                    };

                    if (LoginChecker.isLoggedIn(context)) {
                        // Only an unchecked box sends the request. Tapping the current default
                        // shows a toast instead, so the default cannot be cleared from this
                        // screen.
                        if (!holder.defaultCheckBox.isChecked()) {
                            ((AddressActivity) context).showLoading("加载中...");
                            RequestManager.getInstance().addToRequestQueue(
                                    new SetDefaultAddressRequest(requestCallback,
                                            authcode, addressId));

                        } else {
                            ((AddressActivity) context).showToast("不能取消当前默认地址");
                        }
                    } else {
                        LoginChecker.startLogin(context);
                    }
                }
            });
        } catch (JSONException e) {
            // A field read failure is printed, and the view is returned with whatever binding
            // finished before the failure.
            e.printStackTrace();
        }
        return convertView;
    }

}
