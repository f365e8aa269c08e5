package common;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.MessageFormat;
import java.util.Properties;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;

public class Param {
    // 環境設定ファイルが置かれるディレクトリ(Win環境用)
    public static final String PROPERTYDIR = File.separator+"Documents";
    // 環境設定ファイルの名前（拡張子なし）
    public static final String PROPERTYFILE = ".makebdav";
    // フレームサイズと位置を保存するファイルのキー項目
    public static final String FRAME_W = "Frame_W";
    public static final String FRAME_H = "Frame_H";
    public static final String FRAME_X = "Frame_X";
    public static final String FRAME_Y = "Frame_Y";
    // 出力先フォルダのキー項目
    public static final String OUTHLDR = "OutputHolder";
    // 一時ファイルフォルダのキー項目
    public static final String WRKHLDR = "WorkHolder";
    // ルックアンドフィールのキー項目
    public static final String LOOK_FEEL = "LookAndFeel";
    // 最後に開いたファイルが置かれていたディレクトリのキー項目
    public static final String LASTOPEN = "LastOpenDir";
    
    // 利用アプリ名
    public static final String[] APPNAME = {"FFmpeg","TsSplitter","TsTimeKeeper","BD2FW","chotBDAV","rplscopy","rplsChap","rplsinfo"};
    // 利用アプリキー FFmpeg
    public static final int FFMPEG = 0;
    // 利用アプリキー TsSplitter
    public static final int SPLITTER = 1;
    // 利用アプリキー TsTimeKeeper
    public static final int KEEPER = 2;
    // 利用アプリキー BD2FW
    public static final int BDFW = 3;
    // 利用アプリキー chotBDAV
    public static final int BDAV = 4;
    // 利用アプリキー rplscopy
    public static final int RPLS = 5;
    // 利用アプリキー rplsChap
    public static final int RPCHAP = 6;
    // 利用アプリキー rplsinfo
    public static final int RPINFO = 7;
    // 利用アプリ（上記の数）
    public static final int CMDNO = 8;
    // 区切り文字（項目）
    public static final String SEPITEM = "\u0000";
    // 区切り文字（項目内）
    public static final String SEPCHAR = "\u001b";
    // コマンド（アプリ）名
    public static final int CMD = 0;
    // コマンドの試験用オプション
    public static final int OPT = 1;
    // コマンド中のパラメータ部
    public static final int CPT = 2;
    // 定義中のファイル名
    public static final int FNAME = 0;
    // フレーム共通 タイトル
    public static final int TITLE = 1;
    // フレーム共通 chapterリスト
    public static final int CHAP = 2;
    // フレーム共通 内容
    public static final int CONT = 3;
    // アプリ格納先ディレクトリ（相対パス）
    private static final String APPHOLDER = ".\\app\\";
    
    private static final String BDAVWORK = "makebdav";
    private static final String BDHOLDER = "BDAV";
    private static final String BDDTHOLDER = "STREAM";
    private static final String BDPLHOLDER = "PLAYLIST";
    private static final String BDCLHOLDER = "CLIPINF";
    // ' .exe' はべた書き
    public static final String[] DEFAPP = {
        // FFmpeg.exe 
        APPHOLDER+APPNAME[FFMPEG]+".exe"+Param.SEPITEM+
        // 変換用デフォルトコマンド
        "-c:v mpeg2video -c:a ac3 -b:v 8000k -b:a 192k -ar 48k"+Param.SEPCHAR+
        // 変換テスト用デフォルトコマンド
        "-c:v copy -c:a copy"+Param.SEPITEM+
        // 試験用オプション有効フラグ
        "1",
        // TsSplitter.exe
        APPHOLDER+APPNAME[SPLITTER]+".exe"+Param.SEPITEM+
        "-SD -1SEG -CS -SEP3"+Param.SEPITEM+
        "1",
        // TsTimeKeeper.exe
        APPHOLDER+APPNAME[KEEPER]+".exe"+Param.SEPITEM+
        "-nogop on"+Param.SEPITEM+
        "1",
        // BD2FW.exe
        APPHOLDER+APPNAME[BDFW]+".exe"+Param.SEPITEM+
        "-b -x"+Param.SEPITEM+
        "",
        // chotBDAV.exe
        APPHOLDER+APPNAME[BDAV]+".exe"+Param.SEPITEM+
        ""+Param.SEPITEM+
        "",
        // rplscopy.exe
        APPHOLDER+APPNAME[RPLS]+".exe"+Param.SEPITEM+
        ""+Param.SEPITEM+
        "",
        // rplsChap.exe
        APPHOLDER+APPNAME[RPCHAP]+".exe"+Param.SEPITEM+
        ""+Param.SEPITEM+
        "1",
        // rplsinfo.exe
        APPHOLDER+APPNAME[RPINFO]+".exe"+Param.SEPITEM+
        ""+Param.SEPITEM+
        ""
    };
        
    // プロパティオブジェクト
    public static final Properties prop = new Properties();
    public Param() {
        laf = getString(LOOK_FEEL,"Nimbus");
        dispsize_w = getInt(FRAME_W, 545);
        dispsize_h = getInt(FRAME_H, 645);
        position_x = getInt(FRAME_X, 100);
        position_y = getInt(FRAME_Y, 100);
        outholder = getString(OUTHLDR, ".\\");
        workholder = getString(WRKHLDR, ".\\work");
    }
    // 設定ファイル名（フルパス込）
    public static String settingfile;
    public static String laf;
    public static int dispsize_w;
    public static int dispsize_h;
    public static int position_x;
    public static int position_y;
    public static String outholder;
    public static String workholder;
    static {
        Properties dp = System.getProperties();
        // プロパティディレクトリの整備.
        if(!new File(dp.getProperty("user.home")+PROPERTYDIR).exists()) {
            new File(dp.getProperty("user.home")+PROPERTYDIR).mkdir();
        }
        // 環境ファイル読み込み.
        settingfile =  dp.getProperty("user.home") + PROPERTYDIR
                        + File.separator + PROPERTYFILE;
        try(InputStream is = new FileInputStream(settingfile)) {
            prop.load(is);
        } catch(Exception ignore) {}    // 今の所なければ無視.
    }
    // 拡張子の取り出し
    public static final String getSufix(String fname) {
        String sfix = "";
        int p;
        p = fname.lastIndexOf('.');
        if(p > 0) {
            sfix = fname.substring(p);
        }
        return(sfix);
    }
    /// ********************************************************************
    //            マウスカーソル制御
    /// ********************************************************************
    public static final void defaultCursor(Component f) {
        f.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    }
    public static final void waitCursor(Component f) {
        f.setCursor(new Cursor(Cursor.WAIT_CURSOR));
    }
    /// ********************************************************************
    //            メッセージボックス表示
    /// ********************************************************************
    public static final void errInfoStr(Component cm, String msg) {
        Toolkit.getDefaultToolkit().beep();
        JOptionPane.showMessageDialog( cm, msg,
                        "エラー", JOptionPane.ERROR_MESSAGE);
    }
    public static final void infoStr(Component cm, String msg) {
        JOptionPane.showMessageDialog( cm, msg,
                        "情報",  JOptionPane.INFORMATION_MESSAGE);
    }
    public static final boolean question(Component cm, String msg) {
        Toolkit.getDefaultToolkit().beep();
        int se = JOptionPane.showConfirmDialog(cm,msg,
                        "選択",JOptionPane.OK_CANCEL_OPTION);
        if(se==JOptionPane.OK_OPTION) {
            return(true);
        }
        return(false);
    }
    public static final boolean questionYN(Component cm, String msg) {
        Toolkit.getDefaultToolkit().beep();
        int se = JOptionPane.showConfirmDialog(cm,msg,
                        "選択",JOptionPane.YES_NO_OPTION);
        if(se==JOptionPane.YES_OPTION){
            return(true);
        }
        return(false);
    }
    public static final int questionYNAC(Component cm, String msg) {
        Toolkit.getDefaultToolkit().beep();
        Object[] options = {"はい","いいえ","全てはい","取り消し"};
        int se = JOptionPane.showOptionDialog(cm, msg, 
                        "選択", JOptionPane.YES_NO_OPTION,
                        JOptionPane.QUESTION_MESSAGE,
                        null, options, options[1]);
        return(se);
    }
    public static final boolean formatQuestion(Component cm, String fmt, Object[] atm) {
        MessageFormat mf = new MessageFormat(fmt);
        Toolkit.getDefaultToolkit().beep();
        int se = JOptionPane.showConfirmDialog(cm,mf.format(atm),
                        "選択",JOptionPane.OK_CANCEL_OPTION);
        if(se==JOptionPane.OK_OPTION) {
            return(true);
        }
        return(false);
    }
    /// ********************************************************************
    //          ボタン作成
    /// ********************************************************************
    public static final JRadioButton[] buttonGroup(int curmd, String[] lbl,
                                ActionListener lt, String[] cmd, Container pcn) {
        int i,j=lbl.length;
        JRadioButton[] btn = new JRadioButton[j];
        ButtonGroup bg = new ButtonGroup();
        for(i=0;i<j;i++) {
            btn[i] = new JRadioButton(lbl[i]);
            bg.add(btn[i]);
            if(lt != null) {
                btn[i].addActionListener(lt);
                btn[i].setActionCommand(cmd[i]);
            }
            if(pcn != null) {
                pcn.add(btn[i]);
            }
        }
        btn[curmd].setSelected(true);
        return(btn);
    }
    public static final JButton simpleButton(String lbl,ActionListener lt,String cmd,Container pcn) {
        JButton btn = new JButton(lbl);
        btn.addActionListener(lt);
        btn.setActionCommand(cmd);
        pcn.add(btn);
        return(btn);
    }
    public static final JButton simpleButton(String lbl,ActionListener lt,String cmd) {
        JButton btn = new JButton(lbl);
        btn.addActionListener(lt);
        btn.setActionCommand(cmd);
        return(btn);
    }
    /// ********************************************************************
    //          property
    /// ********************************************************************
    // プロパティ値の取り出し（数値）
    public static int getInt(String t, int def) {
        int w;
        String str = prop.getProperty(t);
        if(str == null) {
            return(def);
        } else {
            w = Integer.parseInt(str);
        }
        return(w);
    }
    // プロパティ値の設定（数値）
    //      置き換えるだけ.（重複は想定しない）
    public static void setInt(String t,int v) {
        String str = String.valueOf(v);
        prop.setProperty(t, str);
    }
    // プロパティ値の取り出し（文字列）
    public static String getString(String t, String def) {
        return(prop.getProperty(t,def));
    }
    // プロパティ値の設定（文字列）
    public static void setString(String t, String str) {
        prop.setProperty(t, str);
    }
    // プロパティファイルの書き込み
    public static final void storeProperties(String str) {
        try(OutputStream os = new FileOutputStream(settingfile)) {
            prop.store(os, str);
        } catch (Exception ee) {}
    }
    // コンポーネントの一括有効無効化
    public static final void setEnabledAll(JComponent cm, boolean ena) {
        Component[] mb = cm.getComponents();
        int i;
        for(i=0;i<mb.length;i++) {
            if(mb[i] instanceof JComponent) {
                setEnabledAll((JComponent)mb[i],ena);
            }
        }
        cm.setEnabled(ena);    
    }
    // Bluray系フォルダ名生成
    public static final String getTempHolder () {
        return(Param.workholder+File.separator+Param.BDAVWORK);
        
    }
    public static final File getBDAVHolder(String fn) {
        return(new File(fn+File.separator+Param.BDHOLDER));
    }
    public static final File getStreamHolder(String fn) {
        return(new File(fn+File.separator+Param.BDHOLDER+File.separator+
                                Param.BDDTHOLDER));
        
    }
    public static final String getStreamFile(String fn,String fp) {
        return(fn+File.separator+Param.BDHOLDER+File.separator+
                        Param.BDDTHOLDER+File.separator+fp+".m2ts");
        
    }
    public static final String getPlaylistFile(String fn,String fp) {
        return(fn+File.separator+Param.BDHOLDER+File.separator+
                        Param.BDPLHOLDER+File.separator+fp+".rpls");
    }
    public static final String getClipinfFile(String fn,String fp) {
        return(fn+File.separator+Param.BDHOLDER+File.separator+
                        Param.BDCLHOLDER+File.separator+fp+".clpi");
    }

    
} // end Param
/* EOF */
