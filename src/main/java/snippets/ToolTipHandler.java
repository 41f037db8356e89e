package snippets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;

import treeData.TreeData;

/**
 * Emulated tool tip for the items of a tree: hovering over an item shows its full path in a small
 * window beside the pointer. It is made once per tree, when the tree gets its first top-level
 * item. Must be used on the display thread.
 */
public class ToolTipHandler {
	private Shell parentShell;
	private Tree tree;
	private Shell tipShell;
	private Label tipLabel;
	private Widget tipWidget;

	private ToolTipHelpTextHandler helpTextHandler = new ToolTipHelpTextHandler() {
		public String getHelpText(Widget hoverWidget) {
			if (!(hoverWidget instanceof TreeItem)) {
				return null;
			}
			TreeItem item = (TreeItem) hoverWidget;
			Object data = item.getData();
			if (data instanceof TreeData) {
				return ((TreeData) data).getFullPath();
			}
			return item.getText();
		}
	};

	/**
	 * @param parent - shell of the tree
	 * @param i_tree - the tree to give tool tips
	 * @param i_item - the top-level item that prompted the handler
	 */
	public ToolTipHandler(Shell parent, Tree i_tree, TreeItem i_item) {
		parentShell = parent;
		tree = i_tree;
	}

	/**
	 * Creates the tip window and starts the hover help on the tree.
	 */
	public void toolTipOpen() {
		if (tree == null || tree.isDisposed()) {
			return;
		}
		final Display display = tree.getDisplay();

		tipShell = new Shell(parentShell, SWT.ON_TOP | SWT.TOOL);
		FillLayout layout = new FillLayout();
		layout.marginWidth = 2;
		tipShell.setLayout(layout);
		tipLabel = new Label(tipShell, SWT.NONE);
		tipLabel.setForeground(display.getSystemColor(SWT.COLOR_INFO_FOREGROUND));
		tipLabel.setBackground(display.getSystemColor(SWT.COLOR_INFO_BACKGROUND));
		tipShell.setBackground(display.getSystemColor(SWT.COLOR_INFO_BACKGROUND));

		// Any click or movement hides the tip again.
		tree.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent e) {
				hideTip();
			}
		});
		tree.addMouseMoveListener(new MouseMoveListener() {
			public void mouseMove(MouseEvent e) {
				hideTip();
			}
		});
		tree.addMouseTrackListener(new MouseTrackAdapter() {
			public void mouseExit(MouseEvent e) {
				hideTip();
			}

			public void mouseHover(MouseEvent event) {
				Point pt = new Point(event.x, event.y);
				TreeItem item = tree.getItem(pt);
				if (item == null) {
					hideTip();
					return;
				}
				if (item == tipWidget && tipShell.isVisible()) {
					return;
				}
				tipWidget = item;
				String text = helpTextHandler.getHelpText(item);
				if (text == null || text.length() == 0) {
					hideTip();
					return;
				}
				tipLabel.setText(text);
				tipShell.pack();
				// Below the pointer, kept inside the display.
				Point location = tree.toDisplay(pt.x, pt.y + 20);
				Rectangle displayBounds = display.getBounds();
				Rectangle shellBounds = tipShell.getBounds();
				shellBounds.x = Math.max(Math.min(location.x, displayBounds.width - shellBounds.width), 0);
				shellBounds.y = Math.max(Math.min(location.y, displayBounds.height - shellBounds.height), 0);
				tipShell.setBounds(shellBounds);
				tipShell.setVisible(true);
			}
		});
		tree.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				if (!tipShell.isDisposed()) {
					tipShell.dispose();
				}
			}
		});
	}

	private void hideTip() {
		if (tipShell != null && !tipShell.isDisposed() && tipShell.isVisible()) {
			tipShell.setVisible(false);
		}
		tipWidget = null;
	}
}
