/*
 * Shows one question as eight tappable images, each with its own check mark that a tap toggles on
 * or off, so any number of options can be marked. The question arrives as a serialized
 * QuestionBean in the fragment arguments. The view is built from it in bindViews, where marks
 * saved earlier in the shared QuestionActivity.optionMaps are restored through
 * showOptionVisibility. The right button writes a "1" or "0" for each option id into optionMaps
 * and moves QuestionActivity's current page forward, but only when anyChecked reports a mark;
 * otherwise it shows a prompt and stays. The left button moves the page back and calls undoGroup.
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

public class EightSelectFragment extends QuestionBaseFragment implements View.OnClickListener {

    private SmartImageView image1, image2, image3, image4, image5, image6, image7, image8;
    /**
     * check1 to check8 pair with image1 to image8: tapping imageN toggles checkN.
     */
    private ImageView check1, check2, check3, check4, check5, check6, check7, check8;
    /**
     * Position i in this list is saved under bean.options position i, so the add order must
     * follow the option order.
     */
    private ArrayList<ImageView> checks = new ArrayList<ImageView>();
    /**
     * Read back from the arguments in onCreate; later steps read its title, questionId and options
     * from here.
     */
    private QuestionBean bean;

    /**
     * Stores the bean under the key "QuestionBean", which onCreate must use unchanged to read it
     * back. Keeping it in the arguments rather than in a constructor lets the framework rebuild
     * the fragment with the same question.
     */
    public static EightSelectFragment newInstance(QuestionBean bean) {
        EightSelectFragment fragment = new EightSelectFragment();
        Bundle args = new Bundle();
        args.putSerializable("QuestionBean", bean);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes newInstance was used; without arguments, getArguments() returns null and this
        // line throws.
        bean = (QuestionBean) getArguments().getSerializable("QuestionBean");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent, the root's layout attributes are not resolved against container.
        View v = View.inflate(getActivity(), R.layout.fragment_eight_select, null);
        // Must come before the setRatio calls, since the image fields stay null until bindViews
        // looks them up.
        bindViews(v);
        image1.setRatio(2f);
        image2.setRatio(2f);
        image3.setRatio(2f);
        image4.setRatio(2f);
        image5.setRatio(2f);
        image6.setRatio(2f);
        image7.setRatio(2f);
        image8.setRatio(2f);
        return v;
    }

    private void bindViews(View v) {
        TextView questionContent = (TextView) v.findViewById(R.id.common_blue);
        questionContent.setText(bean.title);
        image1 = (SmartImageView) v.findViewById(R.id.siv1);
        image2 = (SmartImageView) v.findViewById(R.id.siv2);
        image3 = (SmartImageView) v.findViewById(R.id.siv3);
        image4 = (SmartImageView) v.findViewById(R.id.siv4);

        image5 = (SmartImageView) v.findViewById(R.id.siv5);
        image6 = (SmartImageView) v.findViewById(R.id.siv6);
        image7 = (SmartImageView) v.findViewById(R.id.siv7);
        image8 = (SmartImageView) v.findViewById(R.id.siv8);

        check1 = (ImageView) v.findViewById(R.id.duihao1);
        check2 = (ImageView) v.findViewById(R.id.duihao2);
        check3 = (ImageView) v.findViewById(R.id.duihao3);
        check4 = (ImageView) v.findViewById(R.id.duihao4);

        check5 = (ImageView) v.findViewById(R.id.duihao5);
        check6 = (ImageView) v.findViewById(R.id.duihao6);
        check7 = (ImageView) v.findViewById(R.id.duihao7);
        check8 = (ImageView) v.findViewById(R.id.duihao8);

        // onCreateView can run more than once for one fragment instance, and this list lives on
        // the instance. Without the clear, a rebuilt view would append eight more marks and leave
        // the old view's marks at the first eight positions.
        checks.clear();
        checks.add(check1);
        checks.add(check2);
        checks.add(check3);
        checks.add(check4);

        checks.add(check5);
        checks.add(check6);
        checks.add(check7);
        checks.add(check8);

        // Must stay after all eight adds, since it is handed this list together with the stored
        // answers for bean.questionId.
        showOptionVisibility(QuestionActivity.optionMaps, bean.questionId, checks);

        // Every image shares this listener; onClick tells them apart by view id.
        image1.setOnClickListener(this);
        image2.setOnClickListener(this);
        image3.setOnClickListener(this);
        image4.setOnClickListener(this);
        image5.setOnClickListener(this);
        image6.setOnClickListener(this);
        image7.setOnClickListener(this);
        image8.setOnClickListener(this);

        v.findViewById(R.id.left_ib).setOnClickListener(this);
        v.findViewById(R.id.right_ib).setOnClickListener(this);
    }

    // 第22、23、26题的选项图片
    private void buildSelectionJson() {
        if (bean.questionId.equals("22")) {
            image1.setImageResource(R.drawable.q22_1);
            image2.setImageResource(R.drawable.q22_2);
            image3.setImageResource(R.drawable.q22_3);
            image4.setImageResource(R.drawable.q22_4);
            image5.setImageResource(R.drawable.q22_5);
        } else if (bean.questionId.equals("23")) {
            image1.setImageResource(R.drawable.q23_1);
            image2.setImageResource(R.drawable.q23_2);
            image3.setImageResource(R.drawable.q23_3);
            image4.setImageResource(R.drawable.q23_4);
            image5.setImageResource(R.drawable.q23_5);
        } else if (bean.questionId.equals("26")) {
            image1.setImageResource(R.drawable.q26_1);
            image2.setImageResource(R.drawable.q26_2);
            image3.setImageResource(R.drawable.q26_3);
            image4.setImageResource(R.drawable.q26_4);
            image5.setImageResource(R.drawable.q26_5);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_ib:
                // Going back saves nothing from this page. The page index drops by one first, then
                // undoGroup(bean) drops the group's pages.
                QuestionActivity.setCurrentPage(QuestionActivity.getCurrentPage() - 1);
                undoGroup(bean);
                break;
            case R.id.right_ib:
                // anyChecked gates both the save and the page change; with no mark shown, the else
                // branch only shows the prompt toast and nothing is written.
                if (anyChecked(checks)) {
                    // Needs an optionMaps entry for bean.questionId and at least eight ids in
                    // bean.options. Example: with marks 1 and 3 shown, ids 1 and 3 get "1" and
                    // the other six get "0".
                    for (int i=0; i<checks.size(); i++) {
                        // Unmarked options get "0" rather than being skipped, so an option
                        // unmarked after an earlier save overwrites its old "1".
                        if (checks.get(i).getVisibility() == View.VISIBLE)
                            QuestionActivity.optionMaps.get(bean.questionId).put(bean.options.get(i), "1");
                        else
                            QuestionActivity.optionMaps.get(bean.questionId).put(bean.options.get(i), "0");
                    }
                    // Advances only after every option has been written.
                    QuestionActivity.setCurrentPage(QuestionActivity.getCurrentPage()+1);
                } else
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.toast_question_prompt), Toast.LENGTH_SHORT).show();
                break;
            case R.id.siv1:
                // Toggles between VISIBLE and INVISIBLE, so the mark keeps its layout space; a
                // mark in any other state, such as GONE, becomes VISIBLE. Example: a hidden mark
                // shows after one tap and hides again after a second.
                int visible = check1.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE;
                check1.setVisibility(visible);
                break;
            case R.id.siv2:
                // Same toggle for the remaining images; each case changes only its own mark, which
                // is what lets several options be marked at once.
                check2.setVisibility(check2.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
                break;
            case R.id.siv3:
                check3.setVisibility(check3.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
                break;
            case R.id.siv4:
                check4.setVisibility(check4.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
                break;
            case R.id.siv5:
                check5.setVisibility(check5.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
                break;
            case R.id.siv6:
                check6.setVisibility(check6.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
                break;
            case R.id.siv7:
                check7.setVisibility(check7.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
                break;
            case R.id.siv8:
                check8.setVisibility(check8.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
                break;
        }

    }
}
