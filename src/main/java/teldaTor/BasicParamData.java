/*
 * Holds one public string value that callers read or replace directly.
 */
package teldaTor;

public class BasicParamData {
	public String data;
	public BasicParamData(String data_){
		data=data_;
	}
}
