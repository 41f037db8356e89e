/*
 * SWT event whose data field carries the styled text content it concerns.
 */
package pelmeLor;

import org.eclipse.swt.custom.StyledTextContent;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Widget;

class PelmeLorEvent extends Event {
    Widget spfWidget;
    PelmeLorEvent( StyledTextContent content ){
        data = content;
    }
}
