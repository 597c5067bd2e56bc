/*
 * Shows one question as four tappable images, where a tap marks that image and clears the other
 * three. The view is built in onCreateView from the QuestionBean passed through the fragment
 * arguments. Option pictures are set only for question "2", and marks saved earlier are restored
 * from QuestionActivity.optionMaps through showOptionVisibility. The right button saves a "1" or
 * "0" for each of the four option ids and advances QuestionActivity's page when anyChecked finds a
 * mark; otherwise it shows a prompt. The left button steps the page back and calls undoGroup.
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

public class FourSelectFragment extends QuestionBaseFragment implements View.OnClickListener{

    private SmartImageView image1, image2, image3, image4;
    private ImageView check1, check2, check3, check4;
    private QuestionBean bean;
    /**
     * Filled fresh in each onCreateView; index i is saved under bean.options index i.
     */
    private ArrayList<ImageView> checks = new ArrayList<ImageView>();

    public static FourSelectFragment newInstance(QuestionBean bean) {
        FourSelectFragment fragment = new FourSelectFragment();
        Bundle args = new Bundle();
        args.putSerializable("QuestionBean", bean);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the key that newInstance wrote; the two must match.
        bean = (QuestionBean) getArguments().getSerializable("QuestionBean");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Cleared first because this list outlives the view: a second onCreateView on the same
        // instance would otherwise hold eight marks, four of them from the old view.
        checks.clear();
        View v = View.inflate(getActivity(), R.layout.fragment_four_select, null);
        TextView questionContent = (TextView) v.findViewById(R.id.common_blue);
        questionContent.setText(bean.title);
        image1 = (SmartImageView) v.findViewById(R.id.siv1);
        image2 = (SmartImageView) v.findViewById(R.id.siv2);
        image3 = (SmartImageView) v.findViewById(R.id.siv3);
        image4 = (SmartImageView) v.findViewById(R.id.siv4);
        // Must follow the four image lookups above, since it writes into those fields.
        buildSelectionJson();
        image1.setRatio(0.5f);
        image2.setRatio(0.5f);
        image3.setRatio(0.5f);
        image4.setRatio(0.5f);
        // Listeners can be set before the marks are looked up, since no click reaches onClick
        // until the view is returned and shown.
        image1.setOnClickListener(this);
        image2.setOnClickListener(this);
        image3.setOnClickListener(this);
        image4.setOnClickListener(this);
        check1 = (ImageView) v.findViewById(R.id.duihao1);
        check2 = (ImageView) v.findViewById(R.id.duihao2);
        check3 = (ImageView) v.findViewById(R.id.duihao3);
        check4 = (ImageView) v.findViewById(R.id.duihao4);
        // List order is the option order: checks.get(i) is saved under bean.options.get(i).
        checks.add(check1);
        checks.add(check2);
        checks.add(check3);
        checks.add(check4);

        // Handed the finished list and the stored answers for bean.questionId, so it must stay after the
        // four adds.
        showOptionVisibility(QuestionActivity.optionMaps, bean.questionId, checks);
        v.findViewById(R.id.left_ib).setOnClickListener(this);
        v.findViewById(R.id.right_ib).setOnClickListener(this);
        return v;
    }
    // 第2题的选项图片
    private void buildSelectionJson() {
        // Only question "2" gets pictures here; for any other id the images keep whatever the
        // layout gives them.
        if (bean.questionId.equals("2")) {
            image1.setImageResource(R.drawable.extra_q_2_1);
            image2.setImageResource(R.drawable.extra_q_2_2);
            image3.setImageResource(R.drawable.extra_q_2_3);
            image4.setImageResource(R.drawable.extra_q_2_4);
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.left_ib:
                // Steps back one page, then undoGroup(bean) runs; marks on this page are not
                // written.
                QuestionActivity.setCurrentPage(QuestionActivity.getCurrentPage()-1);
                undoGroup(bean);
                break;
            case R.id.right_ib:
                // With no mark shown, only the prompt toast appears and the page stays.
                if (anyChecked(checks)) {
                    // Writes all four ids. Example: after tapping the third image the ids get "0",
                    // "0", "1", "0". Needs an optionMaps entry for bean.questionId and at least four
                    // option ids.
                    for (int i=0; i<checks.size(); i++) {
                        if (checks.get(i).getVisibility() == View.VISIBLE)
                            QuestionActivity.optionMaps.get(bean.questionId).put(bean.options.get(i), "1");
                        else
                            QuestionActivity.optionMaps.get(bean.questionId).put(bean.options.get(i), "0");
                    }
                    // Advances only after all four writes.
                    QuestionActivity.setCurrentPage(QuestionActivity.getCurrentPage()+1);
                } else
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.toast_question_prompt), Toast.LENGTH_SHORT).show();
                break;
            // Single choice: each image case shows its own mark and hides the other three,
            // whatever was shown before. Example: with marks 2 and 4 shown, tapping image 1 leaves
            // only mark 1. The choice is saved only when right_ib is pressed.
            case R.id.siv1:
                //第一个设置为选中
                check1.setVisibility(View.VISIBLE);
                check2.setVisibility(View.INVISIBLE);
                check3.setVisibility(View.INVISIBLE);
                check4.setVisibility(View.INVISIBLE);
                break;
            case R.id.siv2:
                //第二个设置为选中
                check1.setVisibility(View.INVISIBLE);
                check2.setVisibility(View.VISIBLE);
                check3.setVisibility(View.INVISIBLE);
                check4.setVisibility(View.INVISIBLE);
                break;
            case R.id.siv3:
                //第三个设置为选中
                check1.setVisibility(View.INVISIBLE);
                check2.setVisibility(View.INVISIBLE);
                check3.setVisibility(View.VISIBLE);
                check4.setVisibility(View.INVISIBLE);
                break;
            case R.id.siv4:
                //第四个设置为选中
                check1.setVisibility(View.INVISIBLE);
                check2.setVisibility(View.INVISIBLE);
                check3.setVisibility(View.INVISIBLE);
                check4.setVisibility(View.VISIBLE);
                break;
        }
    }
}
