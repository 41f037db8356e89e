/*
 * Reads a settings text file through LoadTextFile, which turns every line ending into '\n', and
 * parses its "name = value" lines into a map sorted by name. Each entry keeps the raw value text
 * and the line it came from. The find overloads hand that map and a one-element _found flag to
 * SettingsHelper, so a caller runs find and then checks valueFound to learn how that lookup went.
 * writeSettings writes the map back out as "name = value" lines. getNextString pulls double-quoted
 * tokens one at a time from a value string, using an index array that the caller advances between
 * calls.
 */
package teldaTor;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Writer;
import java.util.LinkedList;
import java.util.Map;
import java.util.TreeMap;

public class TeldaTor {
    /**
     * Value kept for each name: the raw text right of '=' plus the 1-based line number readParam
     * was on when it stored the entry.
     */
    public static class MapData extends BasicParamData{
        public int lineNum;
        public MapData(int lineNum_, String data_) {
			super(data_);
			lineNum=lineNum_;
		}
        /**
         * Copies both fields; sharing the String is harmless because strings are immutable.
         */
        public MapData(MapData copy) {
			super(copy.data);
			lineNum=copy.lineNum;
		}
    }
    
    /**
     * Sorted by name, so writeSettings and printMap emit entries in key order; a name that appears
     * twice keeps only its last value.
     */
    private TreeMap<String, MapData> _plist;
    private String _filename;
    private static String _errMsgFile=new String("Parsing parameter file "); //+filename
    private static String _errMsgLineNum=new String("Error on line number "); //+ln;
    private static String _errMsg=new String("Error Detail: "); //+errMsg
    /**
     * A one-element array rather than a boolean so that SettingsHelper can change the flag it is
     * handed; it starts as true.
     */
    private boolean []_found;
 
    /**
     * Reads the whole file before parsing, so a ParseException leaves no partly built object
     * behind.
     */
    public TeldaTor(String filename) throws FileNotFoundException, IOException, ParseException{
        _plist=new TreeMap<String, MapData>();
        _filename=filename;
        _found=new boolean[1];
        _found[0]=true;
        // A null charset makes LoadTextFile open the file with the platform's default charset.
        LoadTextFile loadObj=new LoadTextFile(null);
        // LoadTextFile needs a one-element array to report the longest line length.
        int[] max=new int[1];
        /*
         * The second argument: StringBuilder, stores the text for the settings
         */
        StringBuilder text=new StringBuilder();
        loadObj.load(filename, text, max);
        // Fills the same map that getMap returns and the find overloads search.
        readParam(text.toString(), _plist);
    }
    
    /**
     * Reads no file; the given map is kept by reference, so later changes to it show up in find
     * and writeSettings. Here the file name is used only in error messages.
     */
    public TeldaTor(String filename, TreeMap<String, MapData> plist_){
        _plist=plist_;
        _filename=filename;
        _found=new boolean[1];
        _found[0]=true;
    }
    /**
     * Returns the live map, not a copy; edits made through it are what writeSettings later writes.
     */
    public TreeMap<String, MapData> getMap(){return _plist;}
    private void printMap(){
        for(Map.Entry<String,MapData> entry: _plist.entrySet()) {
        	// Prints "name:line:value" for each entry.
        	System.out.println(entry.getKey()+":"+entry.getValue().lineNum+":"+entry.getValue().data);
        }
    }
    /**
     * Writes every entry of _plist to wr as a "name = value" line.<br>
     * 
     * Note: Client is expected to have updated _plist <i>before</i> this method is called
     * @param wr is the writer that receives the settings
     * @throws IOException 
     */
    public void writeSettings(Writer wr) throws IOException{
    	// Uses the platform line ending; reading the file back is fine because LoadTextFile
    	// accepts LF, CRLF and CR.
    	String delim=System.lineSeparator();
    	for(Map.Entry<String,MapData> entry: _plist.entrySet()) {
    		String key=entry.getKey();
    		String val=entry.getValue().data;
    		StringBuilder buf=new StringBuilder();
    		// Values are written exactly as stored, including any whitespace readParam kept after
    		// the '='.
    		buf.append(key+" = "+val);
    		wr.write(buf.toString(), 0, buf.length());
    		wr.write(delim,0,delim.length());
    	}
    }
    /**
     * Returns: True if last get!([],[]) was able to find data in the param file; false otherwise
     * @return True if last get!([],[]) was able to find data in the param file; false otherwise
     */
    public boolean valueFound(){
        // True until something changes it, so it only means something right after a find call.
        return _found[0];
    }
    /**
     * Lets a caller set the flag by hand, for example before a lookup.
     */
    public void setValueFound(boolean found){
        _found[0]=found;
    }
    /**
     * Returns the next line, terminated by '\n'.
     * Each succesfull return sets the parameter start to the location AFTER the line terminating char,
     * thus the next call  will return the line starting from that updated position.
     * When there is no further output, it returns null and start is not incremented further.
     * 
     */
    public String getLine(int[] start, String text){
        // Past the end returns null. For "a\n" the first call returns "a" and sets start to 2,
        // which equals the length, so the next call returns null and no empty last line appears.
        if (start[0]>=text.length()) {
            return null;
        }
        int id=start[0];
        // Two '\n' in a row give an empty string and move start past the second one.
        if (text.charAt(id)=='\n'){
            ++start[0];
            return new String();
        }        
        // Stops at the next '\n', or at the end when the last line has no terminator.
        while (id<text.length() && text.charAt(id)!='\n'){
            ++id;
        }
        String str=text.substring(start[0], id);
        // For a last line with no '\n', start becomes length+1, which still fails the check at the
        // top on the next call.
        start[0]=id+1;      //updated to next line's first char position for next call
        return str;
    }
    private static void printError(String err, int lineNo){
        String NL=System.getProperty("line.separator");
        System.err.println("===> Parameter error on line "+lineNo+": "+err);
    }
    /**
     * Parses "name = value" lines from text into plist. Leading white space and '#' comments are dropped,
     * and a trailing '\' continues an entry on the next line.
     * @param text
     * @param plist
     * @throws ParseException
     */
    public void readParam(String text, TreeMap<String, MapData> plist) throws ParseException{
        // A backslash as the very last character of a line joins that line to the next one.
        final int lineContinue='\\';    //line continuation char
        // Sums the lengths of the pending lines only to size the builders; it is reset once a
        // logical entry is processed.
        int cnt=0;      //count total number of chars other than newline
        int line_no=0;
        boolean lncontinue=false;
        // Holds the earlier pieces of a continued entry with their trailing backslash removed, in
        // file order.
        LinkedList<String> bufList=new LinkedList<String>();
        int []start=new int[1];
        start[0]=0;
        // Line numbers start at 1 and count every line, including empty ones, so an error or
        // stored entry reports the last line of a continued entry.
        line_no=1;
        while (true){
            //grab entire line and return it for local scope usage
            String strbuf=getLine(start, text);
            // getLine returns null only after the last line has been handed out.
            if (strbuf==null) {
                //end of text reached while a continuation was pending
                if (lncontinue){
                    String err=new String("A line continuation character was found on the last line.");
                    throw new ParseException(err, line_no, this._filename);
                }
                break;
            }
            // Empty lines are skipped without touching lncontinue or bufList, so a blank line
            // inside a continuation is passed over and the next non-empty line is still joined.
            if (strbuf.length()==0) {
                ++line_no;
                continue;
            }
            // lastchar becomes the index of the final character; strbuf is known to be non-empty
            // here.
            int lastchar=strbuf.length();
            cnt+=lastchar;
            --lastchar;
            if (strbuf.charAt(lastchar)!=lineContinue){
                if (true) {
                    //batch process concatenated entries
                    bufList.add(strbuf);
                    // Joins the pieces with nothing between them: "a = 1,\" followed by " 2" gives
                    // "a = 1, 2".
                    StringBuilder line=new StringBuilder(cnt+1);
                    while (bufList.size()>0){
                        line.append(bufList.pop());
                    }
                    StringBuilder work=new StringBuilder(cnt+1);
                    cnt=0;
                    int jj;
                    // Leading whitespace is skipped so that indented names and indented '#'
                    // comments are recognised.
                    for(jj=0; jj<line.length() && Character.isWhitespace(line.charAt(jj)); ++jj){
                        ;       //skip leading white space
                    }
                    // A line that is all whitespace, or whose first non-blank character is '#',
                    // makes no entry.
                    if (jj>=line.length() || line.charAt(jj)=='#') {
                        //blank line or '#' present at first char
                        ; //ignore entire line - just a comment
                    }else{
                        //strip the comment part
                        while(jj<line.length() && line.charAt(jj)!='#'){
                            // The first '#' ends the content wherever it is, even inside a quoted
                            // value, since quotes are not tracked here.
                            work.append(line.charAt(jj++));
                        }
                        StringBuilder var=new StringBuilder();
                        StringBuilder val=new StringBuilder();
                        //identify '=', parse out name and value:      name = value
                        jj=0;
                        // Splits at the first '=', so "x = a=b" gives the name part "x " and the
                        // value " a=b".
                        while(jj<work.length() && work.charAt(jj)!='='){
                            var.append(work.charAt(jj++));
                        }
                        // No '=' at all on the line.
                        if (jj==work.length()){
                            //Missing '=' character
                            String message= new String("name = pair not found");
                            throw new ParseException(message, line_no, _filename);
                        }
                        //move past the '=' char
                        ++jj;
                        // "name =" with nothing after it fails here, but "name = " is accepted
                        // with the value " ".
                        if (jj==work.length()){
                          //Missing value param ending 'name=' offending statement
                            String message= new String("name = pair not found");
                            throw new ParseException(message, line_no, _filename);
                        }
                        //capture value
                        while(jj<work.length()){
                            // The value is kept raw, surrounding whitespace included; how it is
                            // read is left to SettingsHelper through find.
                            val.append(work.charAt(jj++));
                        }
                        //end of work, var, and val are good
                        String[] eArray=new String[1];
                        // getName trims and checks the left side; on failure its reason is in
                        // eArray[0].
                        String name=getName(var.toString(), eArray);
                        if (name==null){
                            throw new ParseException(eArray[0], line_no, _filename);
                        }
                        MapData md=new MapData(line_no, val.toString());
                        // put replaces an earlier entry of the same name, so the last one in the
                        // file and its line number win.
                        plist.put(name.toString(),md);
                    }
                }
                // Any pending continuation has now been consumed, so reaching the end of text
                // after this is not an error.
                lncontinue=false;
            }else if (strbuf.charAt(lastchar)==lineContinue){
                // Stores the line without its backslash; the entry is only processed once a line
                // without one arrives.
                bufList.add(strbuf.substring(0, strbuf.length()-1));
                lncontinue=true;
            }
            ++line_no;
        }           //outer loop
    }               //process method
    
    /**
     * Returns the trimmed identifier, or null with the reason in err[0]. " my_var1 " gives
     * "my_var1", "1abc" fails the first-character rule, and "my var" gives "error with lvalue"
     * because text remains after the inner space.
     */
    public static String getName(String s, String []err){
        int si=0;
        StringBuilder dest=new StringBuilder();
        for(; si<s.length() && Character.isWhitespace(s.charAt(si)); ++si) ;
        if (si==s.length()){
            err[0]=new String("lvalue not found");
            return null;
        }
        // Character.isLetter accepts any Unicode letter, not only ASCII.
        if (!Character.isLetter(s.charAt(si)) && s.charAt(si)!='_'){
            err[0]=new String("lvalue must start with an alphabetic char or underscore");
            return null;
        }
        dest.append(s.charAt(si++));
        // Later characters may also be digits; the scan stops at the first other character.
        while(si<s.length() && isGood(s.charAt(si))){
            dest.append(s.charAt(si++));
        }
        // Trailing whitespace is allowed; anything after it is not.
        for(; si<s.length() && Character.isWhitespace(s.charAt(si)); ++si) ;
        if (si<s.length()){
            err[0]=new String("error with lvalue");
            return null;
        }
        return dest.toString();
    }
    public static boolean isGood(int cc){
        // Takes an int code point, so isLetterOrDigit applies Unicode rules.
        if (!Character.isLetterOrDigit(cc) && cc!='_'){
            return false;
        }else{
            return true;
        }
    }
    /**
     * Reads one double-quoted token starting at it[0], appends its unescaped text to dest and
     * leaves it[0] just past the closing quote. dest is never cleared here, so a caller must reset
     * it between tokens. For a"b" "c" written with an escaped inner quote, a call from 0 appends
     * a"b and leaves it[0] at 6, and the next call returns c with it[0] at the length.
     * Only-whitespace input appends nothing and sets it[0] to the length, which is how a caller
     * tells that every token has been read.
     */
    public void getNextString(final String source, final int []it, final StringBuilder dest) throws ParamStringException{
        final int quote='"';
        final int escchar='\\';
        boolean inEsc=false;
        boolean inQuote=false;
        int ii=it[0];
        int len=source.length();
        //Skip white space
        for(;ii<len && Character.isWhitespace(source.charAt(ii)); ++ii) ;
        //If EOL reached, then it could be that all data have been collected
        if (ii==len){
            //done with data processing
            it[0]=ii;
            return;
        }
        // Any character other than whitespace between tokens, a comma for example, ends up here;
        // it[0] is left on that character.
        if (source.charAt(ii)!=quote){
            String emsg="No beginning quote found or unbalanced quotes";
            it[0]=ii;
            throw new ParamStringException(emsg, this._filename);
        }
        inQuote=true;
        ++ii;
        // A lone opening quote at the very end.
        if (ii==len){
            String emsg="Unbalanced quotes";
            it[0]=ii;
            throw new ParamStringException(emsg, this._filename);
        }
        //grab all chars between the beginning & ending quotes
        //Note that escape chars are removed, but literal escaped values are insterted into output.
        for (; ii<len; ++ii){
            //# 1. Handle escape char
            if (source.charAt(ii)==escchar){
                // A double backslash puts one backslash into the output.
                if (inEsc){
                    dest.append(source.charAt(ii));
                    inEsc=false;
                }else{
                    // A backslash before any other character is simply dropped: \n comes out as n.
                    inEsc=true;
                }
            }else if (source.charAt(ii)==quote){
                if (!inEsc){
                    //end of string
                    inQuote=false;
                    // The break skips the loop's own increment, so this step is what moves it[0]
                    // past the closing quote; without it the next call would see that quote as an
                    // opening one.
                    ++ii;
                    break;
                }else{
                  dest.append(source.charAt(ii));
                  inEsc=false;
                }
            }else{
                inEsc=false;
                dest.append(source.charAt(ii));
            }
        }
        //end for
        if (inQuote){
            String emsg="Unbalanced quotes";
            it[0]=ii;
            throw new ParamStringException(emsg, this._filename);
        }
        it[0]=ii;
    }
    /*
     * These just farm out work to SettingsHelper
     */
    public int find(int defaultVal, String b, boolean required) throws ParamNotFoundException, InvalidRValue {
        // Each find overload passes the same map and the shared _found array to SettingsHelper.
        // Java picks the overload from the type of defaultVal, so a bare null literal would be
        // ambiguous between the String, int[] and String[] versions; the tests below use typed
        // variables instead.
        return SettingsHelper.find(defaultVal, b, required, _plist, _found);
    }
    public String find(String defaultVal, String b, boolean required) throws ParamNotFoundException, InvalidRValue{
        return SettingsHelper.find(defaultVal, b, required, _plist, _found);
    }
    
    public int[] find(int[] defaultVal, String src, boolean required) throws ParamNotFoundException, InvalidRValue{
        return SettingsHelper.find(defaultVal, src, required, _plist, _found);
    }
    
    public String[] find(String[] defaultVal, String src, boolean required) throws ParamNotFoundException, InvalidRValue{
        return SettingsHelper.find(defaultVal, src, required, _plist, _found);
    }
    
    
    
    
    private static void printArray(String str[]){
        for(String s: str){
            System.out.println(s);
        }
    }
    /**
     * Reads settings.param from the working directory and tries each find overload, first with
     * required set to true and then with it set to false.
     */
    private static void doTest001() throws FileNotFoundException, IOException, ParseException, InvalidRValue, ParamNotFoundException{
        String filename="settings.param";
        TeldaTor pfr=new TeldaTor(filename);
        System.out.println();
        pfr.printMap();
        TreeMap<String, MapData> plist= pfr.getMap();
        MapData md=plist.get("DColor1");
        String val=null;
        if (md!=null) val=md.data;
        if (val!=null) System.out.println("val="+val);
        int ii=0;
        int color=0;
        color=pfr.find(color, "Bcolor", true);
        System.out.println("color="+color);
        String colorString=null;
        colorString=pfr.find(colorString, "text", true);
        System.out.println("colorString="+colorString.toString());
        int []colorArray=null;
        colorArray=pfr.find(colorArray,"colorArray", true);
        for(ii=0; ii<colorArray.length; ++ii){
            System.out.println("color["+ii+"]="+colorArray[ii]);
        }
        String []colorStrings=null;
        colorStrings=pfr.find(colorStrings,"colorStrings", true);
        for(ii=0; ii<colorStrings.length; ++ii){
            System.out.println("color["+ii+"]="+colorStrings[ii]);
        }
        String []colorString2=null;
        colorString2=pfr.find(colorString2,"colorString2", true);
        for(ii=0; ii<colorString2.length; ++ii){
            System.out.println("color2["+ii+"]="+colorString2[ii]);
        }
        
        int color1=0;
        // With required false, the returned value is only used when valueFound reports true.
        color1=pfr.find(color1, "AABcolor", false);
        if (pfr.valueFound()){
            System.out.println("color="+color1);
        }
        String colorString1=null;
        colorString1=pfr.find(colorString1, "AAtext", false);
        if (pfr.valueFound()){
            System.out.println("colorString="+colorString1.toString());
        }
        int []colorArray1=null;
        colorArray1=pfr.find(colorArray1, "AAcolorArray", false);
        if (pfr.valueFound()){
            for(ii=0; ii<colorArray1.length; ++ii){
                System.out.println("color["+ii+"]="+colorArray1[ii]);
            }
        }
        String []colorStrings1=null;
        colorStrings1=pfr.find(colorStrings1,"AAcolorStrings", false);
        if (pfr.valueFound()){
            for(ii=0; ii<colorStrings1.length; ++ii){
                System.out.println("color["+ii+"]="+colorStrings1[ii]);
            }
        }
        String []colorString21=null;
        colorString21=pfr.find(colorString21, "colorString2", false);
        if (pfr.valueFound()){
            for(ii=0; ii<colorString21.length; ++ii){
                System.out.println("color2["+ii+"]="+colorString21[ii]);
            }
        }
        int []colorInts=null;
        colorInts=pfr.find(colorInts, "colorInts", false);
        if (pfr.valueFound()){
            for(ii=0; ii<colorInts.length; ++ii){
                System.out.println("colorInts["+ii+"]="+colorInts[ii]);
            }
        }
        int []colorInts1=null;
        colorInts1=pfr.find(colorInts1, "colorInts1", false);
        if (pfr.valueFound()){
            for(ii=0; ii<colorInts1.length; ++ii){
                System.out.println("colorInts1["+ii+"]="+colorInts1[ii]);
            }
        }
        
        //TEST case where NO data is detected in theFile
        int []colorTest1=new int[3];
        colorTest1[0]=1000;
        colorTest1[1]=1001;
        colorTest1[2]=1002;
        colorTest1=pfr.find(colorTest1, "colorTest1", false); //default is kept
        for(ii=0; ii<colorTest1.length; ++ii){
            System.out.println("colorTest1["+ii+"]="+colorTest1[ii]);
        }
        String []colorTest2=new String[3];
        colorTest2[0]="alpha";
        colorTest2[1]="beta";
        colorTest2[2]="Gamma";
        colorTest2=pfr.find(colorTest2, "colorTest2", false); //default is kept
        for(ii=0; ii<colorTest2.length; ++ii){
            System.out.println("colorTest2["+ii+"]="+colorTest2[ii]);
        }
        int colorTest3=45;
        colorTest3=pfr.find(colorTest3, "colorTest3", false);
        System.out.println("colorTest3="+colorTest3);
        String colorTest4=new String("The Ultimate Test");
        colorTest4=pfr.find(colorTest4, "colorTest4", false);
        System.out.println("colorTest4="+colorTest4);
        
    }
    
    private static void doTest002() throws FileNotFoundException, IOException, ParseException, InvalidRValue, ParamNotFoundException{
        String filename="settings.param";
        TeldaTor pfr=new TeldaTor(filename);
        System.out.println();
        pfr.printMap();
        String value=null;
        String name="textLine";
        // The empty string literal selects the String overload.
        value= pfr.find("", name, false);
        System.out.println("----->");
        System.out.println(name+"="+value);
        System.out.println("----->");
        System.out.println(SettingsHelper.toString(value));
        // A zero-length array selects the String[] overload; values is reused, so each later
        // lookup gets the previous result as its default.
        String []values=new String[0];
        name="colorStrings";
        values=pfr.find(values, name, false);
        System.out.println("----->");
        printArray(values);
        name="colorStrings2";
        values=pfr.find(values, name, false);
        System.out.println("----->");
        printArray(values);
        
        name="colorStrings3";
        values=pfr.find(values, name, false);
        System.out.println("----->");
        printArray(values);
        
        name="colorStrings4";
        values=pfr.find(values, name, false);
        System.out.println("----->");
        printArray(values);
        
        
    }
    /**
     * @return the _filename
     */
    public String getFilename() {
        return _filename;
    }
    /**
     * Runs only doTest002. FileNotFoundException has to be caught before IOException because it is
     * a subclass, and any other runtime error is printed rather than allowed to escape.
     */
    public static void main(String[] args) {
        String NL=System.getProperty("line.separator");
        try{
            doTest002();
        }catch (FileNotFoundException ex){
            System.err.println("FileNotFoundException:"+NL+ex.getMessage());
        }catch (IOException ex){
            System.err.println("IOException:"+NL+ex.getMessage());
        }catch (ParseException err){
            System.err.println("ParseException:"+NL+err.getMessage());
        }catch(InvalidRValue err){
            System.err.println("InvalidRValue:"+NL+err.getMessage());
        }catch(ParamNotFoundException err){
            System.err.println("ParamNotFoundException: "+NL+err.getMessage());
        }catch(RuntimeException err){
            System.err.println("Error Message: "+err.getMessage());
        }
    }
//end of class
}
