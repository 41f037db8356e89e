package dialogues;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import mainShell.MainGui;
import mainShell.NodeFactory;
import mainShell.TreeControl;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import teldaTor.ParamException;
import teldaTor.TeldaTor;
import teldaTor.SettingsHelper;

import miraTro.Guilog;
import miraTro.Pair;
import miraTro.Tree;

import run.Install;
import run.TroubleWidget;

import pelmeLor.FontDisposeListener;
import pelmeLor.FontResource;
import pelmeLor.FontUtility;
import pelmeLor.ImageDisposeListener;
import pelmeLor.ImageResource;

import treeData.TreeData;

/**
 * Dialog for modifying the node count limits of multiple tree types.
 */
public class ModifyMultiTreeLimitDialog extends DialogForThread 
{

	private static final String _classStr = "ModifyMultiTreeLimitDialog";

	/**
	 * Reference to the Tree structure for the Main Tree.
	 */
	private Tree<TreeData> _theTree;

	/**
	 * Variable which indicates whether the Cancel button/option was chosen.
	 */
	private boolean _cancel;

	/**
	 * The result of the dialog.
	 */
	private String _result;

	/**
	 * Message to be displayed on page.
	 */
	private String _message;

	/**
	 * Combo box which lists tree types.
	 */
	private Combo _treeIdCombo;

	/**
	 * Text field that indicates node count limit (for the specified tree type).
	 */
	private Text _limTextFld;

	/**
	 * Label which shows an indication of invalid limit (when appopriate).
	 */
	private Label _limTextFldInd;

	/**
	 * Identifier of the currently selected tree type (used as an index into _dataPairList).
	 */
	private int _currentId;

	/**
	 * List of pairs which contain the settings for the available trees.
	 */
	private ArrayList<Pair<String,String>> _dataPairList;

	/**
	 * Boolean indicating execution of modifyText event handler.
	 */
	private boolean _inModifyEvent;


	/**
	 * Instantiates a new modify multi tree limit dialog.
	 * 
	 * @param pShell
	 *            the parent shell
	 * @param style
	 *            integer representing some boolean states for the dialog
	 * @param dataTree
	 *            reference to the Tree for the Main tree
	 * @param msg
	 *            message to be displayed on the page
	 */
	public ModifyMultiTreeLimitDialog(Shell pShell, int style, Tree<TreeData> dataTree, String msg)
	{
		super(pShell, style);
		setText("Tree Limit Dialog");
		setMessage(msg);
		_theTree = dataTree;
		_cancel = false;
		_currentId = 0;
		_inModifyEvent = false;
		_dataPairList = new ArrayList<Pair<String,String>>();
	}

	/**
	 * Sets the message (prompt) to be displayed in the dialog.
	 * 
	 * @param message
	 *            the message
	 */
	public void setMessage(String message)
	{
		_message = message;
	}

	/**
	 * Returns the message displayed in the dialog.
	 * 
	 * @return the message
	 */
	public String getMessage()
	{
		return _message;
	}

	/**
	 * Returns the result of the dialog.
	 * 
	 * @return the result
	 */
	public String getResult()
	{
		return _result;
	}

	/**
	 * Returns boolean indicating whether the Cancel button was chosen.
	 *
	 * @return _cancel
	 */
	public boolean getCancel()
	{
		return _cancel;
	}

	/**
	 * Opens the dialog, sets it up, pops it up, and waits for the
	 * user to select one of the buttons.
	 */
	public String open()
	{
		Guilog.out_println(_classStr+"::open:: ENTER");
		final Display display = getParent().getDisplay();

		class OpenJob implements Runnable 
		{
			public void run()
			{
				if (getParent().isDisposed())
				{
					Guilog.out_println(_classStr+"::open:: getParent().isDisposed() == true; EXIT");
				}

				// The shell is created and filled inside the job that super.open runs.
				Shell shell = new Shell(getParent(), getStyle());
				setDialogShell(shell);
				shell.setText(getText());

				createContents(shell, display);
			}
		}

		OpenJob openJob = new OpenJob();
		super.open(openJob);
		String rval = null;
		// The result is read only if a dialog shell was actually created.
		if (getDialogShell() != null)
			rval = getResult();

		Guilog.out_println(_classStr+"::open:: EXIT");
		return rval;
	}

	private void createContents(final Shell shell, final Display display)
	{
		final String prefixStr = _classStr+"::createContents:: ";

		FormLayout mainLayout = new FormLayout();
		mainLayout.marginHeight = 8;
		mainLayout.marginWidth = 8;
		shell.setLayout(mainLayout);

		Composite topComp = new Composite(shell, SWT.BORDER);
		Composite botComp = new Composite(shell, SWT.NONE);

		// Define top composite.
		FormData topData = new FormData();
		topData.left   = new FormAttachment(0);
		topData.right  = new FormAttachment(100);
		topData.top    = new FormAttachment(0);
		// The bordered top area fills the shell down to 8 pixels above the button row.
		topData.bottom = new FormAttachment(botComp,-8,SWT.TOP);
		topComp.setLayoutData(topData);

		// Define bottom composite and add buttons.
		FormData bottomData = new FormData();
		bottomData.left   = new FormAttachment(0);
		bottomData.right  = new FormAttachment(100);
		bottomData.bottom = new FormAttachment(100);
		botComp.setLayoutData(bottomData);

		FormLayout topLayout = new FormLayout();
		topLayout.marginWidth = 8;
		topLayout.marginHeight = 8;
		topComp.setLayout(topLayout);

		FormLayout botLayout = new FormLayout();
		botLayout.marginWidth = 0;
		botLayout.marginHeight = 0;
		botComp.setLayout(botLayout);


		Label msgLabel = new Label(topComp, SWT.CENTER);
		msgLabel.setText(getMessage());

		// Set up the label font.
		Font labelFont = msgLabel.getFont();
		FontData[] fdata = labelFont.getFontData();
		// The message is bold and one point larger than the label's default font. The dispose
		// listener frees the created font together with the label.
		FontResource fr = FontUtility.changeFont(display, labelFont.getFontData(), SWT.BOLD, fdata[0].getHeight()+1);
		msgLabel.setFont(fr.getResource());
		msgLabel.addDisposeListener(new FontDisposeListener(fr));


		Composite infoComp = new Composite(topComp, SWT.NONE);
		GridLayout glayout = new GridLayout();
		glayout.numColumns = 2;
		glayout.verticalSpacing = 8;
		glayout.horizontalSpacing = 8;
		infoComp.setLayout(glayout);

		Label treeIdLabel = new Label(infoComp, SWT.LEFT);
		treeIdLabel.setText("Select Tree Type:");
		_treeIdCombo = new Combo(infoComp, SWT.DROP_DOWN|SWT.READ_ONLY|SWT.BORDER|SWT.LEFT);

		Label setLimLabel = new Label(infoComp, SWT.LEFT);
		setLimLabel.setText("Node count limit:");

		Composite textFldComp = new Composite(infoComp, SWT.NONE);
		_limTextFld = new Text(textFldComp, SWT.SINGLE|SWT.LEFT|SWT.BORDER);
		_limTextFldInd = new Label(textFldComp, SWT.LEFT);
		_limTextFldInd.setForeground(display.getSystemColor(SWT.COLOR_RED));
		// The bounds are shifted by one so the strict inequalities state an inclusive range. For
		// example, limits of 100 and 5000 read "> 99 and < 5001".
		String toolTipText = new StringBuilder("Must be either 0 or numeric value > ").append(NodeFactory.getLowerTreeLim()-1)
										.append(" and < ").append(NodeFactory.getUpperTreeLim()+1)
										.append(".")
										.append(System.lineSeparator())
										.append("0 implies no limit.").toString();
		_limTextFld.setToolTipText(toolTipText);
		

		FormLayout textFldLayout = new FormLayout();
		textFldLayout.marginWidth = 0;
		textFldLayout.marginHeight = 0;
		textFldComp.setLayout(textFldLayout);

		// Define message label
		FormData msgData = new FormData();
		msgData.top    = new FormAttachment(0);
		msgData.left   = new FormAttachment(0);
		msgData.right  = new FormAttachment(100);
		msgLabel.setLayoutData(msgData);

		// Define info comp
		FormData infoData = new FormData();
		infoData.top    = new FormAttachment(msgLabel, 32, SWT.BOTTOM);
		infoData.left   = new FormAttachment(0);
		infoData.right  = new FormAttachment(100);
		infoComp.setLayoutData(infoData);
		
		// Define text field
		FormData limFldData = new FormData();
		limFldData.top  = new FormAttachment(0);
		limFldData.left = new FormAttachment(0);
		_limTextFld.setLayoutData(limFldData);

		// Define text field indicator (for invalid value)
		FormData limIndData = new FormData();
		limIndData.top  = new FormAttachment(0);
		limIndData.left = new FormAttachment(_limTextFld, 4, SWT.RIGHT);
		_limTextFldInd.setLayoutData(limIndData);

		// Create Save Changes, Cancel and help buttons and add to bottom composite.
		Button changeButton = new Button(botComp, SWT.PUSH);
		changeButton.setText("&Save Changes");
		shell.setDefaultButton(changeButton);
		Button cancelButton = new Button(botComp, SWT.PUSH);
		cancelButton.setText("   Ca&ncel   ");
		Button questionButton = new Button(botComp, SWT.FLAT);
		questionButton.setText("");

		ImageResource qimage = new ImageResource(display, Install.imagesDir.getPath()+File.separator+"HelpIcon.png");
		questionButton.setImage(qimage.getResource());
		// The image is freed together with the button.
		questionButton.addDisposeListener(new ImageDisposeListener(qimage));

		FormData cancelData = new FormData();
		cancelData.top    = new FormAttachment(0);
		cancelData.right  = new FormAttachment(100);
		cancelData.bottom = new FormAttachment(100);
		cancelButton.setLayoutData(cancelData);

		FormData changeData = new FormData();
		changeData.top    = new FormAttachment(0);
		// Save Changes sits 8 pixels left of Cancel, and both are pinned to the right edge.
		changeData.right  = new FormAttachment(cancelButton, -8, SWT.LEFT);
		changeData.bottom = new FormAttachment(100);
		changeButton.setLayoutData(changeData);

		FormData questionData = new FormData();
		questionData.top    = new FormAttachment(0);
		questionData.left   = new FormAttachment(0);
		questionData.bottom = new FormAttachment(100);
		questionButton.setLayoutData(questionData);

		// Add listener for Save Changes button
		changeButton.addSelectionListener(
				new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{

				// The dialog is disabled while the save runs. The finally block in ActionJob
				// enables it again, including on the invalid-value path.
				getDisableJob().reset();
				getDisableJob().run();

				// The text is read here on the UI thread, because ActionJob may run on a thread
				// that cannot touch SWT widgets.
				final String limStr = _limTextFld.getText();

				class ActionJob implements Runnable
				{

					public void run()
					{
						try
						{
							doit();
						} finally 
						{
							// Enable the dialog
							if (getDisableJob().getDisabled())
							{
								getEnableJob().reset();
								MainGui.display.syncExec(getEnableJob());
							}
						}
					}

					public void doit()
					{

						int val = 0;
						try
						{
							Thread.sleep(500);
						} catch (InterruptedException e)
						{
						}

						SettingReturn settingRet = new SettingReturn();
						boolean isValid = verifySetting(limStr, settingRet);
						if (!isValid)
						{
							// An invalid value leaves the dialog open and unsaved, so the user can
							// correct it.
							TroubleWidget.open(getDialogShell(), settingRet.emsg);
							return;
						}

						// Store tree limit settings to tree limit param file
						saveSettings();
						
						// Disposal goes through syncExec because doit may run off the UI thread.
						// The isDisposed check covers a shell already closed by then.
						MainGui.display.syncExec(new Runnable() {
							public void run()
							{
								if (shell.isDisposed())
									return ;
								shell.dispose();
							}
						});
					}
				}
				ActionJob theJob = new ActionJob();

				// If the current thread do not have a display.
				if (getCurrentDisplay() == null)
					getJobLoop().addJob(theJob);
				else
					theJob.run();
			}
		});

		// Add the listener for Cancel button.
		cancelButton.addSelectionListener(
				new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e) 
			{
				cancelSelected();
				shell.dispose();
			}
		});

		// Add the listener for Question button.
		questionButton.addSelectionListener(
				new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent event) 
			{
				String helpFile = "";
				helpFile =  Install.toolTipDocument + File.separator + "TreeSizeLimitsDialog.html";
				Program.launch(helpFile);
			}
		});


		//Set limit value in text box and register listener so text field modifications cause
		//the limit value in the dataPairList member to change.
		_currentId = initializeInterface();
		// The shell is packed while the placeholder and the upper-limit message are shown. The
		// field and indicator are sized to fit them before the real value and an empty indicator
		// replace them.
		shell.pack();
		Guilog.out_println(_classStr+"::createContents:: setting _limTextFld to: "+(_dataPairList.get(_currentId)).second);
		_limTextFld.setText((_dataPairList.get(_currentId)).second);
		// Removes the limit message that initializeInterface showed for sizing.
		clearError();

		// Registered only after the initial text is set, so the placeholder and the first setText
		// never reach _dataPairList through this listener.
		_limTextFld.addModifyListener(
				new ModifyListener() {
					public void modifyText(ModifyEvent event) 
					{
						int id = _treeIdCombo.getSelectionIndex();
						String str = _limTextFld.getText();
						Guilog.out_println(_classStr+"::modifyText:: _limTextFld=="+str);
						Guilog.out_println(_classStr+"::modifyText:: id=="+id);
						// An index of -1 means no tree type is selected, so there is no list entry
						// to update.
						if (id < 0)
							return;
						int val = 0;
						SettingReturn settingRet = new SettingReturn();
						// The text is written into the list even when it fails validation. The
						// limit is enforced only when Save Changes is pressed.
						boolean isValid = verifySetting(_limTextFld.getText(), settingRet);
						if (isValid)
						{
							Guilog.out_println(_classStr+"::modifyText:: isValid==true");
							clearError();
						} else
						{
							Guilog.out_println(_classStr+"::modifyText:: isValid==false");
							setError(settingRet.emsg);
						}
						((_dataPairList.get(id))).second = str;
					}
				}
				);
		
		// Add selection listener for combo box. 
		_treeIdCombo.addSelectionListener(
				new SelectionAdapter() {
					public void widgetSelected(SelectionEvent event) 
					{
						Guilog.out_println(_classStr+"::widgetSelected(_treeIdCombo):: ENTER");
						int id = _treeIdCombo.getSelectionIndex();
						Guilog.out_println(_classStr+"::widgetSelected(_treeIdCombo):: id=="+id);
						if (id > -1)
						{
							// Setting the text raises the text field's modify listener, which
							// writes the same value back into entry id, the newly selected tree.
							_limTextFld.setText((_dataPairList.get(id)).second);
							_currentId = id;
						}
						Guilog.out_println(_classStr+"::widgetSelected(_treeIdCombo):: EXIT");
					}
				}
				);

		// Add modify listener to combo box. 
		_treeIdCombo.addModifyListener(
				new ModifyListener() 
				{
					public void modifyText(ModifyEvent event)
					{
						Guilog.out_println(_classStr+"::modifyText(_treeIdComb):: ENTER");
						// The guard stops re-entry. select() below changes the combo and raises
						// this modify event again, which must not re-run validation or open a
						// second error window.
						if (!_inModifyEvent)
						{
							int id = _treeIdCombo.getSelectionIndex();
							Guilog.out_println(_classStr+"::modifyText(_treeIdCombo):: id=="+id);
							Guilog.out_println(_classStr+"::modifyText(_treeIdCombo):: _currentId=="+_currentId);
							SettingReturn settingRet = new SettingReturn();
							boolean isValid = verifySetting(_limTextFld.getText(), settingRet);
							// While the limit text is invalid, the user cannot switch tree types.
							// The combo is put back on _currentId, so the bad value stays with the
							// tree it was typed for.
							if (!isValid)
							{
								Guilog.out_println(_classStr+"::modifyText(_treeIdCombo):: isValid==false");
								// Set value to original value
								try
								{
									_inModifyEvent = true;
									Guilog.out_println(_classStr+"::modifyText(_treeIdComb):: call select()");
									_treeIdCombo.select(_currentId);
								} finally
								{
									_inModifyEvent = false;
								}
								// Opened only after the flag is cleared, so any modify event fired
								// while this window is up is handled normally.
								TroubleWidget.open(settingRet.emsg);
								Guilog.out_println(_classStr+"::modifyText(_treeIdComb):: return from select()");
							}
						} 
						Guilog.out_println(_classStr+"::modifyText(_treeIdComb):: EXIT");
					}
				}
				);
	}

	// Routine used to verify entered tree size limit.
	public static boolean verifySetting(String valueStr, SettingReturn rval)
	{
		int val = 0;
		try
		{
			// Empty text, non-digits and values outside the int range all throw here and get the
			// generic message rather than a range message. A leading sign is accepted by parseInt.
			val = Integer.parseInt(valueStr);
			// intValue is set even when the range checks then reject the value.
			rval.intValue = val;
			// Zero means no limit and is accepted regardless of the configured bounds.
			if (val == 0)
			{
				return true;
			}
			// Accepted nonzero values satisfy getLowerTreeLim() <= val <= getUpperTreeLim().
			// Negative values fall into this branch whenever the lower limit is above them.
			if (val < NodeFactory.getLowerTreeLim())
			{
				String msg = new StringBuilder("Nonzero numeric value must be > ").append(NodeFactory.getLowerTreeLim()-1)
										.append(".").toString();
				rval.isValid = false;
				rval.emsg  = msg;
				return false;
			} else if (val > NodeFactory.getUpperTreeLim())
			{
				String msg = new StringBuilder("Nonzero numeric value must be < ").append(NodeFactory.getUpperTreeLim()+1)
										.append(".").toString();
				rval.isValid = false;
				rval.emsg  = msg;
				return false;
			}
			return true;
		} catch (NumberFormatException ex)
		{
			String msg = "Invalid numeric value.";
			Guilog.out_println(_classStr+"::verifySetting:: NumberFormatException; msg="+ex.getMessage());
			rval.isValid = false;
			rval.emsg = "Invalid numeric value.";
			return false;
		}
	}
	
	private void setError()
	{
		_limTextFldInd.setText("* Invalid numeric value");
	}
	
	private void setError(String msg)
	{
		_limTextFldInd.setText(new StringBuilder("* ").append(msg).toString());
	}

	private void clearError()
	{
		_limTextFldInd.setText("");
	}

	/**
	 * Called when the user selects the Cancel button.
	 * 
	 * Set the dialog result to null and indicate that Cancel was selected by
	 * setting _cancel to true.
	 */
	@Override
	public void cancelSelected()
	{
		// Open callers can tell a cancel from a save through getCancel(), since the result is null
		// here.
		_cancel = true;
		_result = null;
	}

	/**
	 * This method extracts data from the tree limit settings, fills the combo
	 * box and selects the Main File Tree entry.
	 */
	private int initializeInterface()
	{
		TeldaTor treeLimitSettings = NodeFactory.getTreeLimitSettings();

		TreeMap<String,TeldaTor.MapData> dataMap = treeLimitSettings.getMap();
		TeldaTor.MapData mapData = null;
		String[] values = new String[2];
		for (Map.Entry<String,TeldaTor.MapData>entry : dataMap.entrySet()) 
		{
			mapData = entry.getValue();
			try
			{
				// The same values array is passed in and reassigned on each entry. Entries that
				// raise ParamException are logged and get no pair or combo item.
				values = SettingsHelper.getValues(values, mapData.data);
				// The limit is trimmed so the text field and verifySetting see no surrounding
				// whitespace.
				_dataPairList.add(new Pair<String,String>(values[0], values[1].trim()));
				_treeIdCombo.add(values[0]);
			} catch (ParamException ex)
			{
				Guilog.out_println("ParamException caught: msg="+ex.getMessage());
			}
		}

		// Select the Main File Tree setting.
		int cnt = 0;
		// Falls back to the first entry if no "Main File Tree" entry exists. If the name appears
		// more than once, the last match wins.
		int loc = 0;
		String cmpStr = "Main File Tree";
		for (Pair<String,String> elem : _dataPairList)
		{
			Guilog.out_println(elem.first+"="+elem.second);
			if (elem.first.equals(cmpStr))
				loc = cnt;
			cnt++;
		}
		// The combo and _dataPairList are filled in the same order, so a combo index is also a
		// list index.
		_treeIdCombo.select(loc);

		// Put a placeholder value in the limit field and show the upper limit message.
		_limTextFld.setText("00000000");
		String limitMsg = new StringBuilder("Nonzero numeric value must be < ").append(NodeFactory.getUpperTreeLim()+1)
								.append(".").toString();
		setError(limitMsg);
		return loc;
	}
	
	private void saveSettings()
	{
		final String prefixStr = _classStr+"::saveSettings:: ";
		TeldaTor treeLimitSettings = NodeFactory.getTreeLimitSettings();

		TreeMap<String,TeldaTor.MapData> dataMap = treeLimitSettings.getMap();
		TeldaTor.MapData mapData = null;
		String[] values = new String[2];
		int ii = 0;
		for (Map.Entry<String,TeldaTor.MapData>entry : dataMap.entrySet()) 
		{
			mapData = entry.getValue();
			// Pairs are matched to map entries by position. The list must hold exactly one pair
			// per map entry, in the TreeMap's sorted key order, as initializeInterface builds it.
			Pair<String,String> dataPair = _dataPairList.get(ii++);
			values[0] = dataPair.first;
			values[1] = dataPair.second;
			mapData.data = SettingsHelper.toString(values);
		}
		
		// Write settings
		NodeFactory.writeSettings(treeLimitSettings);
		
		// Set the node count limit on each open tree.
		ArrayList<Tree<TreeData>> treeList = NodeFactory.getTreeInstanceList();
		for (Tree<TreeData> elem : treeList)
		{
			// Each tree's data is expected to be a TreeControl. Any other type fails this cast.
			TreeControl treeCtrl = (TreeControl) elem.getData();
			String treeId = treeCtrl.getId();
			// Used when the tree's id has no entry or its stored value is not a whole number.
			int nodeCntLim = 10000; // Default tree size limit
			try
			{
				// The search runs on the map updated just above, so each open tree gets the newly
				// entered limit.
				values = treeLimitSettings.find(new String[2], treeId, false);
				nodeCntLim = Integer.parseInt(values[1]);
			} catch (ParamException ex)
			{
				Guilog.err_println(_classStr+"::saveSettings:: ParamException: "+ex.getMessage());
			} catch (NumberFormatException ex)
			{
				Guilog.err_println(_classStr+"::saveSettings:: NumberFormatException: "+ex.getMessage());
			}
			treeCtrl.setNodeCountLim(nodeCntLim);
		}
			

	}

	/**
	 * Carries the parsed value and error message out of verifySetting. emsg is filled only on
	 * failure.
	 */
	private class SettingReturn
	{
		public int intValue;
		public boolean isValid;
		public String emsg;

		public SettingReturn() {}

	}

}
