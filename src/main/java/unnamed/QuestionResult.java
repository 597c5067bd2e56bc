/*
 * Plain holder for one result entry, with public key, title and value strings.
 */
package unnamed;

public class QuestionResult {
	public String key;
	public String title;
	public String value;
}
