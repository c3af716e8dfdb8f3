/*
 * Turns the server's error description into Java exceptions. The constructor parses the
 * description into FBJErrorMessage entries. Message texts are fetched from the exec handler only
 * when the first exception is built, and cached as templates indexed by internal code. getWarnings
 * turns completion conditions ("CC") into an SQLWarning chain and removes them from the list, so
 * calling it before getExceptionChain keeps them out of the exception chain.
 */
package jdbc.FrontBase;

import java.sql.SQLException;
import java.sql.SQLWarning;
import java.util.Vector;

class FBJErrorMetaData {

	private FBJExecHandler execHandler;

	private Vector errorMessages;
	private Vector templates;
	/**
	 * Set only after a full load; a failed fetch leaves templates null, so the next exception
	 * built retries the fetch.
	 */
	private boolean errorsLoaded;

	protected FBJErrorMetaData(FBJExecHandler execHandler, String metaString) {
		this.errorsLoaded = false;
		this.execHandler = execHandler;
		this.errorMessages = new Vector();

		if (!metaString.startsWith("emsg=")) {
			// parse metaString
			int fromIndex = 1;

			while (true) {
				int commaIndex;
				int errorCode;
				String kind;
				String info;

				// Trace for "((12, SY, \"foo\"),(7, SE, \"\"))": the code starts at index 2, the
				// kind after comma and space, and the info after comma, space and quote, giving
				// 12, SY, foo. The +2 after the closing quote steps over ')', and the two
				// increments step over ",(" to reach 7. The second info is empty and becomes null,
				// and the next ')' ends the loop.
				fromIndex++;	// from after the paren
				commaIndex = metaString.indexOf(',', fromIndex);
				errorCode = Integer.parseInt(metaString.substring(fromIndex, commaIndex));

				fromIndex = commaIndex + 2;
				commaIndex = metaString.indexOf(',', fromIndex);
				kind = metaString.substring(fromIndex, commaIndex);

				// message info must be the remnant of a string (if given, which it might not be);
				// we have check for escaping
				fromIndex = commaIndex + 3;
				commaIndex = metaString.indexOf('"', fromIndex);
				// A quote preceded by a backslash belongs to the text, so the search goes on; the
				// backslash stays in the stored info.
				while (metaString.charAt(commaIndex-1) == '\\')
					commaIndex = metaString.indexOf('"', commaIndex+1);

				if (commaIndex == fromIndex) {
					info = null;
				} else {
					info = metaString.substring(fromIndex, commaIndex);
				}
				errorMessages.addElement(new FBJErrorMessage(errorCode, kind, info));

				fromIndex = commaIndex + 2;
				if (metaString.charAt(fromIndex) == ')')
					break;
				fromIndex++;
			}
		} else {
			// only a code
			errorMessages.addElement(new FBJErrorMessage(Integer.parseInt(metaString.substring(5)), "CO", null));
		}
	}

	protected int errorCount() {
		return errorMessages.size();
	}

	protected String errorKindAtIndex(int index) {
		FBJErrorMessage emsg = (FBJErrorMessage)errorMessages.elementAt(index);

		if (emsg.getKind().equals("SY")) {
			return "Syntax error";
		} else if (emsg.getKind().equals("SE")) {
			return "Semantic error";
		} else if (emsg.getKind().equals("CC")) {
			return "Completion condition";
		} else if (emsg.getKind().equals("EC")) {
			return "Exception condition";
		} else if (emsg.getKind().equals("CO")) {
			return "Connection error";
		} else if (emsg.getKind().equals("LE")) {
			return "License error";
		} else {
			return "Huh?";
		}
	}

	private void loadErrorMessageText() {
		if (errorsLoaded)
			return;

		String fromExecStr;

		try {
			// A null reply from sqlErrorsText makes the String constructor throw, and this catch
			// absorbs that too.
			fromExecStr = new String(execHandler.sqlErrorsText());
		} catch (Exception e) {
			// we probably aren't connected.
			return;
		}
		templates = new Vector(500, 10);
		// Starts with 450 null slots so setElementAt works for any code below 450; a larger code
		// grows the size first.
		templates.setSize(450);	// should be enough

		// we need to read from the strings.
		int fromExecIndex = 0;

		while (true) {
			String classCode = null;
			String subclassCode = null;
			String message = null;
			int internalCode;

			int indexFrom;
			int indexTo;

			// All four fields are searched from the start of the current record; the next record
			// is searched from just past the subclass field's ';'.
			indexFrom = fromExecStr.indexOf("class = ", fromExecIndex);
			if (indexFrom == -1) {
				// we found them all
				break;
			}
			indexFrom += "class = ".length();
			indexTo = fromExecStr.indexOf(';', indexFrom);
			classCode = fromExecStr.substring(indexFrom, indexTo);
			if (classCode.equals("\"\""))
				classCode = null;

			indexFrom = fromExecStr.indexOf("internalCode = ", fromExecIndex);
			indexFrom += "internalCode = ".length();
			indexTo = fromExecStr.indexOf(';', indexFrom);
			internalCode = Integer.parseInt(fromExecStr.substring(indexFrom, indexTo));

			indexFrom = fromExecStr.indexOf("message = ", fromExecIndex);
			indexFrom += "message = ".length();
			indexTo = fromExecStr.indexOf(';', indexFrom);
			message = fromExecStr.substring(indexFrom, indexTo);
			if (message.charAt(0) == '"') {
				// strip quotes
				message = message.substring(1, message.length()-1);
			}

			indexFrom = fromExecStr.indexOf("subclass = ", fromExecIndex);
			indexFrom += "subclass = ".length();
			indexTo = fromExecStr.indexOf(';', indexFrom);
			// The end index indexTo-1 leaves out the last character before ';'.
			subclassCode = fromExecStr.substring(indexFrom, indexTo-1);
			if (subclassCode.equals("\"\""))
				subclassCode = null;

			if (internalCode >= templates.size()) {
				templates.setSize(internalCode + 1);
			}

			templates.setElementAt(new FBJErrorMessageTemplate(classCode, subclassCode, message), internalCode);

			fromExecIndex = indexTo + 1;
		}

		errorsLoaded = true;
	}

	/**
	 * SQLState is the template's class code, or null without a template; the vendor code is the
	 * error code. Example: kind SY, code 12, template "Unknown table %@" and info "EMP" give
	 * "Syntax error 12. Unknown table EMP.". Only the first "%@" is replaced, and without info it
	 * stays in the text.
	 */
	private SQLException errorMessageAtIndex(int index) {
		FBJErrorMessage emsg = (FBJErrorMessage)errorMessages.elementAt(index);
		String reason;
		FBJErrorMessageTemplate template = null;

		if (templates == null)
			loadErrorMessageText();

		// Codes beyond the loaded templates or without one, or any code when loading failed, fall
		// back to "Error code N.".
		if (templates != null && emsg.getCode() < templates.size() && templates.elementAt(emsg.getCode()) != null) {
			template = (FBJErrorMessageTemplate)templates.elementAt(emsg.getCode());

			// do we need to replace "%@"?
			int replace = template.getMessage().indexOf("%@");

			if (emsg.getInfo() != null && replace != -1) {
				reason = new StringBuffer().append(errorKindAtIndex(index)).append(" ").append(emsg.getCode()).append(". ")
						.append(template.getMessage().substring(0, replace)).append(emsg.getInfo())
						.append(template.getMessage().substring(replace+2)).append(".").toString();
			} else {
				reason = new StringBuffer().append(errorKindAtIndex(index)).append(" ").append(emsg.getCode()).append(". ")
						.append(template.getMessage()).append(".").toString();
			}
		} else {
			reason = new StringBuffer().append("Error code ").append(emsg.getCode()).append(".").toString();
		}
		return new SQLException(reason, template != null ? template.getClassCode() : null, emsg.getCode());
	}

	protected SQLWarning getWarnings() {
		SQLWarning warnings = null;

		// Walking backwards lets removeElementAt drop an entry without shifting those still to
		// visit. The message is built before removal because errorMessageAtIndex reads by index.
		// setNextWarning appends, so the last "CC" entry heads the chain.
		for (int i = errorMessages.size()-1; i >= 0; i--) {
			FBJErrorMessage emsg = (FBJErrorMessage)errorMessages.elementAt(i);

			if (emsg.getKind().equals("CC")) {
				if (warnings == null) {
					warnings = new SQLWarning(errorMessageAtIndex(i).getMessage());
				} else {
					warnings.setNextWarning(new SQLWarning(errorMessageAtIndex(i).getMessage()));
				}
				errorMessages.removeElementAt(i);
			}
		}
		return warnings;
	}

	protected SQLException getExceptionChain() {
		SQLException error = null;
		SQLException tmp = null;

		// get Exception chain
		for (int i = errorMessages.size()-1; i >= 0; i--) {
			if (error == null) {
				error = errorMessageAtIndex(i);
			} else {
				tmp = errorMessageAtIndex(i);

				tmp.setNextException(error);
				error = tmp;
			}
		}
		return error;
	}
}
