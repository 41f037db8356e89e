/*
 * Animates a busy message in the controller's message bar from a background thread. Every _freq
 * milliseconds it grows a trailing run of '>' characters and pushes the text to the UI thread
 * through syncExec. stopIndicator sets _done and interrupts the sleep, and the loop exits at its
 * next _done check.
 */
package pelmeLor;

import org.eclipse.swt.widgets.Display;

public class BusyIndicator extends Thread
{
/**
 *      Thread used by PelmeLor to display a busy indicator within
 *      the message bar. Allows the message bar to be updated no more than
 *      once per limited time period.
 */
/*---------------------------------------------------------
    public BusyIndicator(PelmeLor control, int freq, String msg)
 ---------------------------------------------------------*/
    public BusyIndicator(PelmeLor control, int freq, String msg)
    {
        _controller = control;
        _appContext = control.getAppContext();
        // A zero or negative frequency falls back to 20000 ms.
        if ( freq > 0 )
        {
            _freq = freq;
        }
        else
        {
            // default to 20 second update.
            _freq = 20000;
        }
        _msg = msg;
        _loopCnt    = 0;
        _display    = _controller.getDisplay();
        _outLog = _controller.getOutLog();
    }

/*---------------------------------------------------------
    public void run()
 ---------------------------------------------------------*/
    @Override
    public void run()
    {
        _str = _msg + " >";
        // A stop requested before the thread starts ends run at once, without any sleep or update.
        if ( _done )
        {
            String msg = "BusyIndicator::run:: Detected _done==true at start of run() so bail out.";
            return;
        }
        String msg = "";
        while (true)
        {
            msg = "BusyIndicator::run:: Going to sleep for " + (_freq/1000) + " seconds.";
            try 
            {
                // An interrupt from stopIndicator cuts the sleep short; the exception is ignored
                // and the _done check below decides whether to exit.
                Thread.sleep(_freq);
            }
            catch(InterruptedException ex) {}
            if ( _done )
            {
                String doneMsg = "BusyIndicator::run:: exiting gracefully.";
                break; // bail out
            }
            msg = "BusyIndicator::run:: starting job next.";
            // Trace from " >": counts 0 to 5 each add one, so the first cycle reaches seven '>'.
            // At count 6 the text resets to one and the count restarts at 1, so later cycles peak
            // at six.
            if ( _loopCnt < 5 )
            {
                _str += ">";
            }
            else if ( _loopCnt == 5 )
            {
                _str += ">";
            }
            else
            {
                _loopCnt = 0;
                _str = _msg + " >";
            }
            _loopCnt++;
            // syncExec makes the update on the UI thread and blocks until it is done; the disposed
            // check covers a controller closed while this thread slept.
            _display.syncExec(new Runnable() 
            {
                @Override
                public void run() 
                { 
                    if ( !_controller.isDisposed() )
                    {
                        _controller.setMessage(_str);
                    }
                } 
            });
        }
    }

/*---------------------------------------------------------
    public synchronized void stopIndicator()
 ---------------------------------------------------------*/
    public synchronized void stopIndicator()
    {
        // Sets _done before interrupting, so the woken thread sees the stop at its check.
        _outLog.println("BusyIndicator::stopIndicator:: ENTER");
        _done = true;
        _outLog.println("BusyIndicator::stopIndicator:: call interrupt().");
        interrupt();
        _outLog.println("BusyIndicator::stopIndicator:: EXIT");
    }

//////////////////////////////////////////////////////////////////////
//                      PRIVATE MEMBER VARIABLES
//////////////////////////////////////////////////////////////////////
    private volatile boolean _done = false;
    /**
     * Sleep period in milliseconds.
     */
    private volatile int _freq;
    private PelmeLor _controller;
    private Logger _outLog;
    private AppContext _appContext;
    private String _msg;
    /**
     * Text shown in the message bar, rebuilt by the worker loop on every pass.
     */
    private String _str;
    private int  _loopCnt;
    private Display _display;
}
