/*
 * Builds a two-column panel of push buttons, one per keypad entry, and turns each press into an
 * action on the controller's editing widgets. Entries come from the caller's list or, when none is
 * given, from a fixed default set built in buildGui. A press goes to doSelection, which either
 * runs the entry as a command, runs its runnable, or builds a key event and delivers it to
 * whichever of the editor text, line-number text or command combo holds the controller's focus.
 * After a built key is delivered, focus is handed back to that control and the keypad shell is
 * raised, both queued on the display.
 */
package pelmeLor;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ST;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;

public class KeypadWidget extends Composite
{
  Shell _shell;
  /**
   * Taken from the shell and used only to queue the focus-restore and raise steps after a built
   * key is delivered.
   */
  Display _display;
  AppContext _appContext;
  /**
   * Read once from the context at construction; it supplies the target widgets, the focus tracker
   * and command processing.
   */
  PelmeLor _controller;
  
  ArrayList<KeypadData> _data;
  
  /**
   * The supplied list is kept by reference, not copied, and buildGui assigns a button to each of
   * its entries.
   */
  public KeypadWidget(AppContext context, Shell shell, ArrayList<KeypadData> kdata)
  {
    super(shell, SWT.NONE);
    
    _shell = shell;
    _display = _shell.getDisplay();
    
    _appContext = context;
    _controller = _appContext.getControl();
    
    _data = kdata;
    
    buildGui();
  }
  
  public KeypadWidget(AppContext context, Shell shell)
  {
    super(shell, SWT.NONE);
    
    _shell = shell;
    _display = _shell.getDisplay();
    
    _appContext = context;
    _controller = _appContext.getControl();
    
    buildGui();
  }
  
  private void buildGui()
  {
    // Two columns with no other settings, so the layout places this composite's children two per
    // row in creation order.
    GridLayout gridLayout = new GridLayout();
    gridLayout.numColumns = 2;
    gridLayout.marginLeft = 10;
    gridLayout.marginRight = 5;
    gridLayout.horizontalSpacing = 20;
    setLayout(gridLayout);
    
    // The fixed default button set is built here only when no list was supplied by the constructor.
    if (_data == null)
    {
    _data = new ArrayList<>(12);
    _data.add(new KeypadData("PF5", SWT.F5));
    _data.add(new KeypadData("PF7", SWT.F7));
    _data.add(new KeypadData("PF8", SWT.F8));
    _data.add(new KeypadData("PF12", SWT.F12));
    _data.add(new KeypadData("HOME", SWT.HOME));
    _data.add(new KeypadData("END", SWT.END));
    _data.add(new KeypadData("TAB", SWT.TAB, '\t'));
    _data.add(new KeypadData("S-TAB", SWT.TAB, '\t', SWT.SHIFT));
    _data.add(new KeypadData("DEL", SWT.DEL, SWT.DEL));
    _data.add(new KeypadData("INS", SWT.INSERT));
    _data.add(new KeypadData("ENTER", SWT.CR));
    _data.add(new KeypadData("NEW LINE", 'k', 'k', SWT.CTRL));
    _data.add(new KeypadData("SPLIT LINE", SWT.CR, SWT.CR, SWT.CTRL));
    _data.add(new KeypadData("JOIN LINES", SWT.DEL, SWT.DEL, SWT.CTRL));
    _data.add(new KeypadData("UNDO", 'u', 'u', SWT.CTRL));
    _data.add(new KeypadData("REDO", 'e', 'e', SWT.CTRL));
    _data.add(new KeypadData("RESET"));
    }
    
    for (KeypadData elem : _data)
    {
      // Every entry gets a new button labelled with its key text, replacing any button already
      // stored on the entry.
      elem.button = new ButtonWrapper(this, SWT.PUSH, 6);
      elem.button.button.setText(elem.key);
      
      // Each listener captures its own entry, so a press acts on the entry whose button was
      // clicked.
      final KeypadData kdata = elem;
      elem.button.button.addSelectionListener(new SelectionAdapterRExcept(_controller) {
        @Override
        public void run(SelectionEvent event)
        {
          doSelection(event, kdata);
        }
      });
    }  
  }
  
  /**
   * The three branches are tried in order: a command entry wins even if it also has a runnable,
   * then a runnable, and only otherwise is a key built. A key is delivered only when the focused
   * control is exactly the controller's editor text, line-number text or command combo and that
   * control has a listener for the event; in every other case the press does nothing.
   */
  private void doSelection(SelectionEvent event, final KeypadData kdata)
  {
    StyledText editText = _controller.getStyledText();
    StyledText lineNumText = _controller.getLineNumText();
    Combo commandField = _controller.getCommandText();
    Control focusedControl = _controller.getFocusedControl();
    
    if (kdata.isCommand)
    {
      // The entry's label text is passed as the command string.
      _controller.processCommand(kdata.key);
    }
    else if (kdata.runnable != null)
    {
      kdata.runnable.run();
    }
    else if (focusedControl instanceof StyledText)
    {
      StyledText wid = (StyledText)focusedControl;
      if (wid == editText)
      {
        if (editText.isListening(ST.VerifyKey))
        {
          // The event is built by hand and sent with notifyListeners, so only listeners registered
          // on this widget see it; doit starts true so a listener can cancel the key by clearing
          // it.
          Event ev = new Event();
          ev.keyCode = kdata.keyCode;
          ev.doit = true;
          ev.stateMask = kdata.stateMask;
          ev.character = kdata.character;
          
          editText.notifyListeners(ST.VerifyKey, ev);
          
          // Restore focus to the focused control
          _display.asyncExec(new Runnable() {
            public void run()
            {
              if (!_controller.isDisposed())
                _controller.getFocusedControl().setFocus();
            }
          });
          // Bring this shell to the top
          _display.asyncExec(new Runnable() {
            public void run()
            {
              if (!_controller.isDisposed() && !KeypadWidget.this.isDisposed())
                _shell.moveAbove(null);
            }
          });
        }
      }
      else if (wid == lineNumText)
      {
        // Same delivery as for the editor text, aimed at the line-number text.
        if (lineNumText.isListening(ST.VerifyKey))
        {
          Event ev = new Event();
          ev.keyCode = kdata.keyCode;
          ev.doit = true;
          ev.stateMask = kdata.stateMask;
          ev.character = kdata.character;
          
          lineNumText.notifyListeners(ST.VerifyKey, ev);
          
          // Restore focus to the focused control
          _display.asyncExec(new Runnable() {
            public void run()
            {
              if (!_controller.isDisposed())
                _controller.getFocusedControl().setFocus();
            }
          });
          // Bring this shell to the top
          _display.asyncExec(new Runnable() {
            public void run()
            {
              if (!_controller.isDisposed() && !KeypadWidget.this.isDisposed())
                _shell.moveAbove(null);
            }
          });
        } 
      }
    }
    else if (focusedControl instanceof Combo)
    {
      final Combo combo = (Combo)focusedControl;
      if (combo == commandField)
      {
        // The combo is sent KeyDown instead of VerifyKey, and only when it has a KeyDown listener.
        if (combo.isListening(SWT.KeyDown))
        {
          Event ev = new Event();
          ev.keyCode = kdata.keyCode;
          ev.doit = true;
          ev.stateMask = kdata.stateMask;
          ev.character = kdata.character;
          
          combo.notifyListeners(SWT.KeyDown, ev);
          
          // Restore focus to the focused control
          _display.asyncExec(new Runnable() {
            public void run()
            {
              if (!_controller.isDisposed())
                _controller.getFocusedControl().setFocus();
            }
          });
          // Bring this shell to the top
          _display.asyncExec(new Runnable() {
            public void run()
            {
              if (!_controller.isDisposed() && !KeypadWidget.this.isDisposed())
                _shell.moveAbove(null);
            }
          });
        }
      }
    }
  }
}
