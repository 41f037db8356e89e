/*
 * Runnable job that disables a composite and shows the wait cursor. By default (shellOnly true)
 * this touches only the composite; otherwise DisableComposite applies it to everything nested
 * inside. getDisabled reports whether disabling took place, and EnableJob performs the reverse. A
 * disposed composite marks the job failed with a message instead.
 */
package swtUtil;

import org.eclipse.swt.widgets.Composite;

import run.CursorShape;

import pelmeLor.RunnableWithResult;

public class DisableJob extends RunnableWithResult{
    private Composite pComposite;
    private boolean _disabledIt;
    private boolean _shellOnly;
    public DisableJob(Composite ss){
        this(ss,true);
    }
    public DisableJob(Composite ss, boolean shellOnly){
        pComposite = ss;
        _disabledIt = false;
        _shellOnly=shellOnly;
    }

    public void run(){

        // The disposed check comes before any widget call, because SWT widgets throw once they are
        // disposed.
        if (!pComposite.isDisposed()){
            if (!_shellOnly){
                DisableComposite.setCursorAll(pComposite,
                                              CursorShape.get_GUI_CURSOR_WAIT());
                DisableComposite.setEnabledAll(pComposite, false);
            }
            else{
                pComposite.setCursor(CursorShape.get_GUI_CURSOR_WAIT());
                pComposite.setEnabled(false);
            }//if(!_shellOnly)
            _disabledIt = true;
        }
        else{
            String emsg=
             "DisableJob::run:: detected shell.isDisposed() == true.";
            setFailed(true); setMessage(emsg);
            _disabledIt = false;
        }//if (!pComposite.isDisposed())
    }//run()

    public boolean getDisabled(){return _disabledIt;}
    public void reset(){_disabledIt = false;}

    public Composite getDisabledShell(){return pComposite;}
}//class DisableJob
