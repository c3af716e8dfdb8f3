/*
 * Holds one parsed server error: its numeric code, its kind code such as "SY", and an info text
 * that may be null.
 */
package jdbc.FrontBase;

class FBJErrorMessage {

	private int code;
	private String kind;
	private String info;

	protected FBJErrorMessage(int code, String kind, String info) {
		this.code = code;
		this.kind = kind;
		this.info = info;
	}

	protected int getCode() {
		return code;
	}

	protected String getKind() {
		return kind;
	}

	protected String getInfo() {
		return info;
	}
}
