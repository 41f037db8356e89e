package pelmeLor;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;

/**
 * Ties a CursorResource to a widget: the resource is disposed when that widget is disposed.
 */
public class CursorDisposeListener implements DisposeListener {
  public CursorResource resource;

  /*-------------------------  CursorDisposeListener  ------------------------------------*/

  public CursorDisposeListener(CursorResource resource_) {
    resource = resource_;
  }

  /*----------------------------  widgetDisposed  ---------------------------------------

  The dispose callback is used to dispose of the cursor resource.
  */
  @Override
  public void widgetDisposed(DisposeEvent event) {
    resource.dispose();
  }
}
