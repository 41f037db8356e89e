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
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import panels.FolderItemManager;

import miraTro.Guilog;

import run.Install;

import pelmeLor.ImageDisposeListener;
import pelmeLor.ImageResource;

import treeData.TreeData;

/**
 * Base for one closable tab in the folder. Building a screen also selects its tab and labels it
 * with the TreeData name, with the full path as the tooltip. Subclasses fill the client composite
 * in drawScreen.
 */
public abstract class Screen {
	private static final String _classStr = "Screen";
	private CTabFolder _folder;
	private CTabItem _tab;
	private TreeData _treeData;
	protected Shell shell;
	private Composite _parentComp;
	private ScrolledComposite s_comp;
	private Composite comp;
	protected Composite _toolbar;
	protected Button fileButton;
	protected Button editButton;
	
	/**
	 * Create the tab for this screen
	 * 
	 * @param f Tab Folder
	 * @param td Tree Data
	 * @param s Shell
	 */
	public Screen(CTabFolder f, TreeData td, Shell s) {
		Guilog.out_println(_classStr + ": in screen constructor");
		_folder = f;
		_tab = new CTabItem(_folder, SWT.CLOSE);
		// When the folder carries a FolderItemManager, the new tab is pushed onto it. Any other
		// folder data, or none, leaves the tab unregistered.
		Object fData = _folder.getData();
		if (fData != null) {
			if ( fData instanceof FolderItemManager ) {
				FolderItemManager iManager =  (FolderItemManager)fData;
				iManager.push(_tab); //This tab is current tab ...
			}
		}
		_treeData = td;
		shell = s;
		
		int style = SWT.H_SCROLL | SWT.V_SCROLL;
		_parentComp = new Composite(_folder, SWT.NULL);
		FormLayout layout = new FormLayout() ;
		layout.marginWidth = 2 ;  
		layout.marginHeight = 2 ;
		_parentComp.setLayout(layout);
		
		_toolbar = new Composite(_parentComp, SWT.NULL);
		
		// Display.getCurrent() is only non-null on the UI thread, so screens must be built there.
		// The image goes only to fileButton's dispose listener, and neither button shows it here.
		ImageResource image = new ImageResource(Display.getCurrent(), Install.imagesDir.getPath() + File.separator + "caret_icon.jpg");
		
		fileButton = new Button(_toolbar, SWT.PUSH);
		// The ampersand makes F the mnemonic; in "E&dit" below it is D.
		fileButton.setText("   &File   ");
		// Both buttons start hidden and disabled, so a subclass must show and enable the ones it
		// uses.
		fileButton.setVisible(false);
		fileButton.setEnabled(false);
		fileButton.addDisposeListener(new ImageDisposeListener(image));
		
		editButton = new Button(_toolbar, SWT.PUSH);
		editButton.setText("   E&dit   ");
		editButton.setVisible(false);
		editButton.setEnabled(false);
		
		s_comp = new ScrolledComposite(_parentComp, SWT.BORDER | style);
		Color colorWhite = shell.getDisplay().getSystemColor(SWT.COLOR_WHITE);
		comp = new Composite(s_comp, SWT.NULL);
		
		s_comp.setContent(comp);
		_tab.setControl(_parentComp);
		// With both expand flags set, the content fills the viewport. Scrollbars appear only when
		// the viewport is smaller than this minimum, which is comp's preferred size (-1 is
		// SWT.DEFAULT).
		s_comp.setExpandHorizontal(true);
		s_comp.setExpandVertical(true);
		s_comp.setMinSize(comp.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		comp.setBackground(colorWhite);
		comp.layout();
		
		//Configure _toolbar:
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
		toolbarData.left =  new FormAttachment(0,0);
		toolbarData.right =  new FormAttachment(100,0);
		toolbarData.top = new FormAttachment(0, 0);
		_toolbar.setLayoutData(toolbarData) ;
		
		FormData d = new FormData();
		d.left =  new FormAttachment(0,0);
		d.right =  new FormAttachment(100,0);
		// The scroll area starts 5 pixels below the toolbar's bottom edge and stretches to the
		// right and bottom of the parent. The toolbar keeps its own height at the top.
		d.top = new FormAttachment(_toolbar, 5, SWT.BOTTOM);
		d.bottom = new FormAttachment(100,0);
		s_comp.setLayoutData(d);
		
		editButton.setOrientation(1);
		
		// Content is added after construction, so on each resize the minimum size is recomputed
		// from comp's current preferred size before the shell is laid out again.
		s_comp.addControlListener(new ControlAdapter() {
			public void controlResized(ControlEvent e) {
				s_comp.setMinSize(comp.computeSize(SWT.DEFAULT, SWT.DEFAULT));
				shell.layout(true);
			}
		});

		comp.addDisposeListener(new DisposeListener(){
			public void widgetDisposed(DisposeEvent e) {
			}
		});
		
		_folder.showItem(_tab);
		_folder.setSelection(_tab);
		// td must not be null, because the label and tooltip are read from it here.
		_tab.setText(_treeData.getName());
		_tab.setToolTipText(_treeData.getFullPath());
	}

	/**
	 * Create the tab for this screen
	 * 
	 * @param folder_ Tab Folder
	 * @param treeData_ Tree Data
	 * @param shell_ Shell
	 */
	public Screen(CTabFolder folder_, TreeData treeData_, Shell shell_, boolean browserScreen) {
		// This variant builds only the parent composite, with no toolbar, buttons or scroll area,
		// so their getters return null.
		String prefixStr = _classStr + "::" + "Screen:: ";
		Guilog.out_println(prefixStr + "ENTER");

		_folder = folder_;
		_tab = new CTabItem(_folder, SWT.CLOSE);
		
		Object fData = _folder.getData();
		if (fData != null) {
			Guilog.out_println(prefixStr + "fData != null");
			if ( fData instanceof FolderItemManager ) {
				Guilog.out_println(prefixStr + "fData instanceof FolderItemManager");
				FolderItemManager iManager =  (FolderItemManager)fData;
				iManager.push(_tab); //This tab is current tab ...
			}
		}
		
		_treeData = treeData_;
		shell = shell_;
		
		// setScrolledCompositeOrigin relies on this null to skip screens without a scroll area.
		s_comp = null;
		comp = null;
		
		int style = SWT.H_SCROLL | SWT.V_SCROLL;
		_parentComp = new Composite(_folder, SWT.NULL);
		FormLayout layout = new FormLayout() ;
		layout.marginWidth = 2 ;  
		layout.marginHeight = 2 ;
		_parentComp.setLayout(layout);

		_tab.setControl(_parentComp);
		
		_folder.showItem(_tab);
		_folder.setSelection(_tab);
		_tab.setText(_treeData.getName());
		_tab.setToolTipText(_treeData.getFullPath());
		
		Guilog.out_println(prefixStr + "EXIT");
	}

	public CTabFolder getFolder() {
		return _folder;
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
		// The object lives on the CTabItem, so code that holds only the tab can still read it.
		_tab.setData(data);
	}

	/**
	 * Get data stored in Tab
	 * 
	 * @return data Object stored
	 */
	public Object getData() {
		return _tab.getData();
	}

	/**
	 * Obtain the TreeData for the screen.
	 * 
	 * @return TreeData
	 */
	public TreeData getTreeData() {
		return _treeData;
	}

	/**
	 * Set flag indicating screen has already been opened.
	 * 
	 * @param status contains true or false
	 */
	public void setScreenOpen(boolean status) {
		// The open flag is kept on the TreeData, not on this screen, so anything holding the same
		// TreeData sees it.
		_treeData.setTabStatus(status);
	}

	/**
	 * Determine if was already opened.
	 * @return true or false
	 */
	public boolean isScreenOpen() {
		return _treeData.isTabOpen();
	}

	/**
	 * Obtain the parent composite for screen
	 */
	public Composite getParentComp(){
		return _parentComp;	
	}

	/**
	 * Obtain the composite for screen
	 */
	public Composite getClientComp(){
		return comp;
	}
	
	/**
	 * Obtain the file menu button for screen
	 */
	public Button getFileButton(){
		return fileButton;
	}
	
	/**
	 * Obtain the edit menu button for screen
	 */
	public Button getEditButton(){
		return editButton;
	}
	
	/**
	 * Get the s_comp
	 * 
	 * @return ScrolledComposite
	 */
	public ScrolledComposite getScrolledComp() {
		return s_comp;
	}
	
	/**
	 * Get the tab
	 * 
	 * @return CTabItem
	 */
	public CTabItem getTabItem(){
		return _tab;
	}

	/**
	 * Set the origin for the scrolled composite
	 */
	public void setScrolledCompositeOrigin(int x, int y){
		// s_comp is null for screens built with the four-argument constructor.
		if(s_comp != null){
			s_comp.setOrigin(x, y);
		}
	}
	
	public void redrawScreen(){
		
	}

	/**
	 * Obtain the parent shell of the screen
	 */
	public Shell getParentShell() {
		return shell;
	}
}
