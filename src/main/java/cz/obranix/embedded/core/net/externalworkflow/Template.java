package cz.obranix.embedded.core.net.externalworkflow;

import cz.obranix.embedded.core.session.ScanProfile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class for manage a template questions and created scan
 */
public class Template {

	/**
	 * Template id
	 */
	private String guid;

	/**
	 * Created scan
	 */
	private ScanProfile profile;

	/**
	 * List of specified questions
	 */
	private ArrayList templateQuestions;

	/**
	 *  Collection of global questions
	 */
	private ArrayList globalQuestions;

	/**
	 * Collection of selected answers in specified questions
	 */
	private Map templateSelectedValues;

	/**
	 * Collection of global selected answers
	 */
	private Map globalSelectedValues;

	/**
	 * Index of current question in list of specified questions
	 */
	private int templateQuestionsIndex;

	/**
	 * Index of current question in  collection of global questions
	 */
	private int globalQuestionsIndex;

	/**
	 * Template questions are asked first, then global ones. Both indices move together, and the
	 * global index starts lower by the number of template questions, so it reaches 0 exactly when
	 * the template index runs past the end.
	 */
	public Template(String guid, ArrayList templateQuestions, ArrayList globalQuestions, ScanProfile profile) {
		this.guid = guid;
		this.profile = profile;
		this.templateQuestions = templateQuestions;
		this.globalQuestions = globalQuestions;
		this.templateSelectedValues = new HashMap();
		this.globalSelectedValues = new HashMap();
		this.templateQuestionsIndex = -1;
		// With 3 template questions the indices start at -1 and -4; the fourth getNext gives 3 and
		// 0, which is the first global question.
		this.globalQuestionsIndex = -templateQuestions.size() -1;
	}

	/**
	 * Returns current question
	 * 
	 * @return Current question
	 */
	private Question getCurrent() {
		// Returns null before the first question and after the last. The indices are not clamped,
		// so each extra getNext past the end needs a matching getPrevious to come back.
		if(templateQuestionsIndex > -1 && templateQuestionsIndex < templateQuestions.size()) {
			return (Question)templateQuestions.get(templateQuestionsIndex);
		}
		else if(globalQuestionsIndex > -1 && globalQuestionsIndex < globalQuestions.size()) {
			return (Question)globalQuestions.get(globalQuestionsIndex);
		}
		return null;
	}

	public void addGlobalSelectedValue(String questionId, String answerValue) {
		// A later answer for the same question id replaces the earlier one.
		globalSelectedValues.put(questionId, answerValue);
	}

	public void addTemplateSelectedValue(String questionId, String answerValue) {
		templateSelectedValues.put(questionId, answerValue);
	}

	/**
	 * Return all answers selected globally
	 * 
	 * @return All globally selected answers
	 */
	public String getGlobalSelectedQuestions() throws JSONException {
		return getSelectedQuestions(globalSelectedValues);
	}

	/**
	 * Returns id of a template
	 * 
	 * @return Template id
	 */
	public String getGuid() {
		return guid;
	}

	/**
	 * Returns next question and sets new index for a current question
	 * 
	 * @return Next question
	 */
	public Question getNext() {
		templateQuestionsIndex++;
		globalQuestionsIndex++;
		return getCurrent();
	}

	/**
	 * Returns previous question and sets new index for a current question
	 * 
	 * @return Previous question
	 */
	public Question getPrevious() {
		templateQuestionsIndex--;
		globalQuestionsIndex--;
		return getCurrent();
	}

	/**
	 * Gets all globally selected answers
	 * 
	 * @return All globally selected answers
	 */
	public String getPreviousGlobalSelectedAnswers() {
		return getPreviousSelectedAnswers(globalSelectedValues);
	}

	/**
	 * Converts collection of selected question-answer to string, followed by the template id
	 * 
	 * @param selectedQuestions Collection of selected answers
	 * @return Selected answers in string format
	 */
	public String getPreviousSelectedAnswers(Map selectedQuestions) {
		// Output is {id:answer,...,TEMPLATEID:guid} with no quoting or escaping, and entry order
		// follows the HashMap, so it is not fixed. An empty map gives {TEMPLATEID:guid}.
		final StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("{");
		for (Object key : selectedQuestions.keySet()) {
			stringBuffer.append(key);
			stringBuffer.append(":");
			stringBuffer.append(selectedQuestions.get(key));
			stringBuffer.append(",");
		}
		stringBuffer.append("TEMPLATEID");
		stringBuffer.append(":");
		stringBuffer.append(guid);
		stringBuffer.append("}");
		return stringBuffer.toString();
	}

	/**
	 * Gets selected answers in specified question
	 * 
	 * @return Selected answers in specified questions
	 */
	public String getPreviousTemplateSelectedAnswers() {
		return getPreviousSelectedAnswers(templateSelectedValues);
	}

	public ScanProfile getProfile() {
		return profile;
	}

	/**
	 * Converts selected answers to text format
	 * 
	 * @param templateSelectedQuestions Collection of selected answers
	 * @return Selected answers in text format
	 */
	public String getSelectedQuestions(Map templateSelectedQuestions) throws JSONException {
		final JSONObject jsonObject = new JSONObject();

		// An empty map yields "{}".
		if(templateSelectedQuestions.isEmpty()) {
			return jsonObject.toString();
		}

		for (Object question : templateSelectedQuestions.keySet()) {
			// Keys are stored by their toString form, so distinct keys with equal text overwrite
			// each other.
			jsonObject.put(question.toString(), templateSelectedQuestions.get(question));
		}
		return jsonObject.toString();
	}

	/**
	 * Gets selected answers in specified question
	 * 
	 * @return Selected answers in specified questions
	 */
	public String getTemplateSelectedQuestions() throws JSONException {
		return getSelectedQuestions(templateSelectedValues);
	}

}
