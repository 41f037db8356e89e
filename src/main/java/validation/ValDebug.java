/*
 * Checks that each blank-separated word of a DEBUG value is one of the allowed DEBUG values held
 * in the program's defaults list. The validate taking the listener flags turns line breaks into
 * blanks, splits the text into words and passes them to the list-based validate. That method finds
 * the DEBUG entry in prgData's defaults list and compares each word against its values, collecting
 * every unknown word into one message.
 */
package validation;

import defaults.DefaultsData;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.ListIterator;

import run.ParseEztString;

import treeData.PrgSecData;

/**
* A Validation object that ensures that each word of the input is a
* valid DEBUG option.
*/
public class ValDebug extends Validation {
  public ValDebug() {  }
  public ErrorObj validate(String istring, PrgSecData prgData,
  boolean keyLis, boolean modLis, boolean focLis) {

    // replace new lines and carriage returns with blanks
    String gstring=istring;
    // Line breaks become blanks so multi-line input splits into words the same way as single-line
    // input.
    gstring=gstring.replace('\n',' ');
    gstring=gstring.replace('\r',' ');
    ArrayList<String> args=ParseEztString.parseWords(gstring,' ');
    return validate(gstring,args,prgData);
  }
  public ErrorObj validate(String istring,
    ArrayList<String> args, PrgSecData prgData) {

        // Default error, returned unchanged when there are no words.
        ErrorObj eo = new ErrorObj("valDebug", "001", "012",
        ": Undefined debug option");

        if (prgData==null) {
            eo = new ErrorObj("valDebug", "001", "012",
            "Internal error. PrgSecData object is null"
            );
            return eo;
        }

        // no arguments - at least one is required
        if (args.size()==0) {
            return eo;
        }

        // Allowed words come from the DefaultsData whose key is DEBUG, matched ignoring case; a
        // missing list or entry is reported as an internal error, not as a bad option.
        LinkedList dll = prgData.getDefaultsLL();
        if ((dll==null)||(dll.isEmpty())) {
            eo = new ErrorObj("valDebug", "001", "012",
            "Internal error. DefaultsLL object is null"
            );
            return eo;
        }

        boolean found = false;
        String key;
        String msg="";
        int number_errors=0;
        DefaultsData defaultsData=null;
        ListIterator defaultsIter = dll.listIterator(0);
        while (defaultsIter.hasNext()) {
            defaultsData = (DefaultsData) defaultsIter.next();
            key = defaultsData.getKey();
            if (key.equalsIgnoreCase("DEBUG")) {
                found=true;
                break;
            }
        }
        if (!found) {
            eo = new ErrorObj("valDebug", "001", "012",
            "Internal error. DEBUG option is not in DefaultsLL."
            );
            return eo;
        }

        // For each of the args
        //    look at the array of options to see if it is valid
        for (int argIndex=0; argIndex<args.size(); argIndex++) {
                defaultsData.getKeyData();
                LinkedList values = defaultsData.getValuesLL();
                // Matching is exact and case-sensitive, so a word is unknown unless the values
                // list holds it in the same case.
                found=false;
                if ((values == null)||(values.isEmpty())) {
                        eo = new ErrorObj("valDebug", "001", "012",
                        ": Validation values are missing");
                        return eo;
                }
                ListIterator valueIter = values.listIterator(0);
                while (valueIter.hasNext()) {
                        String val = (String) valueIter.next();
                        if (val.equals(args.get(argIndex))) {
                                found=true;
                                break;
                        } // end if
                } // end while
                // Unknown words are counted and appended with a leading blank, so all of them are
                // reported together instead of stopping at the first.
                if (!found) {
                        number_errors++;
                        msg+=(" "+args.get(argIndex));
                }

        }
        // if errors exist, return error
        if (msg.length()!=0) {
                msg=msg.trim();
                // The count only picks the wording: unknown words X and Y give "DEBUG (X Y) are
                // unknown options".
                if (number_errors>1) {
                        eo = new ErrorObj("valDebug", "001", "012",
                        "DEBUG ("+msg+") are unknown options");
                } else {
                        eo = new ErrorObj("valDebug", "001", "012",
                        "DEBUG ("+msg+") is unknown option");
                }
                return eo;
        }

        // if no errors exist, return null
        return null; // no error

  }
  public String toString() { return "ValDebug"; }
}
