package mainShell;

import customListeners.LaunchSelectionTreeModified;

import dialogues.CloseDialogAll;

import org.eclipse.swt.events.SelectionEvent;

import miraTro.Guilog;

/**
 *  Option SELECTION (case) for Close a Directory
 *   from the File menu of the main gui
 */
public class MainCloseDirAdapter extends LaunchSelectionTreeModified {

   private MainGui _gui = null;
   private CloseDialogAll _closeDialog;

   /**
    *   Constructor
    *   @param gui MainGui
    */
   public MainCloseDirAdapter(MainGui gui) {
      super();
      // gui must be non-null; run dereferences it.
      this._gui = gui;
   } // constructor

//==============================================================================   

   /**
    *  Do close directory option
    */
   @Override
   public void run(SelectionEvent e) {
      Guilog.out_println("MainCloseDirAdapter::widgetSelected:: ENTER");
      //Open the File->Close Directory dialog
      _gui.exit_option = _gui.close_all;
      // A new dialog is made on each selection, replacing the previous reference.
      _closeDialog = new CloseDialogAll(this._gui.shell);
      _closeDialog.open();
      Guilog.out_println("MainCloseDirAdapter::widgetSelected:: EXIT");
   }

} // MainCloseDirAdapter
