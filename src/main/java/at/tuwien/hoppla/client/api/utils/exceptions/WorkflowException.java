/*
 * Checked exception, built with or without a detail message, that callers must catch or declare.
 */
package at.tuwien.hoppla.client.api.utils.exceptions;

public class WorkflowException extends Exception {

	private static final long serialVersionUID = -4135631684165446254L;

	public WorkflowException() {
		super();
	}
	
	public WorkflowException(String message) {
        super(message);
    }
}
