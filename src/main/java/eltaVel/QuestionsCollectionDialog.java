/*
 * Shows the non-empty lines of a history file, whose path is passed to open, as a scrollable
 * column of check boxes, and returns the line the user settles on, or null on cancel. open hands
 * an OpenJob to the DialogForThread base; the job builds the shell, calls setColors to create the
 * colors, the button font and the empty parallel lists, reads the lines through loadString and
 * then calls createContents. createContents sizes the window from sample widgets, fills the lists
 * and the Find combo, and calls loadButton to create one check box per line. The static
 * return_item is the shared result: box clicks, Enter on a box and the Find search (button, combo
 * pick or Enter in the combo) each rewrite it, and each leaves at most one box checked. Finish
 * closes the shell only when return_item is non-empty, Cancel sets it to null, and open returns
 * whatever it holds once super.open(openJob) returns.
 */
package eltaVel;

import dialogues.DialogArea;
import dialogues.DialogForThread;

import fileManagers.HistoryFileManager;

import java.io.File;
import java.util.ArrayList;

import mainShell.MainGui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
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
import org.eclipse.swt.widgets.Shell;

import miraTro.Guilog;

import run.Install;
import run.ParseEztString;
import run.TroubleWidget;

import pelmeLor.FontResource;
import pelmeLor.ImageDisposeListener;
import pelmeLor.ImageResource;

public class QuestionsCollectionDialog extends DialogForThread 
{
	  /**
	   * Used as the log prefix and as the base name of the HTML help page that both help buttons
	   * launch.
	   */
	  private final static String _classStr = "ButtonSelectionSingleDlg";
	  private final static String fontName = "Arial";
	  private final static int fontHeight = 10;
	  private final static int fontSize = 10;
	  private final static int gap = 10;
	  private final static String buttonFontName = "Courier New";
	  private final static int buttonFontSize = 10;
	  
	  /**
	   * Static, so it is shared by every instance; loadButton sets it to the number of loaded
	   * lines and the constructor resets it.
	   */
	  private static int loop_limit = 0;
	  /**
	   * Static, so each new dialog overwrites the value set by the previous one.
	   */
	  private static boolean verify = false;
	  /**
	   * Picks the direction in processTab: true moves focus to the previous box, false to the
	   * next.
	   */
	  private boolean shifton = false;
	  
	  /**
	   * Holds the non-empty history lines in load order; return_array_select, myButtons and
	   * myButtons_original are kept parallel to it by index.
	   */
	  private ArrayList<String>  return_array = null;
	  private ArrayList<Boolean> return_array_select = null;
	  /**
	   * Filled with null placeholders first; loadButton replaces each null with the check box for
	   * the same index.
	   */
	  private ArrayList<Button>  myButtons = null;
	  private ArrayList<Button>  myButtons_original = null;
	  private HistoryFileManager historyManager = null;
	  private static Color topcompBackgroundColor;
	  private static Color buttonBackgroundColor;
	  private static Color buttonForgroundColor;
	  private static Color checkboxForgroundColor;
	  private static Color checkboxBackgroundColor;
	  private static Color foundtextBackgroundColor;
	  private static Color foundtextForegroundColor;
	  private static Color itemtextBackgroundColor;
	  private static Color itemtextForegroundColor;
	  private FontResource buttonFont;
	  
	  private final Display display;
	  /**
	   * Static result shared by all instances, so it is reset in the constructor and read by open
	   * after the dialog thread finishes.
	   */
	  private static 	String   return_item = null;
	  private Combo workCombo = null;
	  
	  /**
	   * History file path given to open; loadString reads from it.
	   */
	  String hists_dirList;

	  /**
	   * Items of the Find combo; the box selection handler reloads the combo from it.
	   */
	  String[] dummy_array = null;
	  /**
	   * Set by Finish and cleared by cancelSelected.
	   */
	  private boolean finish_hit = false;
	 
	  // CONSTRUCTOR
	  public QuestionsCollectionDialog(Shell parent, int style, boolean i_verify, String i_title) 
	  {
	    super(parent, style);
	    // Static state is cleared here so a new dialog never starts with the previous dialog's
	    // result.
	    loop_limit = 0;
	    return_item = null;
	    // Set the dialog title
	    setText(i_title);
	    verify = i_verify;
	    display = MainGui.display;
	  }
	  
	  // Opens the dialog and returns the selected item
	  public String open (String i_dir) 
	  {
		  String 	prefixStr = "ButtonSelectionSingleDlg::open:: ";
		  Guilog.out_println (_classStr + "::open:: ENTER");
		  Guilog.out_println (_classStr + "::open:: i_dir=" + i_dir);
		  
		  // Builds the whole dialog on the dialog thread; open only reads return_item after
		  // super.open has run this job.
		  class OpenJob implements Runnable {
		  
			  public void run() 
			  {
				  // With a disposed parent nothing is built, and open's result then depends on the
				  // dialog shell left from earlier.
				  if (getParent().isDisposed()) 
				  {
					  Guilog.out_println (_classStr + "::open:: getParent().isDisposed() == true; EXIT");
					  return;
				  }
				  Display display = getParent().getDisplay();

				  // Create the dialog shell
				  Shell shell = new Shell(getParent(), SWT.TITLE | SWT.BORDER | SWT.CLOSE | 
				      SWT.RESIZE | SWT.MIN | SWT.MAX );
				  // Registers the shell with the base class; open's final check and the Finish
				  // trouble message both use getDialogShell.
				  setDialogShell (shell);
				  //Create the title image and set the image to the icon
				  ImageResource image = new ImageResource(display, Install.imagesDir.getPath() + File.separator + "logo_mini_icon_64.bmp");
				  shell.setImage (image.getResource());
				  // Frees the icon image when the shell is disposed, whichever button closes it.
				  shell.addDisposeListener(new ImageDisposeListener(image));

				  shell.setText(getText());
				  shell.setToolTipText("Updating: " + i_dir);

				  // Must be set before loadString, which reads this field.
				  hists_dirList = i_dir;

				  // Must run before the empty check below and before createContents, because it
				  // creates buttonFont and the lists they use.
				  setColors();
				  String[] i_array = loadString( shell);
				  // A history list without non-empty lines closes the shell and clears the dialog shell, so open()
				  // returns null. createContents reads i_array[0] unconditionally, so it must not
				  // be reached with an empty array.
				  boolean has_item = false;
				  for (int i = 0; i < i_array.length; i++)
				  {
					  if (!i_array[i].equals(""))
						  has_item = true;
				  }
				  if(!has_item)
				  {
					  TroubleWidget.open(getParent(), _classStr + ": There are no selected items.");
					  // The font is freed by hand here because the shell dispose listener that
					  // normally frees it is only added later, in createContents.
					  buttonFont.dispose();
					  shell.dispose ();
					  // With the dialog shell cleared, open returns null instead of return_item.
					  setDialogShellSuper(null);
					  return;
				  }

				  createContents(shell, display, i_array);
			  }
		 };
		 // run the dialog thread
		 OpenJob openJob = new OpenJob();
		 // Runs OpenJob through the base class; return_item is read only after this call returns.
		 super.open(openJob);

		 String rval = null;
		 if(getDialogShell() != null)
		 {
			 rval = return_item;
		 }
		 Guilog.out_println (_classStr + "::open:: EXIT");
		 return rval;
	  }

	// ===================================================================
	// Set up colors, the button font and the item lists
	// ===================================================================
	public void setColors( )
	{
		// System colors belong to the display and must not be disposed, so none of these is freed
		// in the dispose listener.
		topcompBackgroundColor = display.getSystemColor(SWT.COLOR_WHITE);
		buttonBackgroundColor = display.getSystemColor(SWT.COLOR_WHITE);
		buttonForgroundColor = display.getSystemColor(SWT.COLOR_BLACK);
		checkboxForgroundColor = display.getSystemColor(SWT.COLOR_GREEN);
		checkboxBackgroundColor = display.getSystemColor(SWT.COLOR_WHITE);
		itemtextBackgroundColor = display.getSystemColor(SWT.COLOR_WHITE);
		itemtextForegroundColor = display.getSystemColor(SWT.COLOR_BLACK);
		foundtextBackgroundColor = display.getSystemColor(SWT.COLOR_WHITE);
		foundtextForegroundColor = display.getSystemColor(SWT.COLOR_MAGENTA);
	    // Freed either by the shell dispose listener from createContents or by the empty-list path
	    // in OpenJob.
	    buttonFont = new FontResource(getParent().getDisplay(), buttonFontName, buttonFontSize, SWT.NORMAL);
		// The lists start empty; createContents fills all four together so their indexes line up.
		return_array = new ArrayList<String>(0);
		return_array_select = new ArrayList<Boolean>(0);
		myButtons = new ArrayList<Button>(0);
		myButtons_original = new ArrayList<Button>(0);
		
	}

	// ===================================================================
	// Create the contents of the dialog and load up widgets 
	// ===================================================================
	private boolean createContents(final Shell   shell, Display display, String[] i_array)
	{ 	  
		  // ---------------------------------------
		  // Get default font resources
		  // ---------------------------------------
	      final FontResource defaultFont = new FontResource(getParent().getDisplay(), fontName, fontHeight, SWT.NORMAL);

		  Color comboBackgroundColor = display.getSystemColor(SWT.COLOR_WHITE);
		  Color comboForegroundColor = display.getSystemColor(SWT.COLOR_BLACK);
		  
		  // ---------------------------------------
		  // Set the layout of the shell
		  // ---------------------------------------
		  FillLayout shellLayout = new FillLayout();
		  // A FillLayout makes the single container take the whole client area of the shell.
		  shell.setLayout(shellLayout);

		  // ======================================
		  // Create container for dialog area
		  // ======================================
		  DialogArea container = new DialogArea(shell, SWT.NULL);	
		  // The container stacks the top, middle and bottom composites through FormAttachments set
		  // further down.
		  FormLayout layout = new FormLayout();
		  layout.marginHeight = 0;
		  layout.marginWidth  = 0;
		  layout.spacing = 0;
		  container.setLayout(layout);
		  
		  // ======================================
		  // Create top composite
		  // ======================================
		  Composite topComp = new Composite(container, SWT.NULL);
		  FormLayout topCompLayout = new FormLayout();
		  topCompLayout.marginWidth  = gap+5;
		  topCompLayout.marginHeight = gap+5; 
		  topCompLayout.spacing = gap+5;
		  topComp.setBackground(topcompBackgroundColor);
		  topComp.setLayout(topCompLayout);
	 	  
		  Button question1Button = new Button(topComp, SWT.FLAT);
	      question1Button.setText ("");
	      question1Button.setVisible(true);
	      question1Button.setEnabled(true);
	      ImageResource qimage = new ImageResource(display, Install.imagesDir.getPath() + File.separator + "HelpIcon.png");
	      question1Button.setImage (qimage.getResource());
	      
		  Button findButton = new Button(topComp, SWT.FLAT);
	      findButton.setText ("&Find: ");
	      findButton.setVisible(true);	     
	      findButton.setEnabled(true);
	      findButton.setFont(buttonFont.getResource());
	      findButton.setToolTipText("Click on button to process Find command.");

	      // An editable drop-down, so the user can either pick a first word from the list or type
	      // a prefix to search for.
	      workCombo = new Combo(topComp,  SWT.DROP_DOWN); 
	      workCombo.setVisible(true);	  
	      workCombo.setEnabled(true); 
	      
	      // ======================================
		  // Create middle composite
	      // NOTE: We'll need a DialogArea container, because I need some of
	      //       its extended functionality to access methods like
	      //       computeSize().
	      // ======================================
		  DialogArea middleComp = new DialogArea(container, SWT.NULL);
          // The FillLayout lets the ScrolledComposite fill the whole middle area.
          FillLayout middleCompLayout = new FillLayout();
		  middleComp.setLayout(middleCompLayout);

	      // ======================================
		  // Create inset composite
		  // ======================================
		  final ScrolledComposite sc1 = new ScrolledComposite (middleComp, SWT.H_SCROLL|SWT.V_SCROLL|SWT.BORDER);
		  // Expanding both ways stretches insetComp to the viewport; the minimum size set later
		  // decides when scrollbars appear.
		  sc1.setExpandHorizontal (true);
		  sc1.setExpandVertical (true);
		  Composite insetComp = new Composite(sc1,SWT.BORDER);  
		  sc1.setContent(insetComp);
		  insetComp.setBackground(comboBackgroundColor);
		  insetComp.setForeground(comboForegroundColor);

		  FormLayout insetCompLayout = new FormLayout();
		  insetCompLayout.marginHeight = 5;
		  insetCompLayout.marginWidth  = 5; 
		  insetCompLayout.spacing = 0;
		  insetComp.setLayout(insetCompLayout);
		  
		  // =====================================================================
		  // Create bottom composite
		  // =====================================================================
		  
		  Composite bottomComp = new Composite(container, SWT.NULL);
		  FormLayout bottomCompLayout = new FormLayout();
		  bottomCompLayout.marginHeight = 10;
		  bottomCompLayout.marginWidth  = 10; 
		  bottomCompLayout.spacing = 5;
		  bottomComp.setLayout(bottomCompLayout);

	      // ======================================
		  // Add question button
		  // ======================================
		  Button question2Button = new Button(bottomComp, SWT.FLAT);
	      question2Button.setText ("");
	      question2Button.setVisible(true);
	      question2Button.setEnabled(true);
	      ImageResource qimage2 = new ImageResource(display, Install.imagesDir.getPath() + File.separator + "HelpIcon.png");
	      question2Button.setImage (qimage2.getResource());

		  // A toggle button; its handler either closes the shell or shows a message and keeps the
		  // dialog open.
		  Button finishButton = new Button(bottomComp, SWT.TOGGLE );
		  // Add the Finish button
		  finishButton.setText("&Customize #EZTPROC Statements");
		  finishButton.setToolTipText("Finish - button completes the selection.");
		  finishButton.setFont(defaultFont.getResource());

		  //  Add the Cancel button
		  Button cancelButton = new Button (bottomComp, SWT.CENTER );
		  cancelButton.setText(" &Cancel ");
		  cancelButton.setToolTipText("Cancel - button exits current dialog without any action");

		  //  Add the fonts to the buttons
		  cancelButton.setFont(defaultFont.getResource());
		 		  
		  // ======================================
		  // Lay out the top composite 
		  // ======================================
		  FormData topCompData = new FormData();
		  // Only left, top and right are attached, so the height of the top strip comes from its
		  // own contents.
		  topCompData.left   = new FormAttachment(0, 0);
		  topCompData.top    = new FormAttachment(0, 0);
		  topCompData.right  = new FormAttachment(100, 0);
		  topComp.setLayoutData(topCompData);
		  
		  FormData question1ButtonData = new FormData();
	      question1ButtonData.left = new FormAttachment (0, 0);
	      // All three top widgets attach their tops to the combo's vertical centre, which keeps
	      // them on one row.
	      question1ButtonData.top = new FormAttachment (workCombo, 0, SWT.CENTER);
	      question1Button.setLayoutData (question1ButtonData);
	      question1Button.setToolTipText("ButtonSelectionSingleDlg: Click on button for help.");
	      
		  FormData findData = new FormData();
		  findData.left = new FormAttachment(question1Button, gap);
		  findData.top = new FormAttachment(workCombo, 0, SWT.CENTER);
		  findButton.setLayoutData(findData);
	      
		  FormData workComboData = new FormData();
		  workComboData.left = new FormAttachment(findButton, 5);
		  workComboData.right = new FormAttachment(100, 0); // Fill up the dialog area
		  workComboData.top = new FormAttachment(workCombo, 0, SWT.CENTER);
		  workCombo.setLayoutData(workComboData);

		  // ======================================
		  // Lay out the middle composite
		  // ======================================
		  FormData middleCompData = new FormData();
		  middleCompData.left   = new FormAttachment(0, 0);
		  // Attached between the top and bottom strips, so the scrolling list takes any space
		  // gained when the shell is resized.
		  middleCompData.top    = new FormAttachment(topComp, 0);
		  middleCompData.right  = new FormAttachment(100, 0);
		  middleCompData.bottom = new FormAttachment(bottomComp, 0);
		  middleComp.setLayoutData(middleCompData);
          
		  // ======================================
		  // Lay out the bottom composite
		  // ======================================
		  FormData bottomCompData = new FormData();
		  bottomCompData.left   = new FormAttachment(0, 0);
		  bottomCompData.right  = new FormAttachment(100, 0);
		  // Pinned to the bottom edge, so the buttons stay at the bottom on resize.
		  bottomCompData.bottom = new FormAttachment(100, 0);
		  bottomComp.setLayoutData(bottomCompData);
		  
		  // ======================================
		  // Lay out question2 button 
		  // ======================================
		  FormData question2ButtonData = new FormData();
	      question2ButtonData.left = new FormAttachment (0, 0);
	      // Lines up the help icon's bottom with the Cancel button's bottom.
	      question2ButtonData.bottom = new FormAttachment (cancelButton,   0, SWT.BOTTOM);
	      question2Button.setLayoutData (question2ButtonData);
	      question2Button.setToolTipText("ButtonSelectionSingleDlg: Click on button for help.");

		  // ======================================
		  // Lay out Finish and Cancel button 
		  // ======================================
		  FormData cancelData = new FormData();
		  cancelData.top = new FormAttachment(0, 0);
		  cancelData.right  = new FormAttachment(100, 0);
		  
		  cancelButton.setLayoutData(cancelData);
		  
		  FormData finishData = new FormData ();
		  finishData.top = new FormAttachment(0, 0);
		  // Finish sits directly left of Cancel, and both are anchored to the right edge.
		  finishData.right = new FormAttachment(cancelButton,0);
		  finishButton.setLayoutData(finishData);
		  
		  // ======================================		  
		  // Fill the button composite
		  //
		  // The buttons are nested in the sc1 composite. 
		  // ======================================		  
		  // Temporarily fill the Find: combo box with wide text so the
		  // computed size leaves room for long items.
          workCombo.setText("WWWWWWWWWWWWWWWWWWWWWWWWWWWWWW");
          
          // Simulate the building of the buttons so that we can compute
		  // ideal size of everything
		  ArrayList<Button> buttons = new ArrayList<Button>(10);
		  // Sixteen sample rows, with the same font and 5-pixel spacing that loadButton uses, so
		  // the preferred size fits about 16 rows whatever the real count; longer lists scroll
		  // inside sc1.
		  for(int j=0; j<16; j++)
		  {
			  Button newButton = new Button(insetComp, SWT.CHECK);
			  newButton.setText("button " + j);
			  newButton.setFont(buttonFont.getResource());
			  buttons.add(j, newButton);
			  FormData data = new FormData();
			  data.left = new FormAttachment(0, 0);
			  if(j == 0)
			  {
				  data.top = new FormAttachment(0, 0);
			  }
			  else
			  {
				  data.top = new FormAttachment(buttons.get(j-1), 5);
			  }
			  newButton.setLayoutData(data);
		  }
		  // Sets the scroll minimum for the sample layout; loadButton sets it again for the real
		  // boxes.
		  sc1.setMinSize(insetComp.computeSize(SWT.DEFAULT, SWT.DEFAULT, true));
		  // Record the preferred sizes computed from the sample buttons
		  Point mSize = middleComp.superComputeSize(SWT.DEFAULT, SWT.DEFAULT, true);
		  middleComp.setPrefSize(mSize);
		  
		  // The container's preferred size is taken while the combo still holds the wide sample
		  // text.
		  Point cSize = container.superComputeSize(SWT.DEFAULT, SWT.DEFAULT, true);
		  container.setPrefSize(cSize);
		  // Clears the sample text before the real items are set.
		  workCombo.setText("");
		  // free up the sample buttons
		  int length = buttons.size();
		  for(int n=0; n<length; n++)
		  {
			  // The samples are disposed so that only the real item boxes remain in insetComp.
			  buttons.get(n).dispose();
		  }

		  int size = i_array.length;
		  dummy_array = new String [1];
		  // Reads i_array[0] before the size check; OpenJob only calls this method when at least
		  // one non-empty line exists, so the array has at least one element.
		  dummy_array[0] = i_array[0];
		  if(size > 0)
		  {
			  workCombo.setItems(dummy_array );
			  workCombo.setText (i_array[0]);
			  // The initial result is the first raw line, which is "" when that line is blank; the
			  // button Finish will then refuse it until something is picked.
			  return_item = i_array[0];
		  }

		  workCombo.setToolTipText(workCombo.getText());

		  // First words of the items, used for the drop down list
		  ArrayList<String> dropList = new ArrayList<String>(0);

		  // Fill return_array, return_array_select, myButtons, and myButtons_original with appropriate stuff.
		  for(int i=0; i<i_array.length; i++)
		  {
			  if(!i_array[i].equals(""))
			  {
				// Only the first space-separated word of each line goes into the drop-down list.
				ArrayList <String> temp_words = ParseEztString.parseWords(i_array[i], ' ');  
				if (temp_words.size() > 0)
					dropList.add(temp_words.get(0));

				  return_array.add(i_array[i]);
 
					// Every entry starts flagged true; the visible check state is set separately
					// on the buttons.
					return_array_select.add(true);
					
					//create null items so that they can be replaced with real buttons later.
					myButtons.add(null);				
					myButtons_original.add(null);
			  }
		  }
		  
		  // take an evenly spaced subset of at most 32 entries of dropList for the drop down list
		  int k=0;
		  int list_size = 32;
		  // For example, 100 first words give a step of 100/32 = 3, so indexes 0, 3, ..., 93 are
		  // taken and the loop stops at 32 entries; 20 words give a step of 0, raised to 1, so all
		  // 20 are taken.
		  int drop_x = dropList.size()/( list_size);
		  if (drop_x == 0) 
			  drop_x = 1;	// step through every entry
		  String [] temp_array = new String [list_size];
		  int j=0, n=0;
		  while(j < dropList.size() && n < list_size)
		  {
			  // jump over the list so get a smaller subset
			  Guilog.out_println (_classStr + ": j=" + j + " dropList.size()=" + dropList.size() + " n=" + n + " drop_x=" +  drop_x);
			  temp_array[n] = dropList.get(j);

			  j += drop_x;
			  n++;
		   }
		   // Copies only the n filled slots, so the combo gets no null items.
		   dummy_array = new String [n]; // the actual n entries
		   for(j=0; j<n; j++)
		   {
			   dummy_array[j] = temp_array[j];
		   }
		  
		  workCombo.setItems(dummy_array);		  
		  // The combo shows the first sampled word, while return_item still holds the full line
		  // set above.
		  workCombo.setText(dummy_array[0]);

		  // Creates the real boxes for every null placeholder added above.
		  loadButton(shell, sc1, insetComp);
		  sc1.setShowFocusedControl(true);
		  // Marks the first box as the current pick; index 0 exists because at least one non-empty
		  // line was added.
		  return_array_select.set(0, true);
		  myButtons.get(0).setSelection(true);
		  myButtons.get(0).setGrayed(true);
		  myButtons.get(0).forceFocus();

		  // ---------------------------------------
		  // Add listeners
		  // ---------------------------------------
		  // add question button listener
		  question1Button.addSelectionListener(new SelectionAdapter() 
		  {
			  public void widgetSelected(SelectionEvent event) 
			  {
				  // The help page is named after _classStr in the tool tip document folder, and
				  // Program.launch opens it with the system's handler.
				  String helpFile = Install.toolTipDocument + File.separator + _classStr + ".html";
				  Program.launch(helpFile);
			  }
		  });

		  // add find button listener
		  findButton.addSelectionListener(new SelectionAdapter() 
		  {
			  public void widgetSelected(SelectionEvent event) 
			  {
				  // Searches the loaded lines for the prefix typed or picked in the combo.
				  findCommandSelected( sc1, workCombo );
			  }
		  });

		  // add pulldown listener
		  workCombo.addSelectionListener(new SelectionAdapter() {
			  public void widgetSelected(SelectionEvent event) 
			  {	
				  // Picking a word from the drop-down runs the same prefix search.
				  findCommandSelected(sc1, workCombo);
			  }
		  });

		  workCombo.addKeyListener(new KeyAdapter() 
		  {
			  public void keyPressed(KeyEvent e)
			  {
			  }
			  public void keyReleased(KeyEvent e)
			  {

			    // Keeps the tooltip matching the text typed so far.
			    workCombo.setToolTipText(workCombo.getText());

				// Enter in the combo runs the search without the Find button.
				if(e.keyCode == SWT.CR)
				{
					findCommandSelected( sc1, workCombo );
				}	
			  }
		  });

		  // Add the finish listener
		  finishButton.addSelectionListener(new SelectionAdapter() {
			  public void widgetSelected(SelectionEvent event) {
				  // return_item is "" after a box is unchecked, after Enter unchecks a box, and
				  // after a Find with no match, so the dialog only closes with a line picked.
				  if (return_item.equals(""))
			  		{
						  TroubleWidget.open(getDialogShell(), "An item must be selected, or press Cancel to exit");
						  return;
			  		}
				  finish_hit = true;
				  // Disposing the shell ends the dialog and leaves return_item as the result.
				  shell.dispose();
			  }
		  });

		  // add question button listener
		  question2Button.addSelectionListener(new SelectionAdapter() 
		  {
			  public void widgetSelected(SelectionEvent event) 
			  {
				  String helpFile = Install.toolTipDocument + File.separator + _classStr + ".html";
				  Program.launch(helpFile);
			  }
		  });

		  // add cancel listener
		  cancelButton.addSelectionListener(new SelectionAdapter() {
			  public void widgetSelected(SelectionEvent event) 
			  {
				  // The result is cleared before disposal, so open returns null after Cancel.
				  cancelSelected();
				  shell.dispose();
			  }
		  });
		  // ---------------------------------------
		  // Dispose of the resources used by this dialog
		  // ---------------------------------------
		  shell.addDisposeListener(new DisposeListener() {
			  public void widgetDisposed(DisposeEvent e) {
				  // Frees the fonts and help icons created for this dialog when the shell closes
				  // by any route.
				  defaultFont.dispose();
				  buttonFont.dispose();
				  qimage.dispose();
				  qimage2.dispose();
			  }
		  });

		  // Sizes the shell to the preferred sizes stored from the sample layout.
		  shell.pack(true);
		  return true;
	}

	// ===================================================================
	// Load buttons into a composite.
	// ===================================================================
	private void loadButton(final Shell   shell, final ScrolledComposite sc, Composite insetComp)
	{
		// Each loaded line gets one slot; the loop visits every index.
		loop_limit = return_array.size();

		boolean wcheckChecked = false;

		//create buttons only for entries that don't have one yet
		for(int i=0; i<loop_limit; i++)
		{
			boolean button_null = false;
			// Only null placeholders get a box, so a second call would not create duplicates.
			if(myButtons.get(i) == null) // create if not in list
			{	
				button_null = true;
			}

			if(button_null)
			{
				final Button workButton = new Button(insetComp, SWT.CHECK);
				workButton.setForeground(buttonForgroundColor);
				workButton.setBackground(buttonBackgroundColor);
				workButton.setFont(buttonFont.getResource());
				String text = return_array.get(i);
				workButton.setText(text);
				workButton.setToolTipText(text);
				wcheckChecked = return_array_select.get(i);
				// New boxes start unchecked; createContents checks the first one after this method
				// returns.
				workButton.setSelection(false);
				workButton.setVisible(true);	     
				workButton.setEnabled(true);

				FormData wcheckData = new FormData ();
				// Each box is attached 5 pixels below the box at the previous index; this works
				// because boxes are created in index order, so index i-1 already holds a button.
				if(i != 0)
				{
					wcheckData.top = new FormAttachment(myButtons.get(i-1), 5);
				}
				else
				{
					wcheckData.top = new FormAttachment(0, 0);

				}
				wcheckData.left = new FormAttachment (0, 0);
				// Update the foreground color
				workButton.setForeground(buttonForgroundColor);
				workButton.setBackground(buttonBackgroundColor);
				workButton.setFont(buttonFont.getResource());
				workButton.setGrayed(false);

				//the null placeholder is replaced with the new button
				myButtons.set(i, workButton);
				if(button_null) myButtons_original.set(i, workButton);

				myButtons.get(i).setLayoutData(wcheckData);

				workButton.addKeyListener(new KeyAdapter()
				{
					public void keyPressed(KeyEvent e)
					{		
						// Tab gets no handling in this listener.
						if(e.keyCode == SWT.TAB)
						{
							return;
						}

						else if(e.keyCode == SWT.CR)
						{
							// Enter toggles this box and makes it the only checked one.
							processEnter(sc, e);
							return;
						}

						int keyCode = e.keyCode;
						if(e.keyCode == SWT.ARROW_DOWN || e.keyCode == SWT.ARROW_UP)
						{
							// Up and Down move focus to the neighbouring box.
							processArrow(sc, e);
						}

					}
					public void keyReleased(KeyEvent e)
					{

						int keyCode = e.keyCode;
					}	    	
				});


				workButton.addSelectionListener(new SelectionAdapter() 
				{
					// Acts as a single-choice list: the result and combo are cleared first, then
					// only the entries whose text equals the clicked box's text stay checked, and
					// only if the click checked it. For example, checking "B x" among "A", "B x",
					// "C" checks that box, highlights it and sets the combo and return_item to "B
					// x", while "A" and "C" are unchecked; unchecking it leaves every box
					// unchecked and return_item "".
					public void widgetSelected(SelectionEvent event) 
					{
						Guilog.out_println (_classStr + ": In addSelectionListener");

						int i = 0;
						boolean buttonChecked = workButton.getSelection();				

						String text = workButton.getText();

						{
							workCombo.setText("");	  
							return_item = "";
							workCombo.setToolTipText(workCombo.getText());

							workCombo.setItems(dummy_array);

							for(i=0; i<return_array.size(); i++)
							{
								String array_text = return_array.get(i);
								// Matching is by text, so duplicate lines are all checked
								// together.
								if(array_text.equals(text) && buttonChecked )
								{
									return_array_select.set(i, buttonChecked);
									(myButtons.get(i)).setSelection(buttonChecked);

									// Update the foreground color
									myButtons.get(i).setForeground(foundtextBackgroundColor);
									myButtons.get(i).setForeground(foundtextForegroundColor);
									myButtons.get(i).setGrayed(buttonChecked);
									workCombo.setToolTipText(workCombo.getText());
									workCombo.setItems(dummy_array);	  
									workCombo.setText(text);  
									return_item = text;
									workCombo.setToolTipText(workCombo.getText());

									workCombo.setVisible(true);	     
									workCombo.setEnabled(true); 
								}
								else
								{
									// Every other entry is unchecked, ungrayed and drawn in the
									// plain item color.
									myButtons.get(i).setSelection(false);
									myButtons.get(i).setGrayed(false);

									// Update the foreground color
									myButtons.get(i).setForeground(itemtextBackgroundColor);
									myButtons.get(i).setForeground(itemtextForegroundColor);
								}	
							}            
						}	

					}

				});

			}
		}

		// Recomputes the scroll minimum from the real boxes so every row can be scrolled into
		// view.
		sc.setMinSize(insetComp.computeSize(SWT.DEFAULT, SWT.DEFAULT, true));
		insetComp.setRedraw(true);
		insetComp.redraw();
		return;

	}

	// ===================================================================
	// Load history items.  
	// ===================================================================
	private String[] loadString(Shell shell)
	{
		HistoryFileManager fileManager = new HistoryFileManager();
		boolean fix_separator = false;

		// Reads the lines from the path that open stored in hists_dirList.
		return fileManager.loadFileStringArray( shell, hists_dirList, true, fix_separator);
	}

	// ==============================================================
	// Process arrow.
	// ==============================================================
	private void processArrow(final ScrolledComposite sc1, KeyEvent e)
	{
		Guilog.out_println (_classStr + ": In process arrow");
		// The source is always one of the item boxes, because this listener is only added to them.
		Button stext = (Button)e.getSource(); 
		for(int i=0; i<myButtons.size(); i++)
		{
			if(stext.equals(myButtons.get(i)) )
			{
				if (e.keyCode == SWT.ARROW_UP ) 
				{	
					// Clamped at the ends: Up on the first box keeps focus there, and Down on the
					// last box stays on the last.
					i--; 
					if (i < 0 )
						i = 0; 	
				}
				else if (e.keyCode == SWT.ARROW_DOWN ) 
				{	
					i++; 
					if (i >= myButtons.size() )
						i = myButtons.size() - 1; 	
				}
				myButtons.get(i).setFocus();
				sc1.setShowFocusedControl(true);
				// Setting i past the end stops the loop after the first matching box.
				i = myButtons.size();
			}
		}
	}

	private void processTab(final ScrolledComposite sc1, KeyEvent e)
	{
		Guilog.out_println (_classStr + ": In process tab");
		Button stext = (Button)e.getSource(); 
		int coffset = 0;
		for(int i=0; i<myButtons.size(); i++)
		{
			if(stext.equals(myButtons.get(i)) )
			{
				// Same clamping as processArrow, with shifton choosing the direction instead of
				// the arrow key.
				if (shifton ) 
				{	
					i--; 
					if (i < 0 )
						i = 0; 	
				}
				else if (!shifton ) 
				{	
					i++; 
					if (i >= myButtons.size() )
						i = myButtons.size() - 1; 	
				}
				myButtons.get(i).setFocus();
				sc1.setShowFocusedControl(true);
				i = myButtons.size();
			}
		}
	}
	
	public void findCommandSelected(final ScrolledComposite sc1, Combo workCombo)
	{
		workCombo.setToolTipText(workCombo.getText());
		String text = workCombo.getText();
		// Cleared first, so a search with no match leaves no result and Finish refuses to close.
		return_item = "";

		boolean item_found = false;
		boolean first_found = false;			
		for(int i=0; i<return_array.size(); i++)
		{
			String array_text = return_array.get(i);

			// set all to upper case so can match upper and lower case strings
			array_text = array_text.toUpperCase();
			// Case is ignored by upper-casing both sides, so "ab*" matches "ABC DEF" once the
			// trailing '*' is removed.
			text = text.toUpperCase();

			// remove a trailing wildcard char
			if(text.endsWith("*"))
				text = text.substring(0, text.length()-1);

			// Every box is unchecked first, so at most one stays checked after the search.
			myButtons.get(i).setSelection(false);
			myButtons.get(i).setGrayed(false);
			// A prefix test, so empty combo text matches every line: all are highlighted and the
			// first one is checked.
			if(array_text.startsWith(text) )
			{
				myButtons.get(i).setForeground(foundtextBackgroundColor);
				myButtons.get(i).setForeground(foundtextForegroundColor);

				// Only the first match is checked, focused, scrolled into view and taken as the
				// result; later matches are just highlighted.
				if(!first_found)
				{
					myButtons.get(i).setSelection(true);
					myButtons.get(i).setGrayed(true);

				    myButtons.get(i).setFocus();
			        sc1.setShowFocusedControl(true);

			    	first_found = true;
					return_item = myButtons.get(i).getText();
				}	
				item_found = true;
			}
			else
			{
				myButtons.get(i).setForeground(itemtextBackgroundColor);
				myButtons.get(i).setForeground(itemtextForegroundColor);
			}

		}

		if(!item_found)
		{
			// The search only reports the miss; all boxes are left unchecked and return_item stays
			// "".
			TroubleWidget.open(getDialogShell(), "Item not found");
			return;
		}
	}
	
	private void processEnter(final ScrolledComposite sc1, KeyEvent e)
	{
		Button stext = (Button)e.getSource(); 
		for(int i=0; i<myButtons.size(); i++)
		{
			if(stext.equals(myButtons.get(i)) )
			{
				// Enter toggles the box in code, so the result and the other boxes are updated
				// here.
				stext.setSelection(!stext.getSelection());				
				stext.setFocus();
				sc1.setShowFocusedControl(true);

				if(stext.getSelection())
				{
					stext.setGrayed(true);
					return_item = stext.getText();
				}
				else
				{	
					stext.setGrayed(false);
					return_item = "";
				}
				i = myButtons.size();
			}
		}

		boolean checked = stext.getSelection();
		// After checking, every other box is unchecked and ungrayed, so one box at most stays
		// checked.
		if(checked)
		{
			for(int i=0; i<myButtons.size(); i++)
			{
				if(!stext.equals(myButtons.get(i)))
				{
					myButtons.get(i).setSelection(!checked);
					myButtons.get(i).setGrayed(!checked);
				}
			}
		}
	}
	// Handles the cancel
	@Override
	public void cancelSelected() 
	{
		// Nulls the result, so open returns null after Cancel.
		return_array = null;			 
		return_item = null;
		finish_hit = false;
	}	

}
