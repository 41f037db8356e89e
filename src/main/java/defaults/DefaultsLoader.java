/*
 * Loads key defaults from a file named by the last dotted part of a tag, looked up in
 * Install.defaultsDir, or, for the tag PROPERTIES.KEYVALUES, from a path built off the owning
 * OpenEditPrg's extended temp XML directory. Lines go through EliminateBlanks; empty lines and
 * lines starting with '*' are skipped, and an entry ending in '+' is joined with the next line.
 * Each complete entry is split into a key and its values and kept as DefaultsData only if the key
 * matches a KeyData in the supplied list. Callers construct the loader, call loadDefaults, then
 * read getDefaultsLL.
 */
package defaults;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Vector;

import keys.KeyData;

import run.EliminateBlanks;
import run.Install;
import run.ParseEztString;

import subShell.OpenEditPrg;

public class DefaultsLoader {

    private String keyPropsTag;
    /**
     * Matched entries in file order; never cleared, so each loadDefaults call appends to what is
     * already here.
     */
    private LinkedList<DefaultsData> defaultsLL;
    /**
     * Held by reference and searched by queueDefaults to decide which keys are kept and which
     * KeyData each gets.
     */
    private LinkedList<KeyData> subKeyLL;
    private OpenEditPrg openEditPrg;

    /**
     * Loads default key values into local storage.
     *
     * @param keyProps dotted tag naming the defaults file
     * @param subKeys LinkedList of KeyData
     * @param openEdit the owning OpenEditPrg
     */
    public DefaultsLoader(String keyProps, LinkedList<KeyData> subKeys, OpenEditPrg openEdit) {
        openEditPrg = openEdit;
        keyPropsTag = keyProps;
        defaultsLL = new LinkedList<DefaultsData>();
        subKeyLL = subKeys;

    }// end DefaultsLoader::Constructor

    public void loadDefaults() {
        if (keyPropsTag.length() == 0) {
            return;
        }
        // For a tag "A.B.KEYS" splitExp gives ["A","B","KEYS"], so the file looked up is "KEYS" in
        // the defaults directory.
        String result[] = splitExp(keyPropsTag, '.');
        String temp = result[result.length - 1];
        File defaultsFile = new File(Install.defaultsDir, temp);
        // This special tag replaces the file chosen above, and ".KEYVALUES" is appended to the
        // directory string itself rather than used as a child name.
        if (keyPropsTag.equals("PROPERTIES.KEYVALUES")) {
            String defaultsDir = openEditPrg.getTEMPxmlDirExtended();
            defaultsFile = new File(defaultsDir + ".KEYVALUES");
        }
        // A missing file is not an error; defaultsLL just stays as it was.
        if (!defaultsFile.exists()) {
            return;
        }
        
        BufferedReader br = null;
        String line = null;
        String temp_line = "";
        try {
            br = new BufferedReader(new InputStreamReader(new FileInputStream(defaultsFile)));
        } catch (IOException e) {
            System.err.println(("DefaultsLoader:loadDefaults: -->can't open " + defaultsFile.toString()));
            throw new RuntimeException("An unrecoverable error has occurred.");
        }
        try {
            while ((line = br.readLine()) != null) {
                line = EliminateBlanks.eliminateBlanks(line);      // strip blanks
                if (line.length() == 0) {
                    continue;                                     // skip blank lines
                }
                if (line.charAt(0) == '*') {
                    continue;                                     // skip comment lines
                }

                // Trace: "COLOR red +" then "blue" gives "COLOR red +", the else branch turns it
                // into "COLOR red  ", and the next line completes it as "COLOR red  blue".
                temp_line += line.trim();
                // a trailing '+' continues the entry on the next line
                if (temp_line.length() != 0 && temp_line.endsWith("+") == false) {
                    queueDefaults(temp_line);
                    temp_line = "";
                } else {
                    temp_line = (temp_line.substring(0, temp_line.length() - 1)) + " ";
                }
            }
        } catch (IOException e) {
            System.err.println("DefaultsLoader:loadDefaults: can't read line");
            try {
                br.close();
            } catch (IOException closeEx) {
                System.err.println("DefaultsLoader:loadDefaults: cannot close input stream");
            }
            throw new RuntimeException("DefaultsLoader:loadDefaults: An unrecoverable error has occurred.");
        }
        // Flushes an entry whose last line still ended in '+' when the file ran out.
        if (temp_line.length() != 0) {
            queueDefaults(temp_line);
            temp_line = "";
        }

        try {
            br.close();
        } catch (IOException e) {
            System.err.println("DefaultsLoader:loadDefaults: cannot close input stream");
            throw new RuntimeException("An unrecoverable error has occurred.");
        }

    }// end DefaultsLoader::loadDefaults

    /**
     * The first word is the key and the rest are values, so "COLOR red blue" gives key COLOR with
     * values [red, blue]; the DefaultsData keeps the file's spelling of the key.
     */
    public void queueDefaults(String temp_line) {

        ArrayList<String> array = ParseEztString.parseWords(temp_line, ' ');
        String key = array.get(0).toString();
        LinkedList<String> valuesLL = new LinkedList<String>();
        for (int i = 1; i < array.size(); i++) {
            valuesLL.add(array.get(i).toString());
        }// end for loop
        ListIterator<KeyData> LI = subKeyLL.listIterator(0);
        boolean reachedTarget = false;
        // Stops at the first KeyData whose key matches ignoring case; if none matches, the entry
        // is dropped without any message.
        while (LI.hasNext() && reachedTarget == false) {
            KeyData kd = LI.next();
            if (kd.getKey().equalsIgnoreCase(key)) {
                DefaultsData DD = new DefaultsData(key, valuesLL, kd);
                defaultsLL.add(DD);
                reachedTarget = true;
            }
        }
    }// end DefaultsLoader::queueDefaults

    //--------------------------------------------------------------------------
    // getDefaultsLL (accessor)
    //
    // RETURNS:
    //    - defaultsLL
    //
    public LinkedList<DefaultsData> getDefaultsLL() {
        // Returns the live list, so changes by the caller show up here.
        return defaultsLL;

    }// end DefaultsLoader::getDefaultsLL

    //--------------------------------------------------------------------------
    // splitExp  (line, regex)
    //
    //    Splits line into the non-empty pieces between occurrences of the
    //    regex char.
    //
    //--------------------------------------------------------------------------
    public String[] splitExp(String line, char regex) {

        Vector<String> values = new Vector<String>(10);
        char c;
        int i = 0;

        // Each outer pass that starts on a non-separator collects up to the next separator; the
        // outer i++ then steps past it, so "..a..b." yields ["a","b"] and empty pieces never
        // appear.
        for (; i < line.length(); i++) {
            if ((c = line.charAt(i)) != regex) {
                String st = Character.toString(c);
                for (i++; i < line.length()
                        && (c = line.charAt(i)) != regex; i++) {
                    st = st + Character.toString(c);
                }
                values.add(st);
            }
        }

        int len = values.size();
        String retVal[] = new String[len];
        for (int ii = 0; ii < len; ii++) {
            retVal[ii] = values.elementAt(ii);
        }
        return retVal;

    }//end splitExp

    public static void main(String[] args) {
        String str = "DefaultsLoader:main: This.is.a.string";
        str.split(".");
    }
}
