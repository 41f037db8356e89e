/*
 * Shows a modal SWT dialog where the user types a new node-count limit for a data tree, then
 * applies it to the tree's TreeControl. open hands an OpenJob to the DialogForThread base; that
 * job builds the shell, and createContents lays out a message, a prefilled text field and Change
 * and Cancel buttons. Change disables the dialog, parses the text, sets the limit and disposes the
 * shell. Its work runs inline or is queued on the job loop, depending on getCurrentDisplay. Cancel
 * marks the dialog cancelled and closes it.
 */
package dialogues;

import mainShell.MainGui;
import mainShell.TreeControl;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import miraTro.Guilog;
import miraTro.Tree;

import run.TroubleWidget;

import treeData.TreeData;

public class ModifyTreeLimitDialog extends DialogForThread
{
	/**
	 * The data of this tree is cast to TreeControl when Change is pressed, so it must hold a
	 * TreeControl or a ClassCastException follows.
	 */
	private Tree<TreeData> _theTree;
	private boolean _cancel;
	private String _result;
	private String _message;
	/**
	 * Shown as the starting text of the limit field.
	 */
	private int _treeLimValue;

	/**
	 * Create an object with title "Tree Limit Dialog" and the given message.
	 * Also specifies dialog style (modality, title visibility), parent, data tree and current limit value.
	 */
	public ModifyTreeLimitDialog(final Shell pShell, int style, Tree<TreeData> dataTree, int treeLimValue, String msg)
	{
		super(pShell, style);
		setText("Tree Limit Dialog");
		setMessage(msg);

		_theTree = dataTree;
		_cancel = false;
		_treeLimValue = treeLimValue;
	}

	public void setMessage(String message)
	{
		_message = message;
	}

	public String getMessage()
	{
		return _message;
	}

	public String getResult()
	{
		return _result;
	}

	public boolean getCancel()
	{
		return _cancel;
	}

	public String open()
	{
		Guilog.out_println("ModifyTreeLimitDialog::open:: ENTER");

		// Taken before OpenJob runs, so getParent must not be null here; the same Display is
		// passed on to createContents.
		final Display display = this.getParent().getDisplay();

		class OpenJob implements Runnable
		{
			@Override
			public void run()
			{
				// If the parent shell is already gone, no shell is built and createContents is
				// skipped.
				if (ModifyTreeLimitDialog.this.getParent().isDisposed())
				{
					Guilog.out_println("ModifyTreeLimitDialog::open:: getParent().isDisposed() == true; EXIT");
					return;
				}
				final Shell shell = new Shell(ModifyTreeLimitDialog.this.getParent(), ModifyTreeLimitDialog.this.getStyle());
				ModifyTreeLimitDialog.this.setDialogShell(shell);
				shell.setText(getText());
				createContents(shell, display);
			}
		}
		final OpenJob openJob = new OpenJob();

		super.open(openJob);

		String rval = null;
		// A result is read only when a dialog shell was set; otherwise open returns null.
		if (getDialogShell() != null)
			rval = getResult();

		Guilog.out_println("ModifyTreeLimitDialog::open:: EXIT");

		return rval;
	}

	private void createContents(final Shell shell, final Display display)
	{
		// Use FormLayout as the parent layout
		FormLayout form = new FormLayout();
		form.marginHeight = 8;
		form.marginWidth = 8;
		shell.setLayout(form);

		final Composite topComp = new Composite(shell, SWT.BORDER);
		Composite botComp = new Composite(shell, SWT.NONE);

		FormData data = new FormData();
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		data.top = new FormAttachment(0, 0);
		// The top composite ends 8 pixels above the button row, so the buttons always sit below
		// the message area.
		data.bottom = new FormAttachment(botComp, -8, SWT.TOP);
		topComp.setLayoutData(data);

		data = new FormData();
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		data.bottom = new FormAttachment(100, 0);
		botComp.setLayoutData(data);

		form = new FormLayout();
		form.marginWidth = 24;
		form.marginHeight = 24;
		topComp.setLayout(form);

		form = new FormLayout();
		form.marginWidth = 0;
		form.marginHeight = 0;
		botComp.setLayout(form);

		// Populate topComp
		Label msgLabel = new Label(topComp, SWT.LEFT);
		msgLabel.setText(getMessage());

		Label setLimLabel = new Label(topComp, SWT.LEFT);
		setLimLabel.setText("Enter new maximum value: ");

		final Text limTextFld = new Text(topComp, SWT.SINGLE | SWT.LEFT);
		limTextFld.setText(Integer.toString(_treeLimValue));

		data = new FormData();
		data.top = new FormAttachment(0, 0);
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		msgLabel.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(msgLabel, 16, SWT.BOTTOM);
		data.left = new FormAttachment(0, 0);
		setLimLabel.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(msgLabel, 16, SWT.BOTTOM);
		// The field starts at the label's right edge and stretches to the right border.
		data.left = new FormAttachment(setLimLabel, 0, SWT.RIGHT);
		data.right = new FormAttachment(100, 0);
		limTextFld.setLayoutData(data);

		// Populate botComp
		final Button changeButton = new Button(botComp, SWT.PUSH);
		changeButton.setText("   &Change   ");
		// Pressing Enter in the dialog triggers Change.
		shell.setDefaultButton(changeButton);

		final Button cancelButton = new Button(botComp, SWT.PUSH);
		cancelButton.setText("   &Cancel   ");

		data = new FormData();
		data.top = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		cancelButton.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(0, 0);
		// Change sits 8 pixels left of Cancel, and both are right aligned.
		data.right = new FormAttachment(cancelButton, -8, SWT.LEFT);
		changeButton.setLayoutData(data);

		changeButton.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent event)
			{
				// Disables the dialog's widgets while the change runs; the finally block in
				// ActionJob re-enables them.
				getDisableJob().reset();
				getDisableJob().run();

				// The text is read here on the UI thread, because ActionJob may run on the job
				// loop thread, where SWT forbids widget access.
				final String limStr = limTextFld.getText();

				class ActionJob implements Runnable
				{
					@Override
					public void run()
					{
						try
						{
							doit();
						}
						finally
						{
							// Re-enables only if the disable step took effect, and does so through
							// syncExec on the UI thread.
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
							// Waits half a second first; an interruption is ignored and parsing
							// goes ahead.
							Thread.sleep(500);
						}
						catch (InterruptedException ex)
						{
						}

						try
						{
							// Input such as "abc" or " 12" fails to parse, because parseInt does
							// not trim; the error is shown, the limit is unchanged and the dialog
							// stays open.
							val = Integer.parseInt(limStr);
						}
						catch (NumberFormatException ex)
						{
							TroubleWidget.open(getDialogShell(), "NumberFormatException: " + ex.getMessage());
							return;
						}
						TreeControl treeCtrl = (TreeControl) (_theTree).getData();
						treeCtrl.setNodeCountLim(val);

						// Disposal goes through syncExec because doit may be off the UI thread;
						// the isDisposed check stops a second dispose.
						MainGui.display.syncExec
							(
								new Runnable()
								{
									@Override
									public void run()
									{
										if (shell.isDisposed())
											return;
										shell.dispose();
									}
								}
							);
						getDialogShell().dispose();
					}
				}
				final ActionJob theJob = new ActionJob();
				// With no current display, the job is queued on the job loop; otherwise it runs at
				// once in this listener.
				if (getCurrentDisplay() == null)
				{
					getJobLoop().addJob(theJob);
				}
				else
					theJob.run();
			}
		});

		cancelButton.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent event)
			{
				// Sets the cancel flag and clears the result before the shell closes.
				cancelSelected();
				shell.dispose();
			}
		});
		shell.layout(true);
		shell.pack();
	}

	@Override
	public void cancelSelected()
	{
		_cancel = true;
		_result = null;
	}
}
