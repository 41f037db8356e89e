package fileManagers;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Vector;

import miraTro.Guilog;

import velveRen.FileData;
import velveRen.NodeData;
import velveRen.XMLTree;

import run.TroubleWidget;

import subShell.OpenEditPrg;

import treeData.PrgSecData;

//**********************************************************
//**********PopulateKeyValueLL class definition**********
//**********************************************************

public class PopulateKeyValueLL 
{
//variable definitions
private PrgSecData prgData = null;

/**
 * Set only by the two-argument constructor; loadVirtualKeyValueLL parses this line.
 */
private String line = null;

//method definitions

//------------------------------
//PopulateKeyValueLL constructor
//------------------------------
public PopulateKeyValueLL(PrgSecData i_data, String i_line)
{
//uses: Guilog

Guilog.out_println("PopulateKeyValueLL: constructor 1 enter");

prgData = i_data;
line = i_line;

Guilog.out_println("PopulateKeyValueLL: constructor 1 exit");

return;
} // end PopulateKeyValueLL constructor

//------------------------------
//PopulateKeyValueLL constructor
//------------------------------
public PopulateKeyValueLL(PrgSecData i_data)
{
//uses: Guilog

Guilog.out_println("PopulateKeyValueLL: constructor 2 enter");

prgData = i_data;

Guilog.out_println("PopulateKeyValueLL: constructor 2 exit");

return;
} // end PopulateKeyValueLL constructor


//-----------------------------------
//PopulateKeyValueLL::loadKeyValueLL
//-----------------------------------
public LinkedList<Vector> loadKeyValueLL()
{
//LinkedList<Vector> to be returned
LinkedList<Vector> keyValueLL = new LinkedList<Vector>();
Vector<String> v = null;
String line = null;
int len = 0;

//
//Get the data Vector for the program file node
//Access tree stuff
OpenEditPrg openEditPrg = (OpenEditPrg)prgData.getItemShell();
XMLTree _xmlvTree = openEditPrg.get_xmlvTree();
//Get the tree path
String nodePath = prgData.getFile().toString();
nodePath = _xmlvTree.trimExtendedPath(nodePath,"ll");
//Get the node with the data
NodeData<FileData> nodeData = _xmlvTree.findDataNode(nodePath);
// A missing node or missing data is reported and yields an empty list, never null.
if (nodeData == null)
	{
	TroubleWidget.open("PopulateKeyValueLL:loadKeyValueLL: node not found, node=" + nodePath);
	return keyValueLL;
	}
//Access the data
ArrayList<String> dataArray = _xmlvTree.getData(nodeData);
if (dataArray == null)
	{
	TroubleWidget.open("PopulateKeyValueLL:loadKeyValueLL: data not found, node=" + nodePath);
	return keyValueLL;
	}

//Load the data lines into the LinkedList
for (int j2 = 0; j2 < dataArray.size(); j2++)
	{
	//Get a line
	line = dataArray.get(j2);
	//Expand the line into a Vector of Key/Value pairs and add it to the LinkedList
	v = loadVectorV(line);
	// One Vector per data line, kept in the same order as dataArray.
	keyValueLL.add(v);
	v = null;
	}

return keyValueLL;
} // end PopulateKeyValueLL::loadKeyValueLL



//-----------------------------------------
//PopulateKeyValueLL::loadVirtualKeyValueLL
//-----------------------------------------
public LinkedList<Vector> loadVirtualKeyValueLL()
{
//LinkedList<Vector> to be returned
LinkedList<Vector> keyValueLL = new LinkedList<Vector>();
// The result always holds exactly one Vector, built from the constructor's line.
Vector<String> v = loadVectorV(line);
keyValueLL.add(v);

return keyValueLL;
} // end PopulateKeyValueLL::loadVirtualKeyValueLL


//-----------------------------
//PopulateKeyValueLL::loadVectorV
//-----------------------------
private Vector<String> loadVectorV(String line)
{
int place = 0;

//First pass; collapse runs of whitespace outside single-quoted text
line = eliminateBlanks(line);

// Tokens split on single spaces once runs are collapsed; quoted text stays one token with its
// quotes, e.g. "a b 'c d'" gives [a, b, 'c d'].
StringBuffer sb = new StringBuffer(line);
int len = sb.length();

// The line length is an upper bound on the token count; an empty line returns an empty Vector.
Vector<String> v = new Vector<String>(len, 10);

// A one-character line becomes its only token.
if (len == 1)
	{
	//Single character line 
	v.add(line);
	return v;
	}

//Process the line
for (int i = 0; i < len; i++)
	{
	//Trivial test for the end of the line.
	if ((i == len - 1) && (place == i))
		{
		//Capture the last character
		v.add(sb.substring(place, len));
		}
	//Ordinary case
	else if ((i < len - 1) && (sb.charAt(i) != ' ') && (sb.charAt(i) != '\''))
		{
		//Go to the next space
		i++;
		while (i < len && sb.charAt(i) != ' ') i++;
		// i now sits on a space or at len, so the token excludes the space.
		v.add(sb.substring(place, i));
		// The loop's i++ moves i onto place, so both point at the next token's first character.
		place = i + 1;
		}
	//Single quote case
	else if ((i < len - 1) && (sb.charAt(i) == '\''))
		{
		//Try to go to the next single quote
		i++;
		while (i < len && sb.charAt(i) != '\'') i++;
		// An unclosed quote makes the rest of the line one token.
		if (i < len)
			{
			//Found the second single quote
			v.add(sb.substring(place, i + 1));
			// place skips the closing quote and a following space, and the loop's i++ lands on the
			// same position.
			place = i + 1;
			if (place < len && sb.charAt(place) == ' ') { i++; place++; }
			}
		else
			{
			//Did not find the second single quote
			v.add(sb.substring(place, i));
			place = i;
			}
		
		}

	} //end for loop

return v;

} // end PopulateKeyValueLL::loadVectorV

//---------------------------------
//PopulateKeyValueLL::eliminateBlanks
//---------------------------------
private String eliminateBlanks(String line)
{
int cnt = 0;

// After trim the string ends in non-whitespace, so the deletion loop below cannot run past the
// end.
line = line.trim();

if (line == null)
	return line;

StringBuffer sb = new StringBuffer(line);
int len = sb.length();
boolean loop_again = true;

// len is re-read each pass because deleteCharAt shortens the buffer.
while ((cnt < len))
	{
	//Test for single quote
	if ((sb.charAt(cnt) == '\''))
		{
		//Quoted text is left untouched
		//If the character we are testing for is the last one, ignore it
		cnt++;
		// A quote as the last character ends the scan.
		if (cnt >= len)
			break;
		//Try to find the second single quote, in quoted string
		loop_again = true;
		while (loop_again)
			{
			if (cnt >= len)
				{
				loop_again = false;
				}
			else if (sb.charAt(cnt) != '\'')
			//Did not find the second single quote
				{
				cnt++;
				}
			else
				{
				loop_again = false;
				}
			} //end while loop_again
		// Steps past the closing quote, or past len when it is unclosed, which ends the outer
		// loop.
		cnt++;
		continue;
		} //end single quote test
	
	//Now treat this as an unquoted line
	//Is the character a whitespace? And is the next character also a whitespace?
	if ((Character.isWhitespace(sb.charAt(cnt))) && (cnt < len - 1) && 
	    (Character.isWhitespace (sb.charAt(cnt + 1))))
		{
		//Two or more white space characters in a row
		cnt++;
		//If the character we are testing for is the last one, ignore it
		if (cnt >= len)
			break;
		//Delete the white spaces following the first one
		while (Character.isWhitespace(sb.charAt(cnt)))
			{
			// Keeps the first character of the run, which may be a tab, e.g. "a \t b" becomes "a
			// b".
			sb.deleteCharAt(cnt);
			}
		}
	else
		//Character does not start a run of whitespace
		{	
		// A single whitespace character is left as it is.
		cnt++;
		}

	//Update len, since sb might have been modified
	len = sb.length();
	} //while cnt

return sb.toString();
} // end PopulateKeyValueLL::eliminateBlanks

} // end PopulateKeyValueLL class
