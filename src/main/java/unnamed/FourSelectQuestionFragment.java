/*
 * Presents one question as four tappable option images, each with a check-mark view whose
 * visibility holds the answer. onCreate restores the QuestionBean from the fragment arguments.
 * onCreateView binds the views, loads images chosen by question id, fills checkMarks in option
 * order and hands them to showOptionVisibility. Taps toggle marks, one at a time through
 * showSingleOption when optionType is 1, otherwise as a multi-select in which the fourth option
 * excludes the first three. The forward button stores "1" or "0" per option in
 * QuestionActivity.answerOptionMaps, submits the group on the last page and advances; the back
 * button steps back and calls undoGroup.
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

public class FourSelectQuestionFragment extends QuestionBaseFragment
        implements View.OnClickListener {

    private SmartImageView optionImage1;
    private SmartImageView optionImage2;
    private SmartImageView optionImage3;
    private SmartImageView optionImage4;

    private QuestionBean question;

    private ImageView checkMark1;
    private ImageView checkMark2;
    private ImageView checkMark3;
    private ImageView checkMark4;

    /**
     * Index i maps to question.options.get(i) and to the index passed to showSingleOption, so the
     * order of the adds below matters.
     */
    private ArrayList<ImageView> checkMarks = new ArrayList<ImageView>();

    /**
     * The key "QuestionBean" must match the one onCreate reads back.
     */
    public static FourSelectQuestionFragment newInstance(QuestionBean q) {
        FourSelectQuestionFragment f = new FourSelectQuestionFragment();

        Bundle args = new Bundle();
        args.putSerializable("QuestionBean", q);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        question = (QuestionBean) getArguments().getSerializable("QuestionBean");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The list is a field that outlives one view, so without this clear a repeated
        // onCreateView would append four more marks and misalign indexes with options.
        checkMarks.clear();

        View layout = View.inflate(getActivity(), R.layout.fragment_four_select, null);

        TextView title = (TextView) layout.findViewById(R.id.common_blue);
        title.setText(question.title);
        optionImage1 = (SmartImageView) layout.findViewById(R.id.siv1);
        optionImage2 = (SmartImageView) layout.findViewById(R.id.siv2);
        optionImage3 = (SmartImageView) layout.findViewById(R.id.siv3);
        optionImage4 = (SmartImageView) layout.findViewById(R.id.siv4);

        // Runs after the four image fields are assigned, since it sets their drawables.
        buildSelectionJson();

        optionImage1.setRatio(0.5f);
        optionImage2.setRatio(0.5f);
        optionImage3.setRatio(0.5f);
        optionImage4.setRatio(0.5f);
        optionImage1.setOnClickListener(this);
        optionImage2.setOnClickListener(this);
        optionImage3.setOnClickListener(this);
        optionImage4.setOnClickListener(this);


        checkMark1 = (ImageView) layout.findViewById(R.id.duihao1);
        checkMark2 = (ImageView) layout.findViewById(R.id.duihao2);
        checkMark3 = (ImageView) layout.findViewById(R.id.duihao3);
        checkMark4 = (ImageView) layout.findViewById(R.id.duihao4);

        checkMarks.add(checkMark1);
        checkMarks.add(checkMark2);
        checkMarks.add(checkMark3);
        checkMarks.add(checkMark4);

        // Called only once all four marks are in the list, so it receives them in option order.
        showOptionVisibility(QuestionActivity.answerOptionMaps, question.questionId, checkMarks);
        layout.findViewById(R.id.left_ib).setOnClickListener(this);
        layout.findViewById(R.id.right_ib).setOnClickListener(this);
        return layout;
    }


    /**
     * Only ids "18" and "16" get drawables; any other id keeps the layout's images, and a null id
     * throws.
     */
    private void buildSelectionJson() {
        if (question.questionId.equals("18")) {
            optionImage1.setImageResource(R.drawable.q18_1);
            optionImage2.setImageResource(R.drawable.q18_2);
            optionImage3.setImageResource(R.drawable.q18_3);
            optionImage4.setImageResource(R.drawable.q18_4);
        } else if (question.questionId.equals("16")) {
            optionImage1.setImageResource(R.drawable.q16_1);
            optionImage2.setImageResource(R.drawable.q16_2);
            optionImage3.setImageResource(R.drawable.q16_3);
            optionImage4.setImageResource(R.drawable.q16_4);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_ib: {
                // The page steps back before the group's recorded answers and pages are undone.
                QuestionActivity.setCurrentPage(QuestionActivity.getCurrentPage() - 1);
                undoGroup(question);
            }

            break;
            case R.id.right_ib: {

                // If anyChecked returns false, nothing is stored and only the prompt toast is
                // shown.
                if (anyChecked(checkMarks)) {
                    // Every option is stored as "1" or "0". This needs an existing map for the
                    // question id and at least four entries in question.options, or it throws.
                    for (int i = 0; i < checkMarks.size(); i++) {
                        if (checkMarks.get(i).getVisibility() == View.VISIBLE) {
                            QuestionActivity.answerOptionMaps.get(question.questionId).put(question.options.get(i), "1");
                        } else {
                            QuestionActivity.answerOptionMaps.get(question.questionId).put(question.options.get(i), "0");
                        }
                    }
                    // On the last page, for example page 3 of 4 fragments, the result is computed
                    // and submitted before the page index is raised; the page advances either way.
                    if (QuestionActivity.getCurrentPage() == QuestionActivity.fragments.size() - 1) {
                        String strResult = calcResultCode(question.groupId);

                        submitGroup(question.groupId, strResult);
                    }

                    QuestionActivity.setCurrentPage(QuestionActivity.getCurrentPage() + 1);
                } else {
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.toast_question_prompt),
                            Toast.LENGTH_SHORT).show();
                }
            }
            break;

            case R.id.siv1:
                // With optionType 1, selection goes to showSingleOption with a zero-based index;
                // otherwise each mark toggles on its own.
                if(question.optionType==1) {
                    showSingleOption(0, checkMarks);
                } else {
                    checkMark1.setVisibility(checkMark1.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
                    // Checking any of options 1 to 3 clears option 4.
                    if (checkMark1.getVisibility() == View.VISIBLE)
                        checkMark4.setVisibility(View.INVISIBLE);
                }

                break;
            case R.id.siv2:
                if(question.optionType==1) {
                    showSingleOption(1, checkMarks);
                }else {
                    checkMark2.setVisibility(checkMark2.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
                    if (checkMark2.getVisibility() == View.VISIBLE)
                        checkMark4.setVisibility(View.INVISIBLE);
                }
                break;
            case R.id.siv3:
                if(question.optionType==1) {
                    showSingleOption(2, checkMarks);
                }else {
                    checkMark3.setVisibility(checkMark3.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
                    if (checkMark3.getVisibility() == View.VISIBLE)
                        checkMark4.setVisibility(View.INVISIBLE);
                }
                break;
            case R.id.siv4:
                if(question.optionType==1) {
                    showSingleOption(3, checkMarks);
                }else {
                    checkMark4.setVisibility(checkMark4.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
                    // Turning option 4 on hides the first three: with 1 and 2 checked, tapping 4
                    // leaves only 4.
                    if (checkMark4.getVisibility() == View.VISIBLE) {
                        checkMark1.setVisibility(View.INVISIBLE);
                        checkMark2.setVisibility(View.INVISIBLE);
                        checkMark3.setVisibility(View.INVISIBLE);
                    }
                }
                break;
            default:
                break;
        }
    }


}
