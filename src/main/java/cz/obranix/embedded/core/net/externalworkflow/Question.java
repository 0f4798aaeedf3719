/*
 * Abstract base for one workflow question: an id and a numeric type fixed at construction, plus a
 * dialog that is null until setQuestionDialog is called.
 */
package cz.obranix.embedded.core.net.externalworkflow;

import cz.obranix.embedded.core.gui.dialog.Dialog;

public abstract class Question {

	private int type;
	private String id;
	private Dialog questionDialog;

	public Question(String id, int type) {
		this.type = type;
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public Dialog getQuestionDialog() {
		return questionDialog;
	}

	public int getType() {
		return type;
	}

	public void setQuestionDialog(Dialog questionDialog) {
		this.questionDialog = questionDialog;
	}

}
