/*
 * Holds a migration table: six column titles plus a list of MigrateRowX rows. Each row has a
 * select value, a key id triple and two sets of text/mode/length triples, old and new. addTitles
 * and addRow check array lengths and numeric length fields. On a problem they report through
 * TroubleWidget and return false, adding nothing. isInteger and procDropSign leave their results
 * in the fields integer and integer_sign, so each check must read integer straight after its
 * isInteger call. Static helpers turn a row into a string and build one back from a 16-entry list.
 * Others copy key and text fields between a row and its text widgets.
 */
package elsaLin;

import java.util.ArrayList;

import miraTro.Guilog;

import run.TroubleWidget;

public class MigrateTableRow
{
private static final String _classStr = "MigrateTableRow";
public String selectTitle = "";
public String keyTitle = "";
public String set1TextTitleA = "";
public String set1TextTitleB = "";
public String set2TextTitleA = "";
public String set2TextTitleB = "";

/**
 * Filled only by addRow, and only after every check for that row has passed.
 */
public ArrayList<MigrateRowX> rowX = new ArrayList<MigrateRowX>(0);		//row objects, each containing columns

/**
 * Result of the latest isInteger call, reset to false at its start.
 */
public boolean integer  = false;
/**
 * Sign removed by the latest procDropSign call, or 'a' when the text had no sign.
 */
public char integer_sign = 'a';

public boolean addTitles(String[] titles)
{ 
String prefixStr = _classStr + "::addTitles:: ";

	// Order is select, key, set1 A, set1 B, set2 A, set2 B.
	if (titles.length != 6)
	{
	TroubleWidget.open(new String(prefixStr + "titles length=" + titles.length + " Invalid number of titles, correct mothod arguments."));
		
		return(false);
	}
		
	this.selectTitle = titles[0];
	this.keyTitle = titles[1];
	this.set1TextTitleA = titles[2];
	this.set1TextTitleB = titles[3];
	this.set2TextTitleA = titles[4];
	this.set2TextTitleB = titles[5];

	return(true);
}

public boolean addRow(
String i_select, String[] i_keyId, String[] i_oldSet, String[] i_newSet)
{
String prefixStr = _classStr + "::addRow:: ";

	// keyId is id, mode, length; oldSet and newSet are each textA, modeA, lengthA, textB, modeB,
	// lengthB.
	if (i_keyId.length != 3)
	{
	TroubleWidget.open(new String(prefixStr + "keyId=" + i_keyId.toString() + " Invalid number of args, correct method arguments."));
		
		return(false);
	}

	if (i_oldSet.length != 6)
	{
	TroubleWidget.open(new String(prefixStr + "oldSet=" + i_oldSet.toString() + " Invalid number of args, correct method arguments."));
		return(false);
	}

	if (i_newSet.length != 6)
	{
	TroubleWidget.open(new String(prefixStr + "newSet=" + i_newSet.toString() + " Invalid number of args, correct method arguments."));
		return(false);
	}

MigrateRowX myRow = new MigrateRowX();

myRow.select = i_select;

myRow.keyId = i_keyId[0];
myRow.keyIdMode = i_keyId[1];
// isInteger returns the trimmed text with any sign swapped for '0'. So "-12" becomes "012", which
// Integer.valueOf reads as 12; the sign survives only in integer_sign.
String word1 = isInteger(i_keyId[2]);
	if (!this.integer)
	{
	TroubleWidget.open(new String(prefixStr + "keyId=" + i_keyId.toString() + ", length is not numeric."));
		return(false);
	}
myRow.keyIdLength = Integer.valueOf(word1);

myRow.set1TextA = i_oldSet[0];
myRow.set1ModeA = i_oldSet[1];
word1 = isInteger(i_oldSet[2]);
	if (!this.integer)
	{
	TroubleWidget.open(new String(prefixStr + "oldSet=" + i_oldSet + ", length is not numeric."));
		return(false);
	}
myRow.set1MaxLengthA = Integer.valueOf(word1);
myRow.set1TextB = i_oldSet[3];
myRow.set1ModeB = i_oldSet[4];
word1 = isInteger(i_oldSet[5]);
	if (!this.integer)
	{
	TroubleWidget.open(new String(prefixStr + "oldSet=" + i_oldSet.toString() + ", length is not numeric."));

		return(false);
	}
myRow.set1MaxLengthB = Integer.valueOf(word1);

myRow.set2TextA = i_newSet[0];
myRow.set2ModeA = i_newSet[1];
word1 = isInteger(i_newSet[2]);
	if (!this.integer)
	{
	TroubleWidget.open(new String(prefixStr + "newSet=" + i_newSet.toString() + ", length is not numeric."));

		return(false);
	}
myRow.set2MaxLengthA = Integer.valueOf(word1);
myRow.set2TextB = i_newSet[3];
myRow.set2ModeB = i_newSet[4];
word1 = isInteger(i_newSet[5]);
	if (!this.integer)
	{
	TroubleWidget.open(new String(prefixStr + "newSet=" + i_newSet.toString() + ", length is not numeric."));

		return(false);
	}
myRow.set2MaxLengthB = Integer.valueOf(word1);

// Reached only when all five length fields parsed, so a failed row never enters rowX.
this.rowX.add(myRow);

	return(true);
}

/**
 * Returns the trimmed input, with a leading sign replaced by '0', whether or not it parses;
 * callers test integer for the verdict.
 */
public String isInteger(String input)
{
this.integer = false;
input = input.trim();

// Must precede procDropSign, which reads charAt(0) and would throw on an empty string. Blank input
// returns "" with integer false.
if (input.length() <= 0)
{
	return(input);
}
	
input = procDropSign(input);

	try {
		// The parsed value is discarded; only success matters. Values beyond int range throw and
		// leave integer false.
		Integer.parseInt(input);
		this.integer = true;
		return(input);
	}
 catch (NumberFormatException e) {
    return(input);
	}
}

//a leading sign is remembered in integer_sign and replaced by '0'
public String procDropSign(String s)
{
// Needs a non-empty s; isInteger guarantees this.
char s2 = s.charAt(0);
	if (s2 == '+' || s2 == '-')
	{
	s = "0" + s.substring(1);
	this.integer_sign = s2;		
	}
	else
	{
	this.integer_sign = 'a';
	}

return(s);
}

public String titlesToString()
{
String titles = "";

// Each title is wrapped in single quotes and separated by a space, e.g. 'Sel' 'Key' 'A' 'B' 'C'
// 'D'.
titles = "'" + this.selectTitle + "' '"
	+  this.keyTitle + "' '"
	+  this.set1TextTitleA + "' '"
	+  this.set1TextTitleB + "' '"
	+  this.set2TextTitleA + "' '"
	+  this.set2TextTitleB + "'";

return(titles);
}

public static String rowXtoString(MigrateRowX myRowX)
{
String myString = "";

// Writes the 16 fields in the order stringToRowX reads them. Each one is followed by a space,
// including a trailing one.
myString = myRowX.select                 
	+ " "        
	+ myRowX.keyId                
	+ " "
	+ myRowX.keyIdMode             
	+ " "
	+ myRowX.keyIdLength           
	+ " "
	+ myRowX.set1TextA             
	+ " "
	+ myRowX.set1ModeA             
	+ " "
	+ myRowX.set1MaxLengthA      
	+ " "
	+ myRowX.set1TextB            
	+ " "
	+ myRowX.set1ModeB             
	+ " "
	+ myRowX.set1MaxLengthB       
	+ " "
	+ myRowX.set2TextA            
	+ " "
	+ myRowX.set2ModeA            
	+ " "
	+ myRowX.set2MaxLengthA     
	+ " "
	+ myRowX.set2TextB           
	+ " "
	+ myRowX.set2ModeB          
	+ " "
	+ myRowX.set2MaxLengthB    
	+ " "
	;

return(myString);
}

/**
 * Needs at least 16 entries in rowXtoString order. Entries 3, 6, 9, 12 and 15 must be integer
 * text, else Integer.valueOf throws NumberFormatException.
 */
public static MigrateRowX stringToRowX(ArrayList<String> rowArray)
{
MigrateRowX myRowX = new MigrateRowX();
String dsnPad = "                                           ";

myRowX.select = rowArray.get(0);               
myRowX.keyId = rowArray.get(1);                 
myRowX.keyIdMode = rowArray.get(2);         
myRowX.keyIdLength = Integer.valueOf(rowArray.get(3));          
myRowX.set1TextA = rowArray.get(4);          
myRowX.set1ModeA = rowArray.get(5);          
myRowX.set1MaxLengthA = Integer.valueOf(rowArray.get(6));       
myRowX.set1TextB = rowArray.get(7);          
myRowX.set1ModeB = rowArray.get(8);           
myRowX.set1MaxLengthB = Integer.valueOf(rowArray.get(9));     
myRowX.set2TextA = rowArray.get(10);           
myRowX.set2ModeA = rowArray.get(11);         
myRowX.set2MaxLengthA = Integer.valueOf(rowArray.get(12));       
myRowX.set2TextB = rowArray.get(13);        
myRowX.set2ModeB = rowArray.get(14);         
myRowX.set2MaxLengthB = Integer.valueOf(rowArray.get(15));


return(myRowX);
}

public static void debugArray(ArrayList<String> rowArray)
{
	// Prints every entry with its index, useful for checking input before stringToRowX.
	for (int j2 = 0; j2 < rowArray.size(); j2++)
	{
	Guilog.out_println("MigrateTableRow:MigrateRowX: j2=" + j2 + " value=" + rowArray.get(j2));
	}

Guilog.out_println("MigrateTableRow:MigrateRowX: exit");
Guilog.out_println("---------------------------------");
}

/**
 * Writes widget text into the row the widgets hold and returns that same row object; modes and
 * lengths are left as they were.
 */
public static MigrateRowX textWidgetsRowtoString(MigrateRowTextWidgets widgetRow)
{
widgetRow.rowX.keyId = widgetRow.keyIdWidget.getText();
widgetRow.rowX.set1TextA = widgetRow.textWidget1A.getText();
widgetRow.rowX.set1TextB = widgetRow.textWidget1B.getText();
widgetRow.rowX.set2TextA = widgetRow.textWidget2A.getText();
widgetRow.rowX.set2TextB = widgetRow.textWidget2B.getText();
		
return(widgetRow.rowX);
}

/**
 * Inverse of textWidgetsRowtoString, covering only the key id and the four text fields.
 */
public static void rowXtoRowWidgets(MigrateRowX rowX, MigrateRowTextWidgets widgetsRow)
{
widgetsRow.keyIdWidget.setText(rowX.keyId);
widgetsRow.textWidget1A.setText(rowX.set1TextA);
widgetsRow.textWidget1B.setText(rowX.set1TextB);
widgetsRow.textWidget2A.setText(rowX.set2TextA);
widgetsRow.textWidget2B.setText(rowX.set2TextB);
}

} //end class
