/*
 * Runs the Swing main window that builds or extends a BDAV output folder from a list of files.
 * main loads Param, applies the saved look and feel and builds the frame, holding the frame,
 * option panel, output selector and status panel in public static fields. Every button sends its
 * action command string to actionPerformed; 作成 and 追加 check the file list, the BDAV folder and the
 * work folder before handing the list to CommandExe.exec. The settings dialog and the three helper
 * panels write their values back into Param and store them. Frame moves and resizes are saved only
 * after a one-second pause.
 */
import common.Param;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.plaf.FontUIResource;

//**********************************************************************
//	画面表示メイン
//**********************************************************************
public class MakeBDAV extends JFrame implements ActionListener
{
	private static final String  VERSION = "1.20";
	public  static final Font FTP = new Font(Font.MONOSPACED, Font.PLAIN, 12);
	public  static final Font FTB = new Font("Sans-serif", Font.BOLD, 12);
	/**
	 * FTG is installed by main as the default font for labels, buttons, lists and radio buttons
	 * before any component exists, so every such component picks it up.
	 */
	public  static final Font FTG = new Font("ＭＳ ゴシック", Font.PLAIN, 12);

	/**
	 * Set once in main; FrameWatcher reads its geometry and the タイトル編集 action passes it to
	 * FileList.setTitle.
	 */
	public  static MakeBDAV mainfrm;		// メイン画面

	/**
	 * fsel, stspanel and option stay null until createMainpanel runs.
	 */
	public  static HolderSelector fsel;		// 出力先のフォルダ設定
	public  static StatusPanel stspanel;	// ステータス表示
	public  static Option option;			// オプション設定

	/**
	 * Stays null when Param.laf names no installed look and feel; keeps its previous value after a
	 * failed change in parameterSet.
	 */
	private static String look_feel;		// 使用スタイル

	/**
	 * Holds every button of the main window, so onProcces can enable or disable them all together.
	 */
	private JPanel btnbase;

	// ボタン
	private JButton make;					// 作成ボタン
	private JButton append;					// 追加ボタン
	private JButton edit;					// タイトル編集ボタン
	private JButton setting;				// 設定画面
	private JButton close;					// 閉じるボタン

	private FileList filelist;				// ファイルリスト
	private CommandExe cmdexe;				// 作成シェル

	/**
	 * Rebuilt each time the settings dialog opens; read only when 保存 is pressed.
	 */
	private FileSelector workhldr;

	//==========================================================
	//	コンストラクタ
	//==========================================================
	public MakeBDAV() throws Exception
	{
		super("MakeBDAV "+VERSION);
		// Four icon sizes are given so the window system can pick one that fits each place it
		// shows the icon.
		ArrayList<Image> icons = new ArrayList<Image>();
		// アイコン設定
		icons.add(new ImageIcon(ClassLoader.getSystemResource("icon16.png")).getImage());
		icons.add(new ImageIcon(ClassLoader.getSystemResource("icon24.png")).getImage());
		icons.add(new ImageIcon(ClassLoader.getSystemResource("icon32.png")).getImage());
		icons.add(new ImageIcon(ClassLoader.getSystemResource("icon48.png")).getImage());
		this.setIconImages(icons);
	}

	//==========================================================
	//	メイン画面生成
	//==========================================================
	private void createMainpanel()
	{
		JPanel panel = new JPanel();
		this.getContentPane().add(panel);
		panel.setBorder(BorderFactory.createEmptyBorder(7, 7, 7, 7));
		panel.setLayout(new BoxLayout(panel,BoxLayout.Y_AXIS));
		// option is created first and the status panel before CommandExe, giving each later part
		// its shared objects in place.
		option = new Option(Param.CMDNO);
		filelist = new FileList();
		panel.add(filelist);
		fsel = new HolderSelector("出力先ホルダー:", Param.outholder);
		panel.add(fsel);
		stspanel = new StatusPanel();
		cmdexe = new CommandExe();
		panel.add(stspanel);
		btnbase = new JPanel();
		btnbase.setLayout(new BoxLayout(btnbase, BoxLayout.X_AXIS));
		btnbase.setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 10));
		// Each button's third argument is the action command that actionPerformed dispatches on.
		make = Param.simpleButton("作成", this, "start", btnbase);
		btnbase.add(Box.createHorizontalStrut(5));
		append = Param.simpleButton("追加", this, "append", btnbase);
		// The glue takes the spare width, keeping 作成 and 追加 at the left and the other three
		// buttons at the right.
		btnbase.add(Box.createHorizontalGlue());
		edit = Param.simpleButton("タイトル編集", this, "edit", btnbase);
		btnbase.add(Box.createHorizontalStrut(10));
		setting = Param.simpleButton("設定", this, "setting", btnbase);
		btnbase.add(Box.createHorizontalStrut(5));
		close = Param.simpleButton("閉じる", this, "close", btnbase);
		panel.add(btnbase);

		// 画面サイズ設定
		this.setBounds(Param.position_x, Param.position_y, Param.dispsize_w, Param.dispsize_h);
		// The frame opens at the position and size stored in Param, which FrameWatcher keeps up to
		// date.
		this.setVisible(true);

		// 動作設定
		this.addComponentListener(new FrameWatcher());
		this.addWindowListener(new WindowWatcher());
	}

	//**********************************************************************
	//	画面表示
	//**********************************************************************
	public static void main(String[] args)
	{
		// ダイアログデコレーション
		JDialog.setDefaultLookAndFeelDecorated(true);
		// These defaults must be set before any component is created, or already-built components
		// keep their old fonts.
		UIManager.put ("Label.font",        new FontUIResource (FTG));
		UIManager.put ("Button.font",       new FontUIResource (FTG));
		UIManager.put ("List.font",         new FontUIResource (FTG));
		UIManager.put ("RadioButton.font",  new FontUIResource (FTG));

		// 各種パラメータ取り込み
		new Param();

		// Param is loaded just above because this loop reads Param.laf. If no installed look and
		// feel has that name, the default stays and look_feel is still null when passed to
		// option.setLAF, which takes null as a look and feel other than Nimbus.
		try
		{
			// 画面スタイル
			for(UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels())
			{
				if(Param.laf.equals(info.getName()))
				{
					// The look and feel is set before the frame is built, so every component
					// starts with it and no tree update is needed here.
					UIManager.setLookAndFeel(info.getClassName());
					look_feel = info.getName();
					break;
				}
			}

			// 画面生成&表示
			mainfrm = new MakeBDAV();
			// Any exception from look and feel setup, icon loading or frame building prints its
			// trace and ends the process with status 1.
			mainfrm.createMainpanel();
			option.setLAF(look_feel);
		}
		catch (Exception e) { e.printStackTrace(); System.exit(1); }
	}

	//==========================================================
	//	アクション処理
	//==========================================================
	public void actionPerformed(ActionEvent evt)
	{
		// Commands match exactly; a command that matches no branch does nothing.
		String cmd = evt.getActionCommand();
		String outd;

		// No button built in this class uses "abort"; when it arrives it asks CommandExe to stop
		// the running process.
		if(cmd.equals("abort"))
		{
			// 処理中断
			cmdexe.stopProcess();
		}
		else if(cmd.equals("close"))
		{
			// アプリ終了
			System.exit(0);
		}
		else if(cmd.equals("start"))
		{
			// 作成
			outd = fsel.getSelection();
			// Cleared before the checks, so a run that is then refused still leaves CommandExe
			// cleared.
			cmdexe.clearAll();
			if(0 == filelist.getListSize())
			{
				Param.errInfoStr(this, "ファイルがありません。");
				return;
			}
			// 作成 rebuilds from scratch: after the user agrees, everything in an existing BDAV
			// folder is deleted before anything is created.
			if(Param.getBDAVHolder(outd).exists())
			{
				// 既存BDAVホルダーがある場合は削除するかを確認
				if(!Param.question(this, "出力ホルダーに「BDAV」ホルダーが存在します。\n「BDAV」ホルダー内の全てのデーター削除いたします。"))
					return;
				if(!cmdexe.deleteAll(Param.getBDAVHolder(outd), false))	// 全ファイル削除
				{
					Param.errInfoStr(this, "「BDAV」ホルダー内のデーターを削除できません。");
					return;
				}
			}
			// File.mkdirs returns false when the path already exists as well as when creation
			// fails, so this step goes on only if the stream holder is absent at this point.
			if(!Param.getStreamHolder(outd).mkdirs())
			{
				Param.errInfoStr(this, "出力ホルダーに「BDAV」ホルダーを作成できません。");
				return;
			}
			// The work folder is created only with the user's consent; refusing stops the run with
			// nothing executed.
			if(!(new File(Param.workholder)).exists())
			{
				if(!Param.question(this, "ワークホルダーがありません。作成いたします。"))
					return;
				if(!(new File(Param.workholder)).mkdirs())
				{
					Param.errInfoStr(this, "ワークホルダーを作成できません。");
					return;
				}
			}
			// false selects a fresh build; 追加 passes true instead.
			cmdexe.exec(filelist, outd, false);
		}
		else if(cmd.equals("append"))
		{
			// 追加
			outd = fsel.getSelection();
			cmdexe.clearAll();
			if(0 == filelist.getListSize())
			{
				Param.errInfoStr(this, "ファイルがありません。");
				return;
			}
			// 追加 needs an existing BDAV folder and, unlike 作成, neither deletes anything nor
			// creates the stream holder.
			if(!Param.getBDAVHolder(outd).exists())
			{
				Param.errInfoStr(this, "出力ホルダーに「BDAV」ホルダーが無いため「追加」できません。");
				return;
			}
			if(!(new File(Param.workholder)).exists())
			{
				if(!Param.question(this, "ワークホルダーがありません。作成いたします。"))
					return;
				if(!(new File(Param.workholder)).mkdirs())
				{
					Param.errInfoStr(this, "ワークホルダーを作成できません。");
					return;
				}
			}
			cmdexe.exec(filelist, outd, true);
		}
		else if(cmd.equals("edit"))
		{
			// ファイルリスト編集
			filelist.setTitle(mainfrm);
		}
		else if(cmd.equals("setting"))
		{
			// パラメータ設定
			parameterSet();
		}

	}

	//==========================================================
	//	パラメータ設定
	//==========================================================
	private void parameterSet()
	{
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		// If Param.laf is not one of the three names, the non-editable combo box ignores
		// setSelectedItem and shows its first item, Metal, so pressing 保存 would change the look
		// and feel to Metal.
		SelectBox laf = new SelectBox("Look And Feel：", Param.laf, new String[] {"Metal", "Nimbus", "Windows"});
		laf.setAlignmentX(Component.CENTER_ALIGNMENT);
		workhldr = new FileSelector("ワークホルダー：", Param.workholder, JFileChooser.DIRECTORIES_ONLY);
		workhldr.setAlignmentX(Component.CENTER_ALIGNMENT);
		panel.add(laf);
		panel.add(workhldr);
		panel.add(Box.createVerticalStrut(5));
		// option supplies its own settings panel, and its values are saved by option.saveSetting
		// only on 保存.
		panel.add(option.optionSettingPanel());
		String[] bname = { "保存", "キャンセル" };
		// With custom buttons the dialog returns the index pressed: 0 for 保存, 1 for キャンセル, -1 when
		// closed. So only 保存 matches OK_OPTION (0). PLAIN_MESSAGE shows no icon.
		int ans = JOptionPane.showOptionDialog(this, panel, "設定",
				JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE, null, bname, null);
		if(ans == JOptionPane.OK_OPTION)
		{
			// The look and feel is changed only when the selection differs from the stored name,
			// so an unchanged choice skips the tree update.
			String lafs = laf.getSelection();
			if(!lafs.equals(Param.laf))
			{
				Param.laf = lafs;
				Param.setString(Param.LOOK_FEEL, Param.laf);
				try
				{
					for(UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels())
					{
						if(Param.laf.equals(info.getName()))
						{
							UIManager.setLookAndFeel(info.getClassName());
							// updateComponentTreeUI redraws the already-built main window in the
							// new look and feel.
							SwingUtilities.updateComponentTreeUI(MakeBDAV.this);
							look_feel = info.getName();
							break;
						}
					}
				}
				catch (Exception e) { }
				// Any exception in the loop is swallowed, so this line and the rest of the
				// settings still run; if the chosen name is not installed, for example Windows
				// elsewhere, Param.laf holds the new name while look_feel keeps the old one.
				option.setLAF(look_feel);
			}
			// The work folder is stored on every 保存, even when the text is empty or unchanged.
			Param.workholder = workhldr.getSelection();
			Param.setString(Param.WRKHLDR, Param.workholder);
			option.saveSetting();
			// All settings collected above reach storage in this single store.
			Param.storeProperties("Setting");
		}
	}

	//------------------------------------------------------------
	//	処理開始・終了
	//------------------------------------------------------------
	public void onProcces(boolean sw)
	{
		// false disables the output selector and every main button, 閉じる included, and true enables
		// them again.
		Param.setEnabledAll(fsel, sw);
		Param.setEnabledAll(btnbase, sw);
	}

	//**********************************************************************
	//	画面動作監視
	//**********************************************************************
	//==========================================================
	//	窓サイズ、位置
	//==========================================================
	public class FrameWatcher extends ComponentAdapter implements Runnable
	{
		/**
		 * th is the pending save thread; the two flags record which kinds of change are waiting to
		 * be saved.
		 */
		Thread th;
		boolean resize, moved;

		//	----------------------------------------------------------
		//	位置
		//	----------------------------------------------------------
		@Override
		public void componentMoved(ComponentEvent evt)
		{
			// Interrupting the waiting thread ends its sleep with an exception, so it saves
			// nothing and the one-second wait restarts in the new thread.
			if(null != th && th.isAlive())
				th.interrupt();
			moved = true;
			th = new Thread(this);
			th.start();
		}

		//	----------------------------------------------------------
		//	サイズ
		//	----------------------------------------------------------
		@Override
		public void componentResized(ComponentEvent evt)
		{
			if(null != th && th.isAlive())
				th.interrupt();
			// Each flag stays set until the waiting thread saves it, so a move and a resize within
			// a second are both saved.
			resize = true;
			th = new Thread(this);
			th.start();
		}

		//	----------------------------------------------------------
		//	実処理
		//	----------------------------------------------------------
		@Override
		public void run()
		{
			try
			{
				// Example: a move at 0.0 s and a resize at 0.4 s; the first thread is interrupted,
				// and the second wakes at 1.4 s and saves size and position together.
				Thread.sleep(1000);			// 1秒間待機
				if(resize)
				{
					// サイズ設定
					Param.setInt(Param.FRAME_W, mainfrm.getWidth());
					Param.setInt(Param.FRAME_H, mainfrm.getHeight());
				}
				if(moved)
				{
					// X,Y設定
					Param.setInt(Param.FRAME_X, mainfrm.getX());
					Param.setInt(Param.FRAME_Y, mainfrm.getY());
				}
				// Both flags are cleared only after a save, so a change that came in during the
				// wait is saved by this thread.
				resize = moved = false;
				Param.storeProperties("Frame Changed");
			}
			catch (Exception e) { }		// 割り込み時は何もしない
		}
	}

	//==========================================================
	//	終了
	//==========================================================
	public class WindowWatcher extends WindowAdapter
	{
		@Override
		public void windowClosing(WindowEvent evt)
		{
			// Closing the window ends the process as 閉じる does; geometry and settings are already
			// stored as they change.
			System.exit(0);
		}
	}
	//********************************************************************
	//	テキスト＋コンボボックス
	//********************************************************************
	public class SelectBox extends JPanel
{
	private JComboBox<String> selector;
	private Dimension itemsize;

	//==========================================================
	//	コンストラクタ
	//==========================================================
	public SelectBox(String txt, String dfl, String[] items)
	{
		// Label and combo box sit side by side at the left of the panel.
		super(new FlowLayout(FlowLayout.LEFT));
		// The label is fixed at 95 by 25 so the combo boxes of several SelectBoxes line up.
		itemsize = new Dimension(95,25);
		JLabel lb = new JLabel(txt);
		lb.setPreferredSize(itemsize);
		lb.setMaximumSize(itemsize);
		add(lb);
		selector = new JComboBox<String>(items);
		selector.setSelectedItem(dfl);
		Dimension dim = selector.getPreferredSize();
		// Only the width is fixed at 85; the height keeps the combo box's own preferred height.
		dim.width = 85;
		selector.setPreferredSize(dim);
		selector.setMaximumSize(dim);
		add(selector);
	}

	//==========================================================
	//	選択アイテム取り出し
	//==========================================================
	public String getSelection()
	{
		// Returns the selected name; with the fixed String items here it is never a value typed by
		// the user.
		return (String)selector.getSelectedItem();
	}
}
//********************************************************************
//	選択画面の「保存先フォルダー」設定
//********************************************************************
public class HolderSelector extends JPanel implements ActionListener, DocumentListener
{
	/**
	 * Every edit of this field is written to Param.outholder and stored at once; typing a path of
	 * 20 characters stores the properties 20 times.
	 */
	JTextField outdir;		// 表示テキスト

	//==========================================================
	//	コンストラクタ
	//		txt 			項目タイトル
	//		holder			出力先フォルダー
	//==========================================================
	public HolderSelector(String txt, String holder)
	{
		super(new FlowLayout(FlowLayout.LEFT));
		JLabel lb = new JLabel(txt);
		outdir = new JTextField(holder, 25);				// 初期設定
		// Changes from typing and from the 参照 chooser both pass through this listener, so both are
		// saved.
		outdir.getDocument().addDocumentListener(this);		// 変更を記録する
		JButton btn1 = new JButton("参照");
		btn1.addActionListener(this);
		btn1.setActionCommand("outholder");
		add(lb);
		add(outdir);
		add(btn1);
	}

	//==========================================================
	//	動作処理
	//==========================================================
	public void actionPerformed(ActionEvent evt)
	{
		String cmd = evt.getActionCommand();

		if(cmd.equals("outholder"))
		{
			// 出力先フォルダ指定
			JFileChooser filechooser = new JFileChooser(new File(outdir.getText()));
				filechooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
				filechooser.setAcceptAllFileFilterUsed(false);
				filechooser.setFileFilter(new FileFilter(){
					@Override
					public boolean accept(File f){ return f.isDirectory(); }
					public String getDescription(){ return "ホルダー"; }
			});
			if (JFileChooser.APPROVE_OPTION == filechooser.showDialog(this,"ホルダー選択"))
			{
				File fl = filechooser.getSelectedFile();
				// Setting the text fires the document listener, which saves the new output folder.
				outdir.setText(fl.getAbsolutePath());
			}
		}
	}

	//==========================================================
	//	選択アイテム取り出し
	//==========================================================
	public String getSelection()
	{
		return outdir.getText();
	}

	//==========================================================
	//	テキスト入力変更監視
	//==========================================================
	public void changedUpdate(DocumentEvent evt)
	{
	}

	/**
	 * Insertions and removals both save, because either one changes the path.
	 */
	public void insertUpdate(DocumentEvent evt)
	{
		Param.outholder = outdir.getText();	// 変更あり
		Param.setString(Param.OUTHLDR, Param.outholder);
		Param.storeProperties("Output holder Changed");
	}

	public void removeUpdate(DocumentEvent evt)
	{
		Param.outholder = outdir.getText();	// 変更あり
		Param.setString(Param.OUTHLDR, Param.outholder);
		Param.storeProperties("Output holder Changed");
	}
}
//********************************************************************
//	ファイル選択
//********************************************************************
public class FileSelector extends JPanel implements ActionListener
{
	JButton refbtn;				// 出力先選択ボタン
	JTextField setfil;			// 表示テキスト
	int fstype;					// JFileChooser選択機能
	boolean stsflag = true;

	//==========================================================
	//	コンストラクタ
	//		txt 		項目タイトル
	//		holder		出力先フォルダー
	//==========================================================
	public FileSelector(String txt, String holder, int type)
	{
		// fstype decides whether the chooser selects files, directories or both.
		super(new FlowLayout(FlowLayout.LEFT));
		fstype = type;
		JLabel lb = new JLabel(txt);
		setfil = new JTextField(holder, 28);				// 初期設定
		add(lb);
		add(setfil);
		// The panel handles its own 参照 button through the "outholder" command.
		refbtn = Param.simpleButton("参照", this, "outholder", this);
	}

	//==========================================================
	//	動作処理
	//==========================================================
	public void actionPerformed(ActionEvent evt)
	{
		String cmd = evt.getActionCommand();

		if(cmd.equals("outholder"))
		{
			// 出力先フォルダ指定
			JFileChooser filechooser = new JFileChooser(new File(setfil.getText()));
				// The selection mode comes from fstype, while the filter below still shows only
				// directories.
				filechooser.setFileSelectionMode(fstype);
				filechooser.setAcceptAllFileFilterUsed(false);
				filechooser.setFileFilter(new FileFilter(){
					@Override
					public boolean accept(File f){ return f.isDirectory(); }
					public String getDescription(){ return "ホルダー"; }
			});
			if (JFileChooser.APPROVE_OPTION == filechooser.showDialog(this,"ホルダー選択"))
			{
				File fl = filechooser.getSelectedFile();
				// This field has no document listener; its text is saved only when parameterSet
				// reads getSelection after 保存.
				setfil.setText(fl.getAbsolutePath());
			}
		}
	}

	//==========================================================
	//	選択アイテム取り出し
	//==========================================================
	public String getSelection()
	{
		return setfil.getText();
	}
}
}
