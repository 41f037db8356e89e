/*
 * Prints Field0000="Field0000" through Field0099="Field0099", with zero-padded four-digit numbers.
 */
package pelmeLor;

class GenerateTestConfig {
	static public void main(String args[]) {
		String baseName = "Field";
		int lim = 100;
		String num;
		for (int ii=0; ii<lim; ii++) {
			num = String.format("%04d", ii);
			System.out.println(baseName + num + "=" + "\"" + baseName + num + "\"");
		}
	}
}
