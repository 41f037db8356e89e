/*
 * Shows a wait dialog over a parent shell while a Runnable2 job runs with a function id, then
 * closes the dialog. run opens the dialog and queues the job on the display's UI thread with
 * asyncExec. When the job returns, a second asyncExec queues the close behind any events already
 * pending. The two constructors differ only in whether the caller supplies the dialog style.
 */
package run;

import dialogues.PleaseWaitDialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class GeneralProgressWait implements Runnable
{
  Shell _parent;
  int _style;
  Runnable2 _runnable;
  int _funcId;
  String _dialogMsg;
  Display _display;
  PleaseWaitDialog _pwd;

  //============================================================================
  public GeneralProgressWait(Shell parent, Runnable2 runnable, int funcId, String dialogMsg)
  {
    _parent = parent;
    // application modal with dialog trim
    _style = SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM;
    _runnable = runnable;
    _funcId = funcId;
    _dialogMsg = dialogMsg;
    _display = _parent.getDisplay();
  }

  //============================================================================
  public GeneralProgressWait(Shell parent, int style, Runnable2 runnable, int funcId, String dialogMsg)
  {
    _parent = parent;
    _style = style;
    _runnable = runnable;
    _funcId = funcId;
    _dialogMsg = dialogMsg;
    _display = _parent.getDisplay();
  }

  //============================================================================
  @Override
  public void run()
  {
    boolean loop = false;

    _pwd = new PleaseWaitDialog(_parent);

    // Open the wait dialog box!!
    _pwd.open(_dialogMsg,loop,_style);


    _display = _parent.getDisplay();
    _display.asyncExec(
      new Runnable()
      {
        @Override
        public void run()
        {
          // The job runs on the UI thread, so the dialog stays open for its whole run. The close
          // is queued only after this call returns.
          _runnable.run(_funcId);

          _display.asyncExec(
            new Runnable()
            {
              @Override
              public void run()
              {
                _pwd.close();
              }
            }
          );
        }
      }
    );

  }
}
