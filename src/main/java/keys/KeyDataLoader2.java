/*
 * Reads a key-properties text file whose sections are marked by start and end tags and turns each
 * section into a tagged group holding one KeyData per entry line. Each entry line is split on
 * spaces into key, state, widget and then any number of validation signatures of the form name or
 * name:p1,p2. Each signature's name is matched case-insensitively to a new Validation object, or
 * to null. Both loadKeyProps overloads feed buildKeyPropsLL, which appends to this instance's
 * keyPropsLL, so repeated builds on one loader accumulate groups; only the File overload returns
 * that list.
 */
package keys;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.LinkedList;
import java.util.Vector;

import miraTro.Guilog;

import run.EliminateBlanks;
import run.TroubleWidget;

import subShell.OpenEditPrg;

import validation.Val2CharPrefix;
import validation.ValABSNumber;
import validation.ValCapsOnOff;
import validation.ValCharName;
import validation.ValCopyVerb;
import validation.ValCopyWrap;
import validation.ValCurrency;
import validation.ValDateForm;
import validation.ValDateValue;
import validation.ValDebug;
import validation.ValDebugConflict;
import validation.ValDecimalPoint;
import validation.ValDynamBoot;
import validation.ValEZTvers;
import validation.ValEditMask;
import validation.ValEspimsg;
import validation.ValFieldType;
import validation.ValFieldValue;
import validation.ValFsign;
import validation.ValFullPart;
import validation.ValIDDcopy;
import validation.ValIOmode;
import validation.ValInitialize;
import validation.ValInlinePerform;
import validation.ValLayout;
import validation.ValMixedName;
import validation.ValNationalDbcs;
import validation.ValNative2Easyt2;
import validation.ValNativeEasyt;
import validation.ValNativeEasyt2;
import validation.ValNativeEasytEasyt2All;
import validation.ValNativeEasytExtend;
import validation.ValNativeEzplus;
import validation.ValNumericValue;
import validation.ValParmDate;
import validation.ValQuotedString;
import validation.ValRecsize;
import validation.ValSSIDName;
import validation.ValSSmode;
import validation.ValShortLong;
import validation.ValSizeError;
import validation.ValSqlBind;
import validation.ValSqlPlan;
import validation.ValStatsDD;
import validation.ValSyncrec;
import validation.ValTBmemory;
import validation.ValTagNotag;
import validation.ValTextPair;
import validation.ValThresmod;
import validation.ValWarndup;
import validation.ValWordsAndFields;
import validation.ValYesNo;
import validation.ValYesNoAll;
import validation.ValYesNoRc;
import validation.Validation;
import validation.ValidationSigData;

/********************************************************************
 * Class KeyDataLoader2 is a helper class to load and provide 
 * KeyData attributes for key-based widget validation.
 * 
 * The buildKeyPropsLL method populates the LinkedList with key data for the valid keys.
 */
public class KeyDataLoader2 {

    /**
     * Accumulating result: each tag block read by buildKeyPropsLL is appended here as one
     * KeyDataLLItem, and nothing in this class clears it between calls.
     */
    public LinkedList<KeyDataLLItem> keyPropsLL = new LinkedList<KeyDataLLItem>();

    /**
     * Set only by the OpenEditPrg overload of loadKeyProps, which takes the file's directory from
     * it.
     */
    private OpenEditPrg openEditPrg;
    
    /**
     * Constructor method.
     */
    public KeyDataLoader2() {
    }

    /**
     * Loads the key properties for one xml file
     * @param keyPropsFile
     */
    public LinkedList<KeyDataLLItem> loadKeyProps(File keyPropsFile) {
        Guilog.out_println("KeyDataLoader2:loadKeyProps: gbl loadKeyProps requested");

        // Groups land in the keyPropsLL field, so the list returned below is that same field,
        // including any groups from earlier builds on this instance.
        buildKeyPropsLL(keyPropsFile);
        Guilog.out_println("KeyDataLoader2:loadKeyProps: gbl keyPropsLL.size=" + keyPropsLL.size());
        return keyPropsLL;
    }
    
    public void loadKeyProps(OpenEditPrg i_openEditPrg) {
        Guilog.out_println("KeyDataLoader2:loadKeyProps: lcl loadKeyProps requested");
        this.openEditPrg = i_openEditPrg;
        String defaultsDir = this.openEditPrg.getTEMPxmlDirExtended();
        // The file name is joined to the directory string with no separator added, so a directory
        // string of /tmp/x gives /tmp/x.KEYPROPS2.XML; the groups read stay in keyPropsLL because
        // this overload returns nothing.
        File keyPropsFile = new File(defaultsDir + ".KEYPROPS2.XML");
        buildKeyPropsLL(keyPropsFile);
     }

    /**
     * Loads the key properties for one xml file
     * @param keyPropsFile
     */
    public void buildKeyPropsLL(File keyPropsFile) {
        
        // A missing file is logged and leaves keyPropsLL unchanged instead of failing.
        if (!keyPropsFile.exists()) {
            Guilog.out_println("KeyDataLoader2:buildKeyPropsLL: keyPropsFile does not exist" + keyPropsFile);
            return;
        }
        String line = null;              // String that holds current file line
        BufferedReader br = null;

        try { 
            // An open failure prints the path to standard error and is turned into an unchecked
            // RuntimeException.
            br= new BufferedReader(new InputStreamReader(new FileInputStream(keyPropsFile)));
        } catch (IOException e) {
            System.err.println("KeyDataLoader2:buildKeyPropsLL: -->can't open " + keyPropsFile);
            throw new RuntimeException("KeyDataLoader2:buildKeyPropsLL: An unrecoverable error has occurred.");
        }
        try {
            // Lines outside any block: blank lines, the keyprops wrapper start tag and lines
            // starting with an asterisk are skipped, and any other line that is not a start tag,
            // such as a closing tag, is ignored.
            while ( (line = br.readLine()) != null) {
                line=line.trim();
                line = EliminateBlanks.eliminateBlanks(line);
                if (line==null || line.length()==0) {
                    continue; // skip blank line
                }
                // The wrapper check runs before the generic start-tag case, so keyprops never
                // becomes a group of its own; getTag cannot return null here because it runs only
                // when isStartTag is true.
                if ( isStartTag(line) && (getTag(line).equalsIgnoreCase("keyprops")) ) {
                    continue;  // skip pass the keyprops start tag
                }
                if (line.charAt(0)=='*') {
                    continue; // skip pass comment
                }
                // Any other start tag opens a group named by its tag, e.g. <options> gives
                // options, collected until the next end tag line or end of file.
                if ( isStartTag(line) ) {
                    String tag = getTag(line);
                    LinkedList<KeyData> ll = new LinkedList<KeyData>();
                    // The block reads its own lines, so the end tag line is consumed by the inner
                    // loop and the outer loop resumes with the line after it.
                    line=br.readLine();
                    line = EliminateBlanks.eliminateBlanks(line);
                    while (line != null && !isEndTag(line)) {
                        // Inside a block, blank lines and lines whose trimmed text starts with an
                        // asterisk are skipped.
                        if (line.trim().startsWith("*") || line.trim().length() == 0) {
                            line=br.readLine();
                            continue;  // skip pass comment
                        }

                        // Example: KEY1 on text valYesNo valabsnumber:1,99 splits into five
                        // tokens, giving key KEY1, state on, widget text and two validation
                        // signatures.
                        String[] line_array = splitExp(line, ' ');

                        int size = line_array.length;
                        // Each entry needs at least the three leading tokens; the array holds one
                        // Validation per token from the fourth on, so the example line gets 5 - 3
                        // = 2 slots.
                        Validation [] valMethods = new Validation[size - 3];
                        int j = 0;
                        int pos = 3;
                        while (j < (size - 3)) {
                            // Slots can hold null, since toValidationObject returns null for the
                            // name null and for names it cannot resolve.
                            valMethods[j] = toValidationObject(line_array[pos]);
                            j++;
                            pos++;
                        }
                        KeyData data = new KeyData(line_array[0], line_array[1],line_array[2], valMethods);
                        ll.add(data);
                        line_array = null;
                        line=br.readLine();
                    }
                    // A group is appended even when its block had no entries, and repeated tags
                    // produce separate groups in file order.
                    KeyDataLLItem kdLLItem = new KeyDataLLItem(tag, ll);
                    keyPropsLL.add(kdLLItem);
                }
            }
        } catch (IOException e) {
            // Read failures are printed and rethrown as RuntimeException.
            System.err.println("KeyDataLoader2: Can't read line, returned error=" + e.getMessage());
            throw new RuntimeException("KeyDataLoader2:loadKeyProps: An unrecoverable error has occurred.");
        } finally {
            try {
                // The reader is closed on each exit from the read loop; a close failure also
                // becomes a RuntimeException.
                br.close();
            }  catch (IOException e) {
                System.err.println("KeyDataLoader2:loadKeyProps: Cannot close input stream, returned error=" + e.getMessage());
                throw new RuntimeException("KeyDataLoader2:loadKeyProps: An unrecoverable error has occurred.");
            }
        }
    }
    
    /**
     * Gets the KeyDataLL data.
     * @return
     */
    private LinkedList<KeyDataLLItem> getKeyDataLL() {
        // Returns the field itself, so callers see later appends.
        return keyPropsLL;
    }
    
    /**
     * Splits expression on matching character.
     * @param line - the input line
     * @param regex - the regular expression to look for
     * @return matching strings
     */
    private String[] splitExp(String line, char regex) {
        //---------------------------------------------------------- 
        // Method breaks expression in line at matched regular expression,
        // and returns the matched strings.
        // Useful to avoid problem with special characters 
        // such as: \  ^  $  ?  `  .  (  )  [  ]  {  }  *  +  -  |
        //----------------------------------------------------------         
        Vector<String> values = new Vector<String>(10); 
        String st;

        // Splits on one literal character without regular expressions: each run of non-separator
        // characters becomes one token, and leading, trailing or repeated separators add no empty
        // tokens, so "  a  bc " yields a and bc.
        for (int i = 0; i < line.length(); i++) { 
            char c = line.charAt(i); 
            if (c != regex) { 
                st = Character.toString(c);
                // Advancing i here and stopping on the separator lets the for loop's own increment
                // step past that separator.
                i++;
                while ( (i < line.length() ) && ( ( c = line.charAt(i) ) != regex) ) {
                    st = st + Character.toString(c);
                    i++;
                }
                values.add(st);
            }
        }
        // Tokens are copied into an array of exactly their count; an empty line gives an empty
        // array.
        int len = values.size();
        String [] retVal = new String[len];
        for (int j = 0; j < len; j++) {
            retVal[j]= values.elementAt(j);
        }
        return retVal;
    }
 
    /**
     * Returns the tag data without <,> or </ delimiters.
     * @param str
     * @return tag data
     */
    private String getTag(String str) {
        String retVal = null;
        if (isStartTag(str)) {
            // For <keyprops> this keeps the characters between the first and last, giving
            // keyprops.
            retVal = str.substring(1,str.length()-1);
            return retVal;
        }
        if (isEndTag(str)) {
            // An end tag drops two leading characters instead, so </keyprops> also gives keyprops;
            // a line that is neither returns null.
            retVal = str.substring(2,str.length()-1);
            return retVal;
        }
        return retVal;
    }
    
    /**
     * Returns true if the line has a non-comment start tag.
     * @param str tag data
     * @return true/false
     */
    private boolean isStartTag(String str) {
        // Checks if string has <...> 
        str = str.trim();
        // A line that is empty after trimming is never a start tag.
        if ( str.length() == 0) {
            return false;
        }
        str = EliminateBlanks.eliminateBlanks(str);
        // An empty result from EliminateBlanks is replaced by an asterisk so the character tests
        // below see a non-tag.
        if ( str.length() == 0) {
            str = "*";
        }
        // A start tag is any line whose first character is < and second is not /; the closing > is
        // not checked.
        if ( str.charAt(0) == '<'  && str.charAt(1) != '/') {
            return true;
        }
        return false;     // not a start tag, i.e., is comment or end tag
    }
    /**
     * Returns true if the line has an end tag.
     * @param str tag data
     * @return true/false
     */
    private boolean isEndTag(String str) {
        // Checks if string has </...>
        str = str.trim();
        str = EliminateBlanks.eliminateBlanks(str);
        // With the asterisk substitute, an empty line tests false instead of reaching the
        // character checks empty.
        if ( str.length() == 0) {
            str = "*";
        }
        // An end tag is any line beginning with </.
        if ( str.charAt(0) == '<'  && str.charAt(1) == '/') {
            return true;  // found end tag
        }
        return false;
    }
    
    private Validation toValidationObject(String methodSignature) {
        Validation validation = null;
        // The signature is split into name and parameters first; the name picks the class and the
        // parameter count picks which branch is searched.
        ValidationSigData sigData = parseValMethod(methodSignature);
        String methodName = sigData.getValName();
        String[] methodParams = sigData.getValParams();
        
        // The literal name null, in any case, gives a null slot without any report.
        if (methodName.equalsIgnoreCase("null")) {
            return validation;
        }
        
        // These four names are matched before the parameter count is looked at, so they produce a
        // no-argument object even when parameters are given, e.g. valdebug:x gives a plain
        // ValDebug.
        if (methodName.equalsIgnoreCase("valDateForm")) {
            validation = new ValDateForm();
            return validation;
        }
        
        if (methodName.equalsIgnoreCase("valDebugConflict")) {
            validation = new ValDebugConflict();
            return validation;
        }

        if (methodName.equalsIgnoreCase("valdebug")) {
            validation = new ValDebug();
            return validation;
        }
        
        if (methodName.equalsIgnoreCase("valstatsdd")) {
            validation = new ValStatsDD();
            return validation;
        }
        
        if (methodParams.length == 0) {
            // Names are compared case-insensitively, so ValNativeEAsytEasyt2All below also matches
            // valnativeeasyteasyt2all.
            if (methodName.equalsIgnoreCase("valEditMask")) {         validation = new ValEditMask();    return validation;}
            // valFileExist returns null at once, so it skips the unresolved-method report below.
            if (methodName.equalsIgnoreCase("valFileExist"))    {    return validation;}
            if (methodName.equalsIgnoreCase("valTextPair"))       {   validation = new ValTextPair();    return validation;}
            if (methodName.equalsIgnoreCase("val2charprefix")) {  validation = new Val2CharPrefix(); return validation;}
            if (methodName.equalsIgnoreCase("valcopyverb"))  {    validation = new ValCopyVerb(); return validation;}
            if (methodName.equalsIgnoreCase("valcopywrap"))   {   validation = new ValCopyWrap(); return validation;}
            if (methodName.equalsIgnoreCase("valcurrency"))     { validation = new ValCurrency(); return validation;}
            if (methodName.equalsIgnoreCase("ValCapsOnOff")) { validation = new ValCapsOnOff(); return validation;}
            if (methodName.equalsIgnoreCase("ValDecimalPoint")) { validation = new ValDecimalPoint(); return validation;}
            if (methodName.equalsIgnoreCase("ValDynamBoot")) { validation = new ValDynamBoot(); return validation;}
            if (methodName.equalsIgnoreCase("ValEspimsg"))   { validation = new ValEspimsg(); return validation;}
            if (methodName.equalsIgnoreCase("ValEZTvers"))   { validation = new ValEZTvers(); return validation;}
            if (methodName.equalsIgnoreCase("ValFsign"))     { validation = new ValFsign(); return validation;}
            if (methodName.equalsIgnoreCase("ValFullPart"))  { validation = new ValFullPart(); return validation;}
            if (methodName.equalsIgnoreCase("ValIDDcopy"))   { validation = new ValIDDcopy(); return validation;}
            if (methodName.equalsIgnoreCase("ValInitialize")){ validation = new ValInitialize(); return validation;}
            if (methodName.equalsIgnoreCase("ValInlinePerform")) { validation = new ValInlinePerform(); return validation;}
            if (methodName.equalsIgnoreCase("ValIOmode"))    { validation = new ValIOmode(); return validation;}
            if (methodName.equalsIgnoreCase("ValLayout"))    { validation = new ValLayout(); return validation;}
            if (methodName.equalsIgnoreCase("ValNative2Easyt2")) { validation = new ValNative2Easyt2(); return validation;}
            if (methodName.equalsIgnoreCase("ValNativeEasyt"))   { validation = new ValNativeEasyt(); return validation;}
            if (methodName.equalsIgnoreCase("ValNationalDbcs"))  { validation = new ValNationalDbcs(); return validation;}
            if (methodName.equalsIgnoreCase("ValNativeEasyt2"))  { validation = new ValNativeEasyt2(); return validation;}
            if (methodName.equalsIgnoreCase("ValNativeEAsytEasyt2All")) { validation = new ValNativeEasytEasyt2All(); return validation;}
            if (methodName.equalsIgnoreCase("ValNativeEasytExtend")) { validation = new ValNativeEasytExtend(); return validation;}
            if (methodName.equalsIgnoreCase("ValNativeEzplus")) { validation = new ValNativeEzplus(); return validation;}
            if (methodName.equalsIgnoreCase("ValRecsize"))      { validation = new ValRecsize(); return validation;}
            if (methodName.equalsIgnoreCase("ValShortLong"))    { validation = new ValShortLong(); return validation;}
            if (methodName.equalsIgnoreCase("ValSizeError"))    { validation = new ValSizeError(); return validation;}
            if (methodName.equalsIgnoreCase("ValSqlBind"))      { validation = new ValSqlBind(); return validation;}
            if (methodName.equalsIgnoreCase("ValSSmode"))       { validation = new ValSSmode(); return validation;}
            if (methodName.equalsIgnoreCase("ValSyncrec"))      { validation = new ValSyncrec(); return validation;}
            if (methodName.equalsIgnoreCase("ValTagNotag"))     { validation = new ValTagNotag(); return validation;}
            if (methodName.equalsIgnoreCase("ValTBmemory"))     { validation = new ValTBmemory(); return validation;}
            if (methodName.equalsIgnoreCase("ValThresmod"))     { validation = new ValThresmod(); return validation;}
            if (methodName.equalsIgnoreCase("ValWarndup"))      { validation = new ValWarndup(); return validation;}
            if (methodName.equalsIgnoreCase("ValYesNo"))        { validation = new ValYesNo(); return validation;}
            if (methodName.equalsIgnoreCase("ValParmDate"))     { validation = new ValParmDate(); return validation;}
            if (methodName.equalsIgnoreCase("ValYesNoAll"))     { validation = new ValYesNoAll(); return validation;}
            if (methodName.equalsIgnoreCase("ValFieldType"))    { validation = new ValFieldType(); return validation;}
            if (methodName.equalsIgnoreCase("ValYesNoRc"))      { validation = new ValYesNoRc(); return validation;}
            if (methodName.equalsIgnoreCase("ValWordsAndFields"))    { validation = new ValWordsAndFields(); return validation;}
            
            // Reached only when no zero-parameter name matched, so validation is still null and
            // the report is raised.
            verifyGoodValMethod(validation, methodName);
            return validation;
        }

        if (methodParams.length == 1) {
            // The single parameter fills both of the first two constructor arguments, so
            // valabsnumber:5 builds ValABSNumber(5, 5, 0).
            if (methodName.equalsIgnoreCase("valabsnumber")) { validation = new ValABSNumber(methodParams[0], 
                                                                                                                   methodParams[0],
                                                                                                                   "0");  return validation;}

            verifyGoodValMethod(validation, methodName);
            return validation;
        }

        if (methodParams.length == 2) {
            // With two parameters the third argument is fixed at 0, e.g. valabsnumber:1,99 gives
            // ValABSNumber(1, 99, 0).
            if (methodName.equalsIgnoreCase("valabsnumber"))  { validation = new ValABSNumber(methodParams[0], methodParams[1], "0");  return validation;}
            if (methodName.equalsIgnoreCase("valsqlplan"))    { validation = new ValSqlPlan(methodParams[0], methodParams[1]); return validation;}
            if (methodName.equalsIgnoreCase("valssidname"))   { validation = new ValSSIDName(methodParams[0], methodParams[1]); return validation;}
            if (methodName.equalsIgnoreCase("valcharname"))   { validation = new ValCharName(methodParams[0], methodParams[1]); return validation;}
            if (methodName.equalsIgnoreCase("valmixedname"))  { validation = new ValMixedName(methodParams[0], methodParams[1]); return validation;}
            if (methodName.equalsIgnoreCase("valquotedstring")) { validation = new ValQuotedString(methodParams[0], methodParams[1]); return validation;}
            if (methodName.equalsIgnoreCase("valdatevalue"))    { validation = new ValDateValue(methodParams[0], methodParams[1]); return validation;}

            verifyGoodValMethod(validation, methodName);

            return validation;
        }

        if (methodParams.length == 3) {
            // Three parameters pass straight through, e.g. valabsnumber:1,99,2 gives
            // ValABSNumber(1, 99, 2).
            if (methodName.equalsIgnoreCase("valabsnumber"))  { validation = new ValABSNumber(methodParams[0], methodParams[1], methodParams[2]);
                return validation;}
            if (methodName.equalsIgnoreCase("valfieldvalue"))   { validation = new ValFieldValue(methodParams[0], methodParams[1], methodParams[2]);
                return validation;}
            if (methodName.equalsIgnoreCase("valnumericvalue")) { validation = new ValNumericValue(methodParams[0], methodParams[1], methodParams[2]);
                return validation;}

            // Three-parameter names that match none of these return null without calling
            // verifyGoodValMethod.
            return validation;
        }

        // Signatures with four or more parameters end here with null.
        return validation;
     }
     
    private void verifyGoodValMethod(Validation validation, String methodName) {
        
        // A null validation means the name was not recognized; the problem is shown through
        // TroubleWidget and the caller still returns the null.
        if (validation == null) {
            TroubleWidget.open("KeyDataLoader2: cannot resolve validation method: "
                + " method=" + methodName);
        }
    }
     
     private ValidationSigData parseValMethod(String method) {
         method = method.trim();
         // Example: valabsnumber:1,99 gives name valabsnumber and parameters 1 and 99; text after
         // a second colon is ignored, and a trailing colon with nothing after it is dropped by
         // split, leaving no parameters.
         String[] methodSignature = method.split(":");
         String methodName = methodSignature[0];
         if (methodSignature.length > 1) {

            String methodParams = methodSignature[1];
            String[] methodParamsArray = methodParams.trim().split(",");
            return new ValidationSigData(methodName, methodParamsArray);
         } else {
            // Without a colon the parameter array is empty, which sends toValidationObject into
            // its zero-parameter branch.
            String [] methodParamsArray = new String[0];
            return new ValidationSigData(methodName, methodParamsArray);
         }
     }
}
