/*
 * Connects a defaults tree to a program-section screen. Default selection (typically double-click
 * or Enter) on a tree item with no parent adds it to the screen as a key, and on any other item
 * adds it as a value. The tree also becomes a copy-only drag source that sends the selected item's
 * text as plain text. The screen's client composite is registered as a drop target for that text
 * type, so both ends must use the same transfer list.
 */
package screens;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DragSourceListener;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

import miraTro.Guilog;

public class ScreensDirector {
	private TreeItem tItem;

	private PrgSecScreen prgSecScreen;

	private DefaultsScreen defaultsScreen;

	public ScreensDirector(TreeItem item, PrgSecScreen s, DefaultsScreen ds) {
		tItem = item;
		prgSecScreen = s;
		defaultsScreen = ds;
		final Tree ds_tree = ds.getTree();
		ds_tree.addListener(SWT.DefaultSelection, new Listener() {

			public void handleEvent(Event event) {
				Guilog
						.out_println("ScreensDirector: in tree default selection listener");

				// For tree events, event.item is the TreeItem that was activated, not necessarily
				// the current selection.
				TreeItem item = (TreeItem) event.item;

				if (item.getParentItem() == null) {
					System.err
							.println("ScreensDirector: the clicked item is a root item, it is a key");
					prgSecScreen.addKeyFromDefaults(item);

				} else if (item.getParentItem() != null) {
					System.err
							.println("ScreensDirector: the clicked item is not a root item, it is a value");
					prgSecScreen.addValueFromDefaults(item);
				}

			}
		});

		// Drag and drop from the defaults tree to the screen
		int op = DND.DROP_COPY;
		DragSource source = new DragSource(ds_tree, op);
		Transfer[] types = new Transfer[] { TextTransfer.getInstance() };
		source.setTransfer(types);
		source.addDragListener(new DragSourceListener() {
			public void dragStart(DragSourceEvent e) {
			}

			// Only the first selected item's text is sent, so a multi-selection drags just one
			// entry; the selection must be non-empty here.
			public void dragSetData(DragSourceEvent e) {
				// Provide the text of the selected tree item.
				e.data = ds_tree.getSelection()[0].getText();

				TextTransfer.getInstance().isSupportedType(e.dataType);
			}

			public void dragFinished(DragSourceEvent e) {
				int detail = e.detail;
			}
		});

		// getClientComp() must already return a created composite when the director is built,
		// because the drop target attaches to it.
		DropTarget target = new DropTarget(prgSecScreen.getClientComp(), op);
		target.setTransfer(new Transfer[] { TextTransfer.getInstance() });
		target.addDropListener(new DropTargetAdapter() {
			public void drop(DropTargetEvent event) {

			}
		});
	}

	/**
	 * Get the tree item for this screen
	 * 
	 * @return TreeItem
	 */
	public TreeItem getTreeItem() {
		return tItem;
	}

	public PrgSecScreen getPrgSecScreen() {
		return prgSecScreen;
	}

	public DefaultsScreen getDefaultsScreen() {
		return defaultsScreen;
	}
}
