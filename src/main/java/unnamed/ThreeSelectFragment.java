/*
 * Shows one question as three tappable images and treats a tap as the answer. A tap marks that
 * image alone, writes a "1" or "0" for each of the three option ids into
 * QuestionActivity.optionMaps, and moves QuestionActivity's current page forward at once. The
 * QuestionBean comes from the fragment arguments, pictures are set for questions "4" and "5", and
 * marks saved earlier are restored through showOptionVisibility when the view is built. The right
 * button repeats the save-and-advance only when anyChecked finds a mark; otherwise it shows a
 * prompt. The left button steps back and calls undoGroup.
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

public class ThreeSelectFragment extends QuestionBaseFragment implements View.OnClickListener {

    private SmartImageView image1, image2, image3;
    private ImageView check1, check2, check3;
    private QuestionBean bean;
    /**
     * Index i is saved under bean.options index i, so the adds in onCreateView follow the option
     * order.
     */
    private ArrayList<ImageView> checks = new ArrayList<ImageView>();


    public static ThreeSelectFragment newInstance(QuestionBean bean) {
        ThreeSelectFragment fragment = new ThreeSelectFragment();
        Bundle args = new Bundle();
        args.putSerializable("QuestionBean", bean);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The key must match the one used in newInstance.
        bean = (QuestionBean) getArguments().getSerializable("QuestionBean");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = View.inflate(getActivity(), R.layout.fragment_three_select, null);
        TextView questionContent = (TextView) v.findViewById(R.id.common_blue);
        questionContent.setText(bean.title);
        image1 = (SmartImageView) v.findViewById(R.id.siv1);
        image2 = (SmartImageView) v.findViewById(R.id.siv2);
        image3 = (SmartImageView) v.findViewById(R.id.siv3);
        // Needs the three image fields above to be set first.
        buildSelectionJson();
        image1.setRatio(1.87f);
        image2.setRatio(1.87f);
        image3.setRatio(1.87f);
        image1.setOnClickListener(this);
        image2.setOnClickListener(this);
        image3.setOnClickListener(this);
        check1 = (ImageView) v.findViewById(R.id.duihao1);
        check2 = (ImageView) v.findViewById(R.id.duihao2);
        check3 = (ImageView) v.findViewById(R.id.duihao3);
        // Cleared because the list belongs to the instance and onCreateView can run again; without
        // the clear it would hold six marks, with the old view's three first.
        checks.clear();
        checks.add(check1);
        checks.add(check2);
        checks.add(check3);

        // Handed the finished list and the stored answers for bean.questionId, so it must stay after the
        // three adds.
        showOptionVisibility(QuestionActivity.optionMaps, bean.questionId, checks);
        v.findViewById(R.id.left_ib).setOnClickListener(this);
        v.findViewById(R.id.right_ib).setOnClickListener(this);
        return v;
    }
    // 第4、5题的选项图片
    private void buildSelectionJson() {
        // Any id other than "4" or "5" leaves the layout's own images.
        if (bean.questionId.equals("5")) {
            image1.setImageResource(R.drawable.extra_q_5_1);
            image2.setImageResource(R.drawable.extra_q_5_2);
            image3.setImageResource(R.drawable.extra_q_5_3);
        } else if (bean.questionId.equals("4")) {
            image1.setImageResource(R.drawable.extra_q_4_1);
            image2.setImageResource(R.drawable.extra_q_4_2);
            image3.setImageResource(R.drawable.extra_q_4_3);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.left_ib:
                // The page steps back before undoGroup(bean) runs; nothing on this page is
                // written.
                QuestionActivity.setCurrentPage(QuestionActivity.getCurrentPage()-1);
                undoGroup(bean);
                break;
            case R.id.right_ib:
                // Lets a restored mark be saved again without a tap; with no mark shown, only the
                // toast appears.
                if (anyChecked(checks)) {
                    // Example: with only the third mark restored, the ids get "0", "0", "1".
                    for (int i=0; i<checks.size(); i++) {
                        if (checks.get(i).getVisibility() == View.VISIBLE)
                            QuestionActivity.optionMaps.get(bean.questionId).put(bean.options.get(i), "1");
                        else
                            QuestionActivity.optionMaps.get(bean.questionId).put(bean.options.get(i), "0");
                    }
                    QuestionActivity.setCurrentPage(QuestionActivity.getCurrentPage()+1);
                } else
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.toast_question_prompt), Toast.LENGTH_SHORT).show();
                break;
            case R.id.siv1:
                //第一个设置为选中
                check1.setVisibility(View.VISIBLE);
                check2.setVisibility(View.INVISIBLE);
                check3.setVisibility(View.INVISIBLE);
                // Saves all three ids; tapping the first image gives "1", "0", "0". Needs an
                // optionMaps entry for bean.questionId and at least three option ids.
                for (int i=0; i<checks.size(); i++) {
                    if (checks.get(i).getVisibility() == View.VISIBLE)
                        QuestionActivity.optionMaps.get(bean.questionId).put(bean.options.get(i), "1");
                    else
                        QuestionActivity.optionMaps.get(bean.questionId).put(bean.options.get(i), "0");
                }
                // Advancing right after the write makes a tap both the answer and the move to the
                // next page, so right_ib is not needed after a tap.
                QuestionActivity.setCurrentPage(QuestionActivity.getCurrentPage()+1);
                break;
            case R.id.siv2:
                //第二个设置为选中
                check1.setVisibility(View.INVISIBLE);
                check2.setVisibility(View.VISIBLE);
                check3.setVisibility(View.INVISIBLE);

                // Tapping the second image saves "0", "1", "0" under the three option ids.
                for (int i=0; i<checks.size(); i++) {
                    if (checks.get(i).getVisibility() == View.VISIBLE)
                        QuestionActivity.optionMaps.get(bean.questionId).put(bean.options.get(i), "1");
                    else
                        QuestionActivity.optionMaps.get(bean.questionId).put(bean.options.get(i), "0");
                }
                // Same immediate advance as for the first image.
                QuestionActivity.setCurrentPage(QuestionActivity.getCurrentPage()+1);
                break;
            case R.id.siv3:
                //第三个设置为选中
                check1.setVisibility(View.INVISIBLE);
                check2.setVisibility(View.INVISIBLE);
                check3.setVisibility(View.VISIBLE);

                // Tapping the third image saves "0", "0", "1".
                for (int i=0; i<checks.size(); i++) {
                    if (checks.get(i).getVisibility() == View.VISIBLE)
                        QuestionActivity.optionMaps.get(bean.questionId).put(bean.options.get(i), "1");
                    else
                        QuestionActivity.optionMaps.get(bean.questionId).put(bean.options.get(i), "0");
                }
                // Advances after the write, as in the other two image cases.
                QuestionActivity.setCurrentPage(QuestionActivity.getCurrentPage()+1);
                break;
        }
    }
}
