/*
 * Holds the class code, subclass code and message text loaded for one internal error code. Either
 * code may be null, and the message may contain a "%@" slot that FBJErrorMetaData fills with an
 * error's info text.
 */
package jdbc.FrontBase;

class FBJErrorMessageTemplate {

	private String classCode;
	private String subclassCode;

	private String message;

	protected FBJErrorMessageTemplate(String aClassCode, String aSubclassCode, String aMessage) {
		classCode = aClassCode;
		subclassCode = aSubclassCode;
		message = aMessage;
	}

	// accessors
	protected String getClassCode() {
		return classCode;
	}
	protected String getSubClassCode() {
		return subclassCode;
	}
	protected String getMessage() {
		return message;
	}
}
