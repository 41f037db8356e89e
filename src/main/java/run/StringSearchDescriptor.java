/*
 * Holds the settings and results of one text search as public fields, and debug writes them to
 * Guilog. search_filePath keeps its placeholder text until a caller sets a real path, and
 * highlight_lines starts empty. debug logs how many lines are highlighted, not the line numbers
 * themselves.
 */
package run;

import java.util.ArrayList;

import miraTro.Guilog;

public class StringSearchDescriptor {

	public String search_filePath = "bad_parent_node_path";
	public int selected_line = 0;
	public String search_string = "";
	public boolean case_sensitive = false;
	public boolean hex_search = false;
	public ArrayList <Integer> highlight_lines = new ArrayList<Integer>(0);
	
	public void debug() {
		Guilog.out_println("--------");
		Guilog.out_println("SearchStringDescriptor: search_filePath: " + search_filePath);
		Guilog.out_println("SearchStringDescriptor: selected_line..: " + selected_line);
		Guilog.out_println("SearchStringDescriptor: search_string..: " + search_string);
		Guilog.out_println("SearchStringDescriptor: case_sensitive.: " + case_sensitive);
		Guilog.out_println("SearchStringDescriptor: hex_search.....: " + hex_search);
		Guilog.out_println("SearchStringDescriptor: number_of_lines: " + highlight_lines.size());
		Guilog.out_println("--------");
	}
}
