/*
 * Reverses DisableJob by enabling the composite and restoring the arrow cursor. It touches the
 * composite alone by default, or every nested control when shellOnly is false. A disposed
 * composite marks the job failed instead.
 */
package swtUtil;

import org.eclipse.swt.widgets.Composite;

import run.CursorShape;

import pelmeLor.RunnableWithResult;

public class EnableJob extends RunnableWithResult{
    private Composite pComposite;
    private boolean _shellOnly;
    public EnableJob(Composite ss){
	this(ss,true);
    }
    public EnableJob(Composite ss, boolean shellOnly){
        pComposite = ss;
	_shellOnly=shellOnly;
    }
    public void run(){
        if (!pComposite.isDisposed()){
             
	    // Unlike DisableJob, the recursive case enables the controls first and only then changes
	    // the cursor.
	    if (!_shellOnly){
		DisableComposite.setEnabledAll(pComposite, true);
		DisableComposite.setCursorAll(pComposite,
					      CursorShape.get_GUI_CURSOR_ARROW());
	    }
	    else{
		pComposite.setEnabled(true);
		pComposite.setCursor(CursorShape.get_GUI_CURSOR_ARROW());
	    }
        }
        else{
            String emsg = 
             "EnableJob::run:: detected shell.isDisposed() == true; exit";
            setFailed(true); setMessage(emsg);
        }//if (!pComposite.isDisposed())
    }//run()
    public void reset(){}
}//class EnableJob
