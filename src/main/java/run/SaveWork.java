/*
 * Writes a directory tree to a PrintWriter as indented XML-like text: each directory becomes an
 * element named after it that wraps its children, and each file becomes an element that wraps its
 * text lines. writeXml calls itself on each child with the indent raised by four spaces, so
 * nesting depth shows as leading spaces. Names and file contents are printed as they are, with no
 * escaping. Any read failure is logged to standard error and rethrown as a RuntimeException, which
 * ends the whole walk.
 */
package run;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.LinkedList;
import java.util.ListIterator;

public class SaveWork {

    /**
     * tabspace is the number of leading spaces for this element's tags; for example the root is at
     * 0, its children at 4 and its grandchildren at 8.
     */
    public static void writeXml(PrintWriter pw, File parent, int tabspace) {
        if (parent.isDirectory()) {

            for (int ii = 0; ii < tabspace; ii++) pw.print(" ");
            pw.println("<" + parent.getName() + ">");

            File[] children;

            // An optional dirList.txt in the directory fixes which children are written and in what order.
            LinkedList<String> los = new LinkedList<String>();
            String fname = parent.getPath() + File.separator + "dirList.txt";
            File listFile = new File(fname);
            if (listFile.exists()) {
                try (FileReader fstream = new FileReader(fname)) {
                    try (BufferedReader br = new BufferedReader(fstream)) {
                        String line;
                        //Read File Line By Line
                        while ((line = br.readLine()) != null) {
                            // Blank or whitespace-only lines are dropped, but kept lines are not
                            // trimmed, so a trailing space becomes part of the child name.
                            if (!line.trim().isEmpty()) los.add(line);
                        }
                    }
                } catch (IOException e) {
                    System.err.println("SaveWork:: IOException message: " + e.getMessage());
                    throw new RuntimeException("An unrecoverable error has occurred.");
                }
                // Each listed name is resolved under this directory without checking that it
                // exists, so a missing name reaches the file branch and fails there with an
                // IOException.
                children = new File[los.size()];
                ListIterator it = los.listIterator(0);
                for (int ii = 0; ii < los.size(); ii++) {
                    children[ii] = new File(parent.getPath() + File.separator + (String) it.next());
                }
            } else {
                // Without a list file, children come in whatever order the file system returns.
                children = parent.listFiles();
            }

            for (int ii = 0; ii < children.length; ii++) {

                writeXml(pw, children[ii], tabspace + 4);

            }

            for (int ii = 0; ii < tabspace; ii++) pw.print(" ");
            pw.println("</" + parent.getName() + ">");

        } else {

            for (int ii = 0; ii < tabspace; ii++) pw.print(" ");
            pw.println("<" + parent.getName() + ">");
            // Content lines are printed four spaces deeper than the tags, and the indent is
            // restored before the closing tag so it lines up with the opening tag.
            try (FileReader fstream = new FileReader(parent)) {
                try (BufferedReader br = new BufferedReader(fstream)) {
                    String line;
                    //Read File Line By Line
                    tabspace = tabspace + 4;
                    while ((line = br.readLine()) != null) {
                        for (int ii = 0; ii < tabspace; ii++) pw.print(" ");
                        pw.println(line);
                    }
                    tabspace = tabspace - 4;
                }
            } catch (IOException e) {
                System.err.println("SaveWork:: IOException message: " + e.getMessage());
                throw new RuntimeException("An unrecoverable error has occurred.");
            }

            for (int ii = 0; ii < tabspace; ii++) pw.print(" ");
            pw.println("</" + parent.getName() + ">");
        }

        tabspace = tabspace - tabspace;

    }

}
