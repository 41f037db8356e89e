/*
 * Pairs a validator name with its parameter strings, keeping the given array itself rather than a
 * copy.
 */
package validation;

public class ValidationSigData {
	String name;
	String[] params;
	public ValidationSigData(String valName, String[] valParams){
		name = valName;
		params = valParams;
	}
	public String getValName(){return name;}
	public String[] getValParams(){return params;}
	
	/**
	 * With name ValSqlPlan and params 1 and 8 this gives "ValSqlPlan 1 8"; null params give just
	 * the name.
	 */
	public String toString(){
		
		String result = name;
		for(int i=0; params!=null && i<params.length; i++)
		{
			result+= " "+params[i];
		}
		return result;
	}
}
