package dialogues;

import copyright.Copyright;

import java.io.File;

import mainShell.MainGui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import miraTro.Guilog;

import run.CursorShape;
import run.Install;
import run.TroubleWidget;

import pelmeLor.FontDisposeListener;
import pelmeLor.FontResource;
import pelmeLor.ImageDisposeListener;
import pelmeLor.ImageResource;

/**
 *  About IBM Migration Utility Explorer.
 */
public class AboutGuiDialog extends DialogForThread {
	private static final String _classStr = "AboutGuiDialog";

	/**
	 * Layout data for the three links, kept as fields so each processUrl method can apply the same
	 * object again after it recolours its link.
	 */
	private FormData url0Data;
	private FormData url1Data;
	private FormData url2Data;

	private Object result;
	private String message;

	private FontResource titleFont;
	private final String titleFontName = "Arial";
	private final int titleFontSize = 12;

	private FontResource textFont;
	private final String textFontName = "Arial";
	private final int textFontSize = 10;

	private FontResource urlFont;
	private final String urlFontName = "Arial";
	private final int urlFontSize = 10;

	/**
	 * System colours owned by the display, filled by setColors; no dispose listener is added for
	 * them, unlike the fonts.
	 */
	private Color white;
	private Color black;
	private Color green;
	private Color blue;
	private Color red;
	private Color magenta;
	private Color dark_magenta;

	/**
	 * Colour each link shows when it has neither hover nor focus; the mouse-exit and focus-lost
	 * handlers restore it, and processUrl methods overwrite it with dark magenta.
	 */
	private Color url0_color;
	private Color url1_color;
	private Color url2_color;

	/**
	 * Button flags from the most recent mouse event on any link; mouseUp reads left right after
	 * setMouseClicked has refreshed it.
	 */
	private boolean left = false;
	private boolean middle = false;
	private boolean right = false;
	private boolean doubleClick = false;
	/**
	 * Click count of the previous mouse event, used to work out doubleClick one event late.
	 */
	private int no_clicks = 0;

	private StyledText url0 = null;
	private StyledText url1 = null;
	private StyledText url2 = null;

	/**
	 * About dialogue
	 * 
	 * @param parent
	 * @param style
	 */
	public AboutGuiDialog(Shell parent, int style) {
		super(parent, style);
		setText("About IBM Migration Utility Explorer");
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}

	/**
	 * Set colours and fonts
	 */
	public void setColors(Display display) {
		white = display.getSystemColor(SWT.COLOR_WHITE);
		black = display.getSystemColor(SWT.COLOR_BLACK);
		green = display.getSystemColor(SWT.COLOR_GREEN);
		blue = display.getSystemColor(SWT.COLOR_BLUE);
		red = display.getSystemColor(SWT.COLOR_RED);
		magenta = display.getSystemColor(SWT.COLOR_MAGENTA);
		dark_magenta = display.getSystemColor(SWT.COLOR_DARK_MAGENTA);

		titleFont = new FontResource(display, titleFontName, titleFontSize, SWT.NULL);
		textFont = new FontResource(display, textFontName, textFontSize, SWT.NULL);
		urlFont = new FontResource(display, urlFontName, urlFontSize, SWT.ITALIC);

	}

	/**
	 * Builds the shell inside OpenJob and passes the job to the inherited open with
	 * MainGui.display; the log lines bracket that call.
	 */
	public void open() {
		final String prefixStr = _classStr + "::open:: ";

		Guilog.out_println(_classStr + "::open:: ENTER");
		class OpenJob implements Runnable {
			public void run() {
				// A disposed parent ends the job early, so no shell or fonts are made; a null
				// parent is allowed and gives a top-level shell on the display.
				if (getParent() != null) {
					if (getParent().isDisposed()) {
						Guilog.out_println(prefixStr + "getParent().isDisposed() == true; EXIT");
						return;
					}
				}

				Shell parent = getParent();
				Display display = MainGui.display;

				Shell shell = null;
				if (parent == null)
					shell = new Shell(display, getStyle());
				else
					shell = new Shell(parent, getStyle());

				// Registers the shell with the base class before any content is added.
				setDialogShell(shell);

				// The icon image is freed through a dispose listener when the shell closes, so it
				// lives exactly as long as the window.
				ImageResource image = new ImageResource(display, Install.imagesDir.getPath() + File.separator + "logo_mini_icon_64.bmp");
				shell.setImage(image.getResource());
				shell.addDisposeListener(new ImageDisposeListener(image));

				// Fonts exist only after this call, which is why their dispose listeners are added
				// right after it and not before.
				setColors(display);

				shell.addDisposeListener(new FontDisposeListener(titleFont));
				shell.addDisposeListener(new FontDisposeListener(textFont));
				shell.addDisposeListener(new FontDisposeListener(urlFont));

				// Copies the title set in the constructor onto the new shell.
				shell.setText(getText());
				createContents(shell);
			}
		}

		OpenJob openJob = new OpenJob();
		super.open(MainGui.display, openJob, null);

		Guilog.out_println(_classStr + "::open:: EXIT");
	}

	/**
	 * Create the dialog contents.
	 * @param shell 
	 */
	private void createContents(Shell shell) {
		// FillLayout makes the single DialogArea fill the whole shell.
		FillLayout shellLayout = new FillLayout();
		shell.setLayout(shellLayout);

		DialogArea container = new DialogArea(shell, SWT.NONE);

		FormLayout dlgLayout = new FormLayout();
		dlgLayout.marginWidth = 0;
		dlgLayout.marginHeight = 0;
		dlgLayout.spacing = 0;
		container.setLayout(dlgLayout);

		Composite topComp = new Composite(container, SWT.NONE);
		topComp.setBackground(white);
		FormLayout topCompLayout = new FormLayout();
		topCompLayout.marginWidth = 5;
		topCompLayout.marginHeight = 5;
		topCompLayout.spacing = 5;
		topComp.setLayout(topCompLayout);

		Label label1 = new Label(topComp, SWT.CENTER);
		label1.setBackground(white);
		label1.setFont(titleFont.getResource());
		label1.setForeground(blue);
		label1.setText("IBM Migration Utility Explorer");
		label1.setVisible(true);
		label1.setEnabled(true);

		Label label2 = new Label(topComp, SWT.CENTER);
		label2.setBackground(white);
		label2.setFont(titleFont.getResource());
		label2.setForeground(blue);
		label2.setText("Version 3.1(64bit)");
		label2.setVisible(true);
		label2.setEnabled(true);

		// Horizontal separator; its layout data attaches it to both side edges so it spans the
		// full width.
		Label separator = new Label(topComp, SWT.SEPARATOR | SWT.HORIZONTAL);
		separator.setBackground(white);
		separator.setForeground(blue);
		separator.setVisible(true);
		separator.setEnabled(true);

		Label label2b = new Label(topComp, SWT.NONE);
		label2b.setBackground(white);
		label2b.setText("For use with IBM Migration Utility for z/OS V5.1 and later versions.");
		label2b.setVisible(true);
		label2b.setEnabled(true);
		label2b.setFont(textFont.getResource());

		Label label3 = new Label(topComp, SWT.NONE);
		label3.setBackground(white);
		label3.setText(Copyright.transiom);
		label3.setVisible(true);
		label3.setEnabled(true);
		label3.setFont(textFont.getResource());

		Label label4 = new Label(topComp, SWT.NONE);
		label4.setBackground(white);
		label4.setText(Copyright.ibm);
		label4.setVisible(true);
		label4.setEnabled(true);
		label4.setFont(textFont.getResource());

		Label label4a = new Label(topComp, SWT.NONE);
		label4a.setBackground(white);
		label4a.setText(Copyright.eclipse);
		label4a.setVisible(true);
		label4a.setEnabled(true);
		label4a.setFont(textFont.getResource());

		// Link area between the labels and the button row; it has no own top attachment, so it
		// sits on top of the button row.
		Composite urlsComp = new Composite(container, SWT.NONE);
		urlsComp.setBackground(white);

		FormLayout urlsCompLayout = new FormLayout();
		urlsCompLayout.marginWidth = 10;
		urlsCompLayout.marginHeight = 10;
		urlsCompLayout.spacing = 5;
		urlsComp.setLayout(urlsCompLayout);

		// READ_ONLY keeps the text from being edited while still letting it take focus and key
		// events, which the Enter handling needs.
		url0 = new StyledText(urlsComp, SWT.READ_ONLY);
		url0.setText("Eclipse Foundation Software User Agreement");
		url0.setVisible(true);
		url0.setEnabled(true);
		url0.setFont(urlFont.getResource());
		url0.setBackground(white);
		url0.setForeground(blue);
		url2_color = blue;

		// Underlines the whole link text: start 0 and length equal to the text length, 42
		// characters here.
		StyleRange urlstyle0 = new StyleRange();
		urlstyle0.start = 0;
		urlstyle0.length = url0.getText().length();
		urlstyle0.underline = true;
		urlstyle0.strikeout = false;
		url0.setStyleRange(urlstyle0);

		Label urllab = new Label(urlsComp, SWT.READ_ONLY);
		urllab.setBackground(white);
		// The leading newline puts an empty line above the heading text inside the label.
		urllab.setText("\nILAN & LI license agreements:");
		urllab.setVisible(true);
		urllab.setEnabled(true);
		urllab.setFont(textFont.getResource());

		url1 = new StyledText(urlsComp, SWT.READ_ONLY | SWT.FLAT);
		url1.setText("ILAN & LI license agreement (English)");
		url1.setVisible(true);
		url1.setEnabled(true);
		url1.setFont(urlFont.getResource());
		url1.setBackground(white);
		url1.setForeground(blue);
		url1_color = blue;

		StyleRange urlstyle1 = new StyleRange();
		urlstyle1.start = 0;
		urlstyle1.length = url1.getText().length();
		urlstyle1.underline = true;
		urlstyle1.strikeout = false;
		url1.setStyleRange(urlstyle1);

		url2 = new StyledText(urlsComp, SWT.READ_ONLY);
		url2.setText("ILAN & LI license agreement (translated versions)");
		url2.setVisible(true);
		url2.setEnabled(true);
		url2.setFont(urlFont.getResource());
		url2.setBackground(white);
		url2.setForeground(blue);
		url2_color = blue;

		StyleRange urlstyle2 = new StyleRange();
		urlstyle2.start = 0;
		urlstyle2.length = url2.getText().length();
		urlstyle2.underline = true;
		urlstyle2.strikeout = false;
		url2.setStyleRange(urlstyle2);

		// Button row pinned to the bottom edge; the link area and label area above it are attached
		// upward from it.
		Composite bottomComp = new Composite(container, SWT.NONE);
		FormLayout bottomCompLayout = new FormLayout();
		bottomCompLayout.marginWidth = 10;
		bottomCompLayout.marginHeight = 10;
		bottomCompLayout.spacing = 5;
		bottomComp.setLayout(bottomCompLayout);

		Button exitButton = new Button(bottomComp, SWT.PUSH);
		// The ampersand makes C the mnemonic, so Alt+C presses the button; the spaces widen it.
		exitButton.setText("     &Close     ");

		// Hover turns the link dark magenta with a hand cursor, so it reads as clickable.
		url0.addMouseTrackListener(new MouseTrackAdapter() {
			@Override
			public void mouseEnter(org.eclipse.swt.events.MouseEvent mouseEvent) {
				url0.setCursor(CursorShape.get_GUI_CURSOR_HAND());
				// Saves the colour only when the link lacks focus; with focus the foreground is
				// already magenta and saving it would lose the normal colour, which focusGained
				// already stored.
				if (!url0.isFocusControl())
					url0_color = url0.getForeground();
				url0.setForeground(dark_magenta);
			}

			@Override
			public void mouseExit(org.eclipse.swt.events.MouseEvent mouseEvent) {
				url0.setCursor(CursorShape.get_GUI_CURSOR_ARROW());
				// Leaving with focus still on the link goes back to magenta; otherwise the saved
				// normal colour comes back. Trace: blue link gains focus (saved blue, shows
				// magenta), hover shows dark magenta, exit shows magenta, focus lost shows blue.
				url0.setForeground(url0.isFocusControl() ? magenta : url0_color);
			}
		});

		url0.addMouseListener(new MouseListener() {
			@Override
			public void mouseDoubleClick(MouseEvent mouseEvent) {
			}

			@Override
			public void mouseDown(org.eclipse.swt.events.MouseEvent mouseEvent) {
				setMouseClicked(mouseEvent);
			}

			// The link opens on release, not press, and only when the released button is button 1,
			// since left is recomputed from this event.
			@Override
			public void mouseUp(org.eclipse.swt.events.MouseEvent mouseEvent) {
				setMouseClicked(mouseEvent);
				if (left)
					processUrl0();
			}
		});

		url0.addKeyListener(new KeyAdapter() {
			/**
			 * Process a key pressed event.
			 * 
			 * @param e key which was pressed
			 */
			@Override
			public void keyPressed(KeyEvent e) {
				// Enter on a focused link opens it the same way as a left click.
				if (enterKey(e))
					processUrl0();
			}

			@Override
			public void keyReleased(KeyEvent e) {
			}
		});

		url0.addFocusListener(new FocusListener() {
			/**
			 * URL got focus.
			 * 
			 * @param e Listener for focus gained or lost
			 */
			@Override
			public void focusGained(FocusEvent e) {
				// Focus always stores the current foreground before switching to magenta, so
				// focusLost can restore it.
				url0.setCursor(CursorShape.get_GUI_CURSOR_HAND());
				url0_color = url0.getForeground();
				url0.setForeground(magenta);
			}

			/**
			 * URL lost focus.
			 * 
			 * @param e Listener for focus gained or lost
			 */
			@Override
			public void focusLost(FocusEvent e) {
				url0.setCursor(CursorShape.get_GUI_CURSOR_ARROW());
				url0.setForeground(url0_color);
			}
		});

		// url1 uses the same hover, click, key and focus scheme as url0, with its own saved colour
		// in url1_color.
		url1.addMouseTrackListener(new MouseTrackAdapter() {
			@Override
			public void mouseEnter(org.eclipse.swt.events.MouseEvent mouseEvent) {
				url1.setCursor(CursorShape.get_GUI_CURSOR_HAND());
				if (!url1.isFocusControl())
					url1_color = url1.getForeground();
				url1.setForeground(dark_magenta);
			}

			@Override
			public void mouseExit(org.eclipse.swt.events.MouseEvent mouseEvent) {
				url1.setCursor(CursorShape.get_GUI_CURSOR_ARROW());
				url1.setForeground(url1.isFocusControl() ? magenta : url1_color);
			}
		});

		url1.addMouseListener(new MouseListener() {
			@Override
			public void mouseDoubleClick(MouseEvent mouseEvent) {
			}

			@Override
			public void mouseDown(org.eclipse.swt.events.MouseEvent mouseEvent) {
				setMouseClicked(mouseEvent);
			}

			@Override
			public void mouseUp(org.eclipse.swt.events.MouseEvent mouseEvent) {
				setMouseClicked(mouseEvent);
				if (left)
					processUrl1();
			}
		});

		url1.addKeyListener(new KeyAdapter() {
			/**
			 * Process a key pressed event.
			 * 
			 * @param e key which was pressed
			 */
			@Override
			public void keyPressed(KeyEvent e) {
				if (enterKey(e))
					processUrl1();
			}

			@Override
			public void keyReleased(KeyEvent e) {
			}
		});

		url1.addFocusListener(new FocusListener() {
			/**
			 * URL got focus.
			 * 
			 * @param e Listener for focus gained or lost
			 */
			@Override
			public void focusGained(FocusEvent e) {
				url1.setCursor(CursorShape.get_GUI_CURSOR_HAND());
				url1_color = url1.getForeground();
				url1.setForeground(magenta);
			}

			/**
			 * URL lost focus.
			 * 
			 * @param e Listener for focus gained or lost
			 */
			@Override
			public void focusLost(FocusEvent e) {
				url1.setCursor(CursorShape.get_GUI_CURSOR_ARROW());
				url1.setForeground(url1_color);
			}
		});

		// url2 repeats the same scheme again, with url2_color as its saved colour.
		url2.addMouseTrackListener(new MouseTrackAdapter() {
			@Override
			public void mouseEnter(org.eclipse.swt.events.MouseEvent mouseEvent) {
				url2.setCursor(CursorShape.get_GUI_CURSOR_HAND());
				if (!url2.isFocusControl())
					url2_color = url2.getForeground();
				url2.setForeground(dark_magenta);
			}

			@Override
			public void mouseExit(org.eclipse.swt.events.MouseEvent mouseEvent) {
				url2.setCursor(CursorShape.get_GUI_CURSOR_ARROW());
				url2.setForeground(url2.isFocusControl() ? magenta : url2_color);
			}
		});

		url2.addMouseListener(new MouseListener() {
			@Override
			public void mouseDoubleClick(MouseEvent mouseEvent) {
			}

			@Override
			public void mouseDown(org.eclipse.swt.events.MouseEvent mouseEvent) {
				setMouseClicked(mouseEvent);
			}

			@Override
			public void mouseUp(org.eclipse.swt.events.MouseEvent mouseEvent) {
				setMouseClicked(mouseEvent);
				if (left)
					processUrl2();
			}
		});

		url2.addKeyListener(new KeyAdapter() {
			/**
			 * Process a key pressed event.
			 * 
			 * @param e key which was pressed
			 */
			@Override
			public void keyPressed(KeyEvent e) {
				if (enterKey(e))
					processUrl2();
			}

			@Override
			public void keyReleased(KeyEvent e) {
			}
		});

		url2.addFocusListener(new FocusListener() {
			/**
			 * URL got focus.
			 * 
			 * @param e Listener for focus gained or lost
			 */
			@Override
			public void focusGained(FocusEvent e) {
				url2.setCursor(CursorShape.get_GUI_CURSOR_HAND());
				url2_color = url2.getForeground();
				url2.setForeground(magenta);
			}

			/**
			 * URL lost focus.
			 * 
			 * @param e Listener for focus gained or lost
			 */
			@Override
			public void focusLost(FocusEvent e) {
				url2.setCursor(CursorShape.get_GUI_CURSOR_ARROW());
				url2.setForeground(url2_color);
			}
		});

		exitButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				// Guards against a second selection after the shell is gone; cancelSelected runs
				// before dispose.
				if (!shell.isDisposed()) {
					cancelSelected();
					shell.dispose();
				}
			}
		});

		// FormAttachment(0) pins the edge at 0 percent of the parent, so url0 sits at the top left
		// of the link area.
		url0Data = new FormData();
		url0Data.top = new FormAttachment(0);
		url0Data.left = new FormAttachment(0);
		url0.setLayoutData(url0Data);

		FormData urllabData = new FormData();
		// Places the heading 10 pixels below url0; url1 and url2 chain below it the same way.
		urllabData.top = new FormAttachment(url0, 10);
		urllabData.left = new FormAttachment(0, 0);
		urllab.setLayoutData(urllabData);

		url1Data = new FormData();
		url1Data.top = new FormAttachment(urllab, 10);
		url1Data.left = new FormAttachment(0);
		url1.setLayoutData(url1Data);

		url2Data = new FormData();
		url2Data.top = new FormAttachment(url1, 10);
		url2Data.left = new FormAttachment(0);
		url2.setLayoutData(url2Data);

		FormData bottomCompData = new FormData();
		// Attaching bottom at 100 percent and left and right at 0 and 100 percent stretches the
		// button row along the bottom edge.
		bottomCompData.bottom = new FormAttachment(100,0);
		bottomCompData.left = new FormAttachment(0,0);
		bottomCompData.right = new FormAttachment(100,0);
		bottomComp.setLayoutData(bottomCompData);
		
		FormData exitButtonData = new FormData();
		exitButtonData.right = new FormAttachment(100,0);
		exitButtonData.bottom = new FormAttachment(100,0);
		exitButton.setLayoutData(exitButtonData);
		
		FormData topCompData = new FormData();
		topCompData.top = new FormAttachment(0,10);
		topCompData.left = new FormAttachment(0,0);
		topCompData.right = new FormAttachment(100,0);
		// Attached to urlsComp with offset 0, so the top area ends where the link area begins and
		// fills what remains above it.
		topCompData.bottom = new FormAttachment(urlsComp,0);
		topComp.setLayoutData(topCompData);
		
		FormData labelData1 = new FormData();
		labelData1.top = new FormAttachment(0, 0);
		labelData1.left = new FormAttachment(0, 0);
		label1.setLayoutData(labelData1);

		FormData labelData2 = new FormData();
		labelData2.top = new FormAttachment(label1, 0);
		labelData2.left = new FormAttachment(0, 0);
		label2.setLayoutData(labelData2);

		FormData sepData = new FormData();
		sepData.top = new FormAttachment(label2, 5);
		sepData.left = new FormAttachment(0, 0);
		sepData.right = new FormAttachment(100, 0);
		separator.setLayoutData(sepData);
		
		FormData labelData2b = new FormData();
		labelData2b.top = new FormAttachment(separator, 0);
		labelData2b.left = new FormAttachment(0, 0);
		label2b.setLayoutData(labelData2b);

		
		FormData labelData3 = new FormData();
		labelData3.top = new FormAttachment(label2b, 15);
		labelData3.left = new FormAttachment(0, 0);
		label3.setLayoutData(labelData3);

		FormData labelData4 = new FormData();
		labelData4.top = new FormAttachment(label3, 0);
		labelData4.left = new FormAttachment(0, 0);
		label4.setLayoutData(labelData4);

		FormData labelData4a = new FormData();
		labelData4a.top = new FormAttachment(label4, 15);
		labelData4a.left = new FormAttachment(0, 0);
		label4a.setLayoutData(labelData4a);
		

		FormData urlsCompData = new FormData();
		urlsCompData.bottom = new FormAttachment(bottomComp, 0);
		urlsCompData.left = new FormAttachment(0, 0);
		urlsCompData.right = new FormAttachment(100, 0);
		urlsComp.setLayoutData(urlsCompData);

		// Measures the container's natural size from its children and stores it as the preferred
		// size before pack sizes the shell.
		Point cSize = container.superComputeSize(SWT.DEFAULT, SWT.DEFAULT, true);
		container.setPrefSize(cSize);

		shell.pack();
	}

	/**
	 * Called on both mouseDown and mouseUp of every link, so each press updates these fields
	 * twice.
	 */
	public void setMouseClicked(MouseEvent mouseEvent) {

		left = (mouseEvent.button == 1);
		middle = (mouseEvent.button == 2);
		right = (mouseEvent.button == 3);

		// Uses the click count of the previous event
		doubleClick = (no_clicks > 1);

		// Trace of a double click: second press has count 2, but no_clicks still holds 1 from the
		// first release, so doubleClick is false; its release then sees no_clicks 2 and sets
		// doubleClick true.
		no_clicks = mouseEvent.count;
	}

	/**
	 * True only for keyCode SWT.CR; SWT gives keypad Enter a separate code, SWT.KEYPAD_CR, which
	 * does not match.
	 */
	public boolean  enterKey(KeyEvent e) {
		if (e.keyCode == SWT.CR) {
			return true;
		}
		return false;
	}
	
	/**
	 * Opens the Eclipse agreement; the link turns dark magenta even if the file is missing,
	 * because the colour change comes before the existence check.
	 */
	public void  processUrl0() {

		url0.setForeground(dark_magenta);
		// Storing dark magenta as the saved colour makes later mouse-exit and focus-lost handlers
		// keep the visited look.
		url0_color = dark_magenta;
		url0.setLayoutData(url0Data);

		File docFile = new File(Install.productLicenseEclipse.toString());
		String docurl = docFile.toString();
		// A missing path shows a message through TroubleWidget and stops before any browser window
		// is made.
		if (!docFile.exists()) {
			TroubleWidget.open("AboutGuiDialog: License directory does not exist: " + docurl);
			return;
		}
		
		showLicense(docurl);
	}
	
	/**
	 * Opens the English agreement with the same visited colouring and existence check as
	 * processUrl0.
	 */
	public void  processUrl1() {

		url1.setForeground(dark_magenta);
		url1_color = dark_magenta;
		url1.setLayoutData(url1Data);

		File docFile = new File(Install.productLicenseEn.toString());
		String docurl = docFile.toString();
		if (!docFile.exists()) {
			TroubleWidget.open("AboutGuiDialog: License directory does not exist: " + docurl);
			return;
		}
		showLicense(docurl);
		
	}
	
	/**
	 * Opens the translated agreements; the same visited colouring and existence check apply.
	 */
	public void  processUrl2() {

		url2.setForeground(dark_magenta);
		url2_color = dark_magenta;
		url2.setLayoutData(url2Data);
		
		// Used directly as a File, while the other two links build a new File from their value's
		// string form.
		File docFile = Install.productLicenseOther; 
		String docurl = docFile.toString();
		if (!docFile.exists()) {
			TroubleWidget.open("AboutGuiDialog: License directory does not exist: " + docurl);
			return;
		}
	    	
	    	showLicense(docurl);
	    	
	}

	/**
	 * Opens a separate resizable, application-modal window holding a browser that loads the given
	 * path.
	 */
	private void showLicense(String licensePath) {
		Shell dShell = null;
		
		Shell parent = getParent();
		// Uses the dialog's parent as owner when there is one, else a top-level shell on the main
		// display.
		if (parent != null)  dShell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.MIN | SWT.MAX | SWT.RESIZE | SWT.APPLICATION_MODAL);
		else dShell = new Shell(MainGui.display, SWT.DIALOG_TRIM | SWT.MIN | SWT.MAX | SWT.RESIZE | SWT.APPLICATION_MODAL);
		dShell.setText("IBM Migration Utility Explorer Version 3.1(64bit) License Agreement Screen");
		
		// This window's icon is freed by a dispose listener when the window closes.
		ImageResource image = new ImageResource(MainGui.display, Install.imagesDir.getPath() + File.separator + "logo_mainshell_icon_64.bmp");
		dShell.setImage(image.getResource());
		dShell.addDisposeListener(new ImageDisposeListener(image));

		dShell.setLayout(new FillLayout());

		Browser browser;
		// Browser creation throws SWTError when no browser engine can be loaded; the error is
		// logged and shown, and the empty window is disposed before returning.
		try {
			browser = new Browser(dShell, SWT.NONE);
		} catch (SWTError ex) {
			String msg = "AboutGuiDialog: Could not instantiate Browser: " + ex.getMessage();
			Guilog.out_println(msg);
			TroubleWidget.open(msg);
			dShell.dispose();
			return;
		}
		// The plain file-system path is passed as the URL; the window opens only after a browser
		// has been created.
		browser.setUrl(licensePath);
		dShell.open();
	}
	
	
	/**
	 * Does nothing here; the close button still calls it before disposing the shell.
	 */
	@Override
	public void cancelSelected() {
		
	}
}
