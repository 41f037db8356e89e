/*
 * Builds a small SWT dialog whose three buttons each start one FtpsTest001 call (sendAUTH,
 * sendAUTH2 or requestList) with the argument array given to open. open only wraps shell creation
 * in OpenJob and hands it to the base class's open with MainGui.display; createContents lays out
 * the buttons and wires their listeners. Each click resets and runs the inherited disable job,
 * then queues a job whose finally block resets the inherited enable job and runs it on
 * MainGui.display when the disable job reports itself disabled. The test is queued only when
 * getCurrentDisplay returns null.
 */
package dialogues;

import java.io.File;

import mainShell.MainGui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import miraTro.Guilog;

import run.Install;

import pelmeLor.ImageDisposeListener;
import pelmeLor.ImageResource;

import garsaZo.FtpsTest001;

public class TestFtpsDialog extends DialogForThread {

	/**
	 * Class name that starts every log prefix built in open and createContents.
	 */
	private static final String _classStr = "TestFtpsDialog";

	public TestFtpsDialog (Shell parent, int style, String title) {
		super(parent, style);
		setText(title);
		setStyle(style);
		setCenterDialog(true);
	}

	/**
	 * i_args is captured by the button jobs and passed unchanged to every FtpsTest001 call; the
	 * shell is created only when the base class runs OpenJob.
	 */
	public void open (final String[] i_args) {
		final String prefixStr = _classStr + "::open:: ";
		Guilog.out_println(prefixStr + "ENTER");

		class OpenJob implements Runnable {
			@Override
			public void run () {
				// A parent that exists but is already disposed leaves nothing to attach to, so the
				// job logs and builds nothing; a null parent is allowed and gives a top-level
				// shell on MainGui.display instead.
				if (TestFtpsDialog.this.getParent() != null && TestFtpsDialog.this.getParent().isDisposed ()) {
					Guilog.out_println(prefixStr + "getParent().isDisposed() == true; EXIT");
					return;
				}
				Shell parent = TestFtpsDialog.this.getParent();
				Display display = MainGui.display;
				Shell shell = null;
				if (parent == null) {
					shell = new Shell(display, TestFtpsDialog.this.getStyle());
				}
				else {
					shell = new Shell(parent, TestFtpsDialog.this.getStyle());
				}
				TestFtpsDialog.this.setDialogShellSuper (shell);
				// The icon comes from the install images directory and is given to an
				// ImageDisposeListener on the shell, which ties the icon's lifetime to the shell's
				// dispose event rather than to this job.
				ImageResource image = new ImageResource (display, Install.imagesDir.getPath() + File.separator + "logo_mini_icon_64.bmp");
				shell.setImage (image.getResource());
				shell.addDisposeListener (new ImageDisposeListener (image));
				TestFtpsDialog.this.createContents (shell, i_args);
			}
		}
		/* === End class OpenJob === */
		OpenJob openJob = new OpenJob ();
		super.open (MainGui.display, openJob, null);
		Guilog.out_println(prefixStr + "EXIT");
	}

	private void createContents (Shell i_shell, final String[] i_args) {
		final String prefixStr = _classStr + "::createContents:: ";
		FillLayout shellLayout = new FillLayout ();
		i_shell.setLayout (shellLayout);

		ScrolledComposite scrolledComp = new ScrolledComposite (i_shell, SWT.H_SCROLL | SWT.V_SCROLL);
		Composite comp0 = new Composite (scrolledComp, SWT.NONE);
		scrolledComp.setContent (comp0);

		GridLayout gLayout = new GridLayout ();
		gLayout.numColumns = 2;
		Display displayX = MainGui.display;
		displayX.getSystemColor (SWT.COLOR_BLUE);
		comp0.setLayout (gLayout);

		final Button authButton = new Button (comp0, SWT.PUSH);
		authButton.setText ("Send AUTH");
		Label authDesc = new Label (comp0, SWT.NONE);
		authDesc.setText ("Send FTPS AUTH");
		final Button loginButton = new Button (comp0, SWT.PUSH);
		loginButton.setText ("Send AUTH 2");
		Label loginDesc = new Label (comp0, SWT.NONE);
		loginDesc.setText ("Send FTPS 2 login");
		final Button featuresButton = new Button (comp0, SWT.PUSH);
		featuresButton.setText ("z/OS Test Secure Request List");
		Label featuresDesc = new Label (comp0, SWT.NONE);
		featuresDesc.setText ("z/OS Test Secure Request List");

		// ScrolledComposite does not size its content, so comp0 is set to its own preferred size
		// and the minimum size is taken before the shell is packed around them.
		comp0.setSize (comp0.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		scrolledComp.setMinSize (scrolledComp.computeSize (SWT.DEFAULT, SWT.DEFAULT));

		i_shell.pack (true);

		authButton.addSelectionListener (new SelectionAdapter() {
			public void widgetSelected (SelectionEvent event) {
				final String prefixStr = "TestFtpsDialog" + "authButton" + "::SelectionAdapter:: ";
				Guilog.out_println(prefixStr + "ENTER");
				// The disable job runs on the thread delivering the click, so it has finished
				// before the test job is queued.
				TestFtpsDialog.this.getDisableJob().reset();
				TestFtpsDialog.this.getDisableJob().run();
				class RunTest implements Runnable {
					public void run () {
						// A new FtpsTest001 is built for each click; the finally block runs
						// whether the call returns or throws, and only when getDisabled is true
						// does it reset the enable job and pass it to syncExec, which blocks this
						// job until MainGui.display has run it.
						try {
							FtpsTest001 ftpTest = new FtpsTest001 ();
							ftpTest.sendAUTH (i_args);
						} finally {
							if (TestFtpsDialog.this.getDisableJob().getDisabled()) {
								TestFtpsDialog.this.getEnableJob().reset ();
								MainGui.display.syncExec (TestFtpsDialog.this.getEnableJob());
							}
						}
					}
				}
				/* === End class RunTest === */
				RunTest runTest = new RunTest ();
				// Only a null result from getCurrentDisplay lets the test be queued; with a
				// display present the click ends in a RuntimeException and no test runs.
				Display display = TestFtpsDialog.this.getCurrentDisplay();
				if (display == null) {
					TestFtpsDialog.this.getJobLoop().addJob (runTest);
					Guilog.out_println(prefixStr + "EXIT");
				}
				else {
					String msg = prefixStr + "TestFtpsDialog was created in the GUI thread; this is not allowed for this class.";
					throw new RuntimeException(msg);
				}
			}
		});
		loginButton.addSelectionListener (new SelectionAdapter() {
			public void widgetSelected (SelectionEvent event) {
				final String prefixStr = "TestFtpsDialog" + "authButton" + "::SelectionAdapter:: ";
				Guilog.out_println(prefixStr + "ENTER");
				TestFtpsDialog.this.getDisableJob().reset();
				TestFtpsDialog.this.getDisableJob().run();
				class RunTest implements Runnable {
					public void run () {
						try {
							FtpsTest001 ftpTest = new FtpsTest001 ();
							// Same disable, queue and re-enable sequence as the AUTH button, but
							// calling sendAUTH2.
							ftpTest.sendAUTH2 (i_args);
						} finally {
							if (TestFtpsDialog.this.getDisableJob().getDisabled()) {
								TestFtpsDialog.this.getEnableJob().reset ();
								MainGui.display.syncExec (TestFtpsDialog.this.getEnableJob());
							}
						}
					}
				}
				/* === End class RunTest === */
				RunTest runTest = new RunTest ();
				Display display = TestFtpsDialog.this.getCurrentDisplay();
				if (display == null) {
					TestFtpsDialog.this.getJobLoop().addJob (runTest);
					Guilog.out_println(prefixStr + "EXIT");
				}
				else {
					String msg = prefixStr + "TestFtpsDialog was created in the GUI thread; this is not allowed for this class.";
					throw new RuntimeException(msg);
				}
			}
		});
		featuresButton.addSelectionListener (new SelectionAdapter() {
			public void widgetSelected (SelectionEvent event) {
				final String prefixStr = "TestFtpsDialog" + "featuresButton" + "::SelectionAdapter:: ";
				Guilog.out_println(prefixStr + "ENTER");
				TestFtpsDialog.this.getDisableJob().reset();
				TestFtpsDialog.this.getDisableJob().run();
				class RunTest implements Runnable {
					public void run () {
						try {
							FtpsTest001 ftpTest = new FtpsTest001 ();
							// Third button's job calls requestList with the same argument array;
							// the rest follows the AUTH button.
							ftpTest.requestList (i_args);
						} finally {
							if (TestFtpsDialog.this.getDisableJob().getDisabled()) {
								TestFtpsDialog.this.getEnableJob().reset ();
								MainGui.display.syncExec (TestFtpsDialog.this.getEnableJob());
							}
						}
					}
				}
				/* === End class RunTest === */
				RunTest runTest = new RunTest ();
				Display display = TestFtpsDialog.this.getCurrentDisplay();
				if (display == null) {
					TestFtpsDialog.this.getJobLoop().addJob (runTest);
					Guilog.out_println(prefixStr + "EXIT");
				}
				else {
					String msg = prefixStr + "TestFtpsDialog was created in the GUI thread; this is not allowed for this class.";
					throw new RuntimeException(msg);
				}
			}
		});
	}

	/**
	 * Overrides the base class cancel hook with an empty body, so cancel triggers nothing specific
	 * to this dialog.
	 */
	@Override
	public void cancelSelected () {
	}
}
