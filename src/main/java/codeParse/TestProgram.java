/*
 * Small test program: main fills an int array, points a second variable at the same array, then
 * calls GetName twice, each call building an inner GetName object and returning its string.
 */
package codeParse;

public class TestProgram {

	private class GetName {
		String tmpName;
	}
	
	public String GetName() {	
		GetName obj = new GetName();
		obj.tmpName = "Dog";
		return obj.tmpName;
	}
	
	public static void main(String[] args) {
		int nums[] = new int[4];
		nums[1] = 1;
		nums[2] = 2;
		nums[3] = 3;
		
		int vals[] = nums;
		
		TestProgram obj = new TestProgram();
		obj.GetName();
		obj.GetName();
	}

	private String name          = new String("Name");
	private static String gblName = new String("Global Name");
}
