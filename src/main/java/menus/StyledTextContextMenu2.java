/*
 * Builds a pop-up menu for a StyledText with Copy, Paste and Font items, each acting directly on
 * that widget through its own selection listener. Copy writes the selection to a Clipboard held by
 * this object, and Paste reads plain text back and rebuilds the widget text around the caret. Font
 * opens a dialog seeded from static fields, so the last chosen font and color carry over to every
 * instance. Fonts and colors created here are disposed when replaced or when the text widget goes,
 * and the clipboard when the menu goes.
 */
package menus;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FontDialog;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

public class StyledTextContextMenu2 {
	/**
	 * Static and shared across instances; replaced after each dialog that returns a font.
	 */
	static FontData defaultFont = null;
	static RGB default_rgb;
	final Shell mainShell;
	final Display display = Display.getCurrent();
	final StyledText styledTextBox;
	private final Menu menu;
	private final MenuItem fontItem, copyItem, pasteItem;
	/**
	 * Uses Display.getCurrent(), which is null off the UI thread, so construction belongs on that
	 * thread.
	 */
	final Clipboard clipBoard = new Clipboard(display);
	/**
	 * Created by the Font item and owned here until replaced or until the text widget is disposed.
	 */
	private Font appliedFont;
	private Color appliedColor;
	public StyledTextContextMenu2 (Shell parent, StyledText styledBox) {
		mainShell = parent;
		styledTextBox = styledBox;
		menu = new Menu(parent, SWT.POP_UP);
		menu.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				// The clipboard's lifetime follows the menu, not the text widget.
				clipBoard.dispose();
			}
		});
		styledTextBox.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				if (appliedFont != null) { appliedFont.dispose(); }
				if (appliedColor != null) { appliedColor.dispose(); }
			}
		});
		
		copyItem = new MenuItem(menu, SWT.PUSH);
		copyItem.setText("Copy");
		copyItem.setEnabled(true);
		//LISTENERS
		copyItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				String selected_text = styledTextBox.getSelectionText();
				// Empty selections return early, so the clipboard keeps its previous contents.
				if (selected_text == null) { return; }
				if (selected_text.length() == 0) { return; }
				TextTransfer textTransfer = TextTransfer.getInstance();
				clipBoard.setContents(new Object[]{selected_text}, new Transfer[]{textTransfer});
			}
		});
		MenuItem separator2 = new MenuItem(menu, SWT.SEPARATOR);
		separator2.setEnabled(true);
		pasteItem = new MenuItem(menu, SWT.PUSH);
		pasteItem.setText("Paste");
		pasteItem.setEnabled(true);
		//LISTENERS
		pasteItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				String selected_text = (String) clipBoard.getContents(TextTransfer.getInstance());
				if (selected_text == null) { return; }
				if (selected_text.length() == 0) { return; }
				int mycaret = styledTextBox.getCaretOffset();
				String mytext = styledTextBox.getText();
				// Caret 0 prepends, a caret past the end appends, otherwise the text is spliced:
				// "abcd" with caret 2 and clipboard "XY" becomes "abXYcd".
				if (mycaret == 0) {
					styledTextBox.setText(selected_text + mytext);
				}
				else {
					if (mytext.length() < mycaret) {
						mytext = mytext+selected_text;
					}
					else {
						mytext = mytext.substring(0, mycaret) + selected_text + mytext.substring(mycaret, mytext.length());
					}
					styledTextBox.setText(mytext);
				}
			}
		});
		MenuItem separator0 = new MenuItem(menu, SWT.SEPARATOR);
		separator0.setEnabled(true);
		fontItem = new MenuItem(menu, SWT.PUSH);
		fontItem.setText("Font");
		fontItem.setEnabled(true);
		//LISTENERS
		fontItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				FontDialog fdialog = new FontDialog(mainShell, SWT.NONE);
				fdialog.setText("Select Font");
				FontData[] default_list = new FontData[1];
				default_list[0] = defaultFont;
				fdialog.setFontList(default_list);
				fdialog.setRGB(default_rgb);
				// Returns null when the dialog is cancelled, leaving font, color and the static
				// defaults unchanged.
				FontData fontData = fdialog.open();
				RGB rgb = fdialog.getRGB();
				if (fontData != null) {
					defaultFont = fontData;
					default_list[0] = defaultFont;
					fdialog.setFontList(default_list);
					default_rgb = rgb;
					fdialog.setRGB(default_rgb);
					// The old font is disposed only after the widget switches to the new one, so
					// the widget never holds a disposed font.
					Font oldFont = appliedFont;
					appliedFont = new Font(display, defaultFont);
					styledTextBox.setFont(appliedFont);
					if (oldFont != null) { oldFont.dispose(); }
					// The color is replaced only when the dialog reports an RGB.
					if (fdialog.getRGB() != null) {
						Color oldColor = appliedColor;
						appliedColor = new Color(display, fdialog.getRGB());
						styledTextBox.setForeground(appliedColor);
						if (oldColor != null) { oldColor.dispose(); }
					}
				}
			}
		});
	}
	
	/**
	 * The constructor does not attach the menu to the widget; callers attach the returned menu.
	 */
	public Menu getMenu() { return menu; }
	/**
	 * Toggles enablement only; the listeners do not check it themselves.
	 */
	public void setCopyItem(boolean action) { copyItem.setEnabled(action); }
	public void setPasteItem(boolean action) { pasteItem.setEnabled(action); }
	public void setFontItem(boolean action) { fontItem.setEnabled(action); }
	
}
