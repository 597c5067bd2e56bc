/*
 * Feeds a list of MessageBean items into an AdapterView. Each row shows a title, a content text, a
 * formatted send time and a network image, and the title colour depends on the read flag. Rows are
 * recycled through a view holder stored in each row's tag. setMessages swaps the backing list, and
 * getCount treats a null list as empty.
 */
package unnamed;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlevio.app.R;
import com.zenlevio.app.haima.bean.MessageBean;
import com.zenlevio.app.haima.net.network.ui.NetworkImageView;

import java.util.Date;
import java.util.List;

public class MessageBeanAdapter extends BaseAdapter {
    /**
     * Used for inflating rows and for reading colour resources.
     */
    private Context context;
    /**
     * Stays null until setMessages is called; the adapter stores the caller's list reference as
     * given.
     */
    private List<MessageBean> messages;

    public MessageBeanAdapter(Context ctx) {
        this.context = ctx;
    }

    /**
     * Only stores the reference and does not refresh any list view by itself.
     */
    public void setMessages(List<MessageBean> messages) {
        this.messages = messages;
    }

    @Override
    public int getCount() {
        // Both null and empty report 0 rows, so getView is not reached until a non-empty list is
        // set.
        if (messages != null && messages.size() > 0) {
            return messages.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int i) {
        return getMessage(i);
    }

    public MessageBean getMessage(int i) {
        // Precondition: messages is non-null and i is in range, which getCount guarantees for
        // positions the list view asks for.
        return (MessageBean) messages.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row position doubles as the id, so ids are not stable when the list changes.
        return i;
    }


    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        MessageBeanViewHolder holder;
        // A null view means nothing is available to recycle, so a row is inflated and its holder
        // built; otherwise the holder is read back from the tag.
        if (null == view) {
            holder = new MessageBeanViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_ad, null);
            holder.dateTv = (TextView) view.findViewById(R.id.date);
            holder.titleTv = (TextView) view.findViewById(R.id.title);
            holder.contentTv = (TextView) view.findViewById(R.id.content);
            holder.imageView = (NetworkImageView) view.findViewById(R.id.imageview);

            view.setTag(holder);
        } else {
            holder = (MessageBeanViewHolder) view.getTag();
        }
        MessageBean mes = getMessage(i);
        holder.titleTv.setText(mes.title);
        holder.contentTv.setText(mes.content);
        // send_time must be a decimal count of milliseconds since the epoch; a value such as
        // "1500000000000" parses, while a null or non-numeric value makes Long.parseLong throw.
        holder.dateTv.setText(new DateFormat().format("yyyy-MM-dd HH:mm", new Date(Long.parseLong(mes.send_time))));
        // Sizes the image view from the bean's pic_width and pic_height before the image is
        // loaded.
        ViewSizer.setImageHeightByRatio(context, holder.imageView, mes.pic_width, mes.pic_height);
        holder.imageView.setImageUrl(mes.pic, RequestManager.getInstance().getImageLoader());
        // Only the exact string "1" counts as read and gets c_333333; anything else gets c_666666.
        // is_read must be non-null, since equals is called on it.
        if(mes.is_read.equals("1")){
            holder.titleTv.setTextColor(context.getResources().getColor(R.color.c_333333));
        }else{
            holder.titleTv.setTextColor(context.getResources().getColor(R.color.c_666666));
        }
        return view;
    }

    /**
     * Caches the child views of a row; it lives in the row's tag between getView calls.
     */
    class MessageBeanViewHolder {
        TextView dateTv;
        TextView titleTv;
        TextView contentTv;
        ImageView iconIv;
        NetworkImageView imageView;

    }
}
