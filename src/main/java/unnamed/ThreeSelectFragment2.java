/*
 * Page for a question with three picture options, built from the QuestionBean in its arguments.
 * Taps toggle check marks under selection rules that differ for question id "8". The next button
 * writes "1" or "0" per option into QuestionActivity.answerOptionMaps and, on the last page,
 * computes the group's result code and submits the group. The back button steps the pager back and
 * undoes the group when this is its first question.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlevio.app.R;
import com.zenlevio.app.haima.activity.QuestionActivity;
import com.zenlevio.app.haima.widget.SmartImageView;

import java.util.ArrayList;

public class ThreeSelectFragment2 extends QuestionBaseFragment implements View.OnClickListener{
	private QuestionBean questionBean;
	private SmartImageView image1;
	private SmartImageView image2;
	private SmartImageView image3;
	private ImageView checkBox1;
	private ImageView checkBox2;
	private ImageView checkBox3;
	/**
	 * Index i here must match questionBean.options.get(i); the adding order in onCreateView sets
	 * it.
	 */
	private ArrayList<ImageView> checkViews=new ArrayList<ImageView>();
	
	public static ThreeSelectFragment2 newInstance(QuestionBean question) {
		ThreeSelectFragment2 f = new ThreeSelectFragment2();
        Bundle bundle = new Bundle();
        bundle.putSerializable("QuestionBean", question);
        f.setArguments(bundle);
        return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read from the arguments set by newInstance, so the bean is restored with the fragment.
		questionBean = (QuestionBean) getArguments().getSerializable("QuestionBean");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View rootView = View.inflate(getActivity(), R.layout.fragment_three_select, null);
		TextView question = (TextView) rootView.findViewById(R.id.common_blue);
		question.setText(questionBean.title);
		image1 = (SmartImageView) rootView.findViewById(R.id.siv1);
		image2 = (SmartImageView) rootView.findViewById(R.id.siv2);
		image3 = (SmartImageView) rootView.findViewById(R.id.siv3);
		
		setOptionImages();
		image1.setRatio(1.87f);
		image2.setRatio(1.87f);
		image3.setRatio(1.87f);
		
		image1.setOnClickListener(this);
		image2.setOnClickListener(this);
		image3.setOnClickListener(this);
		
		checkBox1 = (ImageView) rootView.findViewById(R.id.duihao1);
		checkBox2 = (ImageView) rootView.findViewById(R.id.duihao2);
		checkBox3 = (ImageView) rootView.findViewById(R.id.duihao3);
		
		// checkViews is a field that outlives the view, so views from an earlier onCreateView are
		// cleared first.
		checkViews.clear();
		checkViews.add(checkBox1);
		checkViews.add(checkBox2);
		checkViews.add(checkBox3);
		// Restores checks for answers already stored for this question.
		showOptionVisibility(QuestionActivity.answerOptionMaps,questionBean.questionId,checkViews);
		rootView.findViewById(R.id.left_ib).setOnClickListener(this);
		rootView.findViewById(R.id.right_ib).setOnClickListener(this);
		return rootView;
	}
	
	// 按题号设置三个选项的图片
	private void setOptionImages(){
		// Other question ids keep the images from the layout.
		if(questionBean.questionId.equals("8")){
			image1.setImageResource(R.drawable.q8_1);
			image2.setImageResource(R.drawable.q8_2);
			image3.setImageResource(R.drawable.q8_3);
		}else if(questionBean.questionId.equals("17")){
			image1.setImageResource(R.drawable.q17_1);
			image2.setImageResource(R.drawable.q17_2);
			image3.setImageResource(R.drawable.q17_3);
		}else if(questionBean.questionId.equals("19")){
			image1.setImageResource(R.drawable.q19_1);
			image2.setImageResource(R.drawable.q19_2);
			image3.setImageResource(R.drawable.q19_3);
		}else if(questionBean.questionId.equals("12")){
			image1.setImageResource(R.drawable.q12_1);
			image2.setImageResource(R.drawable.q12_2);
			image3.setImageResource(R.drawable.q12_3);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.siv1:
			// For id 8, options 1 and 2 exclude each other and option 3 is independent: tapping 1
			// then 2 leaves only 2, and 3 can join either. For other ids, 1 and 2 may be combined
			// but 3 excludes both: tapping 1 and 2 checks both, then 3 leaves only 3, then 1
			// leaves only 1.
			checkBox1.setVisibility(checkBox1.getVisibility()==View.VISIBLE?View.INVISIBLE:View.VISIBLE);
			if(questionBean.questionId.equals("8")){
				if(checkBox1.getVisibility()==View.VISIBLE){
					checkBox2.setVisibility(View.INVISIBLE);
				}
			}else{
				checkBox3.setVisibility(View.INVISIBLE);
			}
			
			break;
		case R.id.siv2:
			checkBox2.setVisibility(checkBox2.getVisibility()==View.VISIBLE?View.INVISIBLE:View.VISIBLE);
			if(questionBean.questionId.equals("8")){
				if(checkBox2.getVisibility()==View.VISIBLE){
					checkBox1.setVisibility(View.INVISIBLE);
				}
		   }else{
			   checkBox3.setVisibility(View.INVISIBLE);
		   }
			
			break;
		case R.id.siv3:
			checkBox3.setVisibility(checkBox3.getVisibility()==View.VISIBLE?View.INVISIBLE:View.VISIBLE);
			if(!questionBean.questionId.equals("8")){
				if(checkBox3.getVisibility()==View.VISIBLE){
					checkBox1.setVisibility(View.INVISIBLE);
					checkBox2.setVisibility(View.INVISIBLE);
				}
			}			
			break;

		case R.id.left_ib:
			// The page goes back first; undoGroup then removes pages only when this is the group's
			// first question.
			QuestionActivity.setCurrentPage(QuestionActivity.getCurrentPage() - 1);
			undoGroup(questionBean);
			return;
			
		case R.id.right_ib:
			boolean anyChecked=anyChecked(checkViews);
			if(!anyChecked){
				Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.toast_question_prompt), 0).show();
				return;
			}
			// Every option gets a value, so the map holds three entries in option order; options
			// must hold three ids, which submitGroup ensures by building this page only for three
			// options.
			for(int i=0; i<checkViews.size(); i++) {
				if(checkViews.get(i).getVisibility() == View.VISIBLE){
					QuestionActivity.answerOptionMaps.get(questionBean.questionId).put(questionBean.options.get(i),"1");
				}else{
					QuestionActivity.answerOptionMaps.get(questionBean.questionId).put(questionBean.options.get(i),"0");
				}
			}

			// Only the last page triggers the result; calcResultCode reads the stored answers of
			// every question in the group.
			if (QuestionActivity.getCurrentPage() == QuestionActivity.fragments.size()-1){
				String result=calcResultCode(questionBean.groupId);
				
				submitGroup(questionBean.groupId,result);
			}

			// submitGroup may have appended and refreshed the next group's pages, so this step
			// lands on that group's first page.
			QuestionActivity.setCurrentPage(QuestionActivity.getCurrentPage() + 1);
			break;
		}
	}

}
