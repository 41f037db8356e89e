/*
 * Each button selection starts a new thread running NewThreadTestJob, so the test dialog opens off
 * the UI thread.
 */
package pelmeLor;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class NewThreadTestListener extends SelectionAdapter
{
    @Override 
    public void widgetSelected(SelectionEvent event)
    {
        Thread thread = new Thread(new NewThreadTestJob(this)); 
        thread.start();
    }
};
