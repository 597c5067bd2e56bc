/*
 * Base class for the question pages that turns the answers kept in QuestionActivity's static maps
 * into results. answerLists maps a group id to its question ids, answerOptionMaps maps a question
 * id to an ordered map of option id to "1" or "0" filled by the page fragments, and
 * selectedOptionSets collects ids found through getN1Id. When a group's last page is confirmed,
 * calcResultCode folds the group's answers into a number, and submitGroup then either appends
 * pages for the next group or builds the final JSON and offers to open RecommendActivity.
 * undoGroup reverses what submitGroup added for a group.
 */
package unnamed;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;

import com.zenlevio.app.haima.activity.QuestionActivity;
import com.zenlevio.app.haima.activity.RecommendActivity;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map.Entry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于统一提交回报和决策结果
 */
public class QuestionBaseFragment extends Fragment {
	public static String currentGroupId=null;
	
	/**
	 * Only one result dialog exists at a time; showResultDialog dismisses and replaces any earlier
	 * one.
	 */
	private CommonDialog resultDialog;
	
	/**
	 * 用于计算回报和决策的编号
	 * @param groupId groupId
	 * @return 返回结果的编号
	 */
	public String calcResultCode(String groupId){
		// Collects one "1" or "0" digit per option that counts toward the code; the digits are
		// read as one binary number at the end.
		StringBuffer ruleBuf=new StringBuffer();
		// Ignore rules for the group: key is a question id, title a JSON array of option ids to
		// leave out, and value is either "1" or a JSON list of condition groups.
		ArrayList<QuestionOption> rules=(ArrayList<QuestionOption>) CustomizationDao.getInstance(getActivity()).getIgnoreRules(groupId);
		ArrayList<String> questions=QuestionActivity.answerLists.get(groupId);//某个group的所有question
		
		for(int i=0;i<questions.size();i++){
			boolean noIgnore=true;
			for(int j=0;j<rules.size();j++){
				// Only the first applicable rule for this question is used; the break stops the
				// rule scan, and an applied rule replaces the normal per-option handling further
				// down.
				if(questions.get(i).equals(rules.get(j).key)){
					//判断设定条件是否满足，满足答案组合中某个一个，就进入if内
					 LinkedHashMap<String , String> options =QuestionActivity.answerOptionMaps.get(rules.get(j).key);
					/**
					 *  第一种情况:规则为选择此按钮后，无论第一个选项选择的是什么回报,回报结果全部为N位0,
					 *  例如"5号题选择d后，无论1号题选择什么，1234567都为0" ,忽略所有
					 */
					if(rules.get(j).value.equals("1")){
						noIgnore=false;
						// Example: options {a:"1", b:"0", c:"1"} with title ["b"] append "11". No
						// ids are recorded in selectedOptionSets for a question handled by a rule.
						ruleBuf.append(buildSelectedText(options,rules.get(j).title));
						break;
					}
					/**
					 *  第二种情况：设定条件有一组或多组满足时，忽略掉"查看此，则N,N1,N2,N3 ,N4,N5为0,...." 
					 */
					ArrayList<ArrayList<QuestionResult>> answerGroups=parseAnswerGroups(rules.get(j).value);
					// The rule applies when at least one condition group has all of its answers
					// matching the stored ones.
					if(allAnswersMatch(answerGroups)){//设定条件有一组满足时
						noIgnore=false;
						ruleBuf.append(buildSelectedText(options,rules.get(j).title));
						break;
					}
				}
			}//for j =0~rule.length 
			
			// For a question no rule applied to, options that map to an id are recorded and add no
			// digit; the rest add their stored value.
			if(noIgnore){
				for(Entry<String, String> option:QuestionActivity.answerOptionMaps.get(questions.get(i)).entrySet()){
					String optionId=option.getKey();
					String n1Id=CustomizationDao.getInstance(getActivity()).getN1Id(groupId, questions.get(i), option.getKey(), option.getValue());
					if(n1Id!=null){//把根据问题和选项遍历到的n1_ids记录起来
						if(!QuestionActivity.selectedOptionSets.containsKey(questions.get(i))){
							QuestionActivity.selectedOptionSets.put(questions.get(i), new HashSet<String>());
						}
						// The set is a HashSet, so an id found twice is kept once.
						QuestionActivity.selectedOptionSets.get(questions.get(i)).add(n1Id);
						
					}else{
						ruleBuf.append(option.getValue());
					}
				}
			}
		}		
	
		String bina=ruleBuf.toString();
		// Leading zeros vanish and an empty string gives 0: "0101" returns "5" and "" returns "0".
		// The collected text must contain only 0 and 1, otherwise BigInteger throws
		// NumberFormatException.
		BigInteger result=bina.length()==0?BigInteger.ZERO:new BigInteger(bina,2); 
		return result.toString();
		
	}
	
	/**
	 * Concatenates, in the map's insertion order, the values of every option whose id is not
	 * listed in the JSON array ignoreOptions.
	 */
	public String buildSelectedText(LinkedHashMap<String,String> options,String ignoreOptions){
		ArrayList<String> optionIds = parseStringList(ignoreOptions);
		StringBuffer selectedTextBuffer = new StringBuffer();
		for(Entry<String, String> option:options.entrySet()){
			if(!optionIds.contains(option.getKey())){
				selectedTextBuffer.append(option.getValue());
			}
		}
		return selectedTextBuffer.toString();
	}
	
	/**
	 * If the text is not a JSON array the trace is printed and an empty list is returned, so
	 * buildSelectedText then keeps every option.
	 */
	public ArrayList<String> parseStringList(String ignoreOptions){
		ArrayList<String> result = new ArrayList<String>();
		try {
			JSONArray json = new JSONArray(ignoreOptions);
			for(int j=0;j<json.length();j++){
				result.add(json.get(j).toString());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Parses an array of condition groups, each an array of objects with question_id, option_id
	 * and answer, into QuestionResult lists whose key, title and value hold those three. On a JSON
	 * error the groups completed so far are returned; the group being read is dropped because it
	 * is added only after its inner loop.
	 */
	public ArrayList<ArrayList<QuestionResult>> parseAnswerGroups(String consition){
		ArrayList<ArrayList<QuestionResult>> result=new ArrayList<ArrayList<QuestionResult>>();
		try {
			JSONArray decisionGroups=new JSONArray(consition);
			for(int i=0;i<decisionGroups.length();i++){
				ArrayList<QuestionResult> list = new ArrayList<QuestionResult>();
				JSONArray question = decisionGroups.getJSONArray(i);
				for(int j=0;j<question.length();j++){
					QuestionResult r=new QuestionResult();
					r.key=question.getJSONObject(j).getString("question_id");
					r.title=question.getJSONObject(j).getString("option_id");
					r.value=question.getJSONObject(j).getString("answer");;
					list.add(r);
				}
				result.add(list);
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		
		return result;
		
	
	}
	
	/**
	 *  传入单个题目判断答案
	 * @param answerGroups 传入的一个答案组合
	 */
	public  boolean allAnswersMatch(ArrayList<ArrayList<QuestionResult>> answerGroups){
		
		// Any one group may match, but within a group every entry must match. An empty group
		// matches at once since count 0 equals size 0, and an empty list returns false. An option
		// that was never stored gives null, which never equals the answer.
		for(int i=0;i<answerGroups.size();i++){//题号
			int count=0;
			for(int j=0;j<answerGroups.get(i).size();j++){
				//每个题的题号1,选项a
				QuestionResult result=answerGroups.get(i).get(j);
				String tt=QuestionActivity.answerOptionMaps.get(result.key).get(result.title);
				//如果题号1选项a的响应不等于"你的选择是(1)",则直接跳出循环否则计数器+1
				if(!result.value.equals(tt)){
					break;
				}else{
					count++;
				}
			}
			if(count==answerGroups.get(i).size()){
				return true;
			}
		}
		
		return false;
	}


	/**
	 * 提交当前问题组并显示下一页
	 * @param currentGroup
	 * @param nextGroup
	 */
	public void submitGroup(String currentGroup, String nextGroup){	
		
		// The DAO returns a list whose element 0 is a group id and element 1 a flag; "0" means
		// that id is the next group to show, anything else means the survey is finished and the id
		// is sent as final_groupId.
		ArrayList<String> result=CustomizationDao.getInstance(getActivity()).getNextGroupInfo(currentGroup, nextGroup);
		String groupId = result.get(0);
		if(result.get(1).equals("0")){   //显示下一组
			ArrayList<String> questionIds=(ArrayList<String>) CustomizationDao.getInstance(getActivity()).getGroupQuestionIds(groupId);
			// Registering the question ids here is what later lets calcResultCode, the result JSON
			// and undoGroup find this group.
			QuestionActivity.answerLists.put(groupId, questionIds);
			for(int i=0;i<questionIds.size();i++){
				ArrayList<String> options = (ArrayList<String>) CustomizationDao.getInstance(getActivity()).getQuestionOptionIds(questionIds.get(i));
				QuestionBean question = CustomizationDao.getInstance(getActivity()).getQuestion(questionIds.get(i));
				question.groupId=groupId;
				question.options=options;
				question.questionId=questionIds.get(i);
				question.groupSize=questionIds.size();
				if(i==0){
					// Only the group's first question carries isFirst, so only its back button
					// removes the whole group.
					question.isFirst=true;
				}
				
				//每个问题对应的选项map,答案在作答时填入
	    		QuestionActivity.answerOptionMaps.put(question.questionId, new LinkedHashMap<String, String>());

				// The page type follows the option count; counts other than 2 to 5 add no page.
				if(options.size()==2){
					QuestionActivity.fragments.add(YesNoQuestionFragment.newInstance(question));
				}else if(options.size()==3){
					QuestionActivity.fragments.add(ThreeSelectFragment2.newInstance(question));
				}else if(options.size()==4){
					QuestionActivity.fragments.add(FourSelectQuestionFragment.newInstance(question));
				}else if(options.size()==5){
					QuestionActivity.fragments.add(FiveSelectQuestionFragment.newInstance(question));
				}
			}
			QuestionActivity.refreshPages();
		}else{ //显示结果
			System.out.println("测试完成");
			try {
				JSONObject body = new JSONObject();
				body.put("final_groupId", groupId);
				StringBuffer selectedoptionids=new StringBuffer();
				
				boolean isFirst=true;
				// nq_ids joins every recorded id with commas, for example sets {3} and {7, 9} give
				// "3,7,9" in the sets' iteration order.
				for(Entry<String, HashSet<String>> option:QuestionActivity.selectedOptionSets.entrySet()){
					for(String optionId:option.getValue()){
						if(isFirst){
							selectedoptionids.append(optionId);
							isFirst=false;
						}else{
							selectedoptionids.append(",").append(optionId);
						}
					}
				}
				
				body.put("nq_ids", selectedoptionids.toString());
				JSONObject jsonObject = new JSONObject();
				for (Entry<String, String> entry : QuestionActivity.answerMap.entrySet()){
					jsonObject.put(entry.getKey(), entry.getValue());  
				}
				  
				JSONObject resultFinal = new JSONObject(); 
				// Key "0" carries answerMap, such as the sex choice; each group id key then maps
				// its question ids to arrays of the option ids stored as "1".
				resultFinal.put("0", jsonObject);  
				
				for(Entry<String, ArrayList<String>> entry:QuestionActivity.answerLists.entrySet()){
					String groupId1 = entry.getKey();
					ArrayList<String> questionIds =entry.getValue();
					JSONObject question=new JSONObject();
					for(int j=0;j<entry.getValue().size();j++){
						String questionId= entry.getValue().get(j);
						LinkedHashMap<String, String> optionMap = QuestionActivity.answerOptionMaps.get(questionId);
						Iterator<Entry<String, String>> it = optionMap.entrySet().iterator();
						JSONArray selectedoptions = new JSONArray();
						while (it.hasNext()) {
						Entry<String, String> entry1 = it.next();
						if(entry1.getValue().equals("1")){
							selectedoptions.put(entry1.getKey());
							}
						}
					   question.put(entry.getValue().get(j), selectedoptions);
					}
					resultFinal.put(entry.getKey(), question);
				}
				 
				
			body.put("group_ids",resultFinal);
			String extraJosn=buildSelectionJson();
			System.out.println("extraJosn"+extraJosn);
			// c_result receives the body JSON and e_result the selection JSON.
			showResultDialog(body.toString(),extraJosn);
			System.out.println(body.toString());
			
			} catch (JSONException e) {
				e.printStackTrace();
			} 
		}
		
	}
	
	

	/**
	 * 所有的选项
	 * @return {'1':['1','2'],'2':['1','5']}
	 */
	private String buildSelectionJson(){
		JSONObject searchJson = new JSONObject();
		// For each entry of optionMaps, lists the option keys whose value is "1"; an entry that
		// throws is left out of the result.
		Iterator<Entry<String, LinkedHashMap<String, String>>> searchit = QuestionActivity.optionMaps.entrySet().iterator();
		while(searchit.hasNext()){
			try {
				Entry<String, LinkedHashMap<String, String>> entry = searchit.next();
				Iterator<Entry<String, String>> searchit1 = entry.getValue().entrySet().iterator();
				JSONArray options = new JSONArray();
				while(searchit1.hasNext()){
					Entry<String, String> options1 = searchit1.next();
					if(options1.getValue().equals("1")){
						options.put(options1.getKey());
					}
				}
				searchJson.put(entry.getKey(), options);
			} catch (Exception e) {
			}   
		}
		return searchJson.toString();
	}
	
	public void undoGroup(QuestionBean questionBean){
		// Only the group's first question undoes it. The group's groupSize pages are removed from
		// the end of fragments, which requires them to be the last pages added by submitGroup.
		if(questionBean.isFirst){
			for(int i=0;i<questionBean.groupSize;i++){
				QuestionActivity.fragments.remove(QuestionActivity.fragments.size()-1);
			}
			
			// The id list is read before the group is removed; each question's stored answers and
			// recorded ids are then dropped so a later submit starts clean.
			ArrayList<String> qusetionIds = QuestionActivity.answerLists.get(questionBean.groupId);
			QuestionActivity.answerLists.remove(questionBean.groupId);
			for(int j=0;j<qusetionIds.size();j++){
				if(QuestionActivity.answerOptionMaps.containsKey(qusetionIds.get(j))){
					QuestionActivity.answerOptionMaps.remove(qusetionIds.get(j));
				}
				if(QuestionActivity.selectedOptionSets.containsKey(qusetionIds.get(j))){
					QuestionActivity.selectedOptionSets.remove(qusetionIds.get(j));
				}
			}
			QuestionActivity.refreshPages();
		}
		
	}
	
	/**
	 * 显示答案对应的图标
	 */
	public void showOptionVisibility(HashMap<String, LinkedHashMap<String, String>> answerOptionMaps,String questionId,ArrayList<ImageView> imageViews){
		// Stored values are matched to imageViews by position in the map's insertion order, the
		// order the page wrote them in. An empty map, for a question not yet answered, leaves the
		// views as they are; imageViews needs at least as many entries as the map.
		LinkedHashMap<String, String> optionMap = answerOptionMaps.get(questionId);
		
		System.out.println("");
		if(optionMap.size()>0){
			ArrayList<String> options = new ArrayList<String>();
			Iterator<Entry<String, String>> it = optionMap.entrySet().iterator();
			while (it.hasNext()) {
				Entry<String, String> entry = it.next();
				options.add(entry.getValue());
			}
			for(int i=0;i<options.size();i++){
				if(options.get(i).equals("1")){
					imageViews.get(i).setVisibility(View.VISIBLE);
				}else{
					imageViews.get(i).setVisibility(View.INVISIBLE);
				}
			}
		}
	}
	
	
	//判断有无选择答案，为false时禁止前进
	public boolean anyChecked(ArrayList<ImageView> checkViews){
		boolean anyChecked=false;
		for(int i=0;i<checkViews.size();i++){
			// Stops at the first visible check mark.
			if(checkViews.get(i).getVisibility()==View.VISIBLE){
				anyChecked=true;
				break;
			}
		}
		return anyChecked;
	}
	
	/**
	 * Shows only the check at index; an index outside the list hides all of them.
	 */
	public void showSingleOption(int index,ArrayList<ImageView> checkViews){
		for(int i=0;i<checkViews.size();i++){
			if(i==index){
				checkViews.get(i).setVisibility(View.VISIBLE);
			}else{
				checkViews.get(i).setVisibility(View.INVISIBLE);
			}
		}
	}
	
	/** 显示个性化定制完成后结果对话框 */
	private void showResultDialog(final String cResult, final String eResult) {
		if (resultDialog != null) {
			if (resultDialog.isShowing()) {
				resultDialog.dismiss();
			}
			resultDialog = null;
		}

		resultDialog = new CommonDialog(getActivity(), "个性化定制已完成", "快去看看结果吧?");
		resultDialog.setOnButtonClickListener(new CommonDialog.OnButtonClickListener() {

			@Override
			public void onButtonClick(int which) {
				switch (which) {
				// Button 1 opens RecommendActivity with both results, the coupon id and from=1,
				// then finishes the question activity; other buttons do nothing here.
				case 1:					
					Intent intent = new Intent(getActivity(), RecommendActivity.class);
					intent.putExtra("c_result", cResult);
					intent.putExtra("e_result", eResult);
					intent.putExtra("coupon_id", QuestionActivity.couponId);
					intent.putExtra("from", 1);
					getActivity().startActivity(intent);
					getActivity().finish();
					break;
					
				default:
					break;
				}
			}
		});
		resultDialog.show();
	}
}
