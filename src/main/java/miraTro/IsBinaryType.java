/*
 * Treats a file as binary only when its name ends, ignoring case, with one of eight archive or
 * executable extensions; a null name throws NullPointerException.
 */
package miraTro;

public class IsBinaryType {

	public static boolean test(String inputFile) {
		// look at file extension to determine
		if ( (inputFile.toLowerCase().endsWith(".bin")) ||
			 (inputFile.toLowerCase().endsWith(".exe")) ||
			 (inputFile.toLowerCase().endsWith(".dll")) ||
			 (inputFile.toLowerCase().endsWith(".zip")) ||
			 (inputFile.toLowerCase().endsWith(".jar")) ||
			 (inputFile.toLowerCase().endsWith(".zipx")) ||
			 (inputFile.toLowerCase().endsWith(".tar")) ||
			 (inputFile.toLowerCase().endsWith(".tersed"))
		   ) {
			return true;
		} else {
			return false;
		}
	}
}
