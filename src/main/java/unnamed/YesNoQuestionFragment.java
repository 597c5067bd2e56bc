/*
 * Shows one question from the DAO's group as a yes/no pair of pictures and records the choice
 * under the question id in QuestionActivity.answerOptionMaps, "1" for the chosen option id and "0"
 * for the other. Tapping a picture saves the choice and advances at once. The right arrow advances
 * only while a check mark is showing, and the left arrow goes back a page and calls undoGroup.
 * Whenever it advances from the last page in fragments, it first submits the question's group with
 * calcResultCode.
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

public class YesNoQuestionFragment extends QuestionBaseFragment implements View.OnClickListener {
    /**
     * This bean is built by buildQuestionList, which sets its group id, option ids and groupSize.
     */
    private QuestionBean question;
    private SmartImageView yesImage;
    private SmartImageView noImage;
    private ImageView duihaoYes;
    private ImageView duihaoNo;

    private ArrayList<ImageView> checkMarks = new ArrayList<ImageView>();
    
    /**
     * The bean is carried in the arguments Bundle as a Serializable, so it survives the system
     * recreating the fragment.
     */
    public static YesNoQuestionFragment newInstance(QuestionBean questionBean) {
        YesNoQuestionFragment fragment = new YesNoQuestionFragment();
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
        
        // The field list outlives one view, so it is cleared first. Yes then no matches option ids
        // 0 and 1, which the picture taps write.
        checkMarks.clear();
        checkMarks.add(duihaoYes);
        checkMarks.add(duihaoNo);
        // This passes answerOptionMaps, the map this page writes, rather than the optionMaps used
        // by the extension pages.
        showOptionVisibility(QuestionActivity.answerOptionMaps, question.questionId, checkMarks);
        view.findViewById(R.id.left_ib).setOnClickListener(this);
        view.findViewById(R.id.right_ib).setOnClickListener(this);
        return view;
    }

    /**
     * Several ids share one picture pair: 5, 14, 20 and 25 use the q5 pictures, and 6, 15 and 21
     * use the q6 pictures. Any id not listed leaves both pictures unset.
     */
    private void buildSelectionJson() {
        // 根据Id来分别初始化选项图片的drawable
        if (question.questionId.equals("5") || 
                question.questionId.equals("20") ||
                question.questionId.equals("25") ||
                question.questionId.equals("14")) {
            yesImage.setImageResource(R.drawable.q5_1);
            noImage.setImageResource(R.drawable.q5_2);
        } else if (question.questionId.equals("27")) {
            yesImage.setImageResource(R.drawable.q27_1);
            noImage.setImageResource(R.drawable.q27_2);
        } else if (question.questionId.equals("28")) {
            yesImage.setImageResource(R.drawable.q28_1);
            noImage.setImageResource(R.drawable.q28_2);
        } else if (question.questionId.equals("15") ||
                question.questionId.equals("21") ||
                question.questionId.equals("6")) {
            yesImage.setImageResource(R.drawable.q6_1);
            noImage.setImageResource(R.drawable.q6_2);
        }  else if (question.questionId.equals("13")) {
            yesImage.setImageResource(R.drawable.q13_1);
            noImage.setImageResource(R.drawable.q13_2);
        } else if (question.questionId.equals("7")) {
            yesImage.setImageResource(R.drawable.q7_1);
            noImage.setImageResource(R.drawable.q7_2);
        } else if (question.questionId.equals("9")) {
            yesImage.setImageResource(R.drawable.q9_1);
            noImage.setImageResource(R.drawable.q9_2);
        } else if (question.questionId.equals("24")) {
            yesImage.setImageResource(R.drawable.q24_1);
            noImage.setImageResource(R.drawable.q24_2);
        } else if (question.questionId.equals("29")) {
            yesImage.setImageResource(R.drawable.q29_1);
            noImage.setImageResource(R.drawable.q29_2);
        } else if (question.questionId.equals("10")) {
            yesImage.setImageResource(R.drawable.q10_1);
            noImage.setImageResource(R.drawable.q10_2);
        } else if (question.questionId.equals("11")) {
            yesImage.setImageResource(R.drawable.q11_1);
            noImage.setImageResource(R.drawable.q11_2);
        } 
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_ib:
                QuestionActivity.setCurrentPage(QuestionActivity.getCurrentPage() - 1);
                // undoGroup runs after the index has already moved back.
                undoGroup(question);
                break;
            case R.id.right_ib:
                if (duihaoYes.getVisibility() == View.VISIBLE ||
                        duihaoNo.getVisibility() == View.VISIBLE) {
                    // Pages are indexed from 0, so fragments.size() - 1 is the last page, and the
                    // group is submitted before the index moves one past it.
                    if (QuestionActivity.getCurrentPage() == QuestionActivity.fragments.size() - 1) {
                        // 提交所有答案
                        String result = calcResultCode(question.groupId);
                        submitGroup(question.groupId, result);
                    }
                    QuestionActivity.setCurrentPage(QuestionActivity.getCurrentPage() + 1);
                } else {
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.toast_question_prompt), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.yes_siv:
                duihaoYes.setVisibility(View.VISIBLE);
                duihaoNo.setVisibility(View.INVISIBLE);
                // Both option ids are written, so a later tap on the other picture replaces this
                // answer rather than adding to it. The entry that buildQuestionList creates must
                // exist, or get returns null and put fails.
                QuestionActivity.answerOptionMaps.get(question.questionId).put(question.options.get(0), "1");
                QuestionActivity.answerOptionMaps.get(question.questionId).put(question.options.get(1), "0");
                // This is the same last-page check as the right arrow, so answering the final
                // question by tapping a picture also submits the group.
                if (QuestionActivity.getCurrentPage() == QuestionActivity.fragments.size() - 1) {
                    // 提交所有答案
                    String result = calcResultCode(question.groupId);
                    submitGroup(question.groupId, result);
                }
                QuestionActivity.setCurrentPage(QuestionActivity.getCurrentPage() + 1);
                break;
            case R.id.no_siv:
                duihaoYes.setVisibility(View.INVISIBLE);
                duihaoNo.setVisibility(View.VISIBLE);
                // These are the yes-case values with "1" and "0" swapped, so the no option id is
                // marked chosen.
                QuestionActivity.answerOptionMaps.get(question.questionId).put(question.options.get(0), "0");
                QuestionActivity.answerOptionMaps.get(question.questionId).put(question.options.get(1), "1");
                if (QuestionActivity.getCurrentPage() == QuestionActivity.fragments.size() - 1) {
                    // 提交所有答案
                    String result = calcResultCode(question.groupId);
                    submitGroup(question.groupId, result);
                }
                QuestionActivity.setCurrentPage(QuestionActivity.getCurrentPage() + 1);
                break;
        }
    } 
}
