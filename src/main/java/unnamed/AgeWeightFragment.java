/*
 * Collects the age, height and weight answers on one slider page and, after the weight, builds the
 * rest of the questionnaire. showPage restyles the views for whichever of pages 1 to 3
 * QuestionActivity reports, restoring a saved answer from answerMap or starting at a default that
 * depends on sex. The right arrow stores the slider text in answerMap under age, height or weight
 * and advances. On page 3 it first encodes sex, age band and BMI band as one number, asks
 * CustomizationDao for the matching group and its question ids, and appends pages for them and for
 * the extension and lifestyle questions to QuestionActivity.fragments. All state shared with the
 * question pages lives in QuestionActivity's static maps and lists.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenlevio.app.R;
import com.zenlevio.app.haima.activity.QuestionActivity;
import com.zenlevio.app.haima.widget.MySeekBarView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

/**
 * Hosts the age, height and weight pages, chosen by QuestionActivity's current page (1, 2 or 3)
 * when the page is shown. "sex" must already be in answerMap by then, because every read of it
 * calls equals without a containsKey check.
 */
public class AgeWeightFragment extends Fragment implements View.OnClickListener {
    
    /**
     * Every page branch of showPage resets this slider's range, progress, label, colour, thumb and
     * track, and its text is what the right arrow stores for the current page.
     */
    private MySeekBarView seekBarView;
    private ImageView bgImage;
    
    /**
     * These four pictures, and ageLayout holding them, are shown only on the age page, where they
     * are filled with the m_ or w_ set according to sex.
     */
    private ImageView ageImage1;
    private ImageView ageImage2;
    private ImageView ageImage3;
    private ImageView ageImage4;
    private LinearLayout ageLayout;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.fragment_age_weight, null);
        // Both arrows route to onClick, which tells them apart by view id.
        view.findViewById(R.id.left_ib).setOnClickListener(this);
        view.findViewById(R.id.right_ib).setOnClickListener(this);
        bgImage = (ImageView) view.findViewById(R.id.iv_bg);
        ageImage1 = (ImageView) view.findViewById(R.id.age_iv1);
        ageImage2 = (ImageView) view.findViewById(R.id.age_iv2);
        ageImage3 = (ImageView) view.findViewById(R.id.age_iv3);
        ageImage4 = (ImageView) view.findViewById(R.id.age_iv4);
        ageLayout = (LinearLayout) view.findViewById(R.id.ll_age);
        seekBarView = (MySeekBarView) view.findViewById(R.id.MySeekBarView);
        // The pager builds the next page before it is shown, so a page is set up for the current
        // page number only when it is the one shown.
        if (getUserVisibleHint()) {
            showPage();
        }
        return view;
    }
    
    /**
     * The getView() check skips calls that arrive before the views exist; in that case
     * onCreateView runs showPage itself if the page is visible by then.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && getView() != null) {
            showPage();
        }
    }

    /**
     * The page number is read at call time rather than fixed when the fragment is created, so one
     * instance can be styled as page 1, 2 or 3. Any other page number leaves the views as they
     * were.
     */
    private void showPage() {
        if (QuestionActivity.getCurrentPage() == 1) {
            // 年龄页面切换
            bgImage.setImageResource(R.drawable.age_bg);
            ageLayout.setVisibility(View.VISIBLE);
            seekBarView.setSlideDescText(getActivity().getResources().getString(R.string.age_tv));
            // The restore code below passes the answer minus the minimum as progress, so progress
            // counts up from this minimum.
            seekBarView.setMax(64);
            seekBarView.setMin(16);
            
            if (QuestionActivity.answerMap.containsKey("age")) {
                // The saved value is the slider text that onClick stored; parseInt throws
                // NumberFormatException if it is not a plain integer.
                int ans = Integer.parseInt(QuestionActivity.answerMap.get("age"));
                // A saved value equal to the minimum, such as age 16, would mean progress 0, so
                // that case writes the minimum as text directly instead of calling setProgress.
                // Otherwise a saved age of 35 gives progress 19.
                if ( (ans - seekBarView.getMin()) == 0) {
                    seekBarView.setText((seekBarView.getMin()) + "");
                } else {
                    seekBarView.setProgress(ans - seekBarView.getMin());
                }
            } else {
                // With no saved age, progress 14 above the minimum of 16 starts the slider at 30.
                seekBarView.setProgress(14.0F);
            }
            // Sex "1" picks the m_ pictures and blue slider styling; any other value, "2"
            // included, picks the w_ pictures and red styling.
            if (QuestionActivity.answerMap.get("sex").equals("1")) {
                ageImage1.setImageResource(R.drawable.m_1);
                ageImage2.setImageResource(R.drawable.m_2);
                ageImage3.setImageResource(R.drawable.m_3);
                ageImage4.setImageResource(R.drawable.m_4);
                seekBarView.setThumb(getActivity().getResources().getDrawable(R.drawable.m_4fb8ce));
                seekBarView.setSlideDescColor(getActivity().getResources().getColor(R.color.slider_dark_blue));
                seekBarView.setSeekBarBackground(getActivity().getResources().getDrawable(R.drawable.slider_dark_blue_bg));
            } else {
                ageImage1.setImageResource(R.drawable.w_1);
                ageImage2.setImageResource(R.drawable.w_2);
                ageImage3.setImageResource(R.drawable.w_3);
                ageImage4.setImageResource(R.drawable.w_4);
                seekBarView.setThumb(getActivity().getResources().getDrawable(R.drawable.w_f26a73));
                seekBarView.setSlideDescColor(getActivity().getResources().getColor(R.color.slider_red));
                seekBarView.setSeekBarBackground(getActivity().getResources().getDrawable(R.drawable.slider_red_bg));
            }
        } else if (QuestionActivity.getCurrentPage() == 2) {
            // 身高页面切换
            seekBarView.setSlideDescText(getActivity().getResources().getString(R.string.height_tv));
            seekBarView.setMax(80);
            // The same offset scheme applies with minimum 120: a saved height of 175 becomes
            // progress 55.
            seekBarView.setMin(120);
            if (QuestionActivity.answerMap.containsKey("height")) {
                int ans = Integer.parseInt(QuestionActivity.answerMap.get("height"));
                if ( (ans - seekBarView.getMin()) == 0) {
                    seekBarView.setText((seekBarView.getMin()) + "");
                } else {
                    seekBarView.setProgress(ans - seekBarView.getMin());
                }
            } else {
                // The default start height differs by sex: progress 55 (175) for sex "1", progress
                // 40 (160) for any other value.
                if (QuestionActivity.answerMap.get("sex").equals("1")) {
                    seekBarView.setProgress(55.0F);
                } else {
                    seekBarView.setProgress(40.0F);
                }
            }
            if (QuestionActivity.answerMap.get("sex").equals("1")) {
                // 男
                bgImage.setImageResource(R.drawable.height_boy_bg);
                seekBarView.setSlideDescColor(getActivity().getResources().getColor(R.color.slider_light_blue));
                seekBarView.setThumb(getActivity().getResources().getDrawable(R.drawable.m_6fcbe7));
                seekBarView.setSeekBarBackground(getActivity().getResources().getDrawable(R.drawable.slider_light_blue_bg));
            } else {
                bgImage.setImageResource(R.drawable.height_girl_bg);
                seekBarView.setSlideDescColor(getActivity().getResources().getColor(R.color.slider_dark_red));
                seekBarView.setThumb(getActivity().getResources().getDrawable(R.drawable.w_e79f9f));
                seekBarView.setSeekBarBackground(getActivity().getResources().getDrawable(R.drawable.slider_dark_red_bg));
            }
            // GONE also gives up the pictures' layout space, while the INVISIBLE used on the
            // weight page only hides them and keeps their space.
            ageLayout.setVisibility(View.GONE);
        } else if (QuestionActivity.getCurrentPage() == 3) {
            // 体重页面切换
            seekBarView.setMax(110);
            // With minimum 40, a saved weight of 70 becomes progress 30.
            seekBarView.setMin(40);
            if (QuestionActivity.answerMap.containsKey("weight")) {
                int ans = Integer.parseInt(QuestionActivity.answerMap.get("weight"));
                if ( (ans - seekBarView.getMin()) == 0) {
                    seekBarView.setText((seekBarView.getMin()) + "");
                } else {
                    seekBarView.setProgress(ans - seekBarView.getMin());
                }
            } else {
                // The default is progress 30 (weight 70) for sex "1" and progress 5 (weight 45)
                // otherwise.
                if (QuestionActivity.answerMap.get("sex").equals("1")) {
                    seekBarView.setProgress(30.0F);
                } else {
                    seekBarView.setProgress(5.0F);
                }
            }
            // Unlike the age and height pages, the weight page uses the same yellow styling for
            // both sexes.
            seekBarView.setSlideDescText(getActivity().getResources().getString(R.string.weight_tv));
            seekBarView.setSlideDescColor(getActivity().getResources().getColor(R.color.slider_yellow));
            seekBarView.setThumb(getActivity().getResources().getDrawable(R.drawable.w_e8bf78));
            seekBarView.setSeekBarBackground(getActivity().getResources().getDrawable(R.drawable.slider_yellow_bg));
            bgImage.setImageResource(R.drawable.weight_bg);
            ageLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The left arrow only steps back and saves nothing from this page. The right arrow stores the
     * slider text before advancing, so a later showPage for the same page can restore it.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_ib:
                QuestionActivity.setCurrentPage(QuestionActivity.getCurrentPage() - 1);
                break;
            case R.id.right_ib:
                if (QuestionActivity.getCurrentPage() == 1) {
                    QuestionActivity.answerMap.put("age", seekBarView.getText());
                    QuestionActivity.setCurrentPage(QuestionActivity.getCurrentPage() + 1);
                } else if (QuestionActivity.getCurrentPage() == 2) {
                    QuestionActivity.answerMap.put("height", seekBarView.getText());
                    QuestionActivity.setCurrentPage(QuestionActivity.getCurrentPage() + 1);
                } else if (QuestionActivity.getCurrentPage() == 3) {
                    QuestionActivity.answerMap.put("weight", seekBarView.getText());
                    // This runs while the page index is still 3, so the question pages are
                    // appended to fragments before the index moves on. It reads the age and height
                    // stored on earlier pages along with the weight just stored.
                    buildQuestionList();
                    QuestionActivity.setCurrentPage(QuestionActivity.getCurrentPage() + 1);
                }
                break;
        }
    }
    
    /**
     * Maps the age to a six-character code with a single "1" marking its band: 30 and under,
     * 31–40, 41–50, 51–60, 61–70 or over 70. For example, 45 falls in 41–50 and gives "001000",
     * and 71 gives "000001". Every branch assigns str, so its starting value is never returned. A
     * non-numeric string makes parseInt throw.
     */
    private String ageGroupCode(String ageString) {
        int age = Integer.parseInt(ageString);
        String str = "100000";
        if (age <= 30) {
            // 30岁及以下
            str = "100000";
        } else if (age > 30 && age <= 40) {
            // 31-40岁
            str = "010000";
        } else if (age > 40 && age <= 50) {
            // 41-50岁
            str = "001000";
        } else if (age > 50 && age <= 60) {
            // 51-60岁
            str = "000100";
        } else if (age > 60 && age <= 70) {
            // 61-70岁
            str = "000010";
        } else {
            str = "000001";
        }
        return str;
    }

    /**
     * Computes BMI from weight and from height divided by 100, rounds it to one decimal and
     * returns a three-character code with a single "1" marking its band. For example, weight 70
     * and height 175 give 70 / 1.75² ≈ 22.86, which rounds to 22.9 and gives "100".
     */
    private String bmiGroupCode(String weightString, String heightString) {
        double weight = Float.parseFloat(weightString);
        double height = Float.parseFloat(heightString) / 100;
        double bmi = weight / Math.pow(height, 2);
        // Locale.US forces a "." decimal separator, so Double.parseDouble can read the formatted
        // text back whatever the device locale. The rounding decides cases near a band edge: 27.93
        // becomes 27.9 and stays in the middle band.
        DecimalFormat df = new DecimalFormat(".#", new DecimalFormatSymbols(Locale.US));
        bmi = Double.parseDouble(df.format(bmi));
        String str = "001";
        // Taken together, the two tests amount to bmi <= 24.0.
        if (bmi < 19.5 || (bmi >= 19.5 && bmi <= 24.0)) {
            // BMI小于19.5或者BMI在19.5-24左右
            str = "100";
        } else if (bmi > 24.0 && bmi <= 27.9) {
            // BMI在24-27.9之间
            str = "010";
        } else {
            // BMI大于27.9
            str = "001";
        }
        return str;
    }
    
    /**
     * Joins a two-character sex code, the six-character age code and the three-character BMI code
     * into an 11-digit binary string and returns its decimal value as the string passed to
     * getNextGroupId. For example, sex "1", age 45 and BMI 22.9 give "10" + "001000" + "100" =
     * 10001000100, which is 1024 + 64 + 4 = "1092". Sex "2", age 25 and BMI 22.9 give 01100000100,
     * which is "772".
     */
    private String buildAnswerCode() {
        StringBuffer sb = new StringBuffer();
        if (QuestionActivity.answerMap.get("sex").equals("1")) {
            // 男
            sb.append("10");
        } else {
            sb.append("01");
        }
        sb.append(ageGroupCode(QuestionActivity.answerMap.get("age")));
        sb.append(bmiGroupCode(QuestionActivity.answerMap.get("weight"), QuestionActivity.answerMap.get("height")));
        // 二进制编码转为十进制字符串
        return Integer.valueOf(sb.toString(), 2).toString();
    }
    
    private void placeholder() {
    }
    
    /**
     * Appends the extension pages first (questions 1 and 2, or question 3, depending on sex and
     * age), then one page per question id in the DAO's group, with a lifestyle block after certain
     * yes/no questions. Every group bean and extension bean gets the group id and the same
     * groupSize: the group's question count plus countQuestions. The isFirst flag goes to question
     * 1 if present, else question 3, else the group's first question.
     */
    private void buildQuestionList() {
        // Only optionMaps, which holds the extension answers, is emptied here; each group
        // question's answerOptionMaps entry is replaced with a fresh map in the loop below.
        QuestionActivity.optionMaps.clear();
        String answerCode = this.buildAnswerCode();
        String initialGroupId = CustomizationDao.getInstance(getActivity()).getNextGroupId(answerCode);
        QuestionActivity.answerLists.put(initialGroupId, new ArrayList<String>());
        
        List<String> questionIds = CustomizationDao.getInstance(getActivity()).getGroupQuestionIds(initialGroupId);
        // The DAO's list is cast to ArrayList, so any other List type would throw
        // ClassCastException here and in the options cast below.
        QuestionActivity.answerLists.put(initialGroupId, (ArrayList<String>) questionIds);
        int total = questionIds.size();
        // For example, a sex "1" user aged 35 with a six-question group gets total 6 + 6 = 12.
        total += countQuestions();
        
        // 首个问题页面是否仍需标记
        boolean firstPending;
        // Question 1 is asked only for sex "2" at age 45 or under. When it is present it is the
        // first page, so firstPending turns false and question 2 below is not marked first.
        if (QuestionActivity.answerMap.get("sex").equals("2") &&
                Integer.parseInt(QuestionActivity.answerMap.get("age")) <= 45) {
            QuestionBean questionBean1 = new QuestionBean();
            questionBean1.questionId = "1";
            questionBean1.groupId = initialGroupId;
            questionBean1.isFirst = true;
            questionBean1.groupSize = total;
            questionBean1.title = "有无性生活史";
            questionBean1.options = CustomizationDao.getInstance(getActivity()).getExtensionOptionIds("1");
            QuestionActivity.fragments.add(ExtraQuestionFragment.newInstance(questionBean1));
            // ExtraQuestionFragment writes into optionMaps.get(id) without a null check, so each
            // extension question's entry has to exist before its page is answered.
            QuestionActivity.optionMaps.put("1", new LinkedHashMap<String, String>());
            firstPending = false;
        } else {
            firstPending = true;
        }
        // This is the same condition as question 1, so questions 1 and 2 are always added
        // together.
        if (QuestionActivity.answerMap.get("sex").equals("2") &&
                Integer.parseInt(QuestionActivity.answerMap.get("age")) <= 45) {
            QuestionBean questionBean2 = new QuestionBean();
            questionBean2.groupId = initialGroupId;
            questionBean2.isFirst = firstPending;
            questionBean2.groupSize = total;
            questionBean2.questionId = "2";
            questionBean2.title = "近半年有无怀孕计划";
            questionBean2.options = CustomizationDao.getInstance(getActivity()).getExtensionOptionIds("2");
            QuestionActivity.optionMaps.put("2", new LinkedHashMap<String, String>());
            QuestionActivity.fragments.add(FourSelectFragment.newInstance(questionBean2));
        }
        // For sex "1", question 3 takes the place of questions 1 and 2. firstPending is still true
        // here because question 1 is never added for this sex, so question 3 is marked first.
        if (QuestionActivity.answerMap.get("sex").equals("1")) {
            QuestionBean questionBean3 = new QuestionBean();
            questionBean3.questionId = "3";
            questionBean3.isFirst = firstPending;
            questionBean3.groupId = initialGroupId;
            questionBean3.groupSize = total;
            questionBean3.title = "近半年有无生育计划";
            questionBean3.options = CustomizationDao.getInstance(getActivity()).getExtensionOptionIds("3");
            QuestionActivity.optionMaps.put("3", new LinkedHashMap<String, String>());
            QuestionActivity.fragments.add(ExtraQuestionFragment.newInstance(questionBean3));
            firstPending = false;
        }
        
        // Each group question costs two DAO lookups, its option ids and its bean. The bean's group
        // fields are then set here, overwriting whatever the DAO filled in.
        for (int count = 0; count < questionIds.size(); count++) {
            List<String> options = CustomizationDao.getInstance(getActivity()).getQuestionOptionIds(questionIds.get(count));
            QuestionBean qb = CustomizationDao.getInstance(getActivity()).getQuestion(questionIds.get(count));
            
            qb.groupId = initialGroupId;
            qb.groupSize = total;
            qb.options = (ArrayList<String>) options;
            qb.questionId = questionIds.get(count);
            // Only the first group question can be marked, and only when no extension page came
            // before it, for example sex "2" over 45.
            if (count == 0 && firstPending) {
                qb.isFirst = true;
            }
            // YesNoQuestionFragment writes into this entry by question id without a null check.
            // The entry is created even when the option count matches none of the page types
            // below.
            QuestionActivity.answerOptionMaps.put(qb.questionId, new LinkedHashMap<String, String>());
            
            // 开始绘制页面
            if (options.size() == 2) {
                // 是否选择问题
                QuestionActivity.fragments.add(YesNoQuestionFragment.newInstance(qb));
                // The lifestyle block is appended straight after this yes/no page, so its five
                // pages sit between this question and the next group question.
                if (questionIds.get(count).equals("6") || questionIds.get(count).equals("21") || 
                        questionIds.get(count).equals("28") || questionIds.get(count).equals("15")) {
                    // 这些问题之后插入生活习惯问题
                    addHealthQuestions(initialGroupId);
                }
            } else if(options.size() == 3){
                // 三选一问题
                QuestionActivity.fragments.add(ThreeSelectFragment2.newInstance(qb));
            } else if(options.size() == 4){
                // 四选一问题
                QuestionActivity.fragments.add(FourSelectQuestionFragment.newInstance(qb));
            } else if (options.size() == 5) {
                // 五选一问题
                QuestionActivity.fragments.add(FiveSelectQuestionFragment.newInstance(qb));
            }
        }
        // This is called once, after every page of this run has been appended to fragments.
        QuestionActivity.refreshPages();
    }
    
    
    /**
     * Appends the lifestyle pages 4, 5, 6 or 7, 8 and 9. Exactly one of 6 (age 40 and over) or 7
     * (under 40) is added, so the block always has five pages. These beans get no groupSize or
     * isFirst; the last one (9) gets the groupId, which it submits when the block ends the list.
     */
    private void addHealthQuestions(String groupId) {
        // Questions 4 and 5 use ThreeSelectFragment, not the ThreeSelectFragment2 used for
        // three-option group questions.
        QuestionBean questionBean = new QuestionBean();
        questionBean.questionId = "4";
        questionBean.title = "日常饮食";
        questionBean.options = CustomizationDao.getInstance(getActivity()).getExtensionOptionIds("4");
        QuestionActivity.optionMaps.put("4", new LinkedHashMap<String, String>());
        QuestionActivity.fragments.add(ThreeSelectFragment.newInstance(questionBean));
        QuestionBean questionBean2 = new QuestionBean();
        questionBean2.questionId = "5";
        questionBean2.title = "每周运动时间";
        questionBean2.options = CustomizationDao.getInstance(getActivity()).getExtensionOptionIds("5");
        QuestionActivity.optionMaps.put("5", new LinkedHashMap<String, String>());
        QuestionActivity.fragments.add(ThreeSelectFragment.newInstance(questionBean2));
        
        // The age is parsed again from the stored slider text for each test; an age of exactly 40
        // gets question 6.
        if (Integer.parseInt(QuestionActivity.answerMap.get("age")) >= 40) {
            QuestionBean questionBean3 = new QuestionBean();
            questionBean3.questionId = "6";
            questionBean3.title = "经常自我感觉不适";
            questionBean3.options = CustomizationDao.getInstance(getActivity()).getExtensionOptionIds("6");
            QuestionActivity.fragments.add(EightSelectFragment.newInstance(questionBean3));
            QuestionActivity.optionMaps.put("6", new LinkedHashMap<String, String>());
        }
        if (Integer.parseInt(QuestionActivity.answerMap.get("age")) < 40) {
            QuestionBean questionBean7 = new QuestionBean();
            questionBean7.questionId = "7";
            questionBean7.title = "是否经常感到颈肩背不适";
            questionBean7.options = CustomizationDao.getInstance(getActivity()).getExtensionOptionIds("7");
            QuestionActivity.fragments.add(ExtraQuestionFragment.newInstance(questionBean7));
            QuestionActivity.optionMaps.put("7", new LinkedHashMap<String, String>());
        }
        QuestionBean questionBean8 = new QuestionBean();
        questionBean8.questionId = "8";
        questionBean8.title = "是否经常熬夜";
        questionBean8.options = CustomizationDao.getInstance(getActivity()).getExtensionOptionIds("8");
        QuestionActivity.fragments.add(ExtraQuestionFragment.newInstance(questionBean8));
        QuestionActivity.optionMaps.put("8", new LinkedHashMap<String, String>());
        
        QuestionBean questionBeanX = new QuestionBean();
        questionBeanX.questionId = "9";
        questionBeanX.groupId = groupId;
        questionBeanX.title = "您生活环境是否有空气污染";
        questionBeanX.options = CustomizationDao.getInstance(getActivity()).getExtensionOptionIds("9");
        QuestionActivity.fragments.add(ExtraQuestionFragment.newInstance(questionBeanX));
        QuestionActivity.optionMaps.put("9", new LinkedHashMap<String, String>());
    }
    
    // 计算额外问题数量
    private int countQuestions() {
        // The count starts at 4 for lifestyle questions 4, 5, 8 and 9, which every block contains.
        int total = 4;
        if (QuestionActivity.answerMap.get("sex").equals("2") && 
                Integer.parseInt(QuestionActivity.answerMap.get("age")) <= 45) {
            total += 2;
        }
        if (QuestionActivity.answerMap.get("sex").equals("1")) {
            total += 1;
        }
        // Exactly one of this test and the next holds, adding one page for question 6 or 7. For
        // example, sex "2" aged 30 gives 4 + 2 + 1 = 7, and sex "2" aged 50 gives 4 + 1 = 5.
        if (Integer.parseInt(QuestionActivity.answerMap.get("age")) >= 40) {
            total += 1;
        }
        if (Integer.parseInt(QuestionActivity.answerMap.get("age")) < 40) {
            total += 1;
        }
        return total;
    }
}
