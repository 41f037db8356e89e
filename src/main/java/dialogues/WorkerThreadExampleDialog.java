/*
 * Lets the user change the node-count limit held by the TreeControl stored as the tree's data. The
 * constructor keeps the tree, the current limit and a message, and open() hands an OpenJob to the
 * inherited open(Runnable), which builds the shell and calls createContents. Pressing Change runs
 * the disable job and then an ActionJob. That job parses the text field, sets the limit and
 * disposes the shell, running inline or queued on the job loop depending on getCurrentDisplay().
 * Cancel records cancellation through cancelSelected and disposes the shell.
 */
package dialogues;

import mainShell.MainGui;
import mainShell.TreeControl;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import miraTro.Guilog;
import miraTro.Tree;

import run.TroubleWidget;

import treeData.TreeData;

public class WorkerThreadExampleDialog extends DialogForThread {
    private Tree<TreeData> _theTree;
    /**
     * Set to true only by cancelSelected; callers read it through getCancel after open() returns.
     */
    private boolean _cancel;
    
    private String _result;
    private String _message;
	/**
	 * Only used to prefill the text field; it is not updated when the user changes the limit.
	 */
	private int _treeLimValue;
    
    /**
     * Create the dialog
     * 
     * @param pShell a shell which will be the parent of the new instance
     * @param style the SWT style to use
     * @param dataTree the data tree
     * @param treeLimValue the current tree limit value
     * @param msg message string
     */
    public WorkerThreadExampleDialog(Shell pShell, int style, Tree<TreeData> dataTree, int treeLimValue, String msg) {
        super(pShell, style);
        	setText("Tree Limit Dialog");
            setMessage(msg);
            _theTree = dataTree;
            _cancel = false;
            _treeLimValue = treeLimValue;
    }

    /**
     * Sets the dialog's message
     * 
     * @param message the message
     */
    public void setMessage(String message) {
        _message = message;
    }

    /**
     * Gets the dialog's message
     * 
     * @return String the message
     */
    public String getMessage() {
        return _message;
    }

    public String getResult(){
    	return _result;
    }

    public boolean getCancel(){
    	return _cancel;
    }
    /**
     * Opens the dialog
     * 
     * @return the result
     */
    public String open() {
    	Guilog.out_println("WorkerThreadExampleDialog::open:: ENTER");
    	// getDisplay throws on a disposed parent, so the open is abandoned here.
    	if (getParent().isDisposed()) return null;

    	Display display = getParent().getDisplay();
    	
    	// The job, not this method, creates the dialog shell, so the parent's disposal is checked
    	// again inside it.
    	class OpenJob implements Runnable{
    		public void run(){
    			
    	        Shell parent = getParent();
    	        if(parent.isDisposed()) {
    	        	Guilog.out_println("WorkerThreadExampleDialog::open:: getParent().isDisposed() == true; EXIT");
    	        	return;

    	        }
    	        final Shell shell = new Shell(getParent(), getStyle());
    	        // Recording the shell lets open() see that a shell was created and lets the Change
    	        // handler dispose it later.
    	        setDialogShell(shell);

    	        shell.setText(getText());
    	        createContents(shell, display);
    		}
    	}//END: class OpenJob
    	
    	OpenJob openJob = new OpenJob();
        // The result below is read only after this call has returned.
        super.open(openJob);
        
        String rval = null;
        // If no dialog shell was recorded, as when OpenJob stops on a disposed parent, rval stays
        // null.
        if(getDialogShell()!=null) {
        	rval = getResult();
        }
        
  	   	Guilog.out_println("WorkerThreadExampleDialog::open:: EXIT");

  	   	return rval;
    }

    /**
     * Creates the dialog's contents
     * 
     * @param shell the dialog's shell
     * @param display the display
     */
    private void createContents(final Shell shell, final Display display) {
    	
        FormLayout form = new FormLayout();
        form.marginHeight = 8;
        form.marginWidth = 8;
        shell.setLayout(form);

        Composite topComp = new Composite(shell, SWT.BORDER);
        final Composite botComp = new Composite(shell, SWT.NONE);

        FormData data;
        
        data = new FormData();
        data.left = new FormAttachment(0,0);
        data.right = new FormAttachment(100,0);
        data.top = new FormAttachment(0,0);
        // The bordered message area's bottom edge sits 8 pixels above the button row, so it takes
        // whatever height the buttons leave.
        data.bottom = new FormAttachment(botComp,-8,SWT.TOP);
        topComp.setLayoutData(data);

        data = new FormData();
        data.left = new FormAttachment(0,0);
        data.right = new FormAttachment(100,0);
        // The button row is pinned to the bottom and spans the full width; its height comes from
        // the buttons.
        data.bottom = new FormAttachment(100,0);
        botComp.setLayoutData(data);
        
        
        FormLayout form1 = new FormLayout();
        form1.marginWidth = 24;
        form1.marginHeight = 24;
        topComp.setLayout(form1);

        FormLayout form2 = new FormLayout();
        form2.marginWidth = 0;
        form2.marginHeight = 0;
        botComp.setLayout(form2);

        final Label msgLabel = new Label(topComp, SWT.LEFT);
        msgLabel.setText(getMessage());
        
        final Label setLimLabel = new Label(topComp, SWT.LEFT);
        setLimLabel.setText("Enter new maximum value: ");
        
        final Text limTextFld = new Text(topComp, SWT.SINGLE | SWT.LEFT);
        // The field starts with the current limit, so a limit of 500 shows "500".
        limTextFld.setText(Integer.toString(_treeLimValue));
        
        data = new FormData();
        data.top = new FormAttachment(0,0);
        data.left = new FormAttachment(0,0);
        data.right = new FormAttachment(100,0);
        msgLabel.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(msgLabel, 16, SWT.BOTTOM);
        data.left = new FormAttachment(0,0);
        setLimLabel.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(msgLabel, 16, SWT.BOTTOM);
        // The prompt label and the field share a row 16 pixels below the message, with the field
        // filling the width to the right of the label.
        data.left = new FormAttachment(setLimLabel, 0, SWT.RIGHT);
        data.right = new FormAttachment(100,0);
        limTextFld.setLayoutData(data);
        
        
        
        final Button changeButton = new Button(botComp, SWT.PUSH);
        changeButton.setText("   &Change   ");
        // Pressing Enter in the dialog selects Change.
        shell.setDefaultButton(changeButton);

        
        final Button cancelButton = new Button(botComp, SWT.PUSH);
        cancelButton.setText("   &Cancel   ");

        data = new FormData();
        data.top = new FormAttachment(0,0);
        data.right = new FormAttachment(100,0);
        cancelButton.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(0,0);
        // Change sits 8 pixels left of Cancel, and both are aligned to the right edge.
        data.right = new FormAttachment(cancelButton, -8,SWT.LEFT);
        changeButton.setLayoutData(data);

        changeButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
            	// The disable job is reset and run synchronously inside the event handler, before
            	// any of the work starts.
            	WorkerThreadExampleDialog.this.getDisableJob().reset();
            	WorkerThreadExampleDialog.this.getDisableJob().run();
            	
            	// The text is read here in the event handler, so ActionJob works from a plain
            	// string and never touches the widget, which SWT allows only on the UI thread.
            	final String limStr = limTextFld.getText();
            	class ActionJob implements Runnable {
            		public void run(){
            			try {
                			doit();
            			}
            			finally {
            				// The finally block runs the enable job only while the disabled state
            				// is still set. It does so whether doit returned normally, returned
            				// early on bad input or threw.
            				if(WorkerThreadExampleDialog.this.getDisableJob().getDisabled()) {
            				   WorkerThreadExampleDialog.this.getEnableJob().reset();
		        	           MainGui.display.syncExec(WorkerThreadExampleDialog.this.getEnableJob());
            				}
            			}//endfinally
            		}//endrun
            		
                	public void doit(){
        		           try {
        		        	   //This may not be needed, but
        		        	   //for testing purpose, simulate a lengthy action
        		        	   Thread.sleep(500); //500 millisecs
        		           }
        		           catch(InterruptedException ex) {
        		        	   ;//Purposely ignored
        		           }

        		           // Input such as "abc" makes parseInt throw; the error is shown and the
        		           // method returns with the limit unchanged and the dialog still open. A
        		           // value such as "-5" parses and is passed on with no range check here.
        		           int val = 0;
        				   try {
        				     val = Integer.parseInt(limStr);
        				   }
        				   catch(NumberFormatException ex){
        					   TroubleWidget.open(getDialogShell(), "NumberFormatException: " + ex.getMessage());
        					   return;
        				   }
                           // The cast requires the tree's data to be a TreeControl; a
                           // ClassCastException would still pass through the finally block above.
                           TreeControl treeCtrl = (TreeControl)_theTree.getData();
        				   treeCtrl.setNodeCountLim(val);
        				   
        				   // The shell is disposed on the UI thread through syncExec, and the
        				   // isDisposed guard skips a shell that is already gone.
        				   MainGui.display.syncExec(new Runnable(){
        					   public void run(){
        		        if(shell.isDisposed()){
        		        	return;
        		        }
        		        shell.dispose();
        					   }
        				   } );
                           WorkerThreadExampleDialog.this.getDialogShell().dispose();
                	} 	//END: void doit()

            	}//END: class ActionJob
            		
            	ActionJob theJob = new ActionJob();
            	// With no current display the job is queued on the job loop; otherwise it runs at
            	// once in this handler.
            	if(WorkerThreadExampleDialog.this.getCurrentDisplay() == null) {
                    WorkerThreadExampleDialog.this.getJobLoop().addJob(theJob);
                }
            	else {
                    theJob.run();
            	}
            	    	
            }
        });

        cancelButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
            	// The cancel state is recorded before the shell is disposed, so it is already set
            	// when open() reads the result.
            	WorkerThreadExampleDialog.this.cancelSelected();
                shell.dispose();
            }
        });

        shell.layout(true);
        // Packing sizes the shell to the preferred size of the laid-out contents.
        shell.pack();

        return;
    }

    @Override
    public void cancelSelected(){
    	_cancel = true;
    	_result = null;
    }


 }
