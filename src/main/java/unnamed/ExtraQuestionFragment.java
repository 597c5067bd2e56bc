/*
 * Shows one extension question as a yes picture and a no picture. The choice is saved as "1" for
 * the chosen option id and "0" for the other in this question's optionMaps entry. Tapping a
 * picture saves the choice and advances at once. The right arrow advances only while a check mark
 * is showing, and the left arrow goes back a page and calls undoGroup.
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

/**
 * The same two-option page as YesNoQuestionFragment, added for extension questions 1, 3, 7, 8 and
 * 9. Answers go to optionMaps rather than answerOptionMaps. When it is the last page (question 9
 * closing a lifestyle block that ends the list) it submits its group, as the group pages do.
 */
public class ExtraQuestionFragment extends QuestionBaseFragment implements View.OnClickListener {
    
    /**
     * This is unpacked from the arguments in onCreate, so it is already set when onCreateView
     * reads its title and id.
     */
    private QuestionBean question;
    private SmartImageView yesImage;
    private SmartImageView noImage;
    private ImageView duihaoYes;
    private ImageView duihaoNo;

    private ArrayList<ImageView> checkMarks = new ArrayList<ImageView>();
    
    /**
     * The bean is carried in the arguments Bundle as a Serializable, so a fragment the system
     * recreates gets the same question back.
     */
    public static ExtraQuestionFragment newInstance(QuestionBean questionBean) {
        ExtraQuestionFragment fragment = new ExtraQuestionFragment();
        Bundle args = new Bundle();
        args.putSerializable("QuestionBean", questionBean);
        fragment.setArguments(args);
        return fragment;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        question = (QuestionBean) getArguments().getSerializable("QuestionBean");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.fragment_alternative, null);
        TextView titleTV = (TextView) view.findViewById(R.id.common_blue);
        titleTV.setText(question.title);
        yesImage = (SmartImageView) view.findViewById(R.id.yes_siv);
        noImage = (SmartImageView) view.findViewById(R.id.no_siv);
        buildSelectionJson();
        yesImage.setOnClickListener(this);
        noImage.setOnClickListener(this);
        yesImage.setRatio((float)1.65);
        noImage.setRatio((float)1.65);
        duihaoNo = (ImageView) view.findViewById(R.id.duihao_no);
        duihaoYes = (ImageView) view.findViewById(R.id.duihao_yes);
        
        // The list is a field that outlives any one view, so it is cleared before the new check
        // marks are added. Yes comes first to line up with option 0, the id that a yes tap marks
        // "1".
        checkMarks.clear();
        checkMarks.add(duihaoYes);
        checkMarks.add(duihaoNo);
        showOptionVisibility(QuestionActivity.optionMaps, question.questionId, checkMarks);
        view.findViewById(R.id.left_ib).setOnClickListener(this);
        view.findViewById(R.id.right_ib).setOnClickListener(this);
        return view;
    }

    /**
     * Any id other than 1, 3, 7, 8 or 9 leaves both pictures unset.
     */
    private void buildSelectionJson() {
        // 根据Id来分别初始化选项图片的drawable
        if (question.questionId.equals("3")) {
            yesImage.setImageResource(R.drawable.extra_q_3_1);
            noImage.setImageResource(R.drawable.extra_q_3_2);
        } else if (question.questionId.equals("1")) {
            yesImage.setImageResource(R.drawable.extra_q_1_1);
            noImage.setImageResource(R.drawable.extra_q_1_2);
        } else if (question.questionId.equals("8")) {
            yesImage.setImageResource(R.drawable.extra_q_8_1);
            noImage.setImageResource(R.drawable.extra_q_8_2);
        } else if (question.questionId.equals("7")) {
            yesImage.setImageResource(R.drawable.extra_q_7_1);
            noImage.setImageResource(R.drawable.extra_q_7_2);
        } else if (question.questionId.equals("9")) {
            yesImage.setImageResource(R.drawable.extra_q_9_1);
            noImage.setImageResource(R.drawable.extra_q_9_2);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_ib:
                QuestionActivity.setCurrentPage(QuestionActivity.getCurrentPage() - 1);
                undoGroup(question);
                break;
            case R.id.right_ib:
                // Only the check marks' visibility is tested here, not the stored answer.
                if (duihaoYes.getVisibility() == View.VISIBLE ||
                        duihaoNo.getVisibility() == View.VISIBLE) {
                    nextPage();
                } else {
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.toast_question_prompt), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.yes_siv:
                duihaoYes.setVisibility(View.VISIBLE);
                duihaoNo.setVisibility(View.INVISIBLE);
                // Option 0 is the yes id and option 1 the no id. Both are written, so changing the
                // answer overwrites the earlier one. The bean must carry at least two option ids,
                // or get throws.
                QuestionActivity.optionMaps.get(question.questionId).put(question.options.get(0), "1");
                QuestionActivity.optionMaps.get(question.questionId).put(question.options.get(1), "0");
                nextPage();
                break;
            case R.id.no_siv:
                duihaoYes.setVisibility(View.INVISIBLE);
                duihaoNo.setVisibility(View.VISIBLE);
                QuestionActivity.optionMaps.get(question.questionId).put(question.options.get(0), "0");
                QuestionActivity.optionMaps.get(question.questionId).put(question.options.get(1), "1");
                nextPage();
                break;
        }
    } 

    /**
     * When the index points at the last page (fragments.size() - 1), the group is submitted first
     * and the index is then moved one past it.
     */
    private void nextPage() {
        if (QuestionActivity.getCurrentPage() == QuestionActivity.fragments.size() - 1) {
            // 提交所有答案
            submitGroup(question.groupId, calcResultCode(question.groupId));
        }
        QuestionActivity.setCurrentPage(QuestionActivity.getCurrentPage() + 1);
    }
}
