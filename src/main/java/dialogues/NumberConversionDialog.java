package dialogues;

import fileManagers.HistoryFileManager;

import java.io.File;
import java.util.ArrayList;

import mainShell.MainGui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import miraTro.Guilog;

import run.Install;
import run.ParseEztString;
import run.TroubleWidget;

import pelmeLor.ImageDisposeListener;
import pelmeLor.ImageResource;

/**
 * This dialog allows the user to do math on numbers and converts between hex and dec.
 * 
 * This class creates an dialog window
 * and acts as a controlling class for the dialog window.
 *
 */
public class NumberConversionDialog extends DialogForThread
{

	private static final String _classStr = "NumberConversionDialog";


	/**
	 * The path is resolved once when the class loads, from the Install directories.
	 */
	private static final String convNumberHistory =
	Install.historyDir.toString() + File.separator + 
	Install.convNumberHistory;
	
	private String message;

	private HistoryFileManager historyManager;
	private String helpFile;


	/**
	 * Create a dialog with the specified styles.
	 * @param parent The parent shell.
	 * @param style The dialog's style.
	 * @param title The title of the dialog.
	 */

	public NumberConversionDialog (Shell parent, int style, String title)
	{
		super (parent, style);
		this.setMessage (title);
		this.helpFile = Install.toolTipDocument + File.separator + "ConvertNumbersDialog.html";
		this.setText (title);
	}


	/**
	 * This method sets the message of the dialog.
	 */
	public void setMessage (String message)
	{ this.message = message;	}


	public String getMessage ()
	{	return this.message;	}


	public void open ()
	{
		String prefixStr = "NumberConversionDialog::open:: ";
		Guilog.out_println("NumberConversionDialog::open:: ENTER");

		class OpenJob implements Runnable
		{

			@Override
			public void run ()
			{
				// Stop if the parent shell has already been disposed.

				if (getParent() != null && getParent().isDisposed())
				{
					Guilog.out_println("NumberConversionDialog::open:: getParent().isDisposed() == true; EXIT");
					return;
				}

				// The shell is built inside the job passed to super.open, not directly in open().
				// With no parent, a top-level trimmed shell is created on MainGui.display.
				Shell parent = getParent ();
				Display display = MainGui.display;
				Shell shell = null;
				if (parent == null)
					shell = new Shell (display, SWT.SHELL_TRIM);
				else
					shell = new Shell (parent, getStyle ());
				setDialogShell (shell);
				setDoLoop (false);
                ImageResource image = new ImageResource(display, Install.imagesDir.getPath()+ File.separator + "logo_mini_icon_64.bmp");
                shell.setImage(image.getResource());
                // The window icon is released when the shell is disposed.
                shell.addDisposeListener(new ImageDisposeListener(image));
				shell.setText (getText());
				NumberConversionDialog.this.createContents (shell, display);
			}
		}
		
		OpenJob openJob = new OpenJob();
		super.open (MainGui.display, openJob, null);
		Guilog.out_println("NumberConversionDialog::open:: EXIT");
	} 


	private void createContents (Shell shell, Display display)
	{
		// /////////////////////////////////////////////////////////
		// Create a top level fill layout.
		// /////////////////////////////////////////////////////////
		FillLayout shellLayout = new FillLayout ();
		shell.setLayout (shellLayout);


		// /////////////////////////////////////////////////////////
		// Create a top level composite to hold the input group
		// and the bottom button composite.
		// /////////////////////////////////////////////////////////
		DialogArea container = new DialogArea (shell, SWT.NONE);

		FormLayout form = new FormLayout ();
		form.marginWidth = 10;
		form.marginHeight = 10;
		form.spacing = 10;
		container.setLayout (form);

		Group group = new Group (container, SWT.NONE);
		group.setVisible (true);
		group.setEnabled (true);
		FormLayout groupFormLayout = new FormLayout ();
		groupFormLayout.marginWidth = 10;
		groupFormLayout.marginHeight = 10;
		groupFormLayout.spacing = 5;
		group.setLayout (groupFormLayout);

		Label inputLabel= new Label(group, SWT.NONE);
		inputLabel.setText("Input value: ");
		inputLabel.setVisible(true);
		inputLabel.setEnabled(true);

		Combo inputBox= new Combo(group, SWT.DROP_DOWN);
		inputBox.setVisible(true);
		inputBox.setEnabled(true);

		Label hexLabel= new Label(group, SWT.NONE);
		hexLabel.setText("Hex result: ");
		hexLabel.setVisible(true);
		hexLabel.setEnabled(true);

		Combo hexBox= new Combo(group, SWT.NONE);
		hexBox.setVisible(true);
		hexBox.setEnabled(true);

		Label decLabel= new Label(group, SWT.NONE);
		decLabel.setText("Dec result:");
		decLabel.setVisible(true);
		decLabel.setEnabled(true);

		Combo decBox= new Combo(group, SWT.NONE);
		decBox.setVisible(true);
		decBox.setEnabled(true);

		Composite bottomComp= new Composite(container, SWT.NONE);
		FormLayout bottomCompLayout = new FormLayout ();
		bottomCompLayout.marginWidth = 0;
		bottomCompLayout.marginHeight = 0;
		bottomCompLayout.spacing = 5;
		bottomComp.setLayout (bottomCompLayout);

		Button questionButton= new Button (bottomComp, SWT.FLAT);
		questionButton.setText("");
		questionButton.setVisible(true);
		questionButton.setEnabled(true);
		Image qimage= new Image(display, Install.imagesDir.getPath() + File.separator + "HelpIcon.png");
		questionButton.setImage(qimage);
		questionButton.addDisposeListener(e -> qimage.dispose());

		Button doitButton= new Button (bottomComp, SWT.PUSH);
		doitButton.setText("  &Enter   ");
		doitButton.setEnabled(true);
		doitButton.setVisible(true);
		// Pressing Return in the dialog triggers the Enter button.
		shell.setDefaultButton (doitButton);

		Button cancelButton = new Button (bottomComp, SWT.PUSH);
		cancelButton.setText ("   &Quit   ");
		cancelButton.setEnabled(true);
		cancelButton.setVisible(true);

		// //////////////////////////////////////////////////////////////

		FormData groupData = new FormData();
		groupData.left = new FormAttachment (0);
		groupData.right = new FormAttachment (100);
		groupData.top = new FormAttachment (0);
		// The group's bottom is attached to the button row, so the group takes all the height
		// above the buttons.
		groupData.bottom = new FormAttachment (bottomComp);
		group.setLayoutData (groupData);

		FormData bottomCompData= new FormData();
		bottomCompData.left= new FormAttachment (0);
		bottomCompData.right= new FormAttachment (100);
		bottomCompData.bottom= new FormAttachment (100);
		bottomComp.setLayoutData (bottomCompData);


		FormData inputLabelData= new FormData();
		inputLabelData.left = new FormAttachment (0);
		inputLabelData.top = new FormAttachment (0);
		inputLabel.setLayoutData (inputLabelData);


		FormData inputBoxData = new FormData();
		inputBoxData.left = new FormAttachment (inputLabel, 0);
		inputBoxData.right = new FormAttachment (100);
		inputBoxData.top = new FormAttachment (0);
		inputBox.setLayoutData (inputBoxData);

		FormData hexLabelData= new FormData();
		hexLabelData.left = new FormAttachment (0);
		// The hex and dec rows are placed 15 pixels below the label of the row above. Their boxes
		// share that top attachment so each label and box stay level.
		hexLabelData.top = new FormAttachment (inputLabel, 15);
		hexLabel.setLayoutData (hexLabelData);

		FormData hexBoxData = new FormData();
		hexBoxData.left = new FormAttachment (inputLabel, 0);
		hexBoxData.right = new FormAttachment (100);
		hexBoxData.top = new FormAttachment (inputLabel, 15);
		hexBox.setLayoutData (hexBoxData);

		FormData decLabelData= new FormData();
		decLabelData.left = new FormAttachment (0);
		decLabelData.top = new FormAttachment (hexLabel, 15);
		decLabel.setLayoutData (decLabelData);

		FormData decBoxData = new FormData();
		decBoxData.left = new FormAttachment (inputLabel, 0);
		decBoxData.right = new FormAttachment (100);
		decBoxData.top = new FormAttachment (hexLabel, 15);
		decBox.setLayoutData (decBoxData);


		FormData questionButtonData= new FormData();
		questionButtonData.left = new FormAttachment(0);
		questionButtonData.bottom = new FormAttachment (100);
		questionButton.setLayoutData (questionButtonData);
		questionButton.setToolTipText ("Click on button for help.");

		FormData doitButtonData = new FormData();
		// Enter is placed immediately left of Quit, and both sit in the bottom-right corner.
		doitButtonData.right = new FormAttachment (cancelButton, 0);
		doitButtonData.bottom = new FormAttachment (100);
		doitButton.setLayoutData (doitButtonData);

		FormData cancelButtonData = new FormData ();
		cancelButtonData.right = new FormAttachment (100);
		cancelButtonData.bottom = new FormAttachment (100);
		cancelButton.setLayoutData (cancelButtonData);

		// ///////////////////////////////////////////////////
		// Preset the size of the container using a wide
		// placeholder text in the input box.
		// Use the superComputeSize() of the DialogArea
		// to do the size computation for the dialog area.
		// ///////////////////////////////////////////////////

		inputBox.setText("WWWWWWWWWWWWWWWWWWWWWWWW");
		// The measured size is kept as the preferred size. The placeholder is cleared before the
		// history fills the box, so it is never shown.
		Point cSize = container.superComputeSize (-1, -1, true);
		container.setPrefSize (cSize);
		inputBox.setText("");

		
		// ///////////////////////////////////////////////////
		// Load the history array 
		// ///////////////////////////////////////////////////
		historyManager= new HistoryFileManager();
		boolean fix_separator= false;
		String newHistoryArray[]= historyManager.loadFileStringArray
		(shell, 
				NumberConversionDialog.convNumberHistory, true, fix_separator);

		// Same fallback as after each Enter: with no saved history, the input starts at "0".
		if (newHistoryArray.length == 0) {
			newHistoryArray = new String[1];
			newHistoryArray[0] = "0";
		}

		if (newHistoryArray.length > 0) {
			inputBox.setItems(newHistoryArray);
			inputBox.setText(newHistoryArray[0]);
		}


		// ///////////////////////////////////////////////////
		// Register a listener to handle the selection of the enter button.
		// This action evaluates the input and updates the history.
		// ///////////////////////////////////////////////////
		doitButton.addSelectionListener (new SelectionAdapter()
		{
			public void widgetSelected (SelectionEvent event) 
			{ 
				// Only a lowercase "0x" prefix is recognized later, so lowercasing turns "0XFF"
				// into "0xff" before parsing. The lowercased text is also what gets stored in the
				// history.
				inputBox.setText(inputBox.getText().toLowerCase()); // make sure alphas are lower case
				String temp= NumberConversionDialog.this.parseNumberInput(inputBox.getText());

				if (temp != null) {
					// temp is always a decimal int string here. toHexString prints the two's
					// complement bits, so a result of -1 shows as "ffffffff".
					hexBox.setText(Integer.toHexString(Integer.valueOf(temp)));
					decBox.setText(Integer.toString(Integer.valueOf(temp)));

					File convNumberHistoryFile= new File(convNumberHistory);
					String newString= inputBox.getText();
					historyManager.updateHistory(shell, convNumberHistoryFile, newString, 16, false);

					boolean fix_separator= false;
					// The history is reloaded after the update so the drop-down list matches the
					// file, and its first entry replaces the typed text.
					String newHistoryArray[]= historyManager.loadFileStringArray
					( shell, convNumberHistory, true, fix_separator);

					// An empty history is given a single "0" so the combo always has an item and a
					// starting text. This means the following length test is always true.
					if (newHistoryArray.length == 0) {
						newHistoryArray = new String[1];
						newHistoryArray[0] = "0";
					}

					if (newHistoryArray.length > 0) {
						inputBox.setItems(newHistoryArray);
						inputBox.setText(newHistoryArray[0]);
					}

					hexBox.setForeground(display.getSystemColor (SWT.COLOR_DARK_BLUE));
					decBox.setForeground(display.getSystemColor (SWT.COLOR_DARK_BLUE));
				}

				inputBox.setFocus();
			}
		});


		// ///////////////////////////////////////////////////
		// Register a listener to handle the selection of the cancel button.
		// This action terminates the dialog session.
		// ///////////////////////////////////////////////////
		cancelButton.addSelectionListener (new SelectionAdapter()
		{
			public void widgetSelected (SelectionEvent event) 
			{ 
				// The hook runs before the shell is disposed. It is empty in this class.
				cancelSelected ();
				shell.dispose();
			}
		});


		// ///////////////////////////////////////////////////
		// Register a listener to handle the selection of the help button.
		// ///////////////////////////////////////////////////

		questionButton.addSelectionListener (new SelectionAdapter()
		{
			public void widgetSelected (SelectionEvent event) 
			{ 
				Program.launch (helpFile);
			}    	
		});


		// /////////////////////////////////////////////////////////
		// Adding key listener to the input box
		// /////////////////////////////////////////////////////////
		inputBox.addKeyListener (new KeyAdapter() 
		{
			public void keyPressed (KeyEvent e) 
			{ /* do nothing */  }
			public void keyReleased (KeyEvent e) 
			{ /* do nothing */ }
		});

		// /////////////////////////////////////////////////////////
		// Adding key listener so the hex result is read only
		// /////////////////////////////////////////////////////////
		hexBox.addKeyListener (new KeyAdapter() 
		{
			public void keyPressed (KeyEvent e) 
			{ e.doit= false;  } // consume all keys
			public void keyReleased (KeyEvent e) 
			{ e.doit= false;  } // consume all keys
		});

		// /////////////////////////////////////////////////////////
		// Adding key listener so the dec result is read only
		// /////////////////////////////////////////////////////////
		decBox.addKeyListener (new KeyAdapter() 
		{
			public void keyPressed(KeyEvent e) 
			{ e.doit= false;  } // consume all keys
			public void keyReleased(KeyEvent e) 
			{ e.doit= false;  } // consume all keys
		});


		shell.pack (true);
	} // createContents


	//----------------------------------------------------------
	// this function parses a string input of number math,
	// such as 0xff + 001 = 256, converting any hex operand to
	// decimal before computing.
	//----------------------------------------------------------
	public String parseNumberInput(String i_text)
	{		
		// The expression is expected as space-separated words, for example "0xff + 1" as three
		// words.
		ArrayList<String> parray= ParseEztString.parseWords(i_text, ' ');
		Integer result= 0;

		//---------------------------------------------
		// error checks for the input string
		//---------------------------------------------
		if (parray.size() < 1) { 
			TroubleWidget.open("Input value is required");
			return null;
		}

		String temp1= parray.get(0);		
		char type1= 'd';

		if(temp1.startsWith("0x") ) {
			type1= 'x';
			if (!validHexNumber(temp1))
				return null;
		} else {
			type1= 'd';
			if (!validDecNumber(temp1))
				return null;
		}

		// The first word is validated before the word count, so a bad first operand is reported
		// ahead of a malformed expression. Only one operand, or operand-operator-operand, is
		// accepted.
		if (parray.size() != 1 && parray.size() != 3) {
			TroubleWidget.open("Invalid input expression");
			return null;
		}

		//---------------------------------------------
		// check for bad operators. 
		// right now I use only *, /, +, -, not ^, &, %.
		//---------------------------------------------
		if (parray.size() == 1) {
			if (type1 == 'x') {
				temp1= hexToDecimal(temp1);
				if (temp1==null) 
					return null;
			}
			// A single decimal word is returned as typed, sign included. For example, "+5" stays
			// "+5", which Integer.valueOf still accepts.
			return temp1;
		} else if (parray.size() == 3 && !parray.get(1).equals("+") && !parray.get(1).equals("-") && !parray.get(1).equals("*") && !parray.get(1).equals("/") ) {
			TroubleWidget.open("Invalid math operator '" + parray.get(1) + "'." +
			" Expecting '+', '-', '*', or a '/'.");
			return null;
		}

		//---------------------------------------------
		// check the second word of the expression.
		//---------------------------------------------		
		String temp2= parray.get(2);		
		char type2= 'd';

		if(temp2.startsWith("0x")) {
			type2= 'x';
			if (!validHexNumber(temp2))
				return null;
		} else {
			type2= 'd';
			if (!validDecNumber(temp2))
				return null;
		}

		//---------------------------------------------
		// parse the input and convert any hex to dec.
		//---------------------------------------------
		if (type1 == 'x') {
			temp1= hexToDecimal(temp1);
			if (temp1==null)
				return null;
		}

		if (type2 == 'x') {
			temp2= hexToDecimal(temp2);
			if (temp2==null) {
				return null;
			}
		}

		//---------------------------------------------
		// do the math
		//---------------------------------------------
		if (parray.get(1).equals("+"))
			result= Integer.valueOf(temp1) + Integer.valueOf(temp2);
		else if (parray.get(1).equals("-"))
			result= Integer.valueOf(temp1) - Integer.valueOf(temp2);
		else if (parray.get(1).equals("*"))
			result= Integer.valueOf(temp1) * Integer.valueOf(temp2);
		else if (parray.get(1).equals("/")) {
			if (Integer.valueOf(temp2) == 0) {
				TroubleWidget.open("Division by zero is not allowed.");
				return null;
			}
			result= Integer.valueOf(temp1) / Integer.valueOf(temp2);
		}
		else
			return null;

		return result.toString();
	}


	//----------------------------------------------------------
	// check that the number is a 10 digit or less numeral
	//----------------------------------------------------------
	public boolean validDecNumber(String temp) {
		if (!isInteger(temp)) {
			TroubleWidget.open("Dec value " + temp + " is not an integer between zero and (2147483647 or -2147483648)." );
			return false;
		} 
		String temp2= temp.replace("-", "");
		temp2= temp2.replace("+", "");
		// isInteger already limits the value to the int range, so this check only catches extra
		// characters such as leading zeros. For example, "00000000001" parses as 1 but has 11
		// digits and is rejected.
		if (temp2.length() > 10) {
			TroubleWidget.open("Limit Dec value " + temp + " to 10 characters or less");
			return false;
		}
		return true;
	}


	//----------------------------------------------------------
	// check that the hex number has between 1 and 8 digits
	//----------------------------------------------------------
	public boolean validHexNumber(String temp) {
		// Precondition: temp starts with "0x". Both callers test startsWith("0x") first.
		String word= temp.substring(2, temp.length());
		if (word.length() > 8) {
			TroubleWidget.open("Limit hex " + temp + " value to 8 hex characters or less");
			return false;
		}
		if (word.length() < 1) {
			TroubleWidget.open("Hex number in " + temp + " value must be provided");
			return false;
		}
		return true;
	}

	/**
	 * general purpose number conversion from hex to decimal.<br>
	 * 
	 * CAPS OK
	 * @param i_text String containing the word to be converted, with a 0x prefix.
	 * @return String. a number string in decimal
	 */
	public String hexToDecimal(String i_text)
	{
		String word= i_text.substring(2, i_text.length()); // strip off the 0x
		ArrayList<Double> cnvtab= new ArrayList<Double>(0);

		//------------------------------------------------------
		// load up the powers of 16 table.
		//------------------------------------------------------
		cnvtab.add(0, 1.0);
		cnvtab.add(1, 16.0);
		cnvtab.add(2, 256.0);
		cnvtab.add(3, 4096.0);
		cnvtab.add(4, 65536.0);
		cnvtab.add(5, 1048576.0);
		cnvtab.add(6, 16777216.0);
		cnvtab.add(7, 268435456.0);

		//------------------------------------------------------
		// compute 0xffffffff + 1 (2^32) from the power of 16
		// table using 0xf as the digit. Its used later to
		// correct negative numbers.
		//------------------------------------------------------
		double complement= 0;

		// Summing 15 * 16^j for j = 0..7 gives 4294967295, and adding 1 makes 4294967296 (2^32).
		// Doubles hold every value here exactly, so the later cast to int does not round.
		for(int j= 0; j < cnvtab.size(); j++)
			complement += cnvtab.get(j) * 0xf;
		complement += 1;

		//------------------------------------------------------
		// convert the hex value to decimal digit by digit,
		// summing digit * 16^position.
		//------------------------------------------------------		
		String dec_value= "";
		double hex_base= 0;
		// j starts at the word length and is decremented before use, so digit i is weighted by
		// 16^(length-1-i). For example, "1a" gives 1*16 + 10*1 = 26. The word must have 1 to 8
		// digits, or cnvtab.get(j) or word.charAt(0) throws; validHexNumber checks this before
		// every call in parseNumberInput.
		int j= word.length();

		for(int i= 0; i < word.length(); i++)
		{
			j--;
			// The tests are separate ifs, not an else chain, so temp keeps the sentinel -1 only
			// when no digit matched. Upper and lower case are both accepted.
			double temp= -1;
			if(word.charAt(i) == '0') 
				temp= 0;
			if(word.charAt(i) == '1')
				temp= 1;
			if(word.charAt(i) == '2')
				temp= 2;
			if(word.charAt(i) == '3')
				temp= 3;
			if(word.charAt(i) == '4')
				temp= 4;
			if(word.charAt(i) == '5')
				temp= 5;
			if(word.charAt(i) == '6')
				temp= 6;
			if(word.charAt(i) == '7')
				temp= 7;
			if(word.charAt(i) == '8')
				temp= 8;
			if(word.charAt(i) == '9')
				temp= 9;
			if(word.charAt(i) == 'a')
				temp= 10;
			if(word.charAt(i) == 'b')
				temp= 11;
			if(word.charAt(i) == 'c')
				temp= 12;
			if(word.charAt(i) == 'd')
				temp= 13;
			if(word.charAt(i) == 'e')
				temp= 14;
			if(word.charAt(i) == 'f')
				temp= 15;

			if(word.charAt(i) == 'A')
				temp= 10;
			if(word.charAt(i) == 'B')
				temp= 11;
			if(word.charAt(i) == 'C')
				temp= 12;
			if(word.charAt(i) == 'D')
				temp= 13;
			if(word.charAt(i) == 'E')
				temp= 14;
			if(word.charAt(i) == 'F')
				temp= 15;


			if(temp == -1)  {
				TroubleWidget.open("Hex " + i_text + " value is invalid. Valid digits are 0-9, a-f.");
				return null;
			}

			hex_base += cnvtab.get(j) * temp;
		}

		//--------------------------------------------------------
		// If the leftmost bit is set we need to subtract 2^32th
		//--------------------------------------------------------
		
		if (word.charAt(0) >= '8' && word.length() == 8)
			hex_base -= complement;

		// After the sign correction the sum lies between -2147483648 and 2147483647, so the int
		// cast keeps the value.
		dec_value = String.valueOf((int)hex_base);
		return dec_value;
	} // hexToDecmal

	
	/*
	 * Returns true if the input parses as an int.
	 */
	public boolean isInteger( String input )  {
		// parseInt rejects the empty string anyway. It accepts a leading '+' or '-', which
		// validDecNumber strips before counting digits.
		if (input.length() < 1)
			return false;
	    try   {
	        Integer.parseInt( input );
	        return true;
	    }   catch( NumberFormatException e )  {
	        return false;
	    }
	}

	
	@Override
	public void cancelSelected ()
	{	}

} // class
