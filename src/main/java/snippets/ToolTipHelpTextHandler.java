package snippets;

import org.eclipse.swt.widgets.Widget;

/**
 * Provides helper information for a control at hover time. The returned text
 * will be used as tool tips. Return <b>null </b> if no tool tip is required.
 */
interface ToolTipHelpTextHandler {
	/**
	 * @param hoverWidget
	 *            the widget under the hover
	 * @return the tool tip
	 */
	String getHelpText(Widget hoverWidget);
}
