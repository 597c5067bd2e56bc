/*
 * First page of the questionnaire, asking for sex. A tap on either picture stores "1" or "2" under
 * "sex" in QuestionActivity.answerMap, moves the check mark and advances the pager; the next
 * button advances too, except on page 0 while no choice is stored.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.zenlevio.app.R;
import com.zenlevio.app.haima.activity.QuestionActivity;
import com.zenlevio.app.haima.widget.SmartImageView;

public class SexFragment extends Fragment implements View.OnClickListener {
	private ImageView femaleCheck;
	private ImageView maleCheck;

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View rootView = View.inflate(getActivity(), R.layout.fragment_sex, null);
		rootView.findViewById(R.id.right_ib).setOnClickListener(this);
		SmartImageView male_iv = (SmartImageView) rootView.findViewById(R.id.male_iv);
		male_iv.setRatio(0.57f);
		male_iv.setOnClickListener(this);
		SmartImageView female_iv = (SmartImageView) rootView.findViewById(R.id.female_iv);
		female_iv.setRatio(0.57f);
		female_iv.setOnClickListener(this);
		SmartImageView top_siv = (SmartImageView) rootView.findViewById(R.id.top_siv);
		top_siv.setRatio(2.31f);
		femaleCheck=(ImageView) rootView.findViewById(R.id.duihao_female);
		maleCheck=(ImageView) rootView.findViewById(R.id.duihao_male);
		//已选过性别时，显示所选性别
		if(QuestionActivity.answerMap.get("sex")!=null){
			String gender = QuestionActivity.answerMap.get("sex");
			//男的
			if("1".equals(gender)){
				maleCheck.setVisibility(View.VISIBLE);
				femaleCheck.setVisibility(View.INVISIBLE);
			}
			//女的
			else if("2".equals(gender)){
				maleCheck.setVisibility(View.INVISIBLE);
				femaleCheck.setVisibility(View.VISIBLE);
			}
		}
		
		return rootView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right_ib:
			// The guard applies only on page 0; on any other page the next button advances even
			// without a choice.
			if(QuestionActivity.getCurrentPage()==0){
				if(QuestionActivity.answerMap.get("sex")==null){
					// Duration 0 is Toast.LENGTH_SHORT.
					Toast.makeText(getActivity(), "请选择性别", 0).show();
					return;
				}
			}
			break;
		case R.id.male_iv:			
			QuestionActivity.answerMap.put("sex", "1");
			maleCheck.setVisibility(View.VISIBLE);
			femaleCheck.setVisibility(View.INVISIBLE);
			break;
		case R.id.female_iv:
			QuestionActivity.answerMap.put("sex", "2");
			maleCheck.setVisibility(View.INVISIBLE);
			femaleCheck.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
		// Every click that did not return above ends here, so choosing a picture also moves to the
		// next page.
		QuestionActivity.setCurrentPage(QuestionActivity.getCurrentPage() + 1);
	}

}
