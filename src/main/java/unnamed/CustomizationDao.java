/*
 * Answers questionnaire lookups against a bundled database through one shared instance. The
 * constructor has QuestionDbHelper install the database, then keeps a writable handle that every
 * query uses. The queries move from a group to its ordered question ids, from a question to its
 * title, option type and ordered option ids, and from a group's answers to the next group, its
 * ignore rules and an n1 id. Each method closes its cursor and returns an empty list, an empty
 * bean or null when nothing matches.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CustomizationDao {
	
	// 表名
	public static String groupQuestionAnswerTable = "j_customization_g_q_answer";
	public static String groupQuestionsTable = "j_customization_group_questions";
	public static String questionsTable = "j_customization_questions";
	public static String questionOptionsTable = "j_customization_question_options";
	public static String ignoreTable = "j_customization_ignore";
	public static String n1Table = "j_customization_n1";
	public static String extensionQuestionOptionTable = "j_extention_question_option";
	
	/**
	 * Shared instance; close() resets it to null so the next getInstance call reopens the
	 * database.
	 */
	private static CustomizationDao instance;
	
	private Context context;
	
	private QuestionDbHelper dbHelper;
	
	private SQLiteDatabase database;
	
	private CustomizationDao(Context ctx) {
		
		this.context = ctx;
		
		dbHelper = new QuestionDbHelper(ctx);
		// If installDatabase throws an IOException, the trace is printed and database stays null,
		// so later queries fail.
		try {
			dbHelper.installDatabase();
			database = dbHelper.getWritableDatabase();
		 }
		catch (IOException e) {
			e.printStackTrace();
		}		
	}
	
	/**
	 * The first caller's Context builds the instance; contexts passed on later calls are ignored
	 * until close().
	 */
	public synchronized static CustomizationDao getInstance(Context ctx) {				
		
		if (instance == null) {
			
			instance = new CustomizationDao(ctx);
		}
		
		return instance;
	}
	
	/**
	 * 关闭数据库和相关对象
	 */
	public void close() {
		
		// After this call the current object holds nulls and must not be reused; call getInstance
		// again.
		dbHelper.close();
		dbHelper = null;
		
		database.close();
		database = null;
		
		instance = null;
	}
	
	/**
	 * 获取下一组的信息
	 * @param groupId
	 * @param answerIds
	 * @return
	 * 返回值为String的List,
	 * 			第一位是下一组id
	 * 			第二位是是否结束的标识
	 */
	public ArrayList<String> getNextGroupInfo(String groupId,String answerIds) {
		// Returns an empty list when no row matches; otherwise element 0 is next_group_id and
		// element 1 is is_end, both as text.
		ArrayList<String> infoList = new ArrayList<String>();
		Cursor cursor = database.query(groupQuestionAnswerTable, new String[] {"next_group_id","is_end"}, "group_id=? and answer_ids=?", new String[] {groupId,answerIds}, null, null, null);
		if (cursor.moveToNext()) {
			infoList.add(cursor.getString(0));
			infoList.add(cursor.getString(1));
		}
		cursor.close();
		
		return infoList;
	}
	
	public String getNextGroupId(String answerIds) {
		String nextGroupId = null;
		// Matches on answer_ids alone, so if several groups share the same answer ids, the first
		// row SQLite returns is used; null when no row matches.
		Cursor cursor = database.query(groupQuestionAnswerTable, new String[] {"next_group_id", "is_end"}, "answer_ids=?", new String[] {answerIds}, null, null, null);
		if (cursor.moveToNext()) {
			nextGroupId = cursor.getString(0);
			cursor.getString(1);
		}
		cursor.close();
		
		return nextGroupId;
	}
	
	/**
	 * 获取Group下所有问题的Id
	 * @param groupId
	 * @return
	 */
	public List<String> getGroupQuestionIds(String groupId) {
		
		List<String> idList = new ArrayList<String>();
		// Ordered by the "orders" column, so ids come back in display order.
		Cursor cursor = database.query(groupQuestionsTable, new String[] {"question_id"}, "group_id=?", new String[] {groupId}, null, null, "orders");
		while (cursor.moveToNext()) {
			idList.add(cursor.getString(0));
		}
		
		cursor.close();
		
		return idList;
	}
	
	public QuestionBean getQuestion(String questionId) {
		// If the question id is not found, the bean keeps its default title and optionType.
		QuestionBean bean = new QuestionBean();
		Cursor cursor = database.query(questionsTable, new String[] {"question_name", "select_option_type"}, "question_id=?", new String[] {questionId}, null, null, null);
		if (cursor.moveToNext()) {
			bean.title = cursor.getString(0);
			bean.optionType = cursor.getInt(1);
		}
		cursor.close();
		
		return bean;
	}
	
	public List<String> getQuestionOptionIds(String questionId) {
		ArrayList<String> idList = new ArrayList<String>();
		// Ordered by option_order.
		Cursor cursor = database.query(questionOptionsTable, new String[] {"option_id"}, "question_id=?", new String[] {questionId}, null, null, "option_order");
		while (cursor.moveToNext()) {
			idList.add(cursor.getString(0));
		}
		cursor.close();
		return idList;
	}
	
	public List<QuestionOption> getIgnoreRules(String groupId) {
		ArrayList<QuestionOption> ruleList = new ArrayList<QuestionOption>();
		Cursor cursor = database.query(ignoreTable, new String[] {"question_id", "ignore_option_ids", "ignore_conditions"}, "group_id=?", new String[] {groupId}, null, null, null);
		while (cursor.moveToNext()) {
			// Rule rows reuse QuestionOption: key holds question_id, title holds ignore_option_ids
			// and value holds ignore_conditions.
			QuestionOption option = new QuestionOption();
			option.key = cursor.getString(0);
			option.title = cursor.getString(1);
			option.value = cursor.getString(2);
			ruleList.add(option);
		}
		cursor.close();
		return ruleList;
	}
	
	public String getN1Id(String groupId, String questionId, String optionId, String value) {
		String n1Id = null;
		// Only rows with type "1" and affect_next "0" qualify; the first match is returned, or
		// null if none.
		Cursor cursor = database.query(n1Table, new String[] {"n1_id"}, "group_id=? and question_id=? and option_id=? and answer=? and type=? and affect_next=?", 
				new String[] {groupId, questionId, optionId, value, "1", "0"}, null, null, null);
		if (cursor.moveToNext()) {
			n1Id = cursor.getString(0);
		}
		cursor.close();
		return n1Id;
	}
	
	public List<String> getExtensionOptionIds(String questionId) {
		ArrayList<String> idList = new ArrayList<String>();
		// No ORDER BY, so the order of the returned ids is whatever SQLite returns.
		Cursor cursor = database.query(extensionQuestionOptionTable, new String[] {"question_option_id"}, "question_id=?", new String[] {questionId}, null, null, null);
		while (cursor.moveToNext()) {
			idList.add(cursor.getString(0));
		}
		cursor.close();
		return idList;
	}
	
	
}
