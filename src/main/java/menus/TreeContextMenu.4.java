package menus;

import java.io.File;
import java.util.ArrayDeque;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;
import miraTro.Guilog;
import miraTro.Tree;
import run.Install;
import pelmeLor.ImageResource;
import treeData.TreeData;
import treeData.XMLData;

/**
 * The right click context menu, with the selection listeners on its menu items.
 */

public class TreeContextMenu extends ContextMenuIface {

	/**
	 * Every refactor and copy listener gets this value, so all of them use launchThread false.
	 */
	private static boolean _launchInThread = false;

	/**
	 * Listener base for single-item actions. The constructors differ only in launchThread (default
	 * false) and lockSwitch (default 1). All of them register this menu as the owner.
	 */
	public abstract class QueSingleSelectionInternal extends QueMultiSelectionAbstract {

		public QueSingleSelectionInternal()
			{
				// g_parent is read when the listener is created, that is while the menu is being
				// built. A later change to g_parent does not reach an existing listener's base.
				super(g_parent, TreeContextMenu.this, true, false, 1);
			}

		public QueSingleSelectionInternal(boolean launchThread)
			{
				super(g_parent, TreeContextMenu.this, true, launchThread, 1);
			}

		public QueSingleSelectionInternal(boolean launchThread, int lockSwitch)
			{
				super(g_parent, TreeContextMenu.this, true, launchThread, lockSwitch);
                        }

                /**
                 *  Runs the action for the single selected item.
                 */
                @Override
                abstract public void run(SelectionEvent e);

	}
        
        /**
         *  The parent shell of this context menu.
         */
	private Shell g_parent;
        private Menu _menu;
        private TreeItem _selectedItem;
        private TreeData _selectedData;
        private MenuItem refactButton, refactorJCL, combineJCL, refacType, undoRefacType,
                copyName, copyPath, copyFullPath, copyRemotePath, copyFileList, copyButton;
        private MenuSortItems _sortItems;

        /**
         * Each flag is copied into its item's enabled state only when the item is built, as the
         * refactor and copy builders show. A change takes effect at the next getMenu rebuild, not
         * on a menu already showing.
         */
        private boolean allWidgets_flag = true;
        private boolean browsePrg_flag = true;
        private boolean quickSearch_flag = true;
        private boolean editPrg_flag = true;
        private boolean editInHex_flag = true;
        private boolean convertToEbcdicVar_flag = true;
        private boolean convertToEbcdicFix_flag = true;
        private boolean editInSimpleEditor_flag = true;
        private boolean submitJob_flag = true;
        private boolean submitTemplate_flag = true;
		private boolean refreshJesQue_flag = true;
		/**
		 * The only flag that starts disabled. Until a directory is selected, the
		 * refresh-and-retrieve queue item is off.
		 */
		private boolean refreshRetrieveJesQue_flag = false;
		private boolean syncJesQue_flag = true;
		private boolean updateZos_flag = true;
		private boolean sendToZos_flag = true;
		private boolean receiveFromZos_flag = true;
		private boolean syncWithZos_flag = true;
        private boolean renamePrg_flag = true;
        private boolean renamePrg2_flag = true;
        private boolean restorePrg_flag = true;
        private boolean comparePrg_flag = true;
		private boolean compareArch_flag = true;
        private boolean compareToPDS_flag = true;
        private boolean compareTimeToPDS_flag = true;
		private boolean receiveDsnList_flag = true;
		private boolean receivePdsList_flag = true;
		private boolean sortPrg_flag = true;
		private boolean expandPCC_flag = true;
		private boolean convToAscii_flag = true;
		private boolean convToEBCDIC_flag = true;
		private boolean trimSpaces_flag = true;
		private boolean carveFile_flag = true;
		private boolean viewArchive_flag = true;
		private boolean itemCount_flag = true;
		private boolean syncEncoding_flag = true;
		private boolean changeEncoding_flag = true;
		private boolean remapEncoding_flag = true;
		private boolean syncArchive_flag = true;
		private boolean refactButton_flag = true;
		private boolean refactorJCL_flag = true;
		private boolean combineJCL_flag = true;
	    private boolean refacType_flag = true;
	    private boolean undoRefacType_flag = true;
	    private boolean repairFileNames_flag = true;
	    private boolean renameFiles_flag = true;
	    private boolean undoRenameFiles_flag = true;
	    private boolean redoRenameFiles_flag = true;
	    private boolean importFiles_flag = true;
	    private boolean searchItem_flag = true;
	    private boolean searchReplace_flag = true;
	    private boolean undoSearchReplace_flag = true;
	    private boolean redoSearchReplace_flag = true;
	    private boolean viewSearchReplace_flag = true;
		private boolean cutFile_flag = true;
        private boolean copyFile_flag = true;
        private boolean copyName_flag = true;
        private boolean copyPath_flag = true;
        private boolean copyFullPath_flag = true;
        private boolean copyRemotePath_flag = true;
        private boolean copyFileList_flag = true;
        private boolean delPrg_flag = true;
        private boolean newPrg_flag = true;
        private boolean newDir_flag = true;
		private boolean pasteFile_flag = true;
		private boolean undoPasteFile_flag = true;
		private boolean redoPasteFile_flag = true;
		private boolean _sortItems_flag = true;
	    private boolean closeDirItem_flag = true;
	    private boolean show1stLevelNodes_flag = true;
	    private boolean expand1stLevelNodes_flag = true;


        String browsePrgText = "Browse";
		String copyFileText = "Browse";
		String cutFileText = "Cut";
        String compareToPDSText = "Compare to PDS Member";
        String receiveFromZosText = "Receive from z/OS";

		private boolean cut_clipboard;
        
        /**
         * Static, so every instance shares one Display. The refactor icon is loaded through it
         * each time that menu is built.
         */
        static Display display;
    	private org.eclipse.swt.widgets.Tree _sourceTree;
    	private TreeItem _sourceItem;
    	private int _sourceFlag;
    	
		private Tree<TreeData> _dataTree;
        private ArrayDeque<Tree<TreeData>> _dataTreeStack;

	/**
	 * Refactor button
	 */
    public void buildRefactorMenu(final Shell parent, Menu _menu)
		{
			refactButton = new MenuItem(_menu, SWT.CASCADE);
			refactButton.setText("&Refactor");
			refactButton.setEnabled(refactButton_flag);
			// A new image resource is created from the images directory on every build of the
			// refactor menu.
			ImageResource image_b = new ImageResource(display, Install.imagesDir.getPath() + File.separator + "tree_pulldown_rename_icon.bmp");
			refactButton.setImage(image_b.getResource());

			// The drop-down is created on the parent argument, while the actions below receive
			// g_parent. Both should be the same shell.
			final Menu refactMenu = new Menu(parent, SWT.DROP_DOWN);
				refactButton.setMenu(refactMenu);
				
				refactorJCL = new MenuItem(refactMenu, SWT.PUSH);
				refactorJCL.setText("Refactor JCL Data");
				refactorJCL.setEnabled(refactorJCL_flag);
				refactorJCL.addSelectionListener(new QueSingleSelectionInternal(_launchInThread)
					{
						public void run(SelectionEvent e)
							{
                                                            // Only the first entry of the selected list is
                                                            // passed on. The action gets g_parent as read at
                                                            // click time, not the parent argument given to the
                                                            // builder.
                                                            refactorJCL(g_parent, (TreeData) this.getSelectedList().get(0), TreeContextMenu.this);
                                                        }
					});	
				
				combineJCL = new MenuItem(refactMenu, SWT.PUSH);
				combineJCL.setText("Combine refactored JCL");
				combineJCL.setEnabled(combineJCL_flag);
				combineJCL.addSelectionListener(new QueSingleSelectionInternal(_launchInThread)
					{
						public void run(SelectionEvent e)
							{
                                                            combineJCL(g_parent, (TreeData) this.getSelectedList().get(0), TreeContextMenu.this);
                                                        }
					});	

				// Divider
				final MenuItem seprefact1b = new MenuItem(refactMenu, SWT.SEPARATOR);
				seprefact1b.setEnabled(true);
				
				refacType = new MenuItem(refactMenu, SWT.PUSH);
				refacType.setText("Refactor File Extension");
				refacType.setEnabled(refacType_flag);
				refacType.addSelectionListener(new QueSingleSelectionInternal(_launchInThread)
					{
						public void run(SelectionEvent e)
							{
                                                            refacType(g_parent, (TreeData) this.getSelectedList().get(0), TreeContextMenu.this);
							}
					});	
				
				undoRefacType = new MenuItem(refactMenu, SWT.PUSH);
				undoRefacType.setText("Undo refactored Extension");
				undoRefacType.setEnabled(undoRefacType_flag);
				undoRefacType.addSelectionListener(new QueSingleSelectionInternal(_launchInThread)
					{
						public void run(SelectionEvent e)
							{
                                                            undoRefacType(g_parent, (TreeData) this.getSelectedList().get(0), TreeContextMenu.this);
                                                        }
					});	
		}

    /**
     * Copy button
     */
    public void buildCopyMenu(final Shell parent, Menu _menu)
		{
			// The cascade gets no image and no enable flag, so it stays enabled even when every
			// child item is disabled.
			copyButton = new MenuItem(_menu, SWT.CASCADE);
			copyButton.setText("&Copy name");
			
			final Menu copyMenu = new Menu(parent, SWT.DROP_DOWN);
				copyButton.setMenu(copyMenu);
				
				copyName = new MenuItem(copyMenu, SWT.PUSH);
				copyName.setText("Copy Name");
				copyName.setEnabled(copyName_flag);
				copyName.addSelectionListener(new QueSingleSelectionInternal(_launchInThread)
					{
						public void run(SelectionEvent e)
							{
                                                            copyFileName(g_parent, (TreeData) this.getSelectedList().get(0), TreeContextMenu.this);
                                                        }
					});	

				copyPath = new MenuItem(copyMenu, SWT.PUSH);
				copyPath.setText("Copy Node Path");
				copyPath.setEnabled(copyPath_flag);
				copyPath.addSelectionListener(new QueSingleSelectionInternal(_launchInThread)
					{
						public void run(SelectionEvent e)
							{
                                                            copyPathInTree(g_parent, (TreeData) this.getSelectedList().get(0), TreeContextMenu.this);
                                                        }
					});	

				copyFullPath = new MenuItem(copyMenu, SWT.PUSH);
				copyFullPath.setText("Copy Full Path");
				copyFullPath.setEnabled(copyFullPath_flag);
				copyFullPath.addSelectionListener(new QueSingleSelectionInternal(_launchInThread)
					{
						public void run(SelectionEvent e)
							{
                                                            copyFullPath(g_parent, (TreeData) this.getSelectedList().get(0), TreeContextMenu.this);
                                                        }
					});	

				copyRemotePath = new MenuItem(copyMenu, SWT.PUSH);
				copyRemotePath.setText("Copy Remote Path");
				copyRemotePath.setEnabled(copyRemotePath_flag);
				copyRemotePath.addSelectionListener(new QueSingleSelectionInternal(_launchInThread)
					{
						public void run(SelectionEvent e)
							{
                                                            copyRemotePath(g_parent, (TreeData) this.getSelectedList().get(0), TreeContextMenu.this);
                                                        }
					});	

				copyFileList = new MenuItem(copyMenu, SWT.PUSH);
				copyFileList.setText("Copy Directory List");
				copyFileList.setEnabled(copyFileList_flag);
				copyFileList.addSelectionListener(new QueSingleSelectionInternal(_launchInThread)
					{
						public void run(SelectionEvent e)
							{
                                                            copyFileList(g_parent, (TreeData) this.getSelectedList().get(0), TreeContextMenu.this);
                                                        }
					});	
		}

        @Override
        public void setSourceId(int value)
        {
        	_sourceFlag = value;
        }

        @Override
        public int getSourceId()
        {
        	return _sourceFlag;
        }

        @Override
        public void setSourceTree(org.eclipse.swt.widgets.Tree value)
        {
        	_sourceTree = value;
        }

        @Override
        public org.eclipse.swt.widgets.Tree getSourceTree()
        {
        	return _sourceTree;
        }

        @Override
        public void setSourceItem(TreeItem value)
        {
        	_sourceItem = value;
        }

        @Override
        public TreeItem getSourceItem()
        {
        	return _sourceItem;
        }

        @Override
        public Tree<TreeData> getDataTree()
        {
			return _dataTree;
		}

        public void setDataTree(Tree<TreeData> dataTree)
        {
        	_dataTree = dataTree;
        }

        public void pushDataTree(Tree<TreeData> dataTree)
        {
        	// The current tree is saved before it is replaced, so each push needs a later pop to
        	// restore it. ArrayDeque rejects null, so a null current tree cannot be pushed.
        	_dataTreeStack.push(_dataTree);
        	_dataTree = dataTree;
        }

        public Tree<TreeData> popDataTree()
        {
        	Tree<TreeData> oldDataTree = _dataTree;

        	// ArrayDeque.pop throws NoSuchElementException on an empty stack, so pops must never
        	// outnumber pushes. The tree being replaced is returned to the caller.
        	_dataTree = _dataTreeStack.pop();
        	return oldDataTree;
        }

        private TreeItem getSelection()
            {
            	return _selectedItem;
            }

        private void setSelection(TreeItem tItem)
        {
        	_selectedItem = tItem;
        }

        @Override
        public TreeData getSelectedData()
            {
            	return _selectedData;
            }

        @Override
        public void setSelectedData(TreeData value)
            {
                _selectedData = value;
            }

        /**
         *  Rebuilds the right click menu, if one exists, from the current
         *  selection and flags, and returns it.
         *  
         *  @return the menu
         */
        public Menu getMenu()
        {
        	final String prefixStr = "TreeContextMenu::getMenu::";

        	Guilog.out_println(prefixStr + "ENTER");
        	long startTimeMs = System.currentTimeMillis();
        	long endTimeMs = 0;
    		if (_menu != null)
    		{
    	        // The global setting is re-read on every rebuild, so the new menu reflects its
    	        // current value.
    	        allWidgets_flag = Install.getAllWidgetsFlag();

    	        if (!_menu.isDisposed())
    	        {
    	        	// The old menu is disposed before the reference is replaced, because SWT keeps
    	        	// undisposed menus and their items alive. The isDisposed check covers a menu
    	        	// that SWT has already released.
    	        	_menu.dispose();
    	        }

    	        _menu = new Menu(g_parent, SWT.POP_UP);
				buildPopupWidgets(g_parent, _menu);

	            // Runs after the rebuild, so sort items are enabled from the current selection
	            // data.
	            enableSort(this.getSelectedData(), _sortItems);

            	endTimeMs = System.currentTimeMillis();
            	Guilog.out_println(prefixStr + "(1) time to complete=" + (endTimeMs - startTimeMs));
            	Guilog.out_println(prefixStr + "built popup widgets; EXIT");
    	        return _menu;
    		}
    		else
    		{
            	endTimeMs = System.currentTimeMillis();
            	Guilog.out_println(prefixStr + "(2) time to complete=" + (endTimeMs - startTimeMs));
    			Guilog.out_println(prefixStr + "EXIT");
    			return _menu;
    		}
    	}
        
        @Override
        public void setCutClipboard(boolean value)
            {
                cut_clipboard = value;
            }

        @Override
        public boolean getCutClipboard() { return cut_clipboard; }

        @Override
        public void setSelectedItem(final TreeItem tItem)
		{
			final String prefixStr = "TreeContextMenu::setSelectedItem:: ";

			Guilog.out_println(prefixStr + "ENTER");
			Guilog.out_println(prefixStr + "tItem=" + tItem);

			long startTimeMs = System.currentTimeMillis();
			long endTimeMs = 0;
			
    		allWidgets_flag = Install.getAllWidgetsFlag();

			// The item is stored before the checks, so a null or disposed item still replaces the
			// old selection. The enable flags keep their previous values in those cases.
			_selectedItem = tItem;

			if (_selectedItem == null)
			{
				setSelectedData(null);
				Guilog.out_println(prefixStr + "_selectedItem == null; EXIT");
				return;
			}

			if (_selectedItem.isDisposed())
			{
				setSelectedData(null);
				Guilog.out_println(prefixStr + "_selectedItem == null; _selectedItem.isDisposed() == true; EXIT");
				return;
			}

			setSelectedData((TreeData)_selectedItem.getData());

			// Reset on every selection, so text from an earlier selection does not carry over.
			browsePrgText = "Browse";

            enableSort(this.getSelectedData(), _sortItems);

			if (_selectedItem.getData() instanceof XMLData)
			{
				Guilog.out_println("TreeContextMenu: $$ tree selection listener is instanceof xmlData");
				XMLData xmlData = (XMLData) _selectedItem.getData();
				boolean remote_location = xmlData.getRemoteFlag();
				// Lower-cased so the extension test below ignores case. For example "RUN.JCL"
				// becomes "run.jcl" and enables Refactor JCL.
				String fullPath = xmlData.getFullPath().toLowerCase();
				// The test uses the unlowered path because the suffix "~tempPDS" has capitals and
				// fullPath is lower-cased. The early return skips every assignment below,
				// including disableJesOptions.
				if (Install.inputPathDrop(xmlData.getFullPath()).endsWith("~tempPDS"))
				{
					this.activateTempPDSFile();
					return;
				}


				this.browsePrg_flag = true;

				this.copyFile_flag = true;
				copyFileText = "Copy";
				this.cutFile_flag = true;
				cutFileText = "Cut";
				this.copyFileList_flag = false;

                                this.editPrg_flag = true;
				this.editInHex_flag = true;
				this.convertToEbcdicVar_flag = true;
				this.convertToEbcdicFix_flag = true;
				this.editInSimpleEditor_flag = true;
				this.submitJob_flag = true;
				this.submitTemplate_flag = true;
				this.sendToZos_flag = true;
						this.sortPrg_flag = true;
						this.expandPCC_flag = true;
						this.convToAscii_flag = true;
						this.convToEBCDIC_flag = true;
						this.trimSpaces_flag = true;
						this.carveFile_flag = true;

						this.refactButton_flag = true;
						this.refactorJCL_flag = fullPath.endsWith(".jcl");
						this.combineJCL_flag = false;

						this.renameFiles_flag = false;
						this.repairFileNames_flag = false;
						this.undoRenameFiles_flag = false;
						this.redoRenameFiles_flag = false;

						this.importFiles_flag = false;
						this.searchItem_flag = false;
						this.searchReplace_flag = false;
						this.undoSearchReplace_flag = false;
						this.redoSearchReplace_flag = false;
						this.viewSearchReplace_flag = false;
						this.syncEncoding_flag = false;
						this.changeEncoding_flag = true;
				this.remapEncoding_flag = true;

						this.syncArchive_flag = false;
								this.viewArchive_flag = true;
								this.itemCount_flag = false;

	            this.refacType_flag = true;
	            this.undoRefacType_flag = true;

		        Guilog.out_println(prefixStr + "call 1 updateZos_flag = (true)");
				this.updateZos_flag = true;
		        this.copyRemotePath_flag = false;
				this.syncWithZos_flag = false;

                                // A local file loses Update z/OS. A remote file keeps it and also
                                // gains Copy Remote Path.
                                if (!remote_location)
                                {
                                    Guilog.out_println(prefixStr + "call 2 updateZos_flag = (false)");
                                    this.updateZos_flag = false;
                                }
                                else if (xmlData.getRemoteFlag())
                                {
                                	this.copyRemotePath_flag = true;
                                }
				this.renamePrg_flag = true;

				String xmlFile = Install.inputfileName(fullPath);

				// If blank spaces exist, enable the refactor-rename. 
                                renamePrg2_flag = !xmlFile.equals(xmlFile.replace(" ", "-"));

				this.restorePrg_flag = true;
				this.comparePrg_flag = true;
				this.compareArch_flag = true;
				this.compareToPDS_flag = true;
				compareToPDSText = "Compare to PDS Member";
				this.compareTimeToPDS_flag = false;
				this.delPrg_flag = true;
				this.newPrg_flag = false;
				this.newDir_flag = false;

				this.quickSearch_flag = false;

				this.refreshJesQue_flag = false;
				this.refreshRetrieveJesQue_flag = false;
				this.syncJesQue_flag = false;

	            this.closeDirItem_flag = false;
	            this.show1stLevelNodes_flag = false;
	            this.expand1stLevelNodes_flag = false;

				this.pasteFile_flag = false;
				this.undoPasteFile_flag = false;
				this.redoPasteFile_flag = false;
                                
				receiveFromZosText = "Refresh from z/OS";
                                this.receiveFromZos_flag = true;
                                this.syncWithZos_flag = false;
                                
				// Called after all the file assignments so that its changes are not overwritten.
				// Moving it earlier would let the lines above undo it.
				if (xmlData.getArchiveFlag())
				{
					this.disableArchive();
				}

				// Runs after the flag block. The three flags set after this call override anything
				// it does to them.
				disableJesOptions(_selectedItem);

				this.receiveDsnList_flag = false;
				this.receivePdsList_flag = false;
				this._sortItems_flag = false;
			}
			else 
			{
				Guilog.out_println("TreeContextMenu: $$ tree selection listener is not instanceof xmlData, or is null");
				// In this branch the data is used only as TreeData. XMLData-specific fields are
				// not consulted.
				final TreeData td = (TreeData)_selectedItem.getData();
				Guilog.out_println("TreeContextMenu: $$ remote path:\n\n" + td.getFullPath() + "\n" + Install.remoteDir.toString());
				// The remote root is matched case-insensitively against Install.remoteDir. It gets
				// its own flag set and returns early.
				if (td.getFullPath().equalsIgnoreCase(Install.remoteDir.toString()))
				{
					this.activateRemoteLibs();
					return;
				}
				// Unlike the file branch, the raw full path is tested here, without
				// Install.inputPathDrop.
				if (td.getFullPath().endsWith("~tempPDS"))
				{
					this.activateTempPDSDir();
					return;
				}

				this.browsePrg_flag = false;

				this.copyFile_flag = true;
				copyFileText = "Copy";
				this.cutFile_flag = true;
				cutFileText = "Cut";
				
				this.editPrg_flag = false;
				this.editInHex_flag = false;
				this.convertToEbcdicVar_flag = false;
				this.convertToEbcdicFix_flag = false;
				this.editInSimpleEditor_flag = false;
				this.submitJob_flag = false;
				this.submitTemplate_flag = false;

				this.copyFileList_flag = true;
				this.sendToZos_flag = true;
				this.sortPrg_flag = false;
				this.expandPCC_flag = false;
				this.convToAscii_flag = false;
				this.convToEBCDIC_flag = false;
				this.trimSpaces_flag = false;
				this.carveFile_flag = false;
				this.refactButton_flag = true;
				this.refactorJCL_flag = false;
				this.combineJCL_flag = true;

	            this.refacType_flag = true;
	            this.undoRefacType_flag = true;

	            this.renameFiles_flag = true;
		        this.repairFileNames_flag = true;
				this.undoRenameFiles_flag = true;
				this.redoRenameFiles_flag = true;
				this.importFiles_flag = true;
				this.searchItem_flag = true;
				this.searchReplace_flag = true;
				this.undoSearchReplace_flag = true;
				this.redoSearchReplace_flag = true;
				this.viewSearchReplace_flag = true;
				this.syncEncoding_flag = true;
				this.changeEncoding_flag = false;
				this.remapEncoding_flag = false;
				this.syncArchive_flag = true;
				this.viewArchive_flag = true;
				this.itemCount_flag = false;

		        Guilog.out_println(prefixStr + "call 3 updateZos_flag = (false)");
				this.updateZos_flag = false;
		        this.renamePrg_flag = true;
				this.renamePrg2_flag = false;
				this.restorePrg_flag = false;
				this.comparePrg_flag = true;
				this.compareArch_flag = false;
				this.compareToPDS_flag = true;
				
				compareToPDSText = "Compare to PDS Members";
				this.delPrg_flag = true;
				// Both branches enable new file and quick search. Only a local directory can also
				// get a new directory.
				if (td.getRemoteFlag())
				{
					this.newPrg_flag = true;
					this.newDir_flag = false;
					this.quickSearch_flag = true;
				}
				else
				{
					this.newPrg_flag = true;
					this.newDir_flag = true;
					this.quickSearch_flag = true;
				}

				this.refreshJesQue_flag = true;
				this.refreshRetrieveJesQue_flag = true;
				this.syncJesQue_flag = true;

	            this.closeDirItem_flag = true;
	            this.show1stLevelNodes_flag = true;
	            this.expand1stLevelNodes_flag = true;

				this.pasteFile_flag = true;
				this.undoPasteFile_flag = true;
				this.redoPasteFile_flag = true;
				receiveFromZosText = "Receive from z/OS";
				this.receiveFromZos_flag = true;
				// Sync and timestamp comparison follow the remote flag, so a local directory gets
				// neither.
				this.syncWithZos_flag = td.getRemoteFlag(); 
				this.compareTimeToPDS_flag = td.getRemoteFlag();
                this.copyRemotePath_flag = false;
                
                // A remote directory re-enables Update z/OS, overriding the false set above, and
                // gains Copy Remote Path.
                if (td.getRemoteFlag())
                {
                	this.copyRemotePath_flag = true;
                        this.updateZos_flag = true;
                }
                // As in the file branch, this comes after the flag assignments so that archive
                // handling has the last word on the flags it touches.
                if (td.getArchiveFlag())
                {
                	this.disableArchive();
                }
                
                this.receiveDsnList_flag = true;
                this.receivePdsList_flag = true;
                this._sortItems_flag = true;
                
                disableJesOptions(_selectedItem);
			}
			endTimeMs = System.currentTimeMillis();
			Guilog.out_println(prefixStr + "time to complete=" + (endTimeMs - startTimeMs));
			Guilog.out_println(prefixStr + "EXIT");
		}

        

}
