/*
 * Holds a file's content as an ordered list of text lines, with index-based insert, delete,
 * replace and lookup, plus a list of sub-directory names that no method here changes.
 */
package velveRen;

import java.util.ArrayList;

public class FileData {

	/**
	 * Starts with an empty line list and no directory list, so edits work at once but getDirList
	 * returns null.
	 */
	public FileData() {
		_lines = new ArrayList<String>();
		_dirList = null;
	}

	/**
	 * Both lists are kept as passed; a null line list makes every line method throw.
	 */
	public FileData(ArrayList<String> lines_,ArrayList<String> dirList_) {
		_lines = lines_;
		_dirList = dirList_;
	}

	public ArrayList<String> getLines() {
		return _lines;
	}

	public ArrayList<String> getDirList() {
		return _dirList;
	}

	public void insert(int idx, String value) {
		_lines.add(idx,value);
	}

	public void addFirst(String value) {
		_lines.add(0, value);
	}

	public void addLast(String value) {
		_lines.add(value);
	}

	public void delete(int idx) {
		_lines.remove(idx);
	}

	public void deleteFirst() {
		_lines.remove(0);
	}

	public void deleteLast() {
		_lines.remove(_lines.size()-1);
	}

	public void deleteRange(int startIdx, int cnt) {	
		// Removes cnt lines from startIdx, e.g. startIdx 2 and cnt 3 clear indexes 2 to 4, and
		// later lines shift down by three.
		int endIdx = startIdx+cnt;
		_lines.subList(startIdx, endIdx).clear();
	}

	public void deleteAll() {
		_lines.clear();
	}

	public String get(int idx) {
		return _lines.get(idx);
	}

	public void replace(int idx, String value) {
		_lines.set(idx, value);
	}

	public String toString() {
		String tmp = "";

		int cnt = 0;
		for (String elem: _lines) {
			tmp += elem;
			// Separators go only between lines: three lines give two and no trailing one, and an
			// empty list gives an empty string.
			if (cnt < _lines.size()-1) {
				tmp += System.lineSeparator();
			}
			cnt++;
		}

		return tmp;
	}

	private ArrayList<String> 	_lines;
	private ArrayList<String>   _dirList; // list of sub-directories

}
