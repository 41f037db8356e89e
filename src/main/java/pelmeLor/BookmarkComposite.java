/*
 * Builds the bookmark panel: a title, an Operations group whose Add/Edit/Delete buttons trade
 * places with Save/Cancel, a column header, and a scrollable list of rows. Each row shows a
 * zero-padded line number, a clickable description and a Select checkbox. Custom SWT layouts share
 * column widths. The list layout takes the widest cell in each column across all rows and raises
 * it to the header's natural width, and the header layout reads those widths back, so the header
 * and the rows line up. Each method that adds, removes or renumbers rows then sets the list
 * content's size itself, because the ScrolledComposite leaves that size to the caller, and then
 * lays out the header again. Adding rows, deleting selected rows and saving edits rewrite a
 * ".bookmark" file next to the XML data's temp path, which loadBookmarkFile reads back; clicking a
 * row asks the controller to go to that line.
 */
package pelmeLor;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.ListIterator;

import menus.StyledTextContextMenu2;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Shell;

import run.FileService;
import run.FileServiceLoadArgs;
import run.ParseEztString;
import run.TroubleWidget;

import treeData.XMLData;

public class BookmarkComposite extends Composite {
	private Group _top;
	/**
	 * One SharedArea per button slot in the Operations group: index 0 holds Add and Save, 1 holds
	 * Edit and Cancel, and 2 holds Delete.
	 */
	private SharedArea[] _topParts;
	private ListHeader _header;	
	private Composite _bottom;
	private ScrolledComposite _scrollArea;
	private ListContainerComp _listComp;
	private Button _editButton;
	private Button _addButton;
	private Button _delButton;
	private Button _saveButton;
	private Button _cancelButton;
	/**
	 * Rows in display order. Each row is also a child of _listComp, created in the same order, so
	 * this list matches the layout's children and the line order written to the bookmark file.
	 */
	private ArrayList<OneBookmarkComp> _list = new ArrayList<OneBookmarkComp>(20);
	private ArrayList<Bookmark> _bmData = new ArrayList<Bookmark>(20);
	private ListContainerCompLayout _listLayout;
	private ListHeaderLayout _listHeaderLayout;
	private PelmeLor _controller;
	private AppContext _appContext;
	private Logger _outLog;
	 
	/**
	 * Assigned only after createContents; the row listeners use it after construction.
	 */
	private Display _display;
	  
	/**
	 * Multi-line description editor shown in edit mode. Its preferred size is measured once in the
	 * constructor from a 32-character placeholder and stays fixed after that.
	 */
	private class MessageArea extends Composite {
		public StyledText msg = new StyledText(this, SWT.MULTI | SWT.BORDER);
		private Point _prefSize;
		public MessageArea(Composite parent, int style, int columns, int rows) {
			super(parent, style); 
			// The placeholder fixes the measured width and, through setTextLimit below, the
			// maximum description length of 32 characters.
			msg.setText("WWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWW");
			FillLayout fl = new FillLayout();
			fl.marginHeight = 0;
			fl.marginWidth = 0;
			fl.spacing = 0;
			this._prefSize = new Point(0,0);
			setLayout(fl);
			GC gc = new GC(msg);
			FontMetrics fm = gc.getFontMetrics();
			gc.dispose();
			// The width hint is 32 × (average char width + 5), plus 200 further down; with an
			// average width of 7 pixels that is 384 + 200 = 584. The height hint is rows × line
			// height, halved, so 3 rows of 15 pixels give 22.
			int width = msg.getText().length() * (fm.getAverageCharWidth()+5);
			int height   = rows * fm.getHeight();
			boolean changed = true;
			width = width + 200;
			Point pt = msg.computeSize(width, (height * 100) / 200, changed);
			_prefSize.x = pt.x;
			_prefSize.y = pt.y;
			// The limit is taken before the placeholder is cleared, so an edited description
			// cannot exceed 32 characters.
			msg.setTextLimit(msg.getText().length());
			msg.setText("");
			StyledTextContextMenu2 menu2 = new StyledTextContextMenu2(this.getShell(), msg);
		    menu2.setFontItem(false);
		    msg.setMenu(menu2.getMenu());
		}
		/**
		 * Default hints return the size measured at construction instead of a size fitted to the
		 * current text, so the editor neither grows nor shrinks with its content. Explicit hints
		 * keep the superclass result.
		 */
		public Point computeSize(int wHint, int hHint, boolean changed) {
			Point pt = super.computeSize(wHint, hHint, changed);
			if (wHint == SWT.DEFAULT) {
				pt.x = this._prefSize.x;
			}
			if (hHint == SWT.DEFAULT) {
				pt.y = this._prefSize.y;
			}
			return pt;
	    }
		public void layout(boolean changed) {
			super.layout(changed);
			_outLog.println("MessageArea::layout::");
		}
	}
	/**
	 * Holds the scrolled list. Its reported height is never below 200 pixels, so the list keeps
	 * room even with few rows; the width comes from the superclass.
	 */
	private class BottomArea extends Composite {
		public Point _prefSize = new Point(200, 200);
		
		public BottomArea(Composite parent, int style) {
			super(parent, style);
		}
		
		public Point computeSize(int wHint, int hHint, boolean changed) {
			Point pt = super.computeSize(wHint, hHint, changed);
			if (_prefSize.y > pt.y) {
				pt.y = _prefSize.y;
			}
			return pt;
	    }
		public void layout(boolean changed) {
			super.layout(changed);
			_outLog.println("BottomArea::layout:: ENTER EXIT changed=" + changed);
		}
	}
	
	/**
	 * Stacks alternative controls in one slot at (0,0), so only the visible one shows. Its layout
	 * reports the visible child's size, so toggling visibility also changes which control decides
	 * the slot's size.
	 */
	private class SharedArea extends Composite {
		public SharedArea(Composite parent, int style) {
			super(parent, style);
			SharedAreaLayout sal = new SharedAreaLayout();
			setLayout(sal);
		}
		
		public void setSize(Point pt) {
			super.setSize(pt);
			_outLog.println("SharedArea::setSize:: ENTER EXIT");
		}
	}
	
	public class SharedAreaLayout extends Layout {
		/**
		 * Preferred size per child, indexed like getChildren(). It is refilled when changed is
		 * true and reused otherwise.
		 */
		private Point[] prefSize = new Point[3];
		public SharedAreaLayout() {
			prefSize[0] = new Point(0,0);
			prefSize[1] = new Point(0,0);
			prefSize[2] = new Point(0,0);
		}
		

		/**
		 * The result is the cached size of the last visible child, or (0,0) if no child is
		 * visible. The hints are passed unchanged to each child.
		 */
		@SuppressWarnings("unused")
		public Point computeSize(Composite composite, int wHint, int hHint, boolean changed) {
			_outLog.println("SharedAreaLayout::computeSize:: ENTER");
			_outLog.println("SharedAreaLayout::computeSize:: changed=" + changed);
			SharedArea sa = (SharedArea) composite;
			Point pt = new Point(0,0);
			Control[] children = sa.getChildren();
			if (changed) {
				this.prefSize = new Point[children.length];
			}
			int cnt = 0;
			for (Control ctrl : children) {
				if (changed) {
					prefSize[cnt] = ctrl.computeSize(wHint, hHint, changed);
				}
				// Hidden children are measured too, so each cached size keeps the same index as
				// its child when visibility changes later.
				if (ctrl.getVisible()) {
					pt = prefSize[cnt];
				}
				cnt++;
			}
			_outLog.println("SharedAreaLayout::computeSize:: cnt=" + cnt);
			_outLog.println("SharedAreaLayout::computeSize:: EXIT");
			return pt;
		}

		/**
		 * When changed is true, sizes are recomputed with default hints; otherwise the sizes
		 * cached by computeSize are used. Each visible child is sized, moved to (0,0) and, if it
		 * is a Composite, laid out so its own children follow the new size. Hidden children keep
		 * their previous bounds.
		 */
		@SuppressWarnings("unused")
		public void layout(Composite composite, boolean changed) {
			_outLog.println("SharedAreaLayout::layout:: ENTER");
			Point pt = new Point(0,0);
			SharedArea sa = (SharedArea) composite;
			Control[] children = sa.getChildren();
			int cnt = 0;
			for (Control ctrl : children) {
				if (changed) {
					prefSize[cnt] = ctrl.computeSize(SWT.DEFAULT, SWT.DEFAULT, changed);
				}
				if (ctrl.getVisible()) {
					ctrl.setSize(prefSize[cnt]);
					ctrl.setLocation(0, 0);
					if (ctrl instanceof Composite) {
						Composite c = (Composite) ctrl;
						c.layout(true);
					}
					_outLog.println("SharedAreaLayout::layout:: loop prefSize[" + cnt + "]=" + prefSize[cnt]);
					pt = prefSize[cnt];
				}
				cnt++;
			}
			_outLog.println("cnt=" + cnt + "    SharedAreaLayout::layout:: pt=" + pt);
			_outLog.println("SharedAreaLayout::layout:: EXIT");
		}
		
	}
	
	 /**
	  * Column header row with one FillLayout cell per value. All cells but the last hold
	  * right-aligned labels, and the last holds a check button that starts hidden. vals needs at
	  * least one entry, otherwise the label array size is negative.
	  */
	 public class ListHeader extends Composite {
		 public Composite[] headers;
		 public Label[] labels;
		 public Button[] buttons;
		 public ListHeader(Composite parent, int style, String[] vals) {
			 super(parent, style);
			 this.headers = new Composite[vals.length];
			 int ii = 0;
			 for (ii = 0; ii < this.headers.length; ii++) {
				 headers[ii] = new Composite(this, SWT.NONE);
				 FillLayout fl = new FillLayout();
				 fl.marginHeight = 0;
				 fl.marginWidth = 0;
				 this.headers[ii].setLayout(fl);
			 }
			 this.labels = new Label[vals.length-1];
			 for (ii = 0; ii < this.labels.length; ii++) {
				 labels[ii] = new Label(this.headers[ii], SWT.RIGHT);
				 labels[ii].setText(vals[ii]);
			 }
			 // After the label loop, ii equals vals.length - 1, so the check button goes into the
			 // last cell with the last value as its text.
			 this.buttons = new Button[1];
			 this.buttons[0] = new Button(this.headers[ii], SWT.CHECK);
			 buttons[0].setText(vals[ii]);
			 buttons[0].setVisible(false);
		 }
	 }
	 
	 /**
	  * Sizes the header so its columns match the list columns. Each header cell keeps at least its
	  * natural width (wwMin) and otherwise takes the list layout's column width.
	  */
	 public class ListHeaderLayout extends Layout {
		public ListContainerCompLayout listLayout;
		public ListHeader widget;
		private Point dim;
		/**
		 * Natural width of each header cell, measured once in the constructor. The list layout
		 * also reads it to widen its own columns.
		 */
		public int[] wwMin;
		private int[] ww;
		private int height;
		private int spacing;
		@SuppressWarnings("unused")
		private Point[] prefSize;
		
		/**
		 * Needs a ListContainerCompLayout that already exists, because spacing and margins are
		 * copied from it here. Example: cells 70, 75 and 80 wide with spacing 16 and zero margins
		 * give dim.x = 225 + 32 = 257.
		 */
		public ListHeaderLayout(ListHeader wid, ListContainerCompLayout layout) {
			this.widget = wid;
			this.listLayout = layout;
			dim = new Point(0,0);
			wwMin = new int[widget.headers.length];
			// ww starts as the same array as wwMin. computeSize replaces it with a new array, so
			// later writes to ww never change wwMin.
			ww = wwMin;
			Point sz;
			int max = 0;
			int cnt = 0;
			for (Composite elem : this.widget.headers) {
				sz = elem.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
				wwMin[cnt] = sz.x;
				dim.x = dim.x + wwMin[cnt];
				max = max > sz.y ? max : sz.y;
				cnt++;
			}
			this.spacing = layout.hSpacing;
			this.dim.x = this.dim.x + (this.spacing * (cnt - 1) + (2 * layout.marginWidth));
			this.dim.y = max + 2 * layout.marginHeight;
			this.height = dim.y;
		}

		/**
		 * The width is the sum of max(wwMin, list column width) over the list's columns, plus the
		 * spacing between columns and both margins; the column widths are those from the list
		 * layout's last computeSize. The height is the tallest cell plus top and bottom margins,
		 * and cell sizes are cached when changed is true.
		 */
		public Point computeSize(Composite composite, int wHint, int hHint, boolean changed) {
			_outLog.println("ListHeaderLayout::computeSize:: ENTER");
			_outLog.println("ListHeaderLayout::computeSize:: changed=" + changed);
			Point pt = new Point(0,0);
			this.ww = new int[listLayout.ww.length];
			int cnt = 0;
			for (cnt = 0; cnt < this.ww.length; cnt++) {
				// Example: a header cell 75 wide over a list column 200 wide becomes 200; over a
				// column 40 wide it stays 75.
				this.ww[cnt] = this.wwMin[cnt] > listLayout.ww[cnt] ? this.wwMin[cnt] : listLayout.ww[cnt];
				pt.x = pt.x + this.ww[cnt];
			}
			pt.x = pt.x + (cnt -1) * this.spacing + listLayout.marginWidth * 2;
			ListHeader lh = (ListHeader) composite;
			int max = 0;
			Point sz;
			int ii;
			if (changed) {
				this.prefSize = new Point[lh.headers.length];
			}
			for (ii = 0; ii < lh.headers.length; ii++) {
				if (changed) {
					sz = lh.headers[ii].computeSize(SWT.DEFAULT, SWT.DEFAULT, changed); 
					prefSize[ii] = sz;
				}
				else {
					sz = prefSize[ii];
				}
				max = max > sz.y ? max : sz.y;
			}
			pt.y = max + 2 * listLayout.marginHeight;
			this.dim = pt;
			_outLog.println("ListHeaderLayout::computeSize:: dim=" + this.dim);
			_outLog.println("ListHeaderLayout::computeSize:: EXIT");
			return this.dim;
		}

		/**
		 * Places the cells left to right from the left margin, each at its natural size and
		 * centred vertically in the height from the last computeSize. x advances by the shared
		 * column width plus spacing, so each cell starts where its list column starts. When
		 * changed is false, it uses the sizes cached by computeSize.
		 */
		public void layout(Composite composite, boolean changed) {
			_outLog.println("ListHeaderLayout::layout:: ENTER");
			_outLog.println("ListHeaderLayout::layout:: changed=" + changed);
			ListHeader lh = (ListHeader) composite;
			int posX = listLayout.marginWidth;
			int posY = listLayout.marginHeight;
			Point sz;
			for (int ii = 0; ii < lh.headers.length; ii++) {
				if (changed) {
					sz = lh.headers[ii].computeSize(SWT.DEFAULT, SWT.DEFAULT, changed); 
					prefSize[ii] = sz;
				}
				else {
					sz = prefSize[ii];
				}
				// Example: a header 24 high and a cell 16 high give y = 4.
				posY = (this.dim.y - sz.y)/2;
				lh.headers[ii].setSize(sz);
				lh.headers[ii].setLocation(posX, posY);
				posX = posX + this.ww[ii];
				posX = posX + this.spacing;
				lh.headers[ii].layout(changed);
			}
			int border = lh.buttons[0].getBorderWidth();
			_outLog.println("ListHeaderLayout::layout:: button border width=" + border);
			_outLog.println("ListHeaderLayout::layout:: EXIT");
		}
		
	}
	 
	/**
	 * Content of the ScrolledComposite. Every child must be a OneBookmarkComp, because
	 * ListContainerCompLayout casts each one.
	 */
	public class ListContainerComp extends Composite {

		public ListContainerComp(Composite parent, int style) {
			super(parent, style);
		}
		
	}
	
	/**
	 * Grid layout for bookmark rows: three columns, each as wide as its widest cell, and rows as
	 * high as their tallest cell. It pushes the widths, height and spacing into each row's
	 * OneBookmarkCompLayout before laying that row out.
	 */
	public class ListContainerCompLayout extends Layout {
		public int hSpacing = 16;
		public int vSpacing = 8;
		public int marginWidth = 0;
		public int marginHeight = 0;
		/**
		 * Shared column widths. Each row layout receives this array itself, not a copy, and the
		 * header layout reads it as well.
		 */
		public int[] ww;
		/**
		 * Height of each row, indexed like the children and filled by computeSize.
		 */
		private int[] hh = new int[0];
		private Point[] sz;
		private Point dim;
		private Point[] prefSize;
		private ListHeaderLayout headerLayout;
		
		ListContainerCompLayout() { 
			ww = new int[3];
			ww[0] = 0;
			ww[1] = 0;
			ww[2] = 0;
			sz = new Point[3];
			dim = new Point(5,5);
		}

		/**
		 * The header layout's wwMin must have as many entries as ww (three). Example: two rows 20
		 * and 24 high with zero margins give a height of 44 + 8 = 52; columns 60, 200 and 70 wide
		 * give a width of 330 + 32 = 362. A container with no rows reports (0,0).
		 */
		@SuppressWarnings("unused")
		public Point computeSize(Composite composite, int wHint, int hHint, boolean changed) {
			_outLog.println("ListContainerCompLayout::computeSize:: ENTER");
			_outLog.println("ListContainerCompLayout::computeSize:: changed=" + changed);
			Control[] children = composite.getChildren();
			if (children.length > 0) {
				int cnt;
				int height = 0;
				Point pt = new Point(0,0);
				hh = new int[children.length];
				this.ww[0] = 0;
				this.ww[1] = 0;
				this.ww[2] = 0;
				OneBookmarkComp bmc;
				OneBookmarkCompLayout tmp;
				if (changed) {
					this.prefSize = new Point[children.length];
				}
				cnt = 0;
				for (Control elem : children) {
					bmc = (OneBookmarkComp) elem;
					// Measuring the row fills that row layout's prefSize, and the three cell sizes
					// are then read from it.
					if (changed) {
						this.prefSize[cnt] = bmc.computeSize(SWT.DEFAULT, SWT.DEFAULT, changed);
						tmp = (OneBookmarkCompLayout) bmc.getLayout();
						sz[0] = tmp.prefSize[0];
						sz[1] = tmp.prefSize[1];
						sz[2] = tmp.prefSize[2];
					}
					// The row height is the tallest of the three cells.
					int max0 = sz[0].y > sz[1].y ? sz[0].y : sz[1].y;
					int max1 = max0 > sz[2].y ? max0 : sz[2].y;
					hh[cnt] = max1;
					height = height + max1;
					for (int ii = 0; ii < this.ww.length; ii++) {
						if (sz[ii].x > this.ww[ii]) {
							this.ww[ii] = sz[ii].x;
						}
					}
					cnt++;
				}
				// headerLayout stays null until createContents wires it, so earlier measurements
				// use the content widths alone.
				if (headerLayout != null) {
					for (int ii = 0; ii < this.ww.length; ii++) {
						// make sure each scrolled comp column is equal to or larger than header comp
						this.ww[ii] = this.ww[ii] > headerLayout.wwMin[ii] ? this.ww[ii] : headerLayout.wwMin[ii];
					}
				}
				for (int elem : this.ww) {
					pt.x = pt.x + elem;
				}
				// Two gaps of hSpacing separate the three columns.
				pt.x = pt.x + 2 * this.marginWidth + (this.ww.length - 1) * this.hSpacing;
				pt.y = 2 * this.marginHeight + height + (children.length - 1) * this.vSpacing;
				this.dim = pt;
				_outLog.println("ListContainerCompLayout::computeSize:: cnt=" + children.length + "    dim=" + dim);
				_outLog.println("ListContainerCompLayout::computeSize:: EXIT");
			}
			else {
				this.dim = new Point(0,0);
			}
			return this.dim;
		}

		/**
		 * Stacks the rows from the top margin, placing each at the left margin and moving down by
		 * its own height plus vSpacing.
		 */
		public void layout(Composite composite, boolean changed) {
			_outLog.println("ListContainerCompLayout::layout:: ENTER");
			_outLog.println("ListContainerCompLayout::layout:: changed=" + changed);
			Control[] children = composite.getChildren();
			int yy = this.marginHeight;
			if (children.length > 0) {
				// Sizes are refreshed only when changed is true. After a call with false, ww and
				// hh still hold the values from the last computeSize.
				if (changed) {
					computeSize(composite, SWT.DEFAULT, SWT.DEFAULT,changed); 
				}
				int cnt = 0;
				OneBookmarkComp bmc;
				Point sz;
				OneBookmarkCompLayout layout;
				for (Control elem : children) {
					bmc = (OneBookmarkComp) elem;
					layout = (OneBookmarkCompLayout) bmc.getLayout();
					// Set before the row is measured, because the row layout's computeSize takes
					// its width from ww and its height from height.
					layout.ww = this.ww;
					layout.height = hh[cnt];
					layout.spacing = this.hSpacing;
					// Also recomputes when this row has no cached size.
					if (changed || prefSize[cnt] == null) {
						sz = bmc.computeSize(SWT.DEFAULT, SWT.DEFAULT, changed);
						prefSize[cnt] = sz;
					}
					else {
						sz = prefSize[cnt];
					}
					bmc.setSize(sz);
					bmc.setLocation(marginWidth, yy);
					bmc.layout(changed);
					yy = yy + hh[cnt] + this.vSpacing;
					cnt++;
				}
			}
			_outLog.println("ListContainerCompLayout::layout:: yy=" + yy);
			_outLog.println("ListContainerCompLayout::layout:: EXIT");
		}
		
	}

	/**
	 * One list row: a link showing the line number, a SharedArea that holds the description link
	 * and the description editor (hidden until edit mode), and a Select checkbox used by Delete.
	 */
	public class OneBookmarkComp extends Composite {
		    public ButtonLink lineNumberVal;
			public SharedArea shortDescComp;
			public ButtonLink shortDescVal;
			public MessageArea longDescArea;
			public StyledText longDescVal;
			public Button delSecButton;		
			public int lineNum;
			public OneBookmarkComp(Composite parent, int cnt, int style) { 
				super(parent, style);
				this.lineNumberVal = new ButtonLink(_appContext, this, SWT.NONE);
				this.shortDescComp = new SharedArea(this, SWT.NONE);
				this.shortDescVal = new ButtonLink(_appContext, this.shortDescComp, SWT.NONE);
				this.shortDescVal.setVisible(true);
				this.longDescArea = new MessageArea(this.shortDescComp,SWT.NONE, 40, 3);
				this.longDescVal = this.longDescArea.msg;
				this.longDescArea.setVisible(false);
				this.delSecButton = new Button(this, SWT.CHECK);
				this.delSecButton.setSelection(false);
				this.delSecButton.setText("Select");
				this.delSecButton.setVisible(true);
				OneBookmarkCompLayout obl = new OneBookmarkCompLayout();
				setLayout(obl);
			}

			/**
			 * A pattern of six zeros pads to at least six digits: 42 becomes "000042", while
			 * 1234567 keeps all seven digits.
			 */
			public void setLineNumber(int val) {
				this.lineNum = val;
				StringBuilder buf = new StringBuilder();
				for (int ii = 0; ii < 6; ii++) {
					buf.append("0");
				}
				DecimalFormat decFormat = new DecimalFormat(buf.toString());
				this.lineNumberVal.setText(decFormat.format(val));
			}

			/**
			 * The link and the editor get the same text, so either mode starts from the current
			 * description.
			 */
			public void setDescription(String val) {
				this.shortDescVal.setText(val);
				this.longDescVal.setText(val);
			}
	}
	
	/**
	 * Places a row's three cells in the columns set by the list layout. The row height, column
	 * widths and spacing are assigned by ListContainerCompLayout, and the defaults below apply
	 * only until that happens.
	 */
	public class OneBookmarkCompLayout extends Layout {
		public int spacing;
		public int height = 10;
		public int ww[];
		private int xx[];
		private Point dim = new Point(10,10);
		/**
		 * Cell sizes measured when changed is true. ListContainerCompLayout reads them to find the
		 * column widths and row heights.
		 */
		public Point prefSize[];
	  
		public OneBookmarkCompLayout() {
			this.spacing = 4;
			ww = new int[3];
			ww[0] = 8;
			ww[1] = 8;
			ww[2] = 8;
		}

		public Point computeSize(Composite composite, int wHint, int hHint, boolean changed) {
			_outLog.println("OneBookmarkCompLayout::computeSize:: ENTER");
			_outLog.println("OneBookmarkCompLayout::computeSize:: changed=" + changed);
			OneBookmarkComp obc = (OneBookmarkComp) composite;
			if (changed) {
				this.prefSize = new Point[3];
				this.prefSize[0] = obc.lineNumberVal.computeSize(SWT.DEFAULT, SWT.DEFAULT, changed);
				this.prefSize[1] = obc.shortDescComp.computeSize(SWT.DEFAULT, SWT.DEFAULT, changed);				
				this.prefSize[2] = obc.delSecButton.computeSize(SWT.DEFAULT, SWT.DEFAULT, changed);
			}
			Point pt = new Point(0,0);
			// With the defaults, the width is 2 × 4 + 8 + 8 + 8 = 32 and the height is 10.
			pt.x = 2 * this.spacing + this.ww[0] + this.ww[1] + this.ww[2];
			pt.y = this.height;
			dim = pt;
			_outLog.println("OneBookmarkCompLayout::computeSize:: EXIT");
			return dim;
		}

		/**
		 * Each cell is top-aligned and keeps its own preferred size; only its x position comes
		 * from the shared widths.
		 */
		public void layout(Composite composite, boolean changed) {
			_outLog.println("OneBookmarkCompLayout::layout:: ENTER");
			_outLog.println("OneBookmarkCompLayout::layout:: changed=" + changed);
			this.xx = new int[ww.length];
			_outLog.println("OneBookmarkCompLayout::layout:: ww[0]" + ww[0]);
			_outLog.println("OneBookmarkCompLayout::layout:: ww[1]" + ww[1]);
			_outLog.println("OneBookmarkCompLayout::layout:: ww[2]" + ww[2]);
			// Example: widths 60, 200 and 70 with spacing 16 give x offsets 0, 76 and 292.
			this.xx[0] = 0; 
			this.xx[1] = this.xx[0] + this.ww[0] + this.spacing;
			this.xx[2] = this.xx[1] + this.ww[1] + this.spacing;
			_outLog.println("OneBookmarkCompLayout::layout:: xx[0]" + xx[0]);
			_outLog.println("OneBookmarkCompLayout::layout:: xx[1]" + xx[1]);
			_outLog.println("OneBookmarkCompLayout::layout:: xx[2]" + xx[2]);
			OneBookmarkComp obc = (OneBookmarkComp) composite;
			Point sz;
			if (changed) {
				sz = obc.lineNumberVal.computeSize(SWT.DEFAULT, SWT.DEFAULT, changed);
				this.prefSize[0] = sz;
			}
			else {
				sz = this.prefSize[0];
			}
			obc.lineNumberVal.setSize(sz);
			obc.lineNumberVal.layout(true);
			obc.lineNumberVal.setLocation(xx[0], 0);
			if (changed) {
				sz = obc.shortDescComp.computeSize(SWT.DEFAULT, SWT.DEFAULT, changed);
				this.prefSize[1] = sz;
			}
			else {
				sz = this.prefSize[1];
			}
			obc.shortDescComp.setSize(sz);
			// Laid out after resizing, so the SharedArea positions whichever description control
			// is visible.
			obc.shortDescComp.layout(true);
			obc.shortDescComp.setLocation(xx[1], 0);
			if (changed) {
				sz = obc.delSecButton.computeSize(SWT.DEFAULT, SWT.DEFAULT, changed);
				this.prefSize[2] = sz;
			}
			else {
				sz = this.prefSize[2];
			}
			obc.delSecButton.setSize(sz);
			obc.delSecButton.setLocation(xx[2], 0);
			_outLog.println("OneBookmarkCompLayout::layout:: EXIT");
		}

	}

	/**
	 * Lays controls in one row, left to right, at their preferred sizes inside the margins. layout
	 * casts its composite to Group, so this layout applies only to Groups.
	 */
	public class ButtonRowLayout extends Layout {
		public int spacing = 8;
		public int marginWidth = 8;
		public int marginTop = 8;
		public int marginBottom = 8;
		public Point[] prefSize;
		public Point dim;
	  
		/**
		 * The width is the sum of the child widths plus the spacing between them and both side
		 * margins; the height is the tallest child plus the top and bottom margins. Example: slots
		 * 60, 60 and 70 wide give 190 + 16 + 16 = 222. A composite with no children gives (0,0).
		 */
		public Point computeSize(Composite composite, int wHint, int hHint, boolean changed) {
			int cnt = 0;
			_outLog.println("ButtonRowLayout::computeSize:: ENTER");
			_outLog.println("ButtonRowLayout::computeSize:: changed=" + changed);
			Control[] children = composite.getChildren();
			if (children.length > 0) {
				Point pt = new Point(0,0);
				if (changed) {
					this.prefSize = new Point[children.length];
				}
				int max = 0;
				int max1;
				Point sz;
				cnt = 0;
				for (Control ctrl : children) {
					if (changed) {
						sz = ctrl.computeSize(SWT.DEFAULT, SWT.DEFAULT, changed);
						prefSize[cnt] = sz;
					}
					else {
						sz = prefSize[cnt];
					}
					pt.x = pt.x + sz.x;
					max1 = max > sz.y ? max : sz.y;
					max = max1;
					cnt++;
				}
				pt.x = pt.x + (cnt - 1) * this.spacing + 2 * this.marginWidth;
				pt.y = pt.y + this.marginTop + this.marginBottom + max;
				this.dim = pt;
			}
			else {
				this.dim = new Point(0,0);
			}
			_outLog.println("ButtonRowLayout::computeSize:: cnt=" + cnt + "   dim=" + dim);
			_outLog.println("ButtonRowLayout::computeSize:: EXIT");
			return dim;
		}

		@SuppressWarnings("unused")
		public void layout(Composite composite, boolean changed) {
			_outLog.println("ButtonRowLayout::layout:: ENTER");
			_outLog.println("ButtonRowLayout::layout:: changed=" + changed);
			Control[] children = composite.getChildren();
			Rectangle carea = ((Group)composite).getClientArea();
			Point sz;
			if (children.length > 0) {
				// Positions start inside the group's client area, clear of its frame and title,
				// and are then offset by the margins.
				int xx = carea.x + marginWidth;
				int yy = carea.y + marginTop;
				int cnt = 0;
				for (Control ctrl : children) {
					if (changed) {
						sz = ctrl.computeSize(SWT.DEFAULT, SWT.DEFAULT, changed);
						prefSize[cnt] = sz;
					}
					else {
						sz = prefSize[cnt];
					}
					ctrl.setSize(sz);
					ctrl.setLocation(xx, yy);
					if (ctrl instanceof Composite) {
						Composite c = (Composite) ctrl;
						c.layout(changed);
					}
					xx = xx + sz.x + this.spacing;
					cnt++;
				}
			}
			_outLog.println("ButtonRowLayout::layout:: EXIT");
		}
	}

	/**
	 * The controller must not be null: the app context and the log are read from it here, and
	 * every layout and listener uses them.
	 */
	public BookmarkComposite(Composite parent, int style, PelmeLor spf) { 
		  super(parent, style);
		  this._controller = spf;
		  _appContext = this._controller.getAppContext();
		  this._outLog = this._controller.getOutLog();
		  createContents();
		  this._display = getShell().getDisplay();
	  }

	  /**
	   * Builds the widgets, wires the header and list layouts to each other, and attaches the
	   * button listeners.
	   */
	  private void createContents() {  
	  	FormLayout formLayout = new FormLayout();
	  	formLayout.marginHeight = 4;
	  	formLayout.marginWidth = 4; 
	  	formLayout.spacing = 4;
	  	// The form attachments below stack the title, the Operations group, the header and the
	  	// list area from top to bottom. Only the list area is attached to the bottom edge, so it
	  	// takes the remaining height.
	  	setLayout(formLayout);  
	    Composite titleComp = new Composite(this, SWT.BORDER);
		  Label title = new Label(titleComp, SWT.CENTER);
	    titleComp.setLayout(new FillLayout());   
		  title.setText("Bookmarks");
		  changeFont(title, SWT.BOLD, 1);
		  this._top = new Group (this, SWT.SHADOW_ETCHED_IN);
		  this._top.setText("Operations");
		  String[] headerVals = new String[3];
		  headerVals[0] = "Line Number";
		  headerVals[1] = "Description";
		  headerVals[2] = "Select All";  // select the checkbox in header cell that has this label to activate this select all logic
		  this._header = new ListHeader(this, SWT.NONE, headerVals);
		  this._bottom = new BottomArea(this, SWT.NONE);
		  // Buttons that share a slot are toggled by visibility. Save and Cancel start hidden, so
		  // Add, Edit and Delete set the slot sizes at first.
		  this._topParts = new SharedArea[3];
		  for (int ii = 0; ii < this._topParts.length; ii++) {
			  this._topParts[ii] = new SharedArea(this._top, SWT.NONE);
		  }
		  this._addButton = new Button(_topParts[0], SWT.PUSH);
		  this._addButton.setText("&Add");
		  this._editButton = new Button(_topParts[1], SWT.PUSH);
		  this._editButton.setText("&Edit");
		  this._delButton = new Button(_topParts[2], SWT.PUSH);
		  this._delButton.setText("&Delete");
		  this._saveButton = new Button(_topParts[0], SWT.PUSH);
		  this._saveButton.setText("&Save");
		  this._saveButton.setVisible(false);
		  this._cancelButton = new Button(_topParts[1], SWT.PUSH);
		  this._cancelButton.setText("&Cancel");
		  this._cancelButton.setVisible(false);
		  this._top.setLayout(new ButtonRowLayout());
		  this._bottom.setLayout(new FillLayout());   // may be excessive because it has only one child 
		  // No expand flags are set, so the scrolled area shows _listComp at whatever size it is
		  // given; each change to the rows sets that size explicitly.
		  this._scrollArea = new ScrolledComposite(this._bottom, SWT.V_SCROLL  | SWT.H_SCROLL);
		  this._listComp = new ListContainerComp(this._scrollArea, SWT.NONE);
		  this._listLayout = new ListContainerCompLayout();   
		  this._listComp.setLayout(this._listLayout);
		  // Order matters: the header layout copies spacing and margins from the list layout in
		  // its constructor, and the list layout consults the header widths only once headerLayout
		  // is set.
		  this._listHeaderLayout = new ListHeaderLayout(this._header, this._listLayout); 
		  this._header.setLayout(this._listHeaderLayout);
		  this._listLayout.headerLayout = this._listHeaderLayout;
		  this._scrollArea.setContent(this._listComp);
		  FormData formData = new FormData ();
		  formData.top = new FormAttachment (0, 0);
		  formData.left = new FormAttachment (0, 0);
		  formData.right = new FormAttachment (100, 0);
		  titleComp.setLayoutData(formData);
		  formData = new FormData ();
		  formData.top = new FormAttachment (titleComp, 0);
		  formData.left = new FormAttachment (0, 0);
		  formData.right = new FormAttachment (100, 0);
		  this._top.setLayoutData(formData);
		  formData = new FormData ();
		  formData.top = new FormAttachment (this._top, 0);
		  formData.left = new FormAttachment (0, 0);
		  formData.right = new FormAttachment (100, 0);
		  this._header.setLayoutData(formData);
		  formData = new FormData ();
		  formData.top = new FormAttachment (this._header, 0);
		  formData.left = new FormAttachment (0, 0);
		  formData.right = new FormAttachment (100, 0);
		  formData.bottom = new FormAttachment (100, 0);
		  this._bottom.setLayoutData(formData);
		  // The header checkbox copies its state to every row's Select checkbox.
		  this._header.buttons[0].addSelectionListener ( new SelectionAdapterRExcept(_controller) {
		    	@Override
		    	public void run (SelectionEvent event) {
		    		selectSections(_header.buttons[0].getSelection());
		    	}
			} );
		  this._addButton.addSelectionListener ( new SelectionAdapterRExcept(_controller) {
		    	@Override
		    	public void run (SelectionEvent event) {
		    		openDialog(getShell());
		    	}
			} );
		  this._delButton.addSelectionListener ( new SelectionAdapterRExcept(_controller) {
		    	@Override
		    	public void run (SelectionEvent event) {
		    		removeSelectedItems();
		    	}
			} );
		  this._editButton.addSelectionListener ( new SelectionAdapterRExcept(_controller) {
		    	@Override
		    	public void run (SelectionEvent event) {
		    		switchToEdit();
		    	}
			} );
		  // Save and Cancel both re-enable the Select checkboxes that switchToEdit disabled.
		  this._saveButton.addSelectionListener ( new SelectionAdapterRExcept(_controller) {
		    	@Override
		    	public void run (SelectionEvent event) {
		    		for (OneBookmarkComp elem : _list) {
		    			elem.delSecButton.setEnabled(true);
		    		}
		    		saveEdits();
		    	}
			} );
		  this._cancelButton.addSelectionListener ( new SelectionAdapterRExcept(_controller) {
		    	@Override
		    	public void run (SelectionEvent event) {
		    		for (OneBookmarkComp elem : _list) {
		    			elem.delSecButton.setEnabled(true);
		    		}		    		
		    		switchToBrowse(false);
		    	}
			} );
		  
	  }

	  /**
	   * Wraps a description. Leading white space is dropped, and once a line holds more than 30
	   * characters, the next run of white space becomes one line separator, or is dropped if it
	   * ends the text. Example: "The quick brown fox jumps over the lazy dog" becomes "The quick
	   * brown fox jumps over the" and "lazy dog" on two lines. An empty string gives an empty
	   * result, and desc must not be null.
	   */
	  public String formatDesc(String desc) {
		  StringBuilder sb = new StringBuilder();
		  int cnt = 0;
		  int jj = 0;
		  char cc;
		  int lim = desc.length();
		  while (cnt < lim && Character.isWhitespace(desc.charAt(cnt))) { // omit leading white space
  			  cnt++; 
		  }
		  while (cnt < lim) {
			  cc = desc.charAt(cnt);
			  // jj counts the characters on the current output line. It restarts at 1 because the
			  // character after the break is appended below.
			  if (jj > 30 && Character.isWhitespace(cc)) {
				  jj = 1;
				  // charAt(cnt++) reads and then advances, so on exit cc is the first non-white
				  // character and cnt already points past it.
				  while (cnt < lim && Character.isWhitespace(cc)) { // skip white space at the line break
					  cc = desc.charAt(cnt++);
				  }
				  // Reaching the end while still in white space means the text ends here, so no
				  // separator is added.
				  if (cnt == lim && Character.isWhitespace(cc)) {
					  break;
				  }
				  sb.append(System.lineSeparator());
			  }
			  else {
				  cnt ++;
				  jj++;
			  }
			  sb.append(cc);
		  }
		  return sb.toString();
	  }
	  
	  /**
	   * Adds one row and wraps its description. It then lays out the list and the header, widens
	   * the shell when the content needs more width (the height is kept and the shell never
	   * shrinks here), and rewrites the bookmark file.
	   */
	  public void add(int lineNum, String desc) {
		  int numSec = this._list.size();
		  OneBookmarkComp sec = createBookmark(numSec + 1);
		  sec.setLineNumber(lineNum);
		  sec.setDescription(formatDesc(desc));
		  class OneBookmarkSelectionListener extends SelectionAdapterRExcept {
			  OneBookmarkComp bmc;
			  public OneBookmarkSelectionListener(OneBookmarkComp obj) {
				  super(_controller);
				  this.bmc = obj;
			  }
		  	  @Override
		  	  public void run (SelectionEvent event) {
		      		gotoLine(bmc.lineNum);
		      		// Queued to run after the current selection event; it raises this window only
		      		// if neither the controller nor this composite has been disposed.
		      		_display.asyncExec(
		      		        new Runnable() {
		      		          public void run() {
		      		        	if (!_controller.isDisposed() && !isDisposed()) {
		      		        		getShell().moveAbove(null);
		      		        	}
		      		        }
		      		});
		      	}  
		  };
		  OneBookmarkSelectionListener listener = new OneBookmarkSelectionListener(sec);
		  sec.lineNumberVal.addSelectionListener(listener);
		  sec.shortDescVal.addSelectionListener(listener);
		  this._list.add(sec);
		  // The list content is sized before the header is measured, because the header widths
		  // come from the column widths this computes.
		  this._listComp.setSize(this._listComp.computeSize(SWT.DEFAULT, SWT.DEFAULT, true));
		  this._listComp.layout(true);
		  this._header.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
		  this._header.layout(true);
		  Shell shell = getShell();
		  Point sz = shell.getSize();
		  Point csz = shell.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
		  if (csz.x > sz.x) {
			  shell.setSize(csz.x, sz.y);
		  }
		  shell.layout(true);
		  saveBookmarkFile();  // write the current bookmarks to the bookmark file
	  }
	  
	  /**
	   * Bulk form of add. Rows for all entries are created before a single file write and a single
	   * layout pass. Their listeners only jump to the line and do not raise the window.
	   */
	  public void add(ArrayList<Bookmark> list) {
		  int numSec = this._list.size();
		  for (Bookmark elem : list) {
			  OneBookmarkComp sec = createBookmark(numSec + 1);
			  sec.setLineNumber(elem.lineNum);
			  sec.setDescription(formatDesc(elem.desc));
			  class OneBookmarkSelectionListener extends SelectionAdapterRExcept {
				  OneBookmarkComp bmc;
				  public OneBookmarkSelectionListener(OneBookmarkComp obj) {
					  super(_controller);
					  this.bmc = obj;
				  }
			  	  @Override
			  	  public void run (SelectionEvent event) {
			      		gotoLine(bmc.lineNum);
			      	}  
			  };
			  OneBookmarkSelectionListener listener = new OneBookmarkSelectionListener(sec);
			  sec.lineNumberVal.addSelectionListener(listener);
			  sec.shortDescVal.addSelectionListener(listener);
			  this._list.add(sec);
		  }
		  saveBookmarkFile();  // write the current bookmarks to the bookmark file
		  this._listComp.setSize(this._listComp.computeSize(SWT.DEFAULT, SWT.DEFAULT, true));
		  this._listComp.layout(true);
		  this._header.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
		  this._header.layout(true);
		  Shell shell = getShell();
		  Point sz = shell.getSize();
		  Point csz = shell.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
		  if (csz.x > sz.x) {
			  shell.setSize(csz.x, sz.y);
		  }
		  shell.layout(true);
		  
	  }
	  
	  /**
	   * Disposes every row whose Select box is checked, rewrites the file, resizes the list and
	   * clears the header's select-all box.
	   */
	  public void removeSelectedItems() {
		  ListIterator<OneBookmarkComp> iter = this._list.listIterator();
		  while (iter.hasNext()) {
			  OneBookmarkComp elem = iter.next();
			  if (elem.delSecButton.getSelection()) {
				  elem.dispose(); 
				  // Removing through the iterator keeps the iteration valid while the list
				  // shrinks.
				  iter.remove();
			  }
		  }
		  this.saveBookmarkFile();  // write the current bookmarks to the bookmark file
		  this._listComp.setSize(this._listComp.computeSize(SWT.DEFAULT, SWT.DEFAULT, true));
		  this._listComp.layout(true);
		  this._header.buttons[0].setSelection(false);
		  this._header.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
		  this._header.layout(true);;
	  }
	  
	  /**
	   * Sets every row's Select checkbox to val.
	   */
	  public void selectSections(boolean val) {
		  ListIterator<OneBookmarkComp> iter = this._list.listIterator();
		  while (iter.hasNext()) {
			  OneBookmarkComp elem = iter.next();
			  	elem.delSecButton.setSelection(val);
		  }
	  }
	  
	  private OneBookmarkComp createBookmark(int val) {
		    return new OneBookmarkComp(this._listComp, val, SWT.NONE);
	  }
	  
	  public Button getEditButton() {
		  return this._editButton;
	  }
	  
	  /**
	   * Applies a style and a height change to every FontData of the control's font; for the
	   * title, a 9-point font becomes 10-point bold. The new font is wrapped in a FontResource and
	   * released through a dispose listener on the control.
	   */
	  private static void changeFont (Control control, int style, int heightAdjustment) {
	     FontResource lfont = null;

	      FontData fontData[] = control.getFont().getFontData();
	      for (int ii = 0; ii < fontData.length; ii++) {
	          fontData[ii].setStyle(style);
	          int hh = fontData[ii].getHeight();
	          fontData[ii].setHeight(hh + heightAdjustment);
	      }
	      lfont = new FontResource(control.getDisplay(), fontData);
	      control.setFont(lfont.getResource());
	      control.addDisposeListener(new FontDisposeListener(lfont));
	  }
	  
	  /**
	   * Sizes each Operations slot to its visible button and lays it out.
	   */
	  private void layoutTop(boolean changed) {
		  for (SharedArea elem : this._topParts) {
			  elem.setSize(elem.computeSize(SWT.DEFAULT, SWT.DEFAULT, true));
			  elem.layout(true);
		  }
	  }
	  
	  /**
	   * Enters edit mode. Each row shows the editor in place of the link, loaded with the link's
	   * current text, and its Select box is disabled. Save and Cancel replace Add, Edit and
	   * Delete, and then the list, header, group and shell are laid out again.
	   */
	  private void switchToEdit() {
		  this._outLog.println("BookmarkComposite::switchToEdit:: ENTER");
		  for (OneBookmarkComp elem : this._list) {
			  elem.shortDescVal.setVisible(false);
			  elem.longDescArea.setVisible(true);
			  elem.longDescVal.setText(elem.shortDescVal.getText());
			  elem.delSecButton.setEnabled(false);
			  elem.shortDescComp.layout(true);
			  elem.layout(true);
		  }
		  this._addButton.setVisible(false);
		  this._editButton.setVisible(false);
		  this._delButton.setVisible(false);
		  this._saveButton.setVisible(true);
		  this._cancelButton.setVisible(true);
		  this._outLog.println("BookmarkComposite::switchToEdit:: calling _listComp.setSize");
		  this._outLog.println("BookmarkComposite::switchToEdit:: calling _listComp.setSize done");
		  this._listComp.layout(true);
		  this._header.layout(true);
		  this._top.layout(true);
		  this._outLog.println("BookmarkComposite::switchToEdit:: calling _listComp.layout(true) done");
		  Shell shell = getShell();
		  Point sz = shell.getSize();
		  shell.layout(true);
		  this._outLog.println("BookmarkComposite::switchToEdit:: calling layout(true) done");
		  this._outLog.println("BookmarkComposite::switchToEdit:: EXIT");
		}
	
		/**
		 * Returns to browse mode without keeping edits: each editor is reset to the link's text,
		 * which editing never changed.
		 */
		private void switchToBrowse(boolean saveFlag) { 
			  for (OneBookmarkComp elem : this._list) {
				  elem.shortDescVal.setVisible(true);
				  elem.longDescArea.setVisible(false);
				  elem.longDescVal.setText(elem.shortDescVal.getText());
			  }
			  this._addButton.setVisible(true);
			  this._editButton.setVisible(true);
			  this._delButton.setVisible(true);
			  this._saveButton.setVisible(false);
			  this._cancelButton.setVisible(false);
			  this._listComp.layout(true);
			  this._header.layout(true);
			  this._top.layout(true);
			  Shell shell = getShell();
			  Point sz = shell.getSize();
			  shell.layout(true);
		}
		
		/**
		 * Keeps edits. Each editor's text is wrapped by formatDesc into the link, the file is
		 * rewritten, and browse mode is restored.
		 */
		private void saveEdits() {
			for (OneBookmarkComp elem : this._list) {
				elem.shortDescVal.setVisible(true);
				elem.shortDescVal.setEnabled(true);
				elem.longDescArea.setVisible(false);
				elem.shortDescVal.setText(formatDesc(elem.longDescVal.getText()));
			}
			this.saveBookmarkFile();  // write the current bookmarks to the bookmark file
			this._addButton.setVisible(true);
			this._editButton.setVisible(true);
			this._delButton.setVisible(true);
			this._saveButton.setVisible(false);
			this._cancelButton.setVisible(false);
			this._listComp.layout(true);
			this._header.layout(true);
			this._top.layout(true);
			Shell shell = getShell();
			Point sz = shell.getSize();
			shell.layout(true);
		}

		/**
		 * Writes one line per row, in display order, as '<line number>' '<description>', to the
		 * XML data's temp path plus ".bookmark", deleting the old file first. Without XML data it
		 * reports an error and writes nothing.
		 */
		private void saveBookmarkFile() {
			XMLData xmlData = this._controller.getXMLData();
			if (xmlData == null) {
				TroubleWidget.open("BookmarkComposite: saveBookmarkFile: logic error, _controller.getXMLData() returned null");
				return;
			}
			File bookmarkFile = new File(xmlData.getTempFullPath() + ".bookmark");
			ArrayList<String> myDescArray = new ArrayList<String>(0);
			for (OneBookmarkComp elem : this._list) {
				// The description is written as the editor holds it, so text saved through
				// saveEdits is stored without the wrapping applied to the link.
				myDescArray.add("'" + elem.lineNum + "' '" + elem.longDescVal.getText() + "'");
			}
			if (bookmarkFile != null) {
				bookmarkFile.delete();
				FileService.copyArrayListToFile(myDescArray, bookmarkFile);
			}
		}
		
		/**
		 * Loads the bookmark file. It returns at once when rows already exist or when the file is
		 * missing. Because add rewrites the file, the file is rewritten after every row, but the
		 * loop works from the lines already read into memory.
		 */
		public void loadBookmarkFile() {
			XMLData xmlData = this._controller.getXMLData();
			if (xmlData == null) {
				TroubleWidget.open("BookmarkComposite: loadBookmarkFile: logic error, _controller.getXMLData() returned null");
				return;
			}
			if (_list.size() > 0) {
				// no-op if contents have already been loaded
				return;
			}
			File bookmarkFile = new File(xmlData.getTempFullPath() + ".bookmark");
			// There might not be a bookmark file for this Xml file, not treat this as an error condition
			 if (!bookmarkFile.exists()) {
				 return;
			 }
			boolean trim = true;
			FileServiceLoadArgs args = FileService.loadFileArrayList(getShell(), bookmarkFile.toString(), trim);
			int lineNum = 0;
			for (int j2 = 0; j2 < args.lineList.size(); j2++) {
				ArrayList<String> arrayToken = ParseEztString.parseWords(args.lineList.get(j2), ' ');
				// Lines for which parseWords does not return exactly two tokens are skipped.
				if (arrayToken.size() == 2) {
					String word1 = arrayToken.get(0);
					String word2 = arrayToken.get(1);
					// A token loses its single quotes only when it both starts and ends with one.
					if (word1.startsWith("'") && word1.endsWith("'")) {
						word1 = word1.substring(1, word1.length()-1);
					}
					if (word2.startsWith("'") && word2.endsWith("'")) {
						word2 = word2.substring(1, word2.length()-1);
					}
					// Integer.valueOf throws NumberFormatException if the first token is not a
					// whole number, which ends the load.
					lineNum = Integer.valueOf(word1);
					add(lineNum, word2); 
				}
			}
		}
		
		public void closeShell() {
			getShell().setVisible(false);
		}
		
		public void gotoLine(int line) {
			// go to line enclosed in Bookmark that corresponds to line selected in set of Bookmarks in Operations panel
			this._outLog.println("BookmarkComposite::gotoLine:: ENTER");
			this._outLog.println("BookmarkComposite::gotoLine:: line="  + line);
			this._controller.gotoLineNumber(line);
			this._outLog.println("BookmarkComposite::gotoLine:: EXIT");
		}
		
		/**
		 * Creates a bookmark at the caret line. When the selection or the caret text yields a
		 * description, the bookmark is added at once and the dialog is never opened; otherwise the
		 * dialog asks for a description. Returns the dialog's accepted flag, or false when the
		 * selection spans several lines or returns no line.
		 */
		public boolean openDialog(Shell shell) {
		  int lineLength;
		  int lineNum;
		  int tempLineNum;
		  boolean useCaret = false;
		  AddBookmarkDialog dialog = new AddBookmarkDialog(shell);
		  tempLineNum =  this._controller.getCaretLineNum();
		  if (this._controller.getHexMode()) {
			  // hex mode shows each record on 4 lines, round up to the record number
			  int hexLineNum = tempLineNum/4;
			  if (hexLineNum*4 != tempLineNum) {
			  	  hexLineNum++;
			  }
			  lineNum = hexLineNum;
		  }
		  else {
			  lineNum = tempLineNum;
		  }
		  Rectangle selectBounds = this._controller.getSelectionBounds();
		  // no text selected: use the whole caret line
		  if (selectBounds.x == 0 && selectBounds.y == 0) {
			  lineLength = _controller.getSpfStyledText().getRecordLength(tempLineNum);
			  // The whole caret record is requested, and useCaret marks that the description
			  // should start at the caret column.
			  selectBounds = new Rectangle(tempLineNum,0,lineLength,1);
			  useCaret = true;
		  }
		  ArrayList<String> selectList = _controller.getSpfStyledText().getSelection(selectBounds);
		  String lineText;
		  // examine text only from selected line in Document Window
		  if (selectList.size() > 1) {
			  TroubleWidget.open("Bookmark selected bounds span over multiple lines.\n\nRequest ignored.");
			  return false;
		  }
		  else if (selectList.size() == 1) {
			  lineText = selectList.get(0); 
			  // The caret column is 1-based. It becomes a 0-based offset, reset to 0 when negative
			  // or beyond the end of the line.
			  int caretoff = this._controller.getCaretColPos() - 1;
			  //  use user-imputed text record cursor offset
			  String myDesc = "";
			  if (caretoff < 0) {
				  caretoff = 0;
			  }
			  if (lineText.length() <= caretoff) {
				  caretoff = 0;
			  }
			  // check for a trailing or embedded text string at this location
			  if (useCaret) {
				  // Example: caret column 5 on "ABCD   HELLO WORLD" gives offset 4. The text from
				  // there is shorter than 32 characters, so the rest of the line is taken and
				  // trimmed to "HELLO WORLD".
				  if (lineText.length() > caretoff + 32) {
					  myDesc = lineText.substring(caretoff, caretoff + 32).trim();
				  }
				  else if (lineText.length() > caretoff) {
					  myDesc = lineText.substring(caretoff, lineText.length()).trim();
				  }
			  }
			  else {
				  myDesc = lineText.trim();
			  }
			  // Descriptions are capped at 32 characters, the same limit the editor enforces.
			  if (myDesc.length() > 32) {
				  myDesc = myDesc.substring(0,32);
			  }
			  String finalDesc = myDesc;
			  if (myDesc.length() > 0) {
				  // simulate user click on OK
				  dialog.setAccepted(true);
				  add(lineNum, myDesc);
				  return dialog.getAccepted();
			  }
			  // The OK listener replaces an empty description with a default before adding, so OK
			  // always adds a bookmark and closes the dialog.
			  dialog.setOkListener ( new SelectionAdapterRExcept(_controller) {
				  	@Override 
					public void run (SelectionEvent event) {
						String desc = dialog.getDesc();
						if (desc.length() == 0) {
							desc = new String("Default Description");
						}
						dialog.setAccepted(true);
						// add the new bookmark for user feedback
						add(lineNum, desc);
						dialog.close();
					};
			  });
			  dialog.open ( 
					  	lineNum, 
						finalDesc, 
						true, 
						SWT.APPLICATION_MODAL | SWT.BORDER | SWT.YES | SWT.OK
			  );
			  // test for case where mouse/keyboard click somewhere other than OK button
			  return dialog.getAccepted();
		  }
		  else {
			  return false;  
		  }
	  }
	  
	  /**
	   * Shifts rows at or after startLine down by cnt. Inserting 3 lines at 10 moves 10 to 13 and
	   * 25 to 28, and leaves 9 alone; only the labels and the layout change.
	   */
	  public void handleInsert(int startLine, int cnt) {
		  this._list.listIterator();
		  this._outLog.println("BookmarkComposite::handleInsert:: startLine=" + startLine + "   cnt=" + cnt);
		  for (OneBookmarkComp elem : this._list) {
			  if (elem.lineNum >= startLine) {
				  this._outLog.println("elem.lineNum=" + elem.lineNum + "--->" + (elem.lineNum + cnt));
				  elem.setLineNumber(elem.lineNum + cnt); // shift each bookmark at or after the insertion point
			  }
		  }
		  this._listComp.setSize(this._listComp.computeSize(SWT.DEFAULT, SWT.DEFAULT, true));
		  this._listComp.layout(true);
		  this._header.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
		  this._header.layout(true);
	  }
	
	  /**
	   * Handles cnt lines removed from startLine. Rows from startLine to startLine + cnt - 1 are
	   * disposed and appended to bmList with their line and link text, and later rows move up by
	   * cnt. Example: startLine 10 and cnt 3 remove 10, 11 and 12 and turn 15 into 12.
	   */
	  public void handleDelete(int startLine, int cnt, ArrayList<Bookmark> bmList) {
		  ListIterator<OneBookmarkComp> iter = this._list.listIterator();
		  while (iter.hasNext()) {
			  OneBookmarkComp elem = iter.next();
			  if (elem.lineNum > startLine-1 && elem.lineNum < startLine + cnt) {
				  Bookmark bm = new Bookmark();
				  bm.lineNum = elem.lineNum;
				  bm.desc = elem.shortDescVal.getText();
				  bmList.add(bm); // hand the removed bookmark back to the caller
		  	      elem.dispose(); 
		  	      iter.remove();
			  }
			  else if (elem.lineNum > startLine + cnt-1)
			  	  elem.setLineNumber(elem.lineNum - cnt); // decrement each line number past the deleted block
		  }
		  this._listComp.setSize(this._listComp.computeSize(SWT.DEFAULT, SWT.DEFAULT, true));
		  this._listComp.layout(true);
		  this._header.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
		  this._header.layout(true);
	  }
	
	  /**
	   * For each bookmark in bmList, removes the first following row with the same line number.
	   * One iterator is shared across all entries, so each search resumes after the previous
	   * match. bmList must be in the same order as the rows for every entry to be found.
	   */
	  public void delete(ArrayList<Bookmark> bmList) {
		  ListIterator<OneBookmarkComp> iter = this._list.listIterator();
		  for (Bookmark bm : bmList) {
			  while (iter.hasNext()) {
			      OneBookmarkComp elem = iter.next();
				  if (elem.lineNum == bm.lineNum) {
		  	          elem.dispose(); 
		  	          iter.remove();
		  	          break;
				  }
			  }
		  }
		  this._listComp.setSize(this._listComp.computeSize(SWT.DEFAULT, SWT.DEFAULT, true));
		  this._listComp.layout(true);
		  this._header.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
		  this._header.layout(true);
	  }

	  /**
	   * Standalone entry point. It shows the composite in its own shell, sized to the preferred
	   * size, and runs the event loop until the shell is disposed.
	   */
	  public static void main(String[] args) {
		  Display _display = new Display();
		  Shell _shell = new Shell(_display, SWT.SHELL_TRIM);
		  _shell.setMaximized(false);
		  _shell.setLayout(new FillLayout()); 
		  
		  BookmarkComposite bcomp = new BookmarkComposite(_shell, SWT.NONE, null);
		  
		  _shell.setSize(_shell.computeSize(SWT.DEFAULT, SWT.DEFAULT, true));
		  _shell.open();
		  
		  boolean ret = false;
		  while (!_shell.isDisposed()) {
			  ret = _display.readAndDispatch();
			  if (!ret) {
				  _display.sleep();
			  }
		  }
		  _display.dispose();
	  }
	  
	  /**
	   * Returns the live row list itself, so changes made through it affect this composite's rows.
	   */
	  public ArrayList<OneBookmarkComp>getOneBookmarkCompList() {
		  return this._list;
	  }

}
