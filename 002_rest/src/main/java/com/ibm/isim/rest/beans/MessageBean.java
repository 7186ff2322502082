package com.ibm.isim.rest.beans;

public class MessageBean extends LabelBean {
	public static final String ERROR = "E";
	public static final String INFORMATIONAL = "I";
	public static final String WARNING = "W";
	private String id;
	private String severity;
	private Object supportingData;

	public MessageBean() {
	}

	public MessageBean(String key, String id, String severity, String text) {
		// Delegates with null inserts, for text that has no placeholders to fill.
		this(key, id, severity, text, null);
	}

	public MessageBean(String key, String id, String severity, String text, Object[] inserts) {
		super(key, text, inserts);
		this.id = id;
		this.severity = severity;

	}
	// getting the Id
	public String getId(){
		return id;
	}

	// getting the severity.
	public String getSeverity(){
		return severity;

	}
	public Object getSupportingData(){
		// No constructor sets this, so it stays null until setSupportingData is called.
		return supportingData;
	}

	// Setting the id
	public void setId(String id){
		this.id = id;
	}

	// Setting the severity
	public void setSeverity(String severity){
		this.severity = severity;
	}

	// Setting the supporting data
	public void setSupportingData(Object supportingData){
		this.supportingData = supportingData;
	}
	/*
	 * (non-Javadoc)
	 *
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Supporting data is left out of this string.
		StringBuilder builder = new StringBuilder();
		builder.append("[");
		builder.append("key=");
		builder.append(getKey());
		builder.append(",id=");
		builder.append(getId());
		builder.append(",severity=");
		builder.append(getSeverity());
		builder.append(",inserts=");
		builder.append(getInserts());
		builder.append(",text=");
		builder.append(getText());
		builder.append("]");
		return builder.toString();
	}
}
