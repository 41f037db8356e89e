/*
 * Shows a dialog with a message, a ReadmeFirst button and a Continue button, and records which
 * buttons were pressed. open() wraps shell creation in a local Runnable and passes it, with the
 * stored display, to the inherited open. The runnable builds the shell under the parent, or on
 * MainGui.display when there is no parent, gives it an icon, and calls createContents.
 * createContents lays out the message above a right-aligned row of buttons and wires their
 * handlers. Callers query hitReadme and hitContinue to learn the user's choice.
 */
package dialogues;

import java.io.File;

import mainShell.MainGui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import run.Install;

import pelmeLor.ImageDisposeListener;
import pelmeLor.ImageResource;

/* This is a dialogue asking to please read the ReadmeFirst document, or to continue.
 */

public class ReadmeFirstDialog extends DialogForThread {
	
	private static final String _classStr = "ReadmeFirstDialog";

	/**
	 * createContents reads this once when it builds the label, so setMessage only has an effect if
	 * it is called before open.
	 */
	private String message;
	
	/**
	 * Only the four-argument constructor sets this; with the three-argument constructor it stays
	 * null when passed to the inherited open.
	 */
	private Display _display;
	/**
	 * Both flags only go from false to true, and both can end up true because ReadmeFirst leaves
	 * the dialog open.
	 */
	private boolean hitreadme = false;
	private boolean hitcontinue = false;

	public ReadmeFirstDialog(Display display, Shell parent, int style) {
		this(parent, style);
		_display = display;
	}
	
	public ReadmeFirstDialog(Shell parent, int style) {
		super(parent, style);

		// The blank line between the product heading and the instruction comes from the two
		// newlines.
		String product = "IBM Migration Utility Explorer Version 3.1(64bit) Customization";
		message = product + "\n\n" + "Select ReadmeFirst or Continue";
		setText( "IBM Migration Utility Explorer" );
	
	}

	public void setMessage(String message) {
		this.message = message;
	}


    /**
     * True once ReadmeFirst has been pressed, even if the document could not be launched.
     */
    public boolean hitReadme() { return hitreadme; }
    public boolean hitContinue() { return hitcontinue; }

	public void open() {
		final String prefixStr = _classStr + "::open:: ";

		class OpenJob implements Runnable {

			@Override
			public void run() {	

			    // parent already disposed? nothing to show
                if (getParent() != null && getParent().isDisposed()) {
					return;	
				}

                // create new gui dialog instance .  based on whether there is a parent being passed to this dialog.
				Shell shell = null;
				Shell parent = getParent();
                final Display productDisplay = MainGui.display;
                
				if (parent == null ) {  
					shell = new Shell( productDisplay, getStyle() );
				}
				else {                  
					shell = new Shell( parent, getStyle() );               
          }
				// The shell is registered with the base class before its contents are built.
				setDialogShell( shell );
                
                // set the window icon
                ImageResource image = new ImageResource ( productDisplay, (Install.imagesDir.getPath() + File.separator +
                                                                           "logo_mini_icon_64.bmp" ));
     			
                shell.setImage(image.getResource());
			  	// The icon image is released when the shell is disposed, so it lives exactly as
			  	// long as the window.
			  	shell.addDisposeListener (new ImageDisposeListener(image));
                
                shell.setText ( getText() );
				setUseBeep(true);
				createContents(shell, productDisplay);

			}
		}

		OpenJob openJob = new OpenJob();
		super.open(_display, openJob, null);
	}

	/**
	 * Every label text is set before the container is measured, because the measured size depends
	 * on those texts.
	 */
	private void createContents(Shell shell, Display display) {
		
		// setup shell layout
		FillLayout shellLayout = new FillLayout();
		shell.setLayout(shellLayout);

		// create the outer container for the dialog contents
		DialogArea container = new DialogArea(shell, 0);

		// setup container layout
		FormLayout dlgLayout = new FormLayout ();
		dlgLayout.marginWidth = 10;
		dlgLayout.marginHeight = 10;
		dlgLayout.spacing = 10;
		container.setLayout (dlgLayout);

		Composite topComp = new Composite(container, SWT.NONE);
	    FormLayout topCompLayout = new FormLayout();
	    topCompLayout.marginWidth = 0;
	    topCompLayout.marginHeight = 0;
	    topCompLayout.spacing = 5;
	    topComp.setLayout(topCompLayout);
	      
	    // FormLayout still sizes hidden controls, so this invisible label's text reserves a
	    // minimum width for the wrapping message below it.
	    Label blankLabel1 = new Label (topComp, SWT.NULL);
	    blankLabel1.setVisible(false);
	      
		
		// message label
		Label label = new Label(topComp, SWT.WRAP);
		label.setVisible(true);
		label.setEnabled(true);
      
      	Composite bottomComp = new Composite(container, SWT.NONE);
	    FormLayout bottomCompLayout = new FormLayout();
	    bottomCompLayout.marginWidth = 0;       //default
	    bottomCompLayout.marginHeight = 0;
	    bottomCompLayout.spacing = 5;
	    bottomComp.setLayout(bottomCompLayout);

		// readme and continue buttons
		Button readmeButton = new Button(bottomComp, SWT.PUSH);
		readmeButton.setText("  &ReadmeFirst   ");
		readmeButton.setVisible(true);
		readmeButton.setEnabled(true);
		readmeButton.setToolTipText("Link to #readme_first.html document");

		Button continueButton = new Button(bottomComp, SWT.PUSH);
       
    	continueButton.setText("     &Continue     ");
		continueButton.setVisible(true);
		continueButton.setEnabled(true);
		continueButton.setToolTipText("Continue with installation");

		// set the default button responder
		shell.setDefaultButton( readmeButton );

		// layout and render contents
		FormData data = null;
    
      	// The top area stretches from the container's top edge down to the button row.
      	data = new FormData();
      	data.top = new FormAttachment(0, 0);
      	data.left = new FormAttachment(0, 0);
      	data.right = new FormAttachment(100, 0);
      	data.bottom = new FormAttachment(bottomComp, 0);
      	topComp.setLayoutData(data);
     
    
		data = new FormData();
		data.top = new FormAttachment (0, 0);
		data.left = new FormAttachment (0, 0);
		blankLabel1.setLayoutData (data);
      
        data = new FormData();
		data.top = new FormAttachment (blankLabel1, 0);
		data.left = new FormAttachment (0, 0);
		label.setLayoutData (data);
    

      	data = new FormData();
      	data.bottom = new FormAttachment(100,0);
      	data.left = new FormAttachment(0,0);
      	data.right = new FormAttachment(100,0);
      	bottomComp.setLayoutData(data);
      
      	// Continue is pinned to the right edge and ReadmeFirst is attached to its left, so both
      	// buttons sit right-aligned, 5 pixels apart.
      	data = new FormData();
      	data.top = new FormAttachment( 0,0 );
      	data.right = new FormAttachment(100,0);
      	data.bottom = new FormAttachment(100,0);
      	continueButton.setLayoutData(data);
      
		data = new FormData();
		data.top = new FormAttachment( 0,0 );
		data.right = new FormAttachment(continueButton,0);
		data.bottom = new FormAttachment(100,-0 );
		readmeButton.setLayoutData(data);
      
      	String temp = "WWWWWWWWWWWWWWWWWWWWWWWWWWWWWW";    
		blankLabel1.setText(temp);
		label.setText(message);
      
    
		// The size is taken after all texts are set and stored as the container's preferred size
		// before the shell is packed.
		Point cSize = ((DialogArea)container).superComputeSize(-1,-1,true);
		((DialogArea)container).setPrefSize(cSize);

		// handle readme button response
		readmeButton.addSelectionListener( new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e){
               // The flag is set before the launch, so it records the press whatever the launch
               // returns.
               hitreadme = true;
               Program.launch(Install.productReadmeDocument.toString());
				
			}
		});		
        
		// handle continue button response
		continueButton.addSelectionListener( new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e){
               // Going through cancelSelected makes Continue set hitcontinue; disposing the shell
               // then closes the dialog and frees its icon.
               cancelSelected();
               shell.dispose();
			}
		});		

		// The shell is sized to the contents measured above.
		shell.pack( true );
	}

	/**
	 * Any call to cancelSelected, including the one from the Continue handler, marks the dialog as
	 * continued.
	 */
	@Override
	public void cancelSelected() {
		hitcontinue = true;
	}

}
