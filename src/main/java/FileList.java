/*
 * Builds a Swing panel that keeps an ordered list of video file paths, added through a file
 * chooser or by dropping files, together with a parallel list of four-string title records.
 * Buttons move, delete or clear entries, and each change to a path is mirrored at the same index
 * in the title list. The total size of the listed files is shown in gigabytes. setListMode
 * switches between an editable state and a locked state in which drops are refused and the list's
 * mouse listeners are detached. setTitle opens a modal dialog that edits each record's title and
 * chapter settings and writes them back only on save.
 */
import common.Param;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SpinnerDateModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.TransferHandler;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * リスト表示部制御
  */

public class FileList extends JPanel implements ActionListener {
	private static final Color	BGCOLOR = Color.gray;
	private static final Color	FGCOLOR = Color.yellow;
	private static final Color	LISTDBG = new Color(0xb8, 0xcf, 0xe5);
	private static final Color	LISTSBG = new Color(0, 0, 64);
	/**
	 * Read by canImport; while false, drops beep and are rejected.
	 */
	private boolean		dropflag = true;

	private JPanel		topbtn;
	private JList<String>	listpanel;
	private DefaultListModel<String> dflistmd;
	/**
	 * Entry i describes the path at index i of dflistmd: file name, title, a chapter spec such as
	 * "1,5", and a fourth value the dialog carries through unchanged.
	 */
	private ArrayList<String[]> titlelist;
	private TransferHandler	dndtarget;
	private DataFlavor	trsobj;
	private ArrayList<File>	fname;
	private JLabel		filecap;
	/**
	 * Listeners detached by setListMode(false), kept here so that setListMode(true) can attach
	 * them again.
	 */
	private MouseListener[]	msl;
	private MouseMotionListener[] mml;

	public FileList() {
		super(new BorderLayout());
		try {
			// Flavor offered when this list is a drag source; if the class lookup fails it stays
			// null.
			trsobj = new DataFlavor(Class.forName("java.lang.Object"), "objectFlavor");
		}
		catch (ClassNotFoundException csn) {}

		setBorder(BorderFactory.createTitledBorder("ファイル"));

		topbtn = new JPanel(null);
		topbtn.setLayout(new BoxLayout(topbtn, BoxLayout.X_AXIS));
		topbtn.setBorder(new EmptyBorder(5, 10, 5, 10));
		Param.simpleButton("追加", this, "append", topbtn);
		topbtn.add(Box.createHorizontalStrut(10));
		Param.simpleButton("↑", this, "up", topbtn);
		topbtn.add(Box.createHorizontalStrut(5));
		Param.simpleButton("↓", this, "down", topbtn);
		topbtn.add(Box.createGlue());
		Param.simpleButton("削除", this, "del", topbtn);
		topbtn.add(Box.createHorizontalStrut(5));
		Param.simpleButton("全て削除", this, "delall", topbtn);
		add(topbtn, BorderLayout.NORTH);

		titlelist = new ArrayList<String[]>();
		dflistmd = new DefaultListModel<String>();
		listpanel = new JList<String>(dflistmd);
		// The handler is given the same model and title list, so dropped files are appended to
		// both and stay index-aligned.
		dndtarget = new AppendHandler(dflistmd, titlelist);
		listpanel.setTransferHandler(dndtarget);
		JScrollPane panel = new JScrollPane(listpanel);
		panel.setPreferredSize(new Dimension(400, 200));
		panel.getVerticalScrollBar().setUnitIncrement(15);
		panel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.black), "ファイルリスト", TitledBorder.LEFT, TitledBorder.TOP));
		add(panel, BorderLayout.CENTER);

		JPanel bmdinfo = new JPanel();
		bmdinfo.add(new JLabel("合計容量"));
		bmdinfo.setLayout(new FlowLayout(FlowLayout.RIGHT, 10, 0));
		filecap = new JLabel("0 GB");
		filecap.setHorizontalAlignment(SwingConstants.RIGHT);
		filecap.setPreferredSize(new Dimension(50, 20));
		bmdinfo.add(filecap);
		add(bmdinfo, BorderLayout.SOUTH);
	}

	/**
	 * ファイルサイズを求めて表示
	 */
	public void setFileCapacity() {
		// Sums the on-disk length of every listed path; for example 1610612736 bytes / 1024^3 =
		// 1.5, shown as "1.5 GB", and an empty list shows "0 GB".
		long cap = 0L;
		for (int idx = 0; idx < dflistmd.size(); idx++) {
			cap += (new File(dflistmd.get(idx))).length();
		}
		DecimalFormat df = new DecimalFormat("####.# GB");
		String val = df.format(cap / (1024.0 * 1024.0 * 1024.0));
		filecap.setText(val);
	}

	/**
	 * 指定位置の項目を選択状態にする
	 * @param idx リスト上の位置
	 */
	public void setProcIndex(int idx) {
		listpanel.setSelectedIndex(idx);
	}

	/**
	 * DnDでのファイル追加を有効[1]/無効[0]にするとともに表示設定
	 * @param fs 有効状態
	 */
	public void setListMode(boolean fs) {
		// Call with false before any call with true, because the true branch re-adds the msl and
		// mml arrays captured by the false branch.
		dropflag = fs;
		Param.setEnabledAll(topbtn, fs);
		if (fs) {
			listpanel.setSelectionForeground(Color.black);
			listpanel.setSelectionBackground(LISTDBG);
			for (int idx = 0; idx < msl.length; idx++) {
				listpanel.addMouseListener(msl[idx]);
			}
			for (int idx = 0; idx < mml.length; idx++) {
				listpanel.addMouseMotionListener(mml[idx]);
			}
		}
		else {
			listpanel.setSelectionForeground(Color.white);
			listpanel.setSelectionBackground(LISTSBG);
			// Captures every mouse listener, including the ones JList installs for selection, so
			// in the locked state clicks no longer change the selection.
			msl = listpanel.getMouseListeners();
			mml = listpanel.getMouseMotionListeners();
			for (int idx = 0; idx < msl.length; idx++) {
				listpanel.removeMouseListener(msl[idx]);
			}
			for (int idx = 0; idx < mml.length; idx++) {
				listpanel.removeMouseMotionListener(mml[idx]);
			}
		}
	}

	private DefaultListModel<String> getListModel() { return dflistmd; }
	/**
	 * Returns a fresh array, so changes to it do not touch the model.
	 */
	public String[] getArray() {
		String[] val = new String[dflistmd.size()];
		dflistmd.copyInto(val);
		return val;
	}
	public int getListSize() { return dflistmd.size(); }
	public String[] getSelectedArray() {
		List<String> val = listpanel.getSelectedValuesList();
		return val.toArray(new String[0]);
	}
	/**
	 * Returns the live list, so the dialog's saved edits are visible to callers.
	 */
	public ArrayList<String[]> getTitleList() { return titlelist; }

	//------------------------------------------------実処理部
	public void setTitle(JFrame frm) {
		if (titlelist.size() > 0) {
			int idx = listpanel.getSelectedIndex();
			// getSelectedIndex gives -1 when nothing is selected, so that case and index 0 both
			// open the dialog on the first record.
			if (idx > 0) {
				new SetTitleInfo(frm, titlelist, idx);
			}
			else {
				new SetTitleInfo(frm, titlelist, 0);
			}
		}
	}

	public void actionPerformed(ActionEvent ae) {
		String cmd = ae.getActionCommand();

		if (cmd.equals("append")) {
			File lst = new File(Param.getString(Param.LASTOPEN, "./"));
			JFileChooser jfc = new JFileChooser(lst);
			jfc.setFileSelectionMode(JFileChooser.FILES_ONLY);
			jfc.setMultiSelectionEnabled(true);
			jfc.setAcceptAllFileFilterUsed(false);
			jfc.setFileFilter(new FileNameExtensionFilter("*.avi, *.mpg, *.mpeg, *.mp4, *.m2ts, *.ts, *.wmv", "avi", "mpg", "mpeg", "mp4", "m2ts", "ts", "wmv"));
			if (jfc.showDialog(this, "ファイル追加") == JFileChooser.APPROVE_OPTION) {
				File[] flst = jfc.getSelectedFiles();
				for (int idx = 0; idx < flst.length; idx++) {
					dflistmd.addElement(flst[idx].getAbsolutePath());
					String nm = flst[idx].getName();
					// The name without its extension becomes both file name and title; "1,5" means
					// chapter mode 1, one chapter every 5 minutes.
					String base = nm.substring(0, nm.lastIndexOf("."));
					String[] info = {base, base, "1,5", null};
					titlelist.add(info);
				}
				// Only the first chosen file is remembered as the next starting location.
				Param.setString(Param.LASTOPEN, flst[0].getPath());
				Param.storeProperties("Last open");
			}
			setFileCapacity();
		}

		else if (cmd.equals("up")) {
			int[] idx = listpanel.getSelectedIndices();
			if (idx.length == 0) return; //選択されていない場合は、処理しない
			// Only the first selected row moves; it is removed and reinserted one place up in both
			// lists, then reselected so repeated clicks keep moving it.
			if (idx[0] > 0) {
				String str = dflistmd.remove(idx[0]);
				String[] info = titlelist.remove(idx[0]);
				dflistmd.add(idx[0] - 1, str);
				titlelist.add(idx[0] - 1, info);
				listpanel.setSelectedIndex(idx[0] - 1);
			}
		}

		else if (cmd.equals("down")) {
			int[] idx = listpanel.getSelectedIndices();
			if (idx.length == 0) return; //選択されていない場合は、処理しない
			// The last row cannot move down; the bound is the last valid index.
			if (idx[0] < dflistmd.size() - 1) {
				String str = dflistmd.remove(idx[0]);
				String[] info = titlelist.remove(idx[0]);
				dflistmd.add(idx[0] + 1, str);
				titlelist.add(idx[0] + 1, info);
				listpanel.setSelectedIndex(idx[0] + 1);
			}
		}

		else if (cmd.equals("del")) {
			int[] idx = listpanel.getSelectedIndices();
			// Removes from the highest selected index down, so earlier removals do not shift
			// indices still to be removed; selection [1,3] removes 3, then 1.
			for (int ix = idx.length - 1; ix >= 0; ix--) {
				dflistmd.remove(idx[ix]);
				titlelist.remove(idx[ix]);
			}
			setFileCapacity();
		}

		else if (cmd.equals("delall")) {
			if (dflistmd.getSize() > 0) {
				// Both lists are cleared only after the user confirms, and only when there is
				// something to clear.
				if (Param.question(this, "全てのファイルをリストから削除します。")) {
					dflistmd.removeAllElements();
					titlelist.clear();
					setFileCapacity();
				}
			}
		}
	}

	/**
	 * Accepts file-list drops into the list and, as its own Transferable, offers the list
	 * component under trsobj when a drag starts from it.
	 */
	private class AppendHandler extends TransferHandler implements Transferable {
		JComponent		dragcomp;
		DefaultListModel<String> disppanel;
		ArrayList<String[]> sublist;

		public AppendHandler(DefaultListModel<String> dp, ArrayList<String[]> sl) {
			super("object");
			disppanel = dp;
			sublist = sl;
		}

		//----------- D&D処理
		public boolean importData(JComponent c, Transferable t) {
			// canImport also checks dropflag, so a locked list returns false here without reading
			// the data.
			if (canImport(c, t.getTransferDataFlavors())) {
				try {
					@SuppressWarnings("unchecked")
					List<File> flst = (List<File>)t.getTransferData(DataFlavor.javaFileListFlavor);
					for (int idx = 0; idx < flst.size(); idx++) {
						String str = flst.get(idx).getAbsolutePath();
						String sfx = Param.getSufix(str);
						// The suffix check ignores case; files with other suffixes are skipped
						// without a message.
						if (sfx.equalsIgnoreCase(".mpg") ||
						    sfx.equalsIgnoreCase(".mpeg") ||
						    sfx.equalsIgnoreCase(".mp4") ||
						    sfx.equalsIgnoreCase(".avi") ||
						    sfx.equalsIgnoreCase(".ts") ||
						    sfx.equalsIgnoreCase(".m2ts") ||
						    sfx.equalsIgnoreCase(".wmv")) {
							disppanel.addElement(str);
							String nm = flst.get(idx).getName();
							// Unlike the chooser path, the first field keeps the extension while
							// the title drops it.
							String[] info = {nm, nm.substring(0, nm.lastIndexOf(".")), "1,5", null};
							sublist.add(info);
						}
					}
					setFileCapacity();
					// The first dropped file is remembered as the last opened location even if it
					// was skipped.
					Param.setString(Param.LASTOPEN, flst.get(0).getPath());
					Param.storeProperties("Import data");
					return true;
				}
				catch (UnsupportedFlavorException ufe) {
					Param.errInfoStr(MakeBDAV.mainfrm, "UnsupportedFlavorException");
				}
				catch (Exception ex) {
					ex.printStackTrace();
					Param.errInfoStr(MakeBDAV.mainfrm, "IOError : " + ex.getMessage());
				}
			}
			return false;
		}

		public boolean canImport(JComponent c, DataFlavor[] flavors) {
			if (!dropflag) {
				Toolkit.getDefaultToolkit().beep();
				return false;
			}
			for (int i = 0; i < flavors.length; i++) {
				if (DataFlavor.javaFileListFlavor.equals(flavors[i])) {
					return true;
				}
			}
			return false;
		}

		/**
		 * Remembers the component a drag started from, so getTransferData can return it.
		 */
		protected Transferable createTransferable(JComponent c) {
			dragcomp = c;
			return this;
		}

		//-------------------------------------Transferable   インタフェースの実装
		public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
			if (isDataFlavorSupported(flavor) == false)
				throw new UnsupportedFlavorException(flavor);
			if (flavor.equals(trsobj)) return dragcomp;
			return null;
		}
		public DataFlavor[] getTransferDataFlavors() {
			DataFlavor[] obs = new DataFlavor[1];
			obs[0] = trsobj;
			return obs;
		}
		public boolean isDataFlavorSupported(DataFlavor flavor) {
			if (flavor.equals(trsobj)) return true;
			else return false;
		}
		/**
		 * Drags from this list are offered only as moves.
		 */
		public int getSourceActions(JComponent c )  {
	        return MOVE;
	    }
	}

	/**
	 * タイトル情報変更ダイアログ
	 */
	private class SetTitleInfo extends JDialog implements ActionListener {
		/**
		 * The caller's title list; it is written only by editEnd, so cancel leaves it unchanged.
		 */
		ArrayList<String[]> orglist;
		/**
		 * Edited copies, one slot per record, null until that record is left or saved.
		 */
		String[][] filelist;
		JList<String> timelist;
		DefaultListModel<String> listmd = new DefaultListModel<String>();
		JRadioButton[] rb = new JRadioButton[3];
		JTextField titletxt;
		JSpinner spn;
		JSpinner dtspn;
		JButton addtm, deltm;
		JButton next, prev;
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
		int selection;
		/**
		 * The record currently shown; saveSetting copies its file name and fourth field unchanged.
		 */
		String[] infoval;

		private SetTitleInfo(JFrame owner, ArrayList<String[]> info, int idx) {
			super(owner, true);
			orglist = info;
			selection = idx;
			filelist = new String[orglist.size()][];

			Box bbase = Box.createVerticalBox();
			bbase.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

			JPanel sub1 = new JPanel();
			sub1.setAlignmentX(LEFT_ALIGNMENT);
			titletxt = new JTextField(30);
			sub1.add(new JLabel("タイトル："));
			sub1.add(titletxt);
			bbase.add(sub1);

			String str[] = {"使用しない", "一定間隔", "時間で指定"};
			String stc[] = {"0", "1", "2"};
			// Buttons 0, 1 and 2 send their index as the action command, matching the chapter mode
			// digit.
			rb = Param.buttonGroup(0, str, this, stc, null);
			// Interval in minutes, 1 to 200, starting at 5.
			spn = new JSpinner(new SpinnerNumberModel(5, 1, 200, 1));
			spn.setMaximumSize(spn.getPreferredSize());
			JLabel lb0 = new JLabel("分間隔");
			timelist = new JList<String>(listmd);
			JScrollPane scp = new JScrollPane(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
			scp.setViewportView(timelist);
			scp.setPreferredSize(new Dimension(100, 100));
			Calendar dval = Calendar.getInstance();
			// The spinner range runs four hours from the local zone's midnight at the epoch, so
			// shown as HH:mm:ss in the local zone it reads 00:00:00 to 04:00:00 in any zone.
			int zone = TimeZone.getDefault().getOffset(0L);
			dval.setTimeInMillis(-zone);
			Date stdt = dval.getTime();
			dval.setTimeInMillis(4 * 60 * 60 * 1000L - zone);
			Date eddt = dval.getTime();
			dtspn = new JSpinner(new SpinnerDateModel(stdt, stdt, eddt, Calendar.SECOND));
			JSpinner.DateEditor de = new JSpinner.DateEditor(dtspn, "HH:mm:ss");
			dtspn.setEditor(de);
			addtm = Param.simpleButton("追加", this, "add");
			deltm = Param.simpleButton("削除", this, "delete");

			JPanel sub2 = new JPanel();
			sub2.setAlignmentX(LEFT_ALIGNMENT);
			sub2.setBorder(BorderFactory.createTitledBorder("チャプター"));
			GroupLayout gl = new GroupLayout(sub2);
			sub2.setLayout(gl);
			gl.setAutoCreateGaps(true);
			gl.setAutoCreateContainerGaps(true);
			GroupLayout.SequentialGroup hg = gl.createSequentialGroup();
			hg.addGroup(gl.createParallelGroup(GroupLayout.Alignment.BASELINE).
				addComponent(rb[0]).
				addComponent(rb[1]).
				addComponent(rb[2]));
			hg.addGroup(gl.createParallelGroup(GroupLayout.Alignment.BASELINE).
				addComponent(spn).
				addComponent(lb0).
				addComponent(scp).
				addComponent(deltm));
			hg.addGroup(gl.createParallelGroup(GroupLayout.Alignment.BASELINE).
				addComponent(dtspn).
				addComponent(addtm));
			// The group named hg is installed as the vertical layout: a top row of the three radio
			// buttons, then rows for the interval and time controls; vg becomes the horizontal
			// layout, placing each mode's controls under its button.
			gl.setVerticalGroup(hg);
			GroupLayout.SequentialGroup vg = gl.createSequentialGroup();
			vg.addGroup(gl.createParallelGroup().addComponent(rb[0]));
			vg.addGroup(gl.createParallelGroup().addComponent(rb[1]).addGroup(gl.createSequentialGroup().addComponent(spn).addGap(2).addComponent(lb0)));
			vg.addGroup(gl.createParallelGroup().addComponent(rb[2]).addGroup(gl.createSequentialGroup().addComponent(scp).addComponent(deltm)).
				addGroup(gl.createSequentialGroup().addComponent(dtspn).addComponent(addtm)));
			gl.setHorizontalGroup(vg);
			bbase.add(sub2);

			Box btnb = Box.createHorizontalBox();
			btnb.setBorder(BorderFactory.createEmptyBorder(5, 2, 2, 2));
			btnb.setAlignmentX(LEFT_ALIGNMENT);
			prev = Param.simpleButton("前 ＜", this, "prev", btnb);
			next = Param.simpleButton("＞ 次", this, "next", btnb);
			btnb.add(Box.createHorizontalGlue());
			Param.simpleButton("保存", this, "save", btnb);
			Param.simpleButton("キャンセル", this, "cancel", btnb);
			bbase.add(btnb);
			add(bbase);

			// Fills the fields before pack, so the dialog is sized for the first record shown.
			setInfo(selection);
			pack();

			setLocationRelativeTo(owner);
			setResizable(false);
			// The dialog is modal, so this call blocks the constructor and FileList.setTitle until
			// dispose.
			setVisible(true);
		}

		public void actionPerformed(ActionEvent ae) {
			String cmd = ae.getActionCommand();

			if (cmd.equals("add")) {
				// Inserts the spinner time into a list kept sorted by comparing HH:mm:ss strings;
				// adding 00:10:00 to [00:00:00, 00:20:00] stops at index 1, and an equal time is
				// ignored.
				String bval = sdf.format(dtspn.getValue());
				Object[] obj = listmd.toArray();
				int idx = 0;
				for (idx = 0; idx < obj.length; idx++) {
					int rv = bval.compareTo((String)obj[idx]);
					if (rv == 0) return;
					if (rv < 0) break;
				}
				listmd.add(idx, bval);
			}
			else if (cmd.equals("delete")) {
				int[] idx = timelist.getSelectedIndices();
				// Removes from the highest index down, so lower indices stay valid.
				for (int ix = idx.length - 1; ix >= 0; ix--) listmd.remove(idx[ix]);
			}
			else if (cmd.equals("0") || cmd.equals("1") || cmd.equals("2")) {
				setState(Integer.parseInt(cmd));
			}
			else if (cmd.equals("cancel")) {
				dispose();
			}
			else if (cmd.equals("next")) {
				//次のタイトルへ
				saveSetting(selection);
				// Cannot leave the range: setState disables next on the last record and prev on
				// the first.
				selection++;
				setInfo(selection);
			}
			else if (cmd.equals("prev")) {
				//前のタイトルへ
				saveSetting(selection);
				selection--;
				setInfo(selection);
			}
			else if (cmd.equals("save")) {
				editEnd();
			}
		}
		//--------------------------
		//編集終了
		private void editEnd() {
			// Saves the record being shown, then copies back only the records that were visited.
			saveSetting(selection);
			for (int idx = 0; idx < orglist.size(); idx++) {
				if (filelist[idx] != null) orglist.set(idx, filelist[idx]);
			}
			dispose();
		}
		//設定保存
		private void saveSetting(int idx) {
			// The widgets hold only the current record, so this must run before selection changes.
			String[] minfo = new String[4];
			minfo[Param.FNAME] = infoval[Param.FNAME];	//ファイル名は変更できない
			minfo[Param.TITLE] = titletxt.getText();
			int mode = 0;
			// The index of the selected radio button is the chapter mode.
			for (mode = 0; mode < rb.length; mode++) {
				if (rb[mode].isSelected()) break;
			}
			StringBuilder sb = new StringBuilder();
			sb.append(mode);
			// Mode 1 gives "1,10" for a 10-minute interval; mode 2 appends every time, e.g.
			// "2,00:00:00,00:15:00"; mode 0 gives "0".
			if (mode == 1) {
				sb.append(",").append(spn.getValue());
			}
			else if (mode == 2) {
				Object[] obj = listmd.toArray();
				for (int ix = 0; ix < obj.length; ix++) {
					sb.append(",").append((String)obj[ix]);
				}
			}
			minfo[Param.CHAP] = sb.toString();
			minfo[Param.CONT] = infoval[Param.CONT];	//無変換
			filelist[idx] = minfo;
		}
		//情報表示
		private void setInfo(int idx) {
			// Shows the edited copy if one exists, otherwise the caller's record.
			String[] sval = (filelist[idx] == null)? orglist.get(idx): filelist[idx];
			infoval = sval;
			titletxt.setText(sval[Param.TITLE]);
			// The first character is the mode and the text after its comma the data; "1,5" gives
			// mode 1 and interval 5.
			int mode = Integer.parseInt(sval[Param.CHAP].substring(0, 1));
			int intv = 5;
			String[] val = null;
			if (mode == 1) {
				//一定間隔
				intv = Integer.parseInt(sval[Param.CHAP].substring(2));
			}
			else if (mode == 2) {
				//時間で指定
				if (sval[Param.CHAP].length() > 2) {
					val = sval[Param.CHAP].substring(2).split(",");
				}
			}
			// Mode 2 with no times, or any other mode, starts the time list with the single entry
			// 00:00:00.
			if (val == null) val = new String[] {"00:00:00"};
			listmd.clear();
			for (int ix = 0; ix < val.length; ix++) {
				listmd.addElement(val[ix]);
			}

			//コントロール状態復元
			setState(mode);
			rb[mode].setSelected(true);
			spn.setValue(intv);
			// Sets the dialog's window title to the record's file name.
			setTitle(sval[Param.FNAME]);
		}
		private void setState(int mode) {
			spn.setEnabled((mode == 1)? true: false);
			dtspn.setEnabled((mode == 2)? true: false);
			timelist.setEnabled((mode == 2)? true: false);
			addtm.setEnabled((mode == 2)? true: false);
			deltm.setEnabled((mode == 2)? true: false);
			// The prev and next buttons follow the current record's position in the list.
			next.setEnabled((selection < orglist.size() - 1)? true: false);
			prev.setEnabled((selection > 0 )? true: false);
		}
	}
}
