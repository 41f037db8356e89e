package screens;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import miraTro.Guilog;

import run.Install;

import treeData.TreeData;

/**
 * Same tab layout as Screen, but with a single Edit button carrying the caret image and no
 * FolderItemManager registration.
 */
public abstract class ScreenCorrect {
	private CTabFolder folder;

	private CTabItem tab;

	private TreeData data;

	protected Shell shell;

	/**
	 * Both are final and always assigned in the constructor, so they are never null afterwards and
	 * setScrolledCompositeOrigin needs no check.
	 */
	protected final ScrolledComposite s_comp;

	protected final Composite comp;

	protected Composite _parentComp;

	protected Composite _toolbar;

	protected Button menuButton;

	public ScreenCorrect(CTabFolder f, TreeData td, Shell s) {
		Guilog.out_println("ScreenCorrect: in screen constructor");
		folder = f;
		tab = new CTabItem(folder, SWT.CLOSE);
		data = td;
		shell = s;
		
		int style = SWT.H_SCROLL | SWT.V_SCROLL;
		_parentComp = new Composite(folder, SWT.NULL);
		FormLayout layout = new FormLayout();
		layout.marginWidth = 2;
		layout.marginHeight = 2;
		_parentComp.setLayout(layout);
		
		_toolbar = new Composite(_parentComp, SWT.NULL);
		menuButton = new Button(_toolbar, SWT.PUSH);
		// The ampersand makes D the mnemonic. The button starts hidden and disabled until a
		// subclass shows it.
		menuButton.setText("E&dit");
		menuButton.setVisible(false);
		menuButton.setEnabled(false);
		// Display.getCurrent() is only non-null on the UI thread, so this constructor must run
		// there.
		final Image image = new Image(Display.getCurrent(), Install.imagesDir.getPath() + File.separator + "caret_icon.jpg");
		menuButton.setImage(image);
		tab.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				if (!image.isDisposed()) {
					image.dispose();
				}
			}
		});

		s_comp = new ScrolledComposite(_parentComp, SWT.BORDER | style);
		shell.getDisplay().getSystemColor(SWT.COLOR_WHITE);
		comp = new Composite(s_comp, SWT.NULL);
		s_comp.setContent(comp);
		tab.setControl(_parentComp);
		s_comp.setExpandHorizontal(true);
		s_comp.setExpandVertical(true);

		// With both expand flags set, scrollbars appear only when the viewport is smaller than
		// comp's preferred size.
		s_comp.setMinSize(comp.computeSize(SWT.DEFAULT, SWT.DEFAULT));

		// Configure _toolbar:
		RowLayout rowLayout = new RowLayout();
		rowLayout.wrap = false;
		rowLayout.pack = false;
		rowLayout.justify = false;
		rowLayout.type = SWT.HORIZONTAL;
		rowLayout.marginLeft = 0;
		rowLayout.marginTop = 0;
		rowLayout.marginRight = 0;
		rowLayout.marginBottom = 0;
		rowLayout.spacing = 4;
		_toolbar.setLayout(rowLayout);

		FormData toolbarData = new FormData();
		toolbarData.left = new FormAttachment(0, 0);
		toolbarData.right = new FormAttachment(100, 0);
		toolbarData.top = new FormAttachment(0, 0);
		_toolbar.setLayoutData(toolbarData);

		FormData d = new FormData();
		d.left = new FormAttachment(0, 0);
		d.right = new FormAttachment(100, 0);
		d.top = new FormAttachment(_toolbar, 5, SWT.BOTTOM);
		d.bottom = new FormAttachment(100, 0);
		s_comp.setLayoutData(d);

		menuButton.setOrientation(1);

		// The minimum is recomputed on each resize so content added after construction gets
		// scrollbars. layout() is the same as the layout(true) call in Screen.
		s_comp.addControlListener(new ControlAdapter() {
			public void controlResized(ControlEvent e) {
				s_comp.setMinSize(comp.computeSize(SWT.DEFAULT, SWT.DEFAULT));
				shell.layout();
			}
		});

		comp.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
			}
		});

		folder.showItem(tab);
		folder.setSelection(tab);
		// td must not be null, because the label and tooltip are read from it.
		tab.setText(data.getName());
		tab.setToolTipText(data.getFullPath());
	}

	/**
	 * Method must be defined by the extending class(es)
	 */
	public abstract void drawScreen();

	/**
	 * Store data in Tab object
	 * 
	 * @param data Object to store
	 */
	public void setData(Object data) {
		tab.setData(data);
	}

	/**
	 * Get data stored in Tab
	 * 
	 * @return data Object stored
	 */
	public Object getData() {
		return tab.getData();
	}

	/**
	 * Obtain the TreeData for the screen.
	 * 
	 * @return TreeData
	 */
	public TreeData getTreeData() {
		return data;
	}

	/**
	 * Set flag indicating screen has already been opened.
	 * 
	 * @param status contains true or false
	 */
	public void setScreenOpen(boolean status) {
		data.setTabStatus(status);
	}

	/**
	 * Determine if was already opened.
	 * @return true or false
	 */
	public boolean isScreenOpen() {
		return data.isTabOpen();
	}

	/**
	 * Obtain the composite for screen
	 */
	public Composite getComposite(){
		return comp;
	}

	/**
	 * Obtain the menu button for screen
	 */
	public Button getMenuButton(){
		return menuButton;
	}
	
	/**
	 * Get the s_comp
	 * 
	 * @return ScrolledComposite
	 */
	public ScrolledComposite getScrolledComposite() {
		return s_comp;
	}
	
	/**
	 * Get the tab
	 * 
	 * @return CTabItem
	 */
	public CTabItem getTabItem(){
		return tab;
	}

	public CTabFolder getFolder() {
		return folder;
	}

	/**
	 * Set the origin for the scrolled composite
	 */
	public void setScrolledCompositeOrigin(int x, int y){
			s_comp.setOrigin(x, y);
	}
	
	public void redrawScreen(){
		
	}

}
