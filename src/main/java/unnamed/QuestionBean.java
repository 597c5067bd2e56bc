/*
 * Data for one question page; Serializable so it can travel in a fragment's arguments Bundle.
 */
package unnamed;

import java.io.Serializable;
import java.util.List;

public class QuestionBean implements Serializable{
	public List<String> options; //选项列表
	public String groupId;  //组id
	public String questionId;  //问题id
	public String title;  //问题标题
	public boolean isFirst=false;
	public int groupSize; //group中问题的个数
	public int optionType;
}
