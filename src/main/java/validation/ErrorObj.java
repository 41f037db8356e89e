package validation;

/**
 * The ErrorObj is an error object. This object is returned by the
 * validation processors to indicate a program error.
 */
public class ErrorObj {
	public String methodName;
	public String errorNumber;
	public String severityLevel;
	public String errorDescription;

	public ErrorObj(String name, String num, String lev, String desc) {
		methodName = name;
		errorNumber = num;
		// Padding with "000" keeps substring(1,3) in range for short input; it keeps the second
		// and third characters, so "012" becomes "12" and an empty string becomes "00".
		severityLevel = (lev + "000").substring(1,3);  // treat as a string in case of leading zeros
		errorDescription = desc;
	}
	
	public String getMethodName() { return methodName; }
	public void setMethodName(String name) { methodName = name; }
	
	public String getErrorNumber() { return errorNumber; }
	public void setErrorNumber(String value) { errorNumber = value; }

	public String getSeverityLevel() { return severityLevel; }
	public void setSeverityLevel(String value) { severityLevel = value; }
	
	public String getErrorDescription() { return errorDescription; }
	public void setErrorDescription(String description) { errorDescription = description; }
	
	/**
	 * Unlike the constructor, the severity is stored exactly as given, without the two-character
	 * trimming.
	 */
	public void resetErrorMessage(String name, String error, String sev, String descrip) {
		methodName = name;
		errorNumber = error;
		severityLevel = sev;
		errorDescription = descrip;
	}

	@Override
	public String toString() {
		// Carriage returns separate the header, severity and description lines.
		return methodName + "-" + errorNumber +'\r' + "Severity: " + severityLevel + '\r' + errorDescription;
	}
	
}
