/*
 * Lists family members by family_user_name; each row has an edit icon, and a tap on it opens an
 * editing screen chosen by position. Position 0 opens EditUserInfoActivity with no extras. Any
 * other position opens FamilyAddPersonActivity with that FamilyInfoBean in a Bundle under
 * "FamilyInfoBean" and from_type set to 1. Rows are reused through a FamilyHolder kept in the view
 * tag.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlevio.app.R;
import com.zenlevio.app.haima.activity.EditUserInfoActivity;
import com.zenlevio.app.haima.activity.FamilyAddPersonActivity;
import com.zenlevio.app.haima.bean.FamilyInfoBean;

import java.util.List;

public class FamilyAdapter extends BaseAdapter{
	private Context context;
	private List<FamilyInfoBean> familyList;
	
	public FamilyAdapter(Context context) {
		super();
		this.context = context;
	}


	/**
	 * Only stores the list; notifyDataSetChanged must follow for the rows to change.
	 */
	public void setFamilyList(List<FamilyInfoBean> familyList) {
		this.familyList = familyList;
	}


	class FamilyHolder{
		TextView nameView;
		ImageView editView;
	}
	
	
	@Override
	public Object getItem(int position) {
		return getFamily(position);
	}
	@Override
	public int getCount() {
		// A null list and an empty list both give zero rows.
		if(familyList!=null&&familyList.size()>0){
			return familyList.size();
		}
		return 0;
	}
	public FamilyInfoBean getFamily(int position){
		return familyList.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		FamilyHolder holder=null;
		if(view==null){
			holder=new FamilyHolder();
			view=LayoutInflater.from(context).inflate(R.layout.item_drawerlayout_familyinfo, null);
			holder.nameView=(TextView) view.findViewById(R.id.family_name);
			holder.editView=(ImageView) view.findViewById(R.id.edit_iv);
			view.setTag(holder);
		}else{
			holder=(FamilyHolder) view.getTag();
		}
		FamilyInfoBean family=getFamily(position);
		// String concatenation turns the field into text, so a null name shows as the word null
		// rather than being passed as null.
		holder.nameView.setText(""+family.family_user_name);
		// The listener is replaced on every bind, so a recycled row opens the screen for its
		// current position rather than the one it was built for.
		holder.editView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				openFamilyDetail(position);
			}
		});
		return view;
	}
	
	private void openFamilyDetail(int position){
		// Position 0 is handled on its own and gets no family data; every other position passes
		// its FamilyInfoBean along.
		if(position==0){
			Intent mIntent=new Intent(this.context,EditUserInfoActivity.class);
			context.startActivity(mIntent);
		}else{
			FamilyInfoBean family=this.familyList.get(position);
			Intent mIntent=new Intent(this.context,FamilyAddPersonActivity.class);
			Bundle bundle=new Bundle();
			// putSerializable requires FamilyInfoBean to implement Serializable.
			bundle.putSerializable("FamilyInfoBean", family);
			mIntent.putExtras(bundle);
			mIntent.putExtra("from_type", 1);
			context.startActivity(mIntent);
		}
	}

}
