/*
 * Runs a standalone SWT window for exercising AttribComposite: main creates the Display and Shell
 * and hands them to run, which fills an AttribComposite with 50 labels and adds a side panel of
 * buttons and text fields. The buttons call scrollUp, scrollDown, insert and delete on the
 * composite, with offset and count read from the text fields. The event loop runs until the shell
 * is disposed. The ColorResource and FontResource cache sizes are printed before the loop and
 * after the display is disposed.
 */
package pelmeLor;

import java.io.PrintStream;
import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Standalone main() method intended to allow testing of the
 * AttribComposite class.
 *
 */
public class MainAttribComposite {

	/**
	 * Both streams point to System.out, so the "error" lines also appear on standard output.
	 */
	private static PrintStream theOutputLog = System.out;
	private static PrintStream theErrorLog = System.out;
	
	/**
	 * Builds the test window and runs the event loop until the shell
	 * is disposed.
	 */
	public static void run(Display display, Shell shell) {

	    // make the GUI element occupy the entire shell
	    shell.setLayout(new FillLayout());
	    shell.setText("My Window");

	    // instantiate an instance of your custom composite
	    AttribComposite mywin = new AttribComposite(new AppContext(), shell, SWT.NONE );
	    {
	       	// Initial fill: the strings "Label: 0" through "Label: 49" are inserted starting at
	       	// offset 0, and each is also echoed to the output log.
	       	int off = 0;
	       	int len = 50;
	       	ArrayList<String> ll = new ArrayList<String>(len);
	    	for (int ii = 0; ii < len; ii++) {
	    		String str = new String("Label: "+ii);
	    		ll.add(str);
	       		theOutputLog.println(str);
	       	}
	    	mywin.insert(off, len, ll);
	    	mywin.setRowDimFromFont(20);
	    	mywin.layout(true);
	    }
	    {
	    	// This is the shell's second child, so FillLayout, which is horizontal by default,
	    	// places it beside the AttribComposite.
	    	Composite posControls = new Composite(shell,SWT.NONE);
	    	RowLayout rowLayout = new RowLayout();
	    	rowLayout.wrap = false;
	    	rowLayout.pack = false;
	    	rowLayout.justify = true;
	    	rowLayout.type = SWT.VERTICAL;
	    	rowLayout.marginLeft = 5;
	    	rowLayout.marginTop = 5;
	    	rowLayout.marginRight = 5;
	    	rowLayout.marginBottom = 5;
	    	rowLayout.spacing = 5;
		    posControls.setLayout(rowLayout);
   	
		    Button upBut = new Button(posControls, SWT.PUSH);
		    Button downBut = new Button(posControls, SWT.PUSH);
		    Button insertBut = new Button(posControls, SWT.PUSH);
		    Button deleteBut = new Button(posControls, SWT.PUSH);

	    	Composite textArea = new Composite(posControls,SWT.NONE);
	    	// With two columns, each Label is paired with the Text created right after it, so
	    	// creation order decides the pairing.
	    	GridLayout gridLayout = new GridLayout();
	    	gridLayout.numColumns = 2;
	    	textArea.setLayout(gridLayout);

	    	Label label1 = new Label(textArea,SWT.RIGHT | SWT.SHADOW_NONE);
	    	label1.setText("Label String");
	    	Text elementString = new Text(textArea, SWT.SINGLE | SWT.CENTER);

	    	Label label2 = new Label(textArea,SWT.RIGHT | SWT.SHADOW_NONE);
	    	label2.setText("Label ID");
	    	Text elementId = new Text(textArea, SWT.SINGLE | SWT.CENTER);

	    	Label label3 = new Label(textArea,SWT.RIGHT | SWT.SHADOW_NONE);
	    	label3.setText("Number of Elements");
	    	Text numElements = new Text(textArea, SWT.SINGLE | SWT.CENTER);
	    	
	    	upBut.setText("Move Up");
	    	downBut.setText("Move Down");
	    	insertBut.setText("Insert Label");
	    	deleteBut.setText("Delete Label");

	    	upBut.addSelectionListener(new SelectionAdapter() {
	    		public void widgetSelected(SelectionEvent e) {
	    			// Each click passes a step of 1; the matching Move Down handler does the same
	    			// in the other direction.
	    			mywin.scrollUp(1);
	    		}
	    	});

	    	downBut.addSelectionListener(new SelectionAdapter() {
	    		public void widgetSelected(SelectionEvent e) {
	    			mywin.scrollDown(1);
	    		}
	    	});
	    	
	    	insertBut.addSelectionListener(new SelectionAdapter() {
	    		public void widgetSelected(SelectionEvent e) {
	    			String str_off = elementId.getText();
	    			String str_len = numElements.getText();
	    			// If a field fails to parse, the message is printed and the values parsed so
	    			// far are kept. For example, offset "3" and count "x" leave off=3 and len=0,
	    			// so insert receives an empty list.
	    			int off = 0;
	    			int len = 0;
	    			try {
	    				off = Integer.parseInt(str_off);
	    				len = Integer.parseInt(str_len);
	    			}
	    			catch (NumberFormatException ee) {
	    				theOutputLog.println(ee.getMessage());
	    			}
	    			String str = elementString.getText();
	    			ArrayList<String> ll = new ArrayList<String>();
	    			// The list holds len copies of the same label text.
	    			for(int ii=0;ii<len;ii++) {
	    				ll.add(str);
	    			}
	    			mywin.insert(off, len, ll);
	    	    	mywin.layout(true);
	    		}
	    	});

	    	deleteBut.addSelectionListener(new SelectionAdapter() {
	    		public void widgetSelected(SelectionEvent e) {
	    			String str_off = elementId.getText();
	    			String str_len = numElements.getText();
	    			// Same parse rule as insert; if both fields are blank, delete is called with
	    			// (0, 0).
	    			int off = 0;
	    			int len = 0;
	    			try {
	    				off = Integer.parseInt(str_off);
	    				len = Integer.parseInt(str_len);
	    			}
	    			catch (NumberFormatException ee) {
	    				theOutputLog.println(ee.getMessage());
	    			}
	    			mywin.delete(off, len);
	    	    	mywin.layout(true);
	    		}
	    	});
	    }
	    // The size is computed after all children exist, so the shell opens at its preferred size.
	    shell.setSize(shell.computeSize(SWT.DEFAULT, SWT.DEFAULT, true));
	    shell.open();

	    // Printing the counts here and again after display.dispose() lets the two cache sizes be
	    // compared.
	    theErrorLog.println("Total number of allocated colors: "+ColorResource.cache.size()); 
	    theErrorLog.println("Total number of allocated fonts: "+FontResource.cache.size()); 

	    boolean ret = true;
	    while (!shell.isDisposed() ) {
	      // readAndDispatch returns false when no events are pending, and the thread then sleeps
	      // until the next one arrives.
	      ret = display.readAndDispatch();
	      if (!ret) display.sleep();
	    }
	    display.dispose();
	    theErrorLog.println("Exit Total number of allocated colors: "+ColorResource.cache.size()); 
	    theErrorLog.println("Exit Total number of allocated fonts: "+FontResource.cache.size()); 
	}
	
	/**
	 * The one and only main.
	 */
	public static void main(String[] args) {
		Display display = new Display ();
		Shell shell = new Shell (display);
		MainAttribComposite.run(display, shell);
	}

}
