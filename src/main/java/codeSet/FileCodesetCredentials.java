/*
 * Holds a code set's name, credentials and origin as public strings that all start empty; toString
 * joins only the name and credentials with a space.
 */
package codeSet;

public class FileCodesetCredentials
{
	public String LCL_codeset_name;
	public String LCL_codeset_credentials;
	public String LCL_codeset_origin;
	
	public FileCodesetCredentials() {	
		LCL_codeset_name        = "";
		LCL_codeset_credentials = "";
		LCL_codeset_origin = "";
	}
	
	public String toString() {
		return LCL_codeset_name + " "  + LCL_codeset_credentials ;
	}
}
