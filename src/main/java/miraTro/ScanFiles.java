/*
 * Walks a file tree, collects the targets of the import statements found in every .java file, and
 * writes them to a text file. traverseFolder recurses through directories and passes each matching
 * file to findImports. findImports adds the text after "import", without its semicolon, to a
 * sorted set shared by the instance. Because the set grows across calls, several roots can be
 * scanned before printImportsToFile writes the sorted, de-duplicated list. main runs the scan and
 * the output step in that order.
 */
package miraTro;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.TreeSet;

public class ScanFiles {
    /**
     * TreeSet keeps entries in natural String order and stores each duplicate import only once,
     * whichever file it came from.
     */
    TreeSet<String> setOfImports;

    public ScanFiles() {
        setOfImports = new TreeSet<String>();
    }

    /**
     * @param file is the File object, can be a directory or a file.
     */
    public void traverseFolder(File file) {
        // A path that is neither a directory nor a file, such as one that does not exist, is
        // silently ignored.
        if( file.isDirectory() ) {
            File[] paths = file.listFiles();

            // listFiles() returns null if the directory cannot be read
            if( paths != null ) {
                for( File elem : paths ) {
                    traverseFolder(elem);
                }
            }
            return ;
        }
        else if( file.isFile() ) {
            String fn = file.getName();
            if( checkForJavaSource(fn) ) {
                findImports(file);
            }
            return ;
        }
    }

    public void findImports(File file) {
        String filename = file.getAbsolutePath();
        System.out.println("---> process file: " + filename);

        try (FileReader fr = new FileReader(file);
             BufferedReader br = new BufferedReader(fr)
        ) {
            String rLine = null;

            while( (rLine = br.readLine()) != null) {
                if( rLine.length() > 0 ) {

                    String str = rLine.trim();
                    int pos = -1;

                    String val = "import";
                    // The keyword must start the trimmed line and be followed by a non-identifier
                    // character or the end of the line, so "importer x;" is rejected while "import
                    // java.util.List;" passes.
                    if( (pos = str.indexOf(val, 0)) == 0
                            && (str.length() == val.length()
                                || !Character.isJavaIdentifierPart(str.charAt(val.length()))) ) {

                        pos = pos + val.length();
                        String nextStr = str.substring(pos);

                        String istr = nextStr.trim();

                        // Only lines ending in ';' are kept; for example, " java.util.List;"
                        // becomes "java.util.List", and "import static a.B.c;" stores "static
                        // a.B.c". A line with a trailing comment is skipped.
                        if( istr.length() > 0 && istr.charAt(istr.length()-1) == ';' ) {
                            val = istr.substring(0, istr.length()-1);
                            setOfImports.add(val);
                        }
                    }
                }
            }

        } catch (final FileNotFoundException e) {
            String emsg = "File Not Found:" + System.lineSeparator()
                        + filename;
            System.err.println(emsg);
            System.err.println("LoadTextFromFile::load::FileNotFoundException: " + filename + ": " + e.getMessage());

        } catch (final IOException e) {
            String emsg = "File I/O Error: ";
            System.err.println("LoadTextFromFile::load::IOException: " + filename + ": " + e.getMessage());
        }
    }

    public void printImportsToFile(File file) {
        String delim = System.lineSeparator();

        String selectedFile = file.getAbsolutePath();
        // FileWriter replaces any existing content, and each import is written on its own line
        // using the platform line separator.
        try (FileWriter fw = new FileWriter(file);
             BufferedWriter bw = new BufferedWriter(fw)
        ) {
            String buf = null;
            for( String elem : setOfImports ) {
               bw.write(elem, 0, elem.length());
               bw.write(delim, 0, delim.length());
            }

        } catch (final FileNotFoundException e) {
            e.printStackTrace();
            System.err.println("IOException: " + selectedFile + ": " + e.getMessage());
        } catch (final IOException e) {
            e.printStackTrace();
            System.err.println("IOException: " + selectedFile + ": " + e.getMessage());
        }
    }

    public boolean checkForJavaSource(String fn) {
        String ext = ".java";
        int len = fn.length();
        boolean val = false;
        // The name must be longer than ".java", so a bare ".java" is rejected; the extension is
        // compared ignoring case, so "A.JAVA" is accepted.
        if( len > ext.length() ) {
            int start = fn.length() - ext.length();
            String str = fn.substring(start, start+ext.length());
            if( str.compareToIgnoreCase(ext) == 0 ) {
                val = true;
            }
        }
        return val;
    }

    public static void main(String[] args) {
        ScanFiles scanner = new ScanFiles();

        // At least two arguments are needed: the root to scan and the output file. Any further
        // arguments are ignored.
        if( args.length > 1 ) {
            File file = new File(args[0]);
            scanner.traverseFolder(file);

            File outFile = new File(args[1]);
            scanner.printImportsToFile(outFile);
        }
        else {
            System.err.println("usage: java -jar ScanFiles.jar directory outputFile");
        }
    }
}

/* vim: set shiftwidth=4 tabstop=4 hls is ic wrapscan: */
