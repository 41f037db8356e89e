package validation;

import java.util.ArrayList;

import miraTro.Guilog;

import treeData.PrgSecData;

/**
 * Manages a list of upper-cased strings without duplicates, through the two-argument validate.
 */
public class ValMergeList extends Validation
  { private ArrayList<String> list;
  /**
   * This form never reports a value as valid.
   */
  public ErrorObj validate (
    String    istring,
    PrgSecData prgSecData,
    boolean   keyLis,
    boolean   modLis,
    boolean   focLis
    )
   { return new ErrorObj("error","error","error","error");
   } // validate
  /**********************************************************
  Keeps the array so that this object can manage it. The
  string is upper cased and added to the array if it is
  not already in it.
  <p>
  <pre>
  vml.validate(input,array);
  </pre>

  @param istring    source text  
  @param array      ArrayList<String>
  @return the list entries joined by new line characters
  **********************************************************/
  public String validate (String istring, ArrayList<String> array)
  {

  // Keeps a reference to the caller's list, so additions show up there. indexOf and removeFromList
  // need this call first, or list is null.
  list = array;

  // Upper-casing before the lookup makes "abc" and "ABC" the same entry.
  istring = istring.toUpperCase();

  Guilog.out_println("ValMergeList: istring="+istring+" index?="+indexOf(istring)+" array.size="+array.size());

  if (indexOf(istring) == -1)
  {list.add(istring);return this.arrayToString(list);}
   else return this.arrayToString(list);
  } // validate

  /**
   * Joins the entries with "\n" and no trailing newline. ["A","B"] gives "A\nB", and an empty list
   * gives "".
   */
  public String arrayToString(ArrayList<String> array)
  {
  String new_data = "";
  if (array.size() > 0)
   {
   for (int j2=0;j2 < array.size(); j2++)
    {
    new_data = new_data + array.get(j2);
    if ((j2+1) < array.size())
    new_data = new_data + "\n";
    }
   } // something in the list
  Guilog.out_println("ValMergeList:arrayToString: String='"+new_data+"'");
  return new_data;
 } // arrayToString

  /**
   * Uses an exact, case-sensitive match against the stored entries.
   */
  public int indexOf(String new_data)
   {
   int index;
   if (list.size() > 0)
     {
      for (index=0; index < list.size(); index++)
       if (new_data.equals(list.get(index)))
          return index;
     return -1; // not there
     } // came in below
   else
   return -1; // not there
   } // indexOf
  /*******************************************
  Take a one to n array of string arguments and
  remove them from the managed list. Returns
  the index of the last removed entry, or the
  number of entries if none was found.
  *******************************************/
  public int removeFromList(String [] wstring)
  {
  int indx1,indx2; 
  /*************************************
  Define a variable to hold the slot
  number where the new structure
  should be inserted.
  *************************************/
  int insert_slot = 0;
  /*************************************
  for all of the entries in the list,
  from the last to the first, remove
  those that match an entry of the
  argument array.
  *************************************/
  if (list.size() > 0)
   {

    // A size that cannot be an index signals that nothing was removed. An empty list returns 0.
    insert_slot = list.size(); // if not found
    // Scanning from the end means a removal does not shift the entries still to be visited. For
    // [A,B,C], removing {"B"} returns 1 and leaves [A,C].
    for (indx1=list.size()-1; indx1 >= 0; indx1--)
     {
      for (indx2=0; indx2 < wstring.length; indx2++)
        {
        Guilog.out_println("ValMergeList:removeFromList: a comparing '"+wstring[indx2]+"'");
        Guilog.out_println("ValMergeList:removeFromList: b comparing '"+list.get(indx1)+"'");
        if (wstring[indx2].equals(list.get(indx1)))
          {
           // remove from list
           list.remove(indx1);
           // set as next lowest list slot
           insert_slot = indx1;
           break;
          } // found the match
        } // multiple entries in argument array
     } // scanning through list
     }
  return insert_slot;
  } // removeFromList

  public String toString()
   { return "ValMergeList";
   } // toString

  }
