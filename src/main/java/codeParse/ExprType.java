package codeParse;

/**
 * Plain holder for a string and a flag; both fields are public and mutable.
 */
public class ExprType {
	public String str;
	public boolean leftFlag;
	
	public ExprType(String str_, boolean leftFlag_) {
		str = str_;
		leftFlag = leftFlag_;
	}
}
