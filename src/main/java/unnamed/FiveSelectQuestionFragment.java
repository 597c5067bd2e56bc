/*
 * Presents one question as five tappable option images, each paired with a check-mark view whose
 * visibility holds the answer. onCreate restores the QuestionBean from the arguments. onCreateView
 * binds the views and loads images chosen by question id, and after the first layout pass it sets
 * margins that space the images and place the marks. Taps toggle marks, one at a time through
 * showSingleOption when optionType is 1, otherwise as a multi-select in which the fifth option
 * excludes the other four. The forward button writes "1" or "0" per option into
 * QuestionActivity.answerOptionMaps, submits the group on the last page and advances; the back
 * button steps back and calls undoGroup.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlevio.app.R;
import com.zenlevio.app.haima.activity.QuestionActivity;
import com.zenlevio.app.haima.widget.SmartImageView;

import java.util.ArrayList;

public class FiveSelectQuestionFragment extends QuestionBaseFragment
        implements View.OnClickListener {

    private SmartImageView optionImage1;
    private SmartImageView optionImage2;
    private SmartImageView optionImage3;
    private SmartImageView optionImage4;
    private SmartImageView optionImage5;

    private QuestionBean question;

    private ImageView checkMark1;
    private ImageView checkMark2;
    private ImageView checkMark3;
    private ImageView checkMark4;
    private ImageView checkMark5;
    /**
     * Pixel width of checkMark1, read once by a global-layout listener; it stays 0 until that
     * listener has run, and the margin listener uses whatever value it holds at that moment.
     */
    private int checkMarkWidth;

    /**
     * Marks in option order: index i pairs with question.options.get(i) when answers are saved and
     * with the index given to showSingleOption, so the order of the adds in bindViews matters.
     */
    private ArrayList<ImageView> checkMarks = new ArrayList<ImageView>();
    /**
     * Screen width less 20dp, set in onCreateView before either layout listener can run.
     */
    private int availableWidth;

    /**
     * The bean goes under the key "QuestionBean", which onCreate reads back, so the two keys must
     * stay equal; arguments are handed back when the framework recreates the fragment.
     */
    public static FiveSelectQuestionFragment newInstance(QuestionBean q) {
        FiveSelectQuestionFragment f = new FiveSelectQuestionFragment();

        Bundle args = new Bundle();
        args.putSerializable("QuestionBean", q);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fragment must have been built by newInstance; without arguments getArguments() is
        // null and this line throws.
        question = (QuestionBean) getArguments().getSerializable("QuestionBean");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View layout = View.inflate(getActivity(), R.layout.fragment_five_select, null);

        // bindViews must run first, because buildSelectionJson and the setRatio calls use the
        // image fields it assigns.
        bindViews(layout);

        buildSelectionJson();

        optionImage1.setRatio(2.0f);
        optionImage2.setRatio(2.0f);
        optionImage3.setRatio(2.0f);
        optionImage4.setRatio(2.0f);
        optionImage5.setRatio(2.0f);

        // Example: on a 1080 px wide screen where 20dp comes out as 60 px, availableWidth is 1020.
        availableWidth = AppVersionUtil.getScreenWidth(getActivity()) - CommonUtil.dpToPx(
                getActivity(), 20.0f);

        final ViewTreeObserver vto = checkMark1.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // The listener removes itself so that it runs only once, and it fetches the
                // observer again because the one taken before the view was attached may no longer
                // be alive.
                ViewTreeObserver vto = checkMark1.getViewTreeObserver();
                vto.removeGlobalOnLayoutListener(this);


                checkMarkWidth = checkMark1.getWidth();
            }
        });



        final ViewTreeObserver vto_layout = optionImage3.getViewTreeObserver();
        vto_layout.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                ViewTreeObserver vto = optionImage3.getViewTreeObserver();
                vto.removeGlobalOnLayoutListener(this);

                int height = optionImage3.getHeight();
                int width = optionImage3.getWidth();

                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) optionImage3
                        .getLayoutParams();
                // Half of the space the third image leaves in the row, so the image is centred if
                // it starts at the row's left edge. With availableWidth 1020 and width 300 this
                // gives 360; integer division drops an odd pixel.
                int leftMargin = (availableWidth - width) / 2;

                lp.leftMargin = leftMargin;

                optionImage3.setLayoutParams(lp);


                // Images 2 and 4 get half that gap, from the left and from the right; 180 in the
                // example.
                int halfMargin = leftMargin / 2;
                lp = (RelativeLayout.LayoutParams) optionImage2.getLayoutParams();
                lp.leftMargin = halfMargin;
                optionImage2.setLayoutParams(lp);

                lp = (RelativeLayout.LayoutParams) optionImage4.getLayoutParams();
                lp.rightMargin = halfMargin;
                optionImage4.setLayoutParams(lp);

                // All five mark offsets use the third image's width, so they hold only while every
                // image is that wide. With width 300 and checkMarkWidth 40, marks 1 to 3 get left
                // margins of 250, 430 and 610, and marks 4 and 5 get right margins of 190 and 10.
                lp = (RelativeLayout.LayoutParams) checkMark1.getLayoutParams();
                lp.leftMargin = width - checkMarkWidth - 10;
                checkMark1.setLayoutParams(lp);

                lp = (RelativeLayout.LayoutParams) checkMark2.getLayoutParams();
                lp.leftMargin = width - checkMarkWidth + halfMargin - 10;
                checkMark2.setLayoutParams(lp);

                lp = (RelativeLayout.LayoutParams) checkMark3.getLayoutParams();
                lp.leftMargin = width - checkMarkWidth + leftMargin - 10;
                checkMark3.setLayoutParams(lp);

                lp = (RelativeLayout.LayoutParams) checkMark4.getLayoutParams();
                lp.rightMargin = halfMargin + 10;
                checkMark4.setLayoutParams(lp);

                lp = (RelativeLayout.LayoutParams) checkMark5.getLayoutParams();
                lp.rightMargin = 10;
                checkMark5.setLayoutParams(lp);
            }
        });


        return layout;
    }

    /**
     * Passes the stored answer map, the question id and the rebuilt mark list to
     * showOptionVisibility, and sends clicks on the images and on both arrows to onClick.
     */
    private void bindViews(View parentView) {
        TextView title = (TextView) parentView.findViewById(R.id.common_blue);
        title.setText(question.title);
        optionImage1 = (SmartImageView) parentView.findViewById(R.id.siv1);
        optionImage2 = (SmartImageView) parentView.findViewById(R.id.siv2);
        optionImage3 = (SmartImageView) parentView.findViewById(R.id.siv3);
        optionImage4 = (SmartImageView) parentView.findViewById(R.id.siv4);
        optionImage5 = (SmartImageView) parentView.findViewById(R.id.siv5);


        checkMark1 = (ImageView) parentView.findViewById(R.id.duihao1);
        checkMark2 = (ImageView) parentView.findViewById(R.id.duihao2);
        checkMark3 = (ImageView) parentView.findViewById(R.id.duihao3);
        checkMark4 = (ImageView) parentView.findViewById(R.id.duihao4);
        checkMark5 = (ImageView) parentView.findViewById(R.id.duihao5);

        // checkMarks is a field that outlives a single view, so a second onCreateView without this
        // clear would append five more marks and break the pairing of index with option.
        checkMarks.clear();
        checkMarks.add(checkMark1);
        checkMarks.add(checkMark2);
        checkMarks.add(checkMark3);
        checkMarks.add(checkMark4);
        checkMarks.add(checkMark5);

        showOptionVisibility(QuestionActivity.answerOptionMaps, question.questionId, checkMarks);

        optionImage1.setOnClickListener(this);
        optionImage2.setOnClickListener(this);
        optionImage3.setOnClickListener(this);
        optionImage4.setOnClickListener(this);
        optionImage5.setOnClickListener(this);

        parentView.findViewById(R.id.left_ib).setOnClickListener(this);
        parentView.findViewById(R.id.right_ib).setOnClickListener(this);
    }

    /**
     * Only ids "22", "23" and "26" get drawables here; any other id leaves the images as the
     * layout defines them, and a null questionId throws.
     */
    private void buildSelectionJson() {
        if (question.questionId.equals("22")) {
            optionImage1.setImageResource(R.drawable.q22_1);
            optionImage2.setImageResource(R.drawable.q22_2);
            optionImage3.setImageResource(R.drawable.q22_3);
            optionImage4.setImageResource(R.drawable.q22_4);
            optionImage5.setImageResource(R.drawable.q22_5);
        } else if (question.questionId.equals("23")) {
            optionImage1.setImageResource(R.drawable.q23_1);
            optionImage2.setImageResource(R.drawable.q23_2);
            optionImage3.setImageResource(R.drawable.q23_3);
            optionImage4.setImageResource(R.drawable.q23_4);
            optionImage5.setImageResource(R.drawable.q23_5);
        }  else if (question.questionId.equals("26")) {
            optionImage1.setImageResource(R.drawable.q26_1);
            optionImage2.setImageResource(R.drawable.q26_2);
            optionImage3.setImageResource(R.drawable.q26_3);
            optionImage4.setImageResource(R.drawable.q26_4);
            optionImage5.setImageResource(R.drawable.q26_5);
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

                // When anyChecked returns false, nothing is stored and only the prompt toast
                // appears.
                if (anyChecked(checkMarks)) {
                    // Every option is written, checked or not. answerOptionMaps must already hold
                    // a map for this id and question.options needs at least five entries, or this
                    // loop throws.
                    for (int i = 0; i < checkMarks.size(); i++) {
                        if (checkMarks.get(i).getVisibility() == View.VISIBLE) {
                            QuestionActivity.answerOptionMaps.get(question.questionId).put(question.options.get(i), "1");
                        } else {
                            QuestionActivity.answerOptionMaps.get(question.questionId).put(question.options.get(i), "0");
                        }
                    }
                    // On the last page, for example page 2 of 3 fragments, the group result is
                    // computed and submitted before the page index is raised; the page advances in
                    // either case.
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
                // any other value toggles this mark alone.
                if(question.optionType==1) {
                    showSingleOption(0, checkMarks);
                } else {
                    checkMark1.setVisibility(checkMark1.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
                    // Checking any of options 1 to 4 clears option 5.
                    if (checkMark1.getVisibility() == View.VISIBLE)
                        checkMark5.setVisibility(View.INVISIBLE);
                }

                break;
            case R.id.siv2:
                if(question.optionType==1) {
                    showSingleOption(1, checkMarks);
                }else {
                    checkMark2.setVisibility(checkMark2.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
                    if (checkMark2.getVisibility() == View.VISIBLE)
                        checkMark5.setVisibility(View.INVISIBLE);
                }
                break;
            case R.id.siv3:
                if(question.optionType==1) {
                    showSingleOption(2, checkMarks);
                }else {
                    checkMark3.setVisibility(checkMark3.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
                    if (checkMark3.getVisibility() == View.VISIBLE)
                        checkMark5.setVisibility(View.INVISIBLE);
                }
                break;
            case R.id.siv4:
                if(question.optionType==1) {
                    showSingleOption(3, checkMarks);
                }else {
                    checkMark4.setVisibility(checkMark4.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
                    if (checkMark4.getVisibility() == View.VISIBLE)
                        checkMark5.setVisibility(View.INVISIBLE);
                }
                break;
            case R.id.siv5:
                if(question.optionType==1) {
                    showSingleOption(4, checkMarks);
                }else {
                    checkMark5.setVisibility(checkMark5.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
                    // Turning option 5 on clears options 1 to 4. Example: with 1 and 3 checked,
                    // tapping 5 leaves only 5 checked; tapping 2 after that shows 2 and hides 5
                    // again.
                    if (checkMark5.getVisibility() == View.VISIBLE) {
                        checkMark1.setVisibility(View.INVISIBLE);
                        checkMark2.setVisibility(View.INVISIBLE);
                        checkMark3.setVisibility(View.INVISIBLE);
                        checkMark4.setVisibility(View.INVISIBLE);
                    }
                }
                break;
            default:
                break;
        }
    }
}
