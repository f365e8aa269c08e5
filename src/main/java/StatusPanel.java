/*
 * Shows a job's progress: a title label, a file name label, a large job status label, an abort
 * button, a fixed grid with a name label and a status label per program row, and a command status
 * line beneath. Status codes from BLANK to ABORT index both STSSTR and STSCOLOR, so both arrays
 * must stay in the same order as the constants. The setters only change the text, color or enabled
 * state of components created in the constructor.
 */
import common.Param;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class StatusPanel extends JPanel
{
	/**
	 * Status codes, used as indexes into STSSTR and STSCOLOR, so they must run from 0 without
	 * gaps.
	 */
	final static int BLANK = 0;
	final static int NOMEND = 1;
	final static int ERREND = 2;
	final static int ONPROC = 3;
	final static int SKIP = 4;
	final static int WAIT = 5;
	final static int IGNOR = 6;
	final static int ABORT = 7;

	final static String[] STSSTR =
	{
		"",
		"正常終了",
		"エラー終了",
		"実行中",
		"スキップ",
		"待機中",
		"エラー終了（継続）",
		"強制終了"
	};
	
	/**
	 * BLANK maps to null, which makes a label take its parent's foreground color.
	 */
	final static Color[] STSCOLOR =
	{
		null,
		Color.green,
		Color.red,
		Color.yellow,
		Color.gray,
		Color.white,
		Color.orange,
		Color.red
	};
	final static int FILE_W = 230;						//ファイル名ラベル幅
	final static int H_SPACE = 0;						//部品間水平間隔
	final static int V_SPACE = 0;						//部品間垂直間隔
	final static int LEFT_SPACE = 15;					//左スペース
	final static int ITEM_W = 100;						//ジョブ名ラベル幅
	final static int STATUS_W = 120;					//状態文字列ラベル幅
	final static int LABEL_H = 20;						//ラベルの高さ
	final static int LABEL_VGAP = 5;					//ラベルの縦間隔
	final static int LABEL_HGAP = 2;					//ラベルの横間隔
	final static int ITEMS = 7;							//設定部品数
	/**
	 * 230+15+100+2+120 = 467 px: the file column plus the grid's left space, name width, gap and
	 * status width.
	 */
	final static int PANEL_W = FILE_W+LEFT_SPACE+ITEM_W+LABEL_HGAP+STATUS_W;	//パネル幅
	/**
	 * ITEMS rows of 20+5 px, 175 px in all, so every grid row fits.
	 */
	final static int PANEL_H = ITEMS*(LABEL_H+LABEL_VGAP);			//パネルの高さ
	
	private JLabel filelbl, filenm, jobsts;
	private JLabel cmdsts;
	private JButton abortbtn;
	/**
	 * One name label and one status label per grid row, ITEMS rows.
	 */
	private JLabel[] applbl = new JLabel[ITEMS], appsts = new JLabel[ITEMS];

	public StatusPanel()
	{
		this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		this.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("ステータス"), BorderFactory.createEmptyBorder(0,0,0,0)));
		this.setAlignmentX(CENTER_ALIGNMENT);
		JPanel spane = new JPanel(new BorderLayout());
		spane.setAlignmentX(CENTER_ALIGNMENT);
		spane.setPreferredSize(new Dimension(PANEL_W, PANEL_H));
		// A maximum width of 4000 lets the panel stretch sideways while its height stays at
		// PANEL_H.
		spane.setMaximumSize(new Dimension(4000, PANEL_H));

		Box lpane = Box.createVerticalBox();
		lpane.setMaximumSize(new Dimension(4000, PANEL_H));
		lpane.setPreferredSize(new Dimension(FILE_W+H_SPACE, PANEL_H));

		filelbl = fileLabel("タイトル名", 4000, LABEL_H, lpane);
		filenm = fileLabel("", 4000, LABEL_H, lpane);
		lpane.add(Box.createVerticalStrut(5));
		// Twice the label height, 40 px, to fit the larger job status font.
		jobsts = jobLabel("", 4000, LABEL_H*2, lpane);
		lpane.add(Box.createVerticalStrut(15));
		abortbtn = Param.simpleButton("強制終了", MakeBDAV.mainfrm, "abort", lpane);
		// Stays disabled until setAbortButton(true) is called.
		abortbtn.setEnabled(false);
		abortbtn.setAlignmentX(CENTER_ALIGNMENT);

		spane.add(lpane, BorderLayout.CENTER);

		// With no layout manager, the labels are placed by setBounds, and the panel computes no
		// size from its children, so its sizes are set explicitly below.
		JPanel rpane = new JPanel(null);
		for(int i = 0; i < ITEMS; i++) {
			// Row i sits at y = i*25; e.g. row 6 is at y 150, with its status label at x =
			// 15+100+2 = 117.
			applbl[i] = itemLabel(Param.APPNAME[i], LEFT_SPACE, i*(LABEL_H+LABEL_VGAP), rpane);
			appsts[i] = stsLabel(BLANK, LEFT_SPACE+ITEM_W+LABEL_HGAP, i*(LABEL_H+LABEL_VGAP), rpane);
		}
		rpane.setPreferredSize(new Dimension(LEFT_SPACE+ITEM_W+LABEL_HGAP+STATUS_W, PANEL_H));
		rpane.setMinimumSize(new Dimension(LEFT_SPACE+ITEM_W+LABEL_HGAP+STATUS_W, PANEL_H));
		spane.add(rpane, BorderLayout.EAST);
		this.add(spane);
		
		cmdsts = new JLabel(" ");
		cmdsts.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.gray, 1), BorderFactory.createEmptyBorder(0, 3, 0, 3)));
		cmdsts.setMaximumSize(new Dimension(4000, 20));
		cmdsts.setPreferredSize(new Dimension(PANEL_W, 20));
		cmdsts.setAlignmentX(CENTER_ALIGNMENT);
		this.add(cmdsts);
	}
	
	public JLabel getCmdStatusPanel()
	{
		return(cmdsts);
	}
	
	public void setAbortButton(boolean sw)
	{
		abortbtn.setEnabled(sw);
	}
	
	public void setFileLabel(String str)
	{
		filelbl.setText(str);
	}
	
	public void setFilename(String str)
	{
		filenm.setText(str);
	}
	
	/**
	 * sts must be 0 to 7; BLANK clears the text and returns the color to the parent's.
	 */
	public void setJobStatus(int sts)
	{
		jobsts.setText(STSSTR[sts]);
		jobsts.setForeground(STSCOLOR[sts]);
	}
	
	public void setStatus(int appno, int sts)
	{
		// appsts has only ITEMS (7) rows, indexes 0 to 6, so rplsinfo (7) is shown on rplsChap's
		// row (6) instead of going past the end.
		if(appno == Param.RPINFO)	appno = Param.RPCHAP;
		// After the mapping above, appno must be 0 to 6 to stay inside appsts.
		JLabel lbl = appsts[appno];
		lbl.setText(STSSTR[sts]);
		lbl.setForeground(STSCOLOR[sts]);
	}
	
	private JLabel fileLabel(String str, int maxw, int maxh, JComponent parent)
	{
		JLabel lbl = new JLabel(str);
		lbl.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.gray, 1), BorderFactory.createEmptyBorder(0, 3, 0, 3)));
		lbl.setForeground(Color.black);
		lbl.setBackground(Color.lightGray);
		lbl.setOpaque(true);
		lbl.setHorizontalAlignment(JLabel.LEFT);
		lbl.setAlignmentX(CENTER_ALIGNMENT);
		lbl.setMaximumSize(new Dimension(maxw, maxh));
		parent.add(lbl);
		return(lbl);
	}
	
	private JLabel jobLabel(String str, int maxw, int maxh, JComponent parent)
	{
		JLabel lbl = new JLabel(str);
		lbl.setBorder(BorderFactory.createLineBorder(Color.gray, 1));
		lbl.setBackground(new Color(0,0,64));
		lbl.setOpaque(true);
		lbl.setHorizontalAlignment(JLabel.CENTER);
		lbl.setAlignmentX(CENTER_ALIGNMENT);
		lbl.setMaximumSize(new Dimension(maxw, maxh));
		lbl.setFont(new Font("ＭＳ ゴシック", Font.BOLD, 16));
		parent.add(lbl);
		return(lbl);
	}
	
	private JLabel itemLabel(String str, int x, int y, JComponent parent)
	{
		JLabel lbl = new JLabel(str);
		lbl.setBorder(BorderFactory.createLineBorder(Color.gray, 1));
		lbl.setForeground(Color.white);
		lbl.setBackground(new Color(64,0,80));
		lbl.setOpaque(true);
		lbl.setHorizontalAlignment(JLabel.CENTER);
		// Bounds are fixed because the parent has no layout manager to place the label.
		lbl.setBounds(x, y, ITEM_W, LABEL_H);
		parent.add(lbl);
		return(lbl);
	}
	
	private JLabel stsLabel(int sts, int x, int y, JComponent parent)
	{
		JLabel lbl = new JLabel(STSSTR[sts]);
		lbl.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.gray, 1), BorderFactory.createEmptyBorder(0, 3, 0, 3)));
		lbl.setForeground(Color.white);
		lbl.setBackground(new Color(64,0,80));
		lbl.setOpaque(true);
		lbl.setHorizontalAlignment(JLabel.LEFT);
		lbl.setBounds(x, y, STATUS_W, LABEL_H);
		parent.add(lbl);
		return(lbl);
	}
}
