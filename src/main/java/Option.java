/*
 * Holds, for each external program, a command line stored in Param as three parts: the executable,
 * its options, and a choice index. It builds the option settings panel that edits these lines and
 * assembles argument lists for running the programs. The constructor loads command from Param,
 * optionSettingPanel creates one OptionPanel per program that reads that array, and saveSetting
 * copies each panel's fields back into command and writes them to Param. To build an argument
 * list, makeCmdList starts a fresh cmdlist with the executable and the add methods append to it,
 * so makeCmdList must be called first.
 */
import common.Param;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.filechooser.FileNameExtensionFilter;

public class Option
{
	/**
	 * One row per program, indexed by Param.CMD, Param.OPT and Param.CPT; the panels read it when
	 * built and write it back in saveSetting.
	 */
	String[][] command;
	/**
	 * Vertical gap in pixels, read only when a panel is built.
	 */
	int vspace = 2;
	OptionPanel[] optpnl;
	/**
	 * Argument list under construction; it stays null until makeCmdList runs and is replaced on
	 * each call.
	 */
	ArrayList<String> cmdlist;

	public Option(int cmdcnt)
	{
		command = new String[cmdcnt][3];
		for(int i = 0; i < cmdcnt; i++) {
			String cmdstr = Param.getString(Param.APPNAME[i], Param.DEFAPP[i]);  //apptype名のキーで起動文字列を取得
			// Limit 3 keeps any further separators inside the last part; the split result replaces
			// the preallocated row, so the row has as many entries as parts found, at most three.
			command[i] = cmdstr.split(Param.SEPITEM, 3);
		}
	}

	public ArrayList<String> addOption(int line)
	{
		// Splits the whole option part on single spaces and appends each piece; unlike the
		// two-argument form, empty pieces are appended too.
		String[] opt = command[line][Param.OPT].split(" ");
		for(int i = 0; i < opt.length; i++)	cmdlist.add(opt[i]);
		return cmdlist;
	}

	/**
	 * Takes the optno-th ESC-separated option, which may be empty; empty parts are not passed.
	 */
	public ArrayList<String> addOption(int line, int optno)
	{
		// Example: an option "-a" SEPCHAR "" with optno 1 gives an empty part thanks to limit -1;
		// splitting it on spaces gives one empty piece, which the filter drops, so nothing is
		// appended.
		String[] opt = command[line][Param.OPT].split(Param.SEPCHAR, -1)[optno].split(" ");
		for(int i = 0; i < opt.length; i++)	if(!opt[i].isEmpty()) cmdlist.add(opt[i]);
		return cmdlist;
	}

	public ArrayList<String> addString(String opt)
	{
		cmdlist.add(opt);
		return cmdlist;
	}

	public ArrayList<String> addStrings(String[] opt)
	{
		for(int i = 0; i < opt.length; i++)	cmdlist.add(opt[i]);
		return cmdlist;
	}

	public JComponent optionSettingPanel()
	{
		// The local optpnl is the outer Box, while this.optpnl is the panel array.
		Box optpnl = Box.createVerticalBox();
		optpnl.setBorder(BorderFactory.createTitledBorder("オプションの設定"));
		optpnl.setMaximumSize(new Dimension(5000,5000));

		// Sized by Param.CMDNO and filled through the index constants below; setLabelSize and
		// saveSetting visit every slot.
		this.optpnl = new OptionPanel[Param.CMDNO];
		this.optpnl[Param.FFMPEG] = new OptionPanel(Param.FFMPEG, new String[]{"オプション１：","オプション２："}, new String[]{"全てのフォーマットでオプション１を使う", "mpeg はオプション２を使う"});
		optpnl.add(this.optpnl[Param.FFMPEG]);
		optpnl.add(new JSeparator());

		this.optpnl[Param.SPLITTER] = new OptionPanel(Param.SPLITTER, new String[]{"オプション　："}, new String[]{"使用しない", "最大サイズのファイルを自動選択", "ファイル一覧から選択"});
		optpnl.add(this.optpnl[Param.SPLITTER]);
		optpnl.add(new JSeparator());

		this.optpnl[Param.KEEPER] = new OptionPanel(Param.KEEPER, new String[]{"オプション　："}, new String[]{"使用しない", "エラーを無視", "エラーで終了"});
		optpnl.add(this.optpnl[Param.KEEPER]);
		optpnl.add(new JSeparator());
		
		// A null label or choice array means the panel omits those rows and shows only the
		// executable row plus what is given.
		this.optpnl[Param.BDFW] = new OptionPanel(Param.BDFW, new String[]{"オプション　："}, null);
		optpnl.add(this.optpnl[Param.BDFW]);
		optpnl.add(new JSeparator());
		
		this.optpnl[Param.BDAV] = new OptionPanel(Param.BDAV, null, null);
		optpnl.add(this.optpnl[Param.BDAV]);
		optpnl.add(new JSeparator());

		this.optpnl[Param.RPLS] = new OptionPanel(Param.RPLS, null, null);
		optpnl.add(this.optpnl[Param.RPLS]);
		optpnl.add(new JSeparator());

		this.optpnl[Param.RPCHAP] = new OptionPanel(Param.RPCHAP, null, new String[]{"チャプターを作成しない", "チャプターを作成する"});
		optpnl.add(this.optpnl[Param.RPCHAP]);
		optpnl.add(new JSeparator());

		this.optpnl[Param.RPINFO] = new OptionPanel(Param.RPINFO, null, null);
		optpnl.add(this.optpnl[Param.RPINFO]);
		
		// Runs after all panels exist, so the title widths are compared across every panel.
		setLabelSize(this.optpnl);

		return optpnl;
	}

	/**
	 * Finds the largest preferred width and height among the title labels and gives every label
	 * that size as preferred and maximum, so the columns beside them start at the same x; e.g.
	 * titles of 60x20 and 80x18 both become 80x20.
	 */
	private void setLabelSize(OptionPanel[] oplbl)
	{
		int maxw, maxh;
		maxw = maxh = 0;
		for(int i = 0; i < oplbl.length; i++) {
			Dimension dim = oplbl[i].getTitleLabel().getPreferredSize();
			if(dim.getWidth() > maxw)	maxw = (int)dim.getWidth();
			if(dim.getHeight() > maxh)	maxh = (int)dim.getHeight();
		}
		Dimension newdim = new Dimension(maxw, maxh);
		for(int i = 0; i < oplbl.length; i++) {
			oplbl[i].getTitleLabel().setPreferredSize(newdim);
			oplbl[i].getTitleLabel().setMaximumSize(newdim);
		}
	}

	public ArrayList<String> makeCmdList(int line)
	{
		// A new list on each call discards the arguments from the previous command.
		cmdlist = new ArrayList<String>();
		cmdlist.add(command[line][Param.CMD]);
		return cmdlist;
	}

	/**
	 * Requires optionSettingPanel first, since it reads this.optpnl; each panel updates its
	 * command row, then the row is joined with SEPITEM in the order CMD, OPT, CPT, which the
	 * constructor's split reads back.
	 */
	public void saveSetting()
	{
		for(int i = 0; i < this.optpnl.length; i++) {
			this.optpnl[i].saveSetting();
			Param.setString(Param.APPNAME[i], this.command[i][Param.CMD] + Param.SEPITEM + this.command[i][Param.OPT] + Param.SEPITEM + this.command[i][Param.CPT]);
		}
	}

	public int getConcept(int line)
	{
		// An empty choice part gives -1; otherwise the text is parsed as the index of the selected
		// choice button, as written by OptionPanel.saveSetting.
		return(command[line][Param.CPT].equals("") ? -1 : Integer.parseInt(command[line][Param.CPT]));
	}

	public void setLAF(String laf)
	{
		// Any look-and-feel other than "Nimbus", including null, gives 5; call this before
		// optionSettingPanel, because panels read vspace only when they are built.
		vspace = ("Nimbus".equals(laf) ? 2 : 5);
	}
	
	/**
	 * One block per program: a title label on the left, then an executable field with a browse
	 * button, optional option fields and optional choice buttons, all filled from and saved to the
	 * program's command row.
	 */
	private class OptionPanel extends JPanel implements ActionListener
	{
		int type;
		JLabel titlelbl;
		JTextField apptxt;
		JLabel[] optlbl;
		JTextField[] opttxt;
		JRadioButton[] cptrb;

		private OptionPanel(int index, String[] optstr, String[] cptstr)
		{
			super(null);
			opttxt = null;
			cptrb = null;
			this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
			type  = index;
			Box pane = Box.createVerticalBox();
			pane.setAlignmentY(TOP_ALIGNMENT);
			// The title text comes from Param.APPNAME[type]; setLabelSize later makes all title
			// sizes equal.
			titlelbl = new JLabel(Param.APPNAME[type]);
			titlelbl.setBorder(BorderFactory.createEmptyBorder(3 + vspace,5,5,5));
			titlelbl.setAlignmentY(TOP_ALIGNMENT);
			add(titlelbl);
			JPanel tpane = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, vspace));
			tpane.add(new JLabel("実行ファイル："));
			apptxt = new JTextField(command[type][Param.CMD], 30);
			tpane.add(apptxt);
			Param.simpleButton("参照", this, "app", tpane);
			tpane.setAlignmentX(LEFT_ALIGNMENT);
			pane.add(tpane);

			if(optstr != null) {
				opttxt = new JTextField[optstr.length];
				optlbl = new JLabel[optstr.length];
				// keep empty trailing options so each field gets its own part
				String opart[] = command[type][Param.OPT].split(Param.SEPCHAR, -1);
				for(int i = 0; i < optstr.length; i++) {
					tpane = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, vspace));
					tpane.setAlignmentX(LEFT_ALIGNMENT);
					optlbl[i] = new JLabel(optstr[i]);
					tpane.add(optlbl[i]);
					// opart must have at least optstr.length parts, or opart[i] is out of range;
					// FFMPEG, with two labels, needs at least one SEPCHAR in its stored option.
					opttxt[i] = new JTextField(opart[i], 30);
					tpane.add(opttxt[i]);
					pane.add(tpane);
				}
			}
			if(cptstr != null) {
				tpane = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, vspace));
				tpane.setAlignmentX(LEFT_ALIGNMENT);
				// The choice index from getConcept, -1 when none is stored, is passed with the
				// labels; the returned buttons are read back in saveSetting.
				cptrb = Param.buttonGroup(getConcept(type), cptstr, null, null, tpane);
				pane.add(tpane);
			}
			add(pane);
		}
		
		private JLabel getTitleLabel()
		{
			return(titlelbl);
		}
		
		private void saveSetting()
		{
			command[type][Param.CMD] = apptxt.getText();
			if(opttxt != null) {
				// Joins the field texts with SEPCHAR; e.g. fields "-a" and "" give "-a" SEPCHAR
				// "", which the constructor's limit -1 split turns back into two parts.
				StringBuilder opttmp = new StringBuilder(opttxt[0].getText());
				for(int i = 1; i < opttxt.length; i++)	opttmp.append(Param.SEPCHAR).append(opttxt[i].getText());
				command[type][Param.OPT] = opttmp.toString();
			}
			if(cptrb != null) {
				// Stores the index of the first selected button; if none is selected, the old
				// choice stays.
				for(int i = 0; i < cptrb.length; i++) {
					if(cptrb[i].isSelected()) {
						command[type][Param.CPT] = String.valueOf(i);
						break;
					}
				}
			}
		}
		
		@Override
		public void actionPerformed(ActionEvent e)
		{
			JFileChooser fchoose;
			// The chooser opens at the path typed in the field; a cancelled dialog leaves the
			// field unchanged.
			fchoose = new JFileChooser(new File(apptxt.getText()));
			fchoose.setMultiSelectionEnabled(false);
			fchoose.setFileFilter(new FileNameExtensionFilter("アプリケーション(*.exe)", "exe"));
			// Only .exe files are offered.
			fchoose.setAcceptAllFileFilterUsed(false);
			if(fchoose.showDialog(null, "ファイル選択") == JFileChooser.APPROVE_OPTION) {
				String fname = fchoose.getSelectedFile().getPath();
				apptxt.setText(fname);
			}
		}
	}
}
