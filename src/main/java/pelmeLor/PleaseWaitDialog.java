/*
 * Shows a modal window with a message, a counter label below it and an OK button. open builds and
 * lays out the window and sets whether OK is enabled. It then either returns at once or, when
 * asked, runs the event loop until the window is disposed. doProgress raises the counter by one.
 * While OK is disabled the window manager's close box is refused, so the window stays open until a
 * caller enables okButton.
 */
package pelmeLor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class PleaseWaitDialog extends Dialog
{

    private Object result;
    private Shell dialog; // MODAL
    /**
     * Window title, applied to the shell when open runs; setText and getText read and write this
     * field.
     */
    private String _text = "Please Wait";
    /**
     * Public so that a caller can enable OK once the wait is over, which also allows the window to
     * be closed.
     */
    public Button okButton;
    private Label _progress;
    /**
     * Counter shown in the progress label; open sets it back to 1.
     */
    private int _progressCnt;

    // wrap SWT Dialog methods
    public PleaseWaitDialog( Shell parent, int style )
    {
        super( parent, style );
    }

    public PleaseWaitDialog( Shell parent )
    {
        this( parent, SWT.NONE );
    }

    @Override
	public void setText( String str )
    {
        _text = str;
    }

    @Override
    public String getText()
    {
        return _text;
    }

    public void doProgress( )
    {
        // Needs open to have run first, since open creates the progress label; e.g. after open
        // shows 1, two calls show 3.
        _progressCnt++;
        _progress.setText(  Integer.toString(_progressCnt) );
    }

    public void open( String msg, boolean okEnabled, boolean loop )
    {
        Shell parent = this.getParent();
        // APPLICATION_MODAL blocks input to the application's other windows while this one is
        // open.
        dialog = new Shell( parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL );
        dialog.setText( this.getText() );

        Composite topComp = new Composite( dialog, SWT.NONE );
        Label label = new Label( topComp, SWT.LEFT );
        label.setText( msg );

        _progressCnt = 1;
        _progress = new Label( topComp, SWT.LEFT );
        _progress.setText( Integer.toString( _progressCnt ) );

        Composite botComp = new Composite( dialog, SWT.NONE );
        okButton = new Button( botComp, SWT.PUSH );
        okButton.setText( "OK" );

        // Create a one-column GridLayout for the shell
        GridLayout gl = new GridLayout();
        gl.numColumns = 1;
        dialog.setLayout( gl );

        // Both composites fill the single column horizontally, with the message area above the
        // button area.
        topComp.setLayoutData( new GridData( SWT.FILL, SWT.BEGINNING, true, false ) );
        botComp.setLayoutData( new GridData( SWT.FILL, SWT.BEGINNING, true, false ) );

        FormLayout form = new FormLayout();
        form.marginHeight = 4;
        form.marginWidth = 4;
        topComp.setLayout( form );

        FormLayout form1 = new FormLayout();
        form1.marginHeight = 4;
        form1.marginWidth = 4;
        botComp.setLayout( form1 );

        FormData data = new FormData();
        data.left = new FormAttachment( 0, 0 );
        data.right = new FormAttachment( 100, 0 );
        data.top = new FormAttachment( 0, 0 );

        label.setLayoutData( data );

        FormData dataProgress = new FormData();
        dataProgress.left = new FormAttachment( 0, 0 );
        dataProgress.right = new FormAttachment( 100, 0 );
        // The counter sits directly under the message label.
        dataProgress.top = new FormAttachment( label, 0, SWT.BOTTOM );
        _progress.setLayoutData( dataProgress );

        FormData data1 = new FormData();
        // OK is right-aligned in its own composite.
        data1.top = new FormAttachment( label, 0, SWT.BOTTOM );
        data1.right = new FormAttachment( 100, 0 );
        okButton.setLayoutData( data1 );

        dialog.pack();
        dialog.open();

        okButton.addSelectionListener( new SelectionAdapter()
        {
            @Override
			public void widgetSelected( SelectionEvent event )
            {
                dialog.close();
            }
        } );

        // The close listener checks this enabled state each time a close is tried.
        okButton.setEnabled( okEnabled );

        dialog.addShellListener( new ShellAdapter()
        {
            @Override
			public void shellClosed( ShellEvent event )
            {
                // Rejecting the shellClosed event disables the Close box (windowManager close).
                // The window may only be closed while the OK button is enabled.
                if( okButton.getEnabled() )
                {
                    event.doit = true;
                }
                else
                {
                    event.doit = false;
                }
            }
        } );

        dialog.open();

        // If "loop" is true,
        // run the event loop and return only when "dialog" is disposed.
        //
        if( loop )
        {
            // Blocks here, dispatching events, until the dialog is disposed; with loop false, open
            // returns right after showing the window.
            Display display = parent.getDisplay();
            while( !dialog.isDisposed() )
            {
                if( !display.readAndDispatch() )
                    display.sleep();
            }
        }
    }
}
