/*
 * Provides a modal dialog for trying out token parsing: the user types test text, a separator
 * character and a parens choice, and the action button shows the resulting tokens. open builds the
 * shell and its icon, calls createContents to lay out the widgets and wire the button handlers,
 * then blocks in an event loop until the shell is disposed. On each click the action handler reads
 * all three combos, picks ParseEztString.parseWords or parseWordsNoParens from the parens text,
 * formats one indexed line per token and passes the report to TroubleWidget.open. isInteger is
 * separate from this flow and only records whether a string parses as an int.
 */
package dialogues;

import java.io.File;
import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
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

/**
 * <p>TestWidgetDialog</p>
 * <p>Description: A modal dialog that allows user to enter some text
 * and check the output of different options for parsing that text.
 * The initial text 9999999999999999999999999999999999 is used to
 * determine the optimal size for the shell.</p>
 */
public class TestWidgetDialog extends DialogBase{
   
   /**
    * Held only through setMessage and getMessage; nothing else in this class reads it.
    */
   private String                         message;
   private String                         action;
   private boolean                       integer = false; // Set by isInteger
   private int                         userLimit = 64; // Default userLimit.
   
   /**
    * Constructor.
    */
   public TestWidgetDialog(Shell parent, int style, String title){
       super(parent, style);
       // In SWT button text the ampersand marks the following letter as the mnemonic, so T
       // activates the button; the surrounding spaces widen the button.
       action = " &Testit ";
       // open reads this back through getText to title the dialog shell.
       setText(title);
   }
   
   public void setMessage(String message){
       this.message = message;
   }
   
   public String getMessage(){
       return message;
   }
   
   /**
    *  Open a dialog box
    */
   public void open(String i_currentLimit,
                    String i_archiveHistory, 
                    Integer i_limit,
                    String i_help){

       Shell parent = getParent();
       Display display = parent.getDisplay();
       // The shell style is fixed here, independent of the style given to the constructor, and
       // APPLICATION_MODAL blocks input to the other windows of the application while it is open.
       Shell shell = new Shell(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);

       /*
        *  Handle image dispose
        */
       final Image image = new Image (display, Install.imagesDir.getPath()+File.separator+"logo_mini_icon_64.bmp");
       shell.setImage (image);
       shell.setText(getText());
       // SWT images hold operating system resources that are not freed automatically, so the icon
       // is disposed together with the shell; each call to open loads a fresh image.
       shell.addDisposeListener(new DisposeListener() {
           public void widgetDisposed(DisposeEvent ev) {
               image.dispose();
           }
       });

       // Contents must be created and packed before shell.open so the shell appears at its
       // computed size.
       createContents(shell, display);

       shell.open();
       Guilog.out_println("TestWidgetDialog: Entered TestWidgetDialog");
       // Standard SWT loop: open does not return until Cancel or the window close button disposes
       // the shell, so callers block here.
       while (!shell.isDisposed()) {
           if (!display.readAndDispatch())
               display.sleep();
       }
       Guilog.out_println("TestWidgetDialog: Exit TestWidgetDialog");
   }

   /**
    *  Creates the dialog's contents
    */
   private void createContents(final Shell shell, Display display){
	   
	   // The GC is needed only to read the shell font metrics and is disposed at once to release
	   // its handle; the width and height are only logged.
	   GC gc = new GC(shell);
	   FontMetrics fm = gc.getFontMetrics();
	   gc.dispose();
	   int fontWidth = fm.getAverageCharWidth();
	   Guilog.out_println("TestWidgetDialog: average font width: "+fontWidth);
       int fontHeight = fm.getHeight();
       Guilog.out_println("TestWidgetDialog: font height: "+fontHeight);
       
       // FillLayout makes the single container occupy the whole shell client area.
       FillLayout shellLayout = new FillLayout();
       shell.setLayout(shellLayout);
       
       /* create main composite */
       final DialogArea container = new DialogArea(shell, SWT.NONE);
       FormLayout form = new FormLayout();
       form.marginWidth = 10;
       form.marginHeight = 10;
       // spacing is the gap FormLayout inserts between controls attached to each other, here 10
       // pixels between stacked groups.
       form.spacing = 10;
       container.setLayout(form);

       Group group1 = new Group(container, SWT.NONE);
       group1.setVisible(true);
       group1.setEnabled(true);
       FormLayout group1FormLayout = new FormLayout();
       group1FormLayout.marginWidth = 10;
       group1FormLayout.marginHeight = 10;
       group1FormLayout.spacing = 5;
       group1.setLayout(group1FormLayout);

       Label testWidgetLabel = new Label(group1, SWT.NONE);
       testWidgetLabel.setText("Test Text: ");
       testWidgetLabel.setVisible(true);
       testWidgetLabel.setEnabled(true);
       
       Combo testTextBox = new Combo(group1, SWT.DROP_DOWN);
       testTextBox.setVisible(true);
       testTextBox.setEnabled(true);

       /*
        *  Separator character
        */
       Group group2 = new Group(container, SWT.NONE);
       group2.setVisible(true);
       group2.setEnabled(true);
       FormLayout group2FormLayout = new FormLayout();
       group2FormLayout.marginWidth = 10;
       group2FormLayout.marginHeight = 10;
       group2FormLayout.spacing = 5;
       group2.setLayout(group2FormLayout);

       Label sepCharLabel = new Label(group2, SWT.NONE);
       sepCharLabel.setText("Separator: ");
       sepCharLabel.setVisible(true);
       sepCharLabel.setEnabled(true);
       
      Combo sepCharBox = new Combo(group2, SWT.DROP_DOWN);
      sepCharBox.setVisible(true);
      sepCharBox.setEnabled(true);
      // A single space as the default means an untouched separator box parses on spaces.
      sepCharBox.setText(" "); 
      
      Group group3 = new Group(container, SWT.NONE);
      group3.setVisible(true);
      group3.setEnabled(true);
      FormLayout group3FormLayout = new FormLayout();
      group3FormLayout.marginWidth = 10;
      group3FormLayout.marginHeight = 10;
      group3FormLayout.spacing = 5;
      group3.setLayout(group3FormLayout);

      Label useParensLabel = new Label(group3, SWT.NONE);
      useParensLabel.setText("Parens:");
      useParensLabel.setVisible(true);
      useParensLabel.setEnabled(true);
      
     Combo useParensBox = new Combo(group3, SWT.DROP_DOWN);
     useParensBox.setVisible(true);
     useParensBox.setEnabled(true);
     // Starting with a space means the parens choice reads as not 'y', so parseWordsNoParens is
     // used until the user types y.
     useParensBox.setText(" ");

      /*
       *  Bottom row: Action and cancel buttons
       */
      Composite bottomComp = new Composite(container, SWT.NONE);
      FormLayout bottomCompLayout = new FormLayout();
      bottomCompLayout.marginWidth = 0;
      bottomCompLayout.marginHeight = 0;
      bottomCompLayout.spacing = 5;
      bottomComp.setLayout(bottomCompLayout);

      Button actionButton = new Button(bottomComp, SWT.PUSH);  
      actionButton.setText(action);
      actionButton.setVisible(true);
      actionButton.setEnabled(true);
      // Pressing Enter anywhere in the shell triggers the test action.
      shell.setDefaultButton(actionButton);

      Button cancelButton = new Button(bottomComp, SWT.PUSH);
      cancelButton.setText(" &Cancel ");
      cancelButton.setVisible(true);
      cancelButton.setEnabled(true);
      cancelButton.setToolTipText ("Exit this dialog without any action");

      /* *****************Make layout data form attachments**************************** */

      /* *****************Make layout data for top level groups********************** */

      FormData group1Data = new FormData();
      group1Data.left = new FormAttachment(0);
      group1Data.right = new FormAttachment(100);
      group1Data.top = new FormAttachment(0);
      // Attaching left to 0 percent and right to 100 percent stretches the group across the full
      // container width.
      group1.setLayoutData(group1Data);

      FormData group2Data = new FormData();
      group2Data.left = new FormAttachment(0);
      group2Data.right = new FormAttachment(100);
      // Attaching top to group1 places group2 directly below it, so the three groups stack
      // vertically in creation order.
      group2Data.top = new FormAttachment(group1, 0);
      group2.setLayoutData(group2Data);

      FormData group3Data = new FormData();
      group3Data.left = new FormAttachment(0);
      group3Data.right = new FormAttachment(100);
      group3Data.top = new FormAttachment(group2, 0);
      group3.setLayoutData(group3Data);

      FormData bottomCompData = new FormData();
      bottomCompData.left = new FormAttachment(0,0);
      bottomCompData.top = new FormAttachment(group3, 0);
      bottomCompData.right = new FormAttachment(100, 0);
      // The bottom edge is pinned to the container bottom, so any extra vertical space goes to the
      // button row rather than the groups.
      bottomCompData.bottom = new FormAttachment(100, 0);
      bottomComp.setLayoutData(bottomCompData);

      /* *****************Make layout data for group1 ********************************* */

      FormData testWidgetLabelData = new FormData();
      testWidgetLabelData.left = new FormAttachment(0,0);
      // Aligning the label top with the combo using SWT.CENTER centers the label vertically
      // against the combo.
      testWidgetLabelData.top = new FormAttachment(testTextBox,0, SWT.CENTER);
      testWidgetLabel.setLayoutData(testWidgetLabelData);
      
      FormData testTextBoxData = new FormData();
      testTextBoxData.left = new FormAttachment(testWidgetLabel,0);
      // The combo starts right after its label and stretches to the group edge, so all extra width
      // goes to the input.
      testTextBoxData.right = new FormAttachment(100,0);
      testTextBoxData.top = new FormAttachment(0,0);
      testTextBox.setLayoutData(testTextBoxData);
      
      /* *****************Make layout data for group2 ********************************* */
      
      FormData sepCharLabelData = new FormData();
      sepCharLabelData.left = new FormAttachment(0,0);
      sepCharLabelData.top = new FormAttachment(sepCharBox,0, SWT.CENTER); 
      sepCharLabel.setLayoutData(sepCharLabelData);
      
      FormData sepCharBoxData = new FormData();
      sepCharBoxData.left = new FormAttachment(sepCharLabel,0);
      sepCharBoxData.right = new FormAttachment(100,0);
      sepCharBoxData.top = new FormAttachment(0,0);
      sepCharBox.setLayoutData(sepCharBoxData);
      
      /* *****************Make layout data for group3 ********************************* */
      
      FormData useParensLabelData = new FormData();
      useParensLabelData.left = new FormAttachment(0,0);
      useParensLabelData.top = new FormAttachment(useParensBox,0, SWT.CENTER); 
      useParensLabel.setLayoutData(useParensLabelData);
      
      FormData useParensBoxData = new FormData();
      useParensBoxData.left = new FormAttachment(useParensLabel,0);
      useParensBoxData.right = new FormAttachment(100,0);
      useParensBoxData.top = new FormAttachment(0,0);
      useParensBox.setLayoutData(useParensBoxData);
      
      /* *****************Make layout data for bottom composite**************************** */

      FormData cancelButtonData = new FormData();
      // Cancel is anchored at the right edge of the button row.
      cancelButtonData.right = new FormAttachment(100, 0);
      cancelButtonData.top = new FormAttachment(0, 0);
      cancelButton.setLayoutData(cancelButtonData);

      /*
       *  add action button
       */
      FormData actionButtonData = new FormData();
      // The action button's right edge attaches to the cancel button, placing it immediately to
      // its left with the row's 5 pixel spacing between them.
      actionButtonData.right = new FormAttachment(cancelButton, 0);
      actionButtonData.top = new FormAttachment(0, 0);
      actionButton.setLayoutData(actionButtonData);
      
      actionButton.setToolTipText
      ("Click to Perform test");
   
      /* *****************Optimal size of combo**************************** */
      
      testTextBox.setText("9999999999999999999999999999999999");
      
      // The preferred size is measured while the combo holds the 34 digit sample text and stored
      // on the container, so the dialog width fits that much text instead of an empty combo.
      Point cSize = container.superComputeSize(SWT.DEFAULT,SWT.DEFAULT,true);
      container.setPrefSize(cSize);
      // The sample text is cleared once measured so the user starts with an empty test field.
      testTextBox.setText("");

      testTextBox.setText("");
      testTextBox.setVisible(true);
      testTextBox.setEnabled(true);

      testTextBox.addSelectionListener(new SelectionAdapter(){
          public void widgetSelected(SelectionEvent event){
              // The tooltip is refreshed from the combo text whenever a selection event fires, so
              // long entries can be read in full.
              testTextBox.setToolTipText(testTextBox.getText());
          }
      });
   
      /* *****************Set Handler for action Button**************************** */
      
      actionButton.addSelectionListener(new SelectionAdapter(){
          public void widgetSelected(SelectionEvent event){
              // Values are read at click time, so edits made between clicks are always used.
              String mytext = testTextBox.getText();
              // Appending a space guarantees charAt(0) has a character: an empty box gives ' ', a
              // box holding ",;" gives ',' and only the first character counts.
              char sepchar = (sepCharBox.getText()+" ").charAt(0);
              // Appending "n" makes an empty box read as 'n'; only a lowercase y as the first
              // character selects parseWords, so "Yes" gives 'Y' and takes the no parens branch.
              char useParens = (useParensBox.getText()+"n").charAt(0);
              String msg = "";
              ArrayList<String> array;
              if(useParens == 'y'){
                 array = ParseEztString.parseWords(mytext, sepchar);
                 msg = "TestWidgetDialog_new: array.size()="+array.size()+
                           " sepchar="+sepchar+" ParseWords text="+mytext+
                           "\n"+
                           "\n";
              }else{
                  array = ParseEztString.parseWordsNoParens(mytext, sepchar);
                  msg = "TestWidgetDialog_new: array.size()="+array.size()+
                          " sepchar="+sepchar+" parseWordsNoParens text="+mytext+
                          "\n"+
                          "\n";
              }
              // Each token becomes one line, for example tokens abc and de give index(0)
              // token=<abc> then index(1) token=<de>, with the angle brackets showing leading or
              // trailing spaces.
              for(int j=0; j<array.size(); j++){
                  msg += "index("+j+") token=<"+array.get(j)+ ">" + "\n";
              }
              // The finished report goes to TroubleWidget.open; the dialog itself stays open for
              // further tests.
              TroubleWidget.open(msg);
          }
        }
      );
      
      /* *****************Set Handler for Cancel Button**************************** */
               
      cancelButton.addSelectionListener(new SelectionAdapter(){
          public void widgetSelected(SelectionEvent event){
            // The disposed check avoids calling close on a shell that is already gone.
            if(!shell.isDisposed())shell.close();
          }
        }
    );
    // pack sizes the shell to the preferred size of its contents, which includes the size stored
    // on the container above.
    shell.pack();
   }
   
   /**
    * Returns the input unchanged and records in the integer field whether it parses as an int. An
    * empty string sets false without parsing; "42" and "-7" set true, while "4a" or a value beyond
    * the int range such as "9999999999" make parseInt throw NumberFormatException and set false. A
    * null input throws NullPointerException from length().
    */
   public String isInteger(String input)
   {
      if(input.length() < 1){
         integer = false;
         return input;
      }
      try
      {
         Integer.parseInt(input);
         integer = true;
      }
      catch(NumberFormatException e)
      {
         integer = false;
      }
      return input;
   }
}
