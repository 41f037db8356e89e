/*
 * Turns Ctrl+W on a tab folder into a request to close the selected tab, and leaves the actual
 * closing to the subclass's closeItem.
 */
package customListeners;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;

public abstract class CTabKeyListener implements KeyListener {
   private CTabFolder _folder;
   
   public CTabKeyListener(CTabFolder folder) {
      _folder = folder;
   }
   
   public void keyPressed(KeyEvent event) {
      if( (event.stateMask & SWT.CONTROL) != 0) {
         switch(event.keyCode) {
         // doit is cleared so the Ctrl+W keystroke is consumed here rather than processed further.
         case 119:  // w
            event.doit = false;
            int idx = _folder.getSelectionIndex();
            // getSelectionIndex gives -1 when no tab is selected, and then nothing is closed.
            if(idx > -1) {
               CTabItem selectedItem = _folder.getItem(idx);
               closeItem(selectedItem);
            }
            break;
         default:
            // Other Ctrl combinations are let through; keys without Control are not touched at
            // all.
            event.doit = true;
            break;
         }
      }
   }
   
   public void keyReleased(KeyEvent event) { }
   
   public abstract void closeItem(CTabItem item);
}
