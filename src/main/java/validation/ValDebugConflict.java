package validation;

import java.util.ArrayList;

import miraTro.Guilog;

import treeData.PrgSecData;

/**
 * It is used to insert a new DEBUG option in the list and remove any
 * conflicting debug option. ie. if NOESPI exists in the list and the new
 * one being inserted is ESPI, removeFromList() will remove the NOESPI from the
 * arraylist and validate() will insert ESPI in the slot it occupied.
 *
 */
public class ValDebugConflict extends Validation {

    /**
     * Refers to the caller's list passed to validate(String, ArrayList), so every insert and
     * removal changes that list.
     */
    private ArrayList<String> list;
    
    public ValDebugConflict() { }
    
    /**
     * This form returns an error object for every input. Conflict handling lives in
     * validate(String, ArrayList).
     */
    @Override
    public ErrorObj validate(String istring, PrgSecData prgSecData, boolean keyLis, boolean modLis, boolean focLis) {
        return new ErrorObj("error", "error", "error", "error");
    }

    
        /**
         * It is used to remove any conflicting option from the DEBUG options and
         * inserts the option to be used by the user.
         * 
         * @param istring Stores the debug option to be used.
         * @param array A list of debug options, updated in place.
         * @return The debug options with any conflict removed, joined by new lines.
         */
        public String validate(String istring, ArrayList<String> array) {

                int insert_slot=0;
                String options[] = null;

                list=array;
                // Upper-cased to match the option names. List entries are compared exactly, so a
                // lower-case entry already in the list is never removed.
                istring=istring.toUpperCase();

                // indexOf is used only for this log line.
                Guilog.out_println("ValDebugConflict: istring="+istring+" index?="+indexOf(istring)+" array.size="+array.size());
                // Each group holds mutually exclusive options. All of them are removed, then the
                // new one takes the lowest freed slot, or goes at the end if none was present.
                if (istring.equals("BIND")||istring.equals("NOBIND")) {
                        options=new String[] {"BIND","NOBIND"};
                        insert_slot = removeFromList(options);
                        list.add(insert_slot,istring);
                        return arrayToString(list);
                }
                if (istring.equals("ESPI")    ||
                        istring.equals("NOESPI")  ||
                        istring.equals("ESPI-PART")||
                        istring.equals("ESPI-FULL")  ) {
                        options=new String[] {"ESPI","NOESPI","ESPI-PART","ESPI-FULL"};
                        // Worked case: [LIST, NOESPI, MSGALL, ESPI-FULL] with "espi" removes index
                        // 3, then index 1, and inserts at 1, giving [LIST, ESPI, MSGALL].
                        insert_slot = removeFromList(options);
                        list.add(insert_slot,istring);
                        return arrayToString(list);
                }
                // ABEND and NOABEND conflict with each other.
                if (istring.equals("ABEND")  ||
                        istring.equals("NOABEND")  ) {
                        options=new String[] {"ABEND","NOABEND"};
                        insert_slot = removeFromList(options);
                        list.add(insert_slot,istring);
                        return arrayToString(list);
                }
                if (istring.equals("COBOL")  ||
                        istring.equals("NOCOBOL")  ) {
                        options=new String[] {"COBOL", "NOCOBOL"};
                        insert_slot = removeFromList(options);
                        list.add(insert_slot,istring);
                        return arrayToString(list);
                }
                if (istring.equals("LKGO")   ||
                        istring.equals("NOLKGO") ) {
                        options=new String[] {"LKGO","NOLKGO"};
                        insert_slot = removeFromList(options);
                        list.add(insert_slot,istring);
                        return arrayToString(list);
                }
                if (istring.equals("LKED")   ||
                        istring.equals("NOLKED") ) {
                        options=new String[] {"LKED","NOLKED"};
                        insert_slot = removeFromList(options);
                        list.add(insert_slot,istring);
                        return arrayToString(list);
                }
                if (istring.equals("MSGOFF") ||
                        istring.equals("MSGSTART")  ||
                        istring.equals("MSGALL") ||
                        istring.equals("MSGEND") ) {
                        options=new String[] {"MSGOFF","MSGSTART","MSGALL","MSGEND"};
                        insert_slot = removeFromList(options);
                        list.add(insert_slot,istring);
                        return arrayToString(list);
                }
                if (istring.equals("BLIST")  ||
                        istring.equals("NOBLIST") ||
                        istring.equals("BLISTALL")||
                        istring.equals("BLISTFUN") ) {
                        options=new String[] {"BLIST","NOBLIST","BLISTALL","BLISTFUN"};
                        insert_slot = removeFromList(options);
                        list.add(insert_slot,istring);
                        return arrayToString(list);
                }
                if (istring.equals("LIST")   ||
                        istring.equals("NOLIST") ||
                        istring.equals("LISTALL")  ) {
                        options=new String[] {"LIST","NOLIST","LISTALL"};
                        insert_slot = removeFromList(options);
                        list.add(insert_slot,istring);
                        return arrayToString(list);
                }
                if (istring.equals("EZLREF") ||
                        istring.equals("NOEZLREF") ) {
                        options=new String[]{"EZLREF","NOEZLREF"};
                        insert_slot = removeFromList(options);
                        list.add(insert_slot,istring);
                        return arrayToString(list);
                }
                if (istring.equals("LISTM")  ||
                        istring.equals("NOLISTM")  ) {
                        options=new String[] {"LISTM","NOLISTM"};
                        insert_slot = removeFromList(options);
                        list.add(insert_slot,istring);
                        return arrayToString(list);
                }
                if (istring.equals("PDEBUG") ||
                        istring.equals("NOPDEBUG") ) {
                        options=new String[] {"PDEBUG","NOPDEBUG"};
                        insert_slot = removeFromList(options);
                        list.add(insert_slot,istring);
                        return arrayToString(list);
                }
                if (istring.equals("JCL")    ||
                        istring.equals("NOJCL")  ) {
                        options=new String[] {"JCL","NOJCL"};
                        insert_slot = removeFromList(options);
                        list.add(insert_slot,istring);
                        return arrayToString(list);
                }
                if (istring.equals("SQLTRAN")    ||
                        istring.equals("NOSQLTRAN") ) {
                        options=new String[] {"SQLTRAN","NOSQLTRAN"};
                        insert_slot = removeFromList(options);
                        list.add(insert_slot,istring);
                        return arrayToString(list);
                }
                // Options outside every group are appended without any check, so the same word can
                // appear twice.
                list.add(istring);
                return arrayToString(list);
        } //validate()

        /**
         * Joins the values of the given list into one string, separated by
         * new lines.
         * 
         * @param array The list of values to join.
         * @return    The joined string, empty if the list is empty.
         */
        public String arrayToString(ArrayList<String> array) {
                // Append each of the list values into a string.
                String new_data = "";
                // Entries are separated by "\n" with none after the last, so [A, B] gives "A\nB".
                if (array.size()>0) {
                        for (int i = 0; i < array.size(); i++) {
                                new_data += array.get(i);
                                if ((i+1)<array.size()) new_data += "\n";
                        }
                }
Guilog.out_println("ValDebugConflict:arrayToString: String='"+new_data+"'");
                return new_data;
        } //arrayToString()

        /**
         * Checks if a given string exists in the list.
         * 
         * @param new_data The given string to be checked for existence in the list.
         * @return    Returns -1 if the given string does not exist in the list, otherwise
         * the index of its first occurrence.
         */
        public int indexOf(String new_data) {
                // list must already be set by validate(String, ArrayList).
                if (list.size()>0) {
                        for (int i = 0; i < list.size(); i++) {
                                if (new_data.equals(list.get(i))) return i;
                        }
                        return -1;
                }
                return -1;
        } //indexOf()
        
        /**
         * Removes every entry of the list that equals one of the given options
         * and returns the position of the lowest removed entry.
         * 
         * @param options The conflicting debug options to remove.
         * @return  The position of the lowest removed entry, the list size if
         * nothing was removed, or 0 if the list is empty.
         */
        public int removeFromList(String options[]) {
                int insert_slot=0, index=0;

                if (list.size()>0) {
                        // If nothing is removed, the slot stays at the list size, so the caller's
                        // add() appends.
                        insert_slot = list.size();
                        // Walking from the end means each removal only shifts entries already
                        // visited, so none is skipped. insert_slot ends at the lowest removed
                        // position.
                        for (index = (list.size()-1); index >= 0 ; index--) {
                                for (int a=0; a<options.length; a++) {
Guilog.out_println("ValDebugConflict:removeFromList: a comparing '"+options[a]+"'");
Guilog.out_println("ValDebugConflict:removeFromList: b comparing '"+list.get(index)+"'");
                                        if (options[a].equals(list.get(index))) {
                                                list.remove(index);
                                                insert_slot = index;
                                                break;
                                        }
                                }
                        }
                        return insert_slot;

                }
                // An empty list gives 0, which is also its end.
                return insert_slot;
        } //removeFromList()
        @Override
        public String toString() { return "ValDebugConflict"; }
}
