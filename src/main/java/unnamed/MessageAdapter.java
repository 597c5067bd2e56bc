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

import java.util.Date;
import java.util.List;

/**
 * Nothing is shown until setMessages is called. A null list counts as empty.
 */
public class MessageAdapter extends BaseAdapter {
	private List<MessageBean> messages;

    private Context context;

    public MessageAdapter(Context context) {
        this.context = context;
    }

    public void setMessages(List<MessageBean> messages) {
		this.messages = messages;
	}

	@Override
    public int getCount() {
        if (messages == null || messages.size() <= 0) {
            return 0;
        }

        return messages.size();
    }

    public MessageBean getMessage(int index) {
        return messages.get(index);
    }

    @Override
    public Object getItem(int position) {
        return this.getMessage(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	ViewHolder holder;
    	if(convertView==null){
    		holder=new ViewHolder();
    		convertView=LayoutInflater.from(context).inflate(R.layout.item_notice, null);
    		holder.dateTv=(TextView) convertView.findViewById(R.id.date);
    		holder.titleTv=(TextView) convertView.findViewById(R.id.title);
    		holder.descTv=(TextView) convertView.findViewById(R.id.desc);
    		holder.redOval=(ImageView) convertView.findViewById(R.id.red_oval);
    		holder.iconView = (ImageView) convertView.findViewById(R.id.imageview);
    		convertView.setTag(holder);
    	}else{
    		holder=(ViewHolder) convertView.getTag();
    	}

        MessageBean message = this.getMessage(position);
        holder.titleTv.setText(message.title);
        holder.descTv.setText(message.content);
        // send_time must be a numeric string of epoch milliseconds, shown as month-day. For
        // example, "1700000000000" shows as "11-14" in UTC.
        holder.dateTv.setText(DateFormat.format("MM-dd", new Date(Long.parseLong(message.send_time))));
        
        // Only types "2", "4", "5" and "6" set an icon. type must be non-null.
        if (message.type.equals("2")) {
        	holder.iconView.setImageResource(R.drawable.yuyue);
		} else if (message.type.equals("4") || message.type.equals("5")) {
			holder.iconView.setImageResource(R.drawable.baogao);
		} else if (message.type.equals("6")) {
			holder.iconView.setImageResource(R.drawable.tuikuan);
		}
        
        // The red dot shows only when is_read equals "1". Both branches set visibility because
        // rows are recycled.
        if (message.is_read.equals("1")) {
			holder.redOval.setVisibility(View.VISIBLE);
		} else {
			holder.redOval.setVisibility(View.GONE);
		}
        
        return convertView;
    }
    
    class ViewHolder{
    	ImageView iconView;
    	TextView dateTv;
    	TextView titleTv;
    	TextView descTv;
    	ImageView redOval;
    }
}
