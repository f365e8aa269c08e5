/*
 * Turns a list of video files into a BDAV folder layout by running a chain of external
 * command-line tools for each file on a background thread, and reports progress in a status panel.
 * exec records the list, destination and numbering offset, then starts run, which picks a
 * conversion path from each file's extension before running the BDAV, RPLS and chapter steps and
 * clearing a temp folder. Each tool step builds its arguments through the shared Option object,
 * runs them through execCmd and hands the exit code to checkResult, which updates the panel and
 * throws on failure. stopProcess, called from another thread, sets the volatile abort flag and
 * destroys the current process, so the loop ends in its catch block with an abort status.
 */
import common.Param;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.channels.FileChannel;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.TimeZone;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class CommandExe implements Runnable{
	private FileList flist;
	private Option option;
	private StatusPanel stspanel;
	private JLabel cmdpanel;
	/**
	 * The most recently started tool process, replaced on each execCmd call; stopProcess reads it
	 * from another thread to destroy it.
	 */
	private Process process;
	private ArrayList<String[]> titlelist;
	private String[] filelist;
	private String fildest;
	/**
	 * Reader over the current process's merged output; it is a field so the anonymous reader
	 * thread in execCmd can use it, and it is reassigned on every call.
	 */
	private BufferedReader br;
	/**
	 * Added to the zero-based file index to form the five-digit clip number: 1 for a fresh run, or
	 * one past the existing stream file count when appending.
	 */
	private int offset = 1;
	/**
	 * Volatile because stopProcess sets it outside the worker thread while run, checkResult and
	 * copyfile read it on the worker thread.
	 */
	private volatile boolean abort = false;


	// コンストラクタ
	public CommandExe(){
		// Reads MakeBDAV's static option and status panel, so those must be set before this
		// constructor runs.
		this.option = MakeBDAV.option;
		this.stspanel = MakeBDAV.stspanel;
		this.cmdpanel = stspanel.getCmdStatusPanel();
	}

	// 実行用メソッド
	public void exec(FileList fl, String fd, boolean append){
		flist = fl;
		filelist = fl.getArray();
		titlelist = fl.getTitleList();
		fildest = fd;
		if(append){
			File sdir = Param.getStreamHolder(fildest);
			// For example, with three files already in the stream folder the offset becomes 4, so
			// the new clips are numbered from 00004.
			offset = sdir.listFiles().length + 1;
		}else{
			// 通常は書き換え
			offset = 1;
		}
		(new Thread(this)).start();
	}

	// コマンド実行メソッド
	public void run(){
		// Reset so that a cancel from an earlier run does not stop this one.
		abort = false;
		this.setOnExec(true);
		cmdpanel.setForeground(Color.black);

		String streamfile;
		// Temp folder shared by all tools; its contents are emptied after each file, and the
		// folder itself is removed in finally.
		File expdir = new File(Param.getTempHolder());
		String tempfile;

		try{
			// 作業フォルダ作成
			expdir.mkdir();

			// ファイル数のループ
			for(int i=0; i<filelist.length; i++){
				String filename = filelist[i];
				String[] titles = titlelist.get(i);
				String title = titles[Param.TITLE];
				// For example, i=0 with offset 1 gives "00001", and that name is reused for the
				// stream, playlist, clipinf and chapter files.
				String orig = new DecimalFormat("00000").format(i+offset);
				streamfile = Param.getStreamFile(fildest, orig);

				// 変換開始、StatusPanel初期化
				String sufix = Param.getSufix(filename);
				initialize(title, i, filelist.length, sufix);

				if(sufix.equalsIgnoreCase(".m2ts")){
					// 入力ファイルは.m2tsの場合
					copyfile(new File(filename), new File(streamfile), true);
				}else if(sufix.equalsIgnoreCase(".ts")){
					// A .ts file goes through splitter, then time keeper, then BD2FW; the first
					// two may hand back their input path unchanged when disabled.
					tempfile = execSplitter(filename, Param.getTempHolder());
					tempfile = execTimeKeeper(tempfile, Param.getTempHolder());
					execBd2fw(tempfile, streamfile);
				}else if(sufix.equalsIgnoreCase(".avi")
					|| sufix.equalsIgnoreCase(".mpg")
					|| sufix.equalsIgnoreCase(".mpeg")
					|| sufix.equalsIgnoreCase(".mp4")
					|| sufix.equalsIgnoreCase(".wmv")) {
					// FFmpeg writes straight to the stream file; for any other extension no
					// conversion runs, but the BDAV and later steps still run on streamfile.
					tempfile = execFFmpeg(filename, streamfile, sufix);
				}

				// BDAVディレクトリ作成
				execBdav(streamfile, Param.getBDAVHolder(fildest).getPath());

				// プレイリスト作成
				String playfile = Param.getPlaylistFile(fildest, orig);
				// Every input type passes RPLS the stream file just written.
				execRpls(title, streamfile, playfile);

				// チャプター設定
				execChap(orig, titles[Param.CHAP], Param.getTempHolder());

				// tempフォルダ内の不要ファイル削除
				deleteAll(expdir, false);
			}

			// プロセス終了の後処理
			stspanel.setJobStatus(StatusPanel.NOMEND);
			// Shows the total size only after every file has succeeded.
			setFileCapacity();
			stspanel.setFilename("");
		}catch(Exception ex){
			// A user cancel and a tool failure both end here; abort tells them apart, and the
			// message is shown in red either way.
			if(abort){
				stspanel.setJobStatus(StatusPanel.ABORT);
			}else{
				stspanel.setJobStatus(StatusPanel.ERREND);
				ex.printStackTrace();
			}
			cmdpanel.setForeground(Color.red);
			cmdpanel.setText(ex.getMessage());
		}finally{
			// Passing true removes the temp folder itself, whether the run succeeded or failed.
			deleteAll(expdir, true);
			this.setOnExec(false);
		}
	}

	// リスト実行完了後にラベル類を初期化
	public void clearAll(){
		stspanel.setFileLabel("ファイル名");
		stspanel.setFilename("");
		stspanel.setJobStatus(StatusPanel.BLANK);
		// Resets every status index from 0 through Param.RPCHAP inclusive.
		for(int i=0; i<=Param.RPCHAP; i++){
			stspanel.setStatus(i, StatusPanel.BLANK);
		}
	}

	// 実行開始時の初期化
	private void initialize(String name, int proc, int tot, String sufix){
		// Shows "n / total" with a one-based position, e.g. proc 0 of 3 gives "1 / 3".
		flist.setProcIndex(proc);
		stspanel.setFileLabel("タイトル名" + "     " + (proc+1) + " / " + tot);
		stspanel.setFilename(name);
		// 入力ファイルの種類に応じて、必要ないアプリのラベルをグレーアウト
		if(sufix.equalsIgnoreCase(".m2ts")){
			stspanel.setStatus(Param.FFMPEG, StatusPanel.SKIP);
			stspanel.setStatus(Param.SPLITTER, StatusPanel.SKIP);
			stspanel.setStatus(Param.KEEPER, StatusPanel.SKIP);
			stspanel.setStatus(Param.BDFW, StatusPanel.SKIP);
		}else if(sufix.equalsIgnoreCase(".ts")){
			stspanel.setStatus(Param.FFMPEG, StatusPanel.SKIP);
			// A concept value of 0 means the step is disabled; execSplitter and execTimeKeeper use
			// the same test to skip the tool.
			if(option.getConcept(Param.SPLITTER)==0){
				stspanel.setStatus(Param.SPLITTER, StatusPanel.SKIP);
			}else{
				stspanel.setStatus(Param.SPLITTER, StatusPanel.WAIT);
			}
			if(option.getConcept(Param.KEEPER)==0){
				stspanel.setStatus(Param.KEEPER, StatusPanel.SKIP);
			}else{
				stspanel.setStatus(Param.KEEPER, StatusPanel.WAIT);
			}
			stspanel.setStatus(Param.BDFW, StatusPanel.WAIT);
		}else if(sufix.equalsIgnoreCase(".avi")
			|| sufix.equalsIgnoreCase(".mpg")
			|| sufix.equalsIgnoreCase(".mpeg")
			|| sufix.equalsIgnoreCase(".mp4")
			|| sufix.equalsIgnoreCase(".wmv")) {
			stspanel.setStatus(Param.FFMPEG, StatusPanel.WAIT);
			stspanel.setStatus(Param.SPLITTER, StatusPanel.SKIP);
			stspanel.setStatus(Param.KEEPER, StatusPanel.SKIP);
			stspanel.setStatus(Param.BDFW, StatusPanel.SKIP);
		}

		// BDAV and RPLS run for every input type, so they are always set to waiting.
		stspanel.setStatus(Param.BDAV, StatusPanel.WAIT);
		stspanel.setStatus(Param.RPLS, StatusPanel.WAIT);
		if(option.getConcept(Param.RPCHAP)==0){
			stspanel.setStatus(Param.RPCHAP, StatusPanel.SKIP);
		}else{
			stspanel.setStatus(Param.RPCHAP, StatusPanel.WAIT);
		}

		stspanel.setJobStatus(StatusPanel.ONPROC);
	}

	// リスト処理開始時にボタンの有効・無効を設定
	private void setOnExec(boolean flg){
		// true while a run is active: the abort button is enabled and the main frame and list
		// editing are disabled; false reverses this.
		stspanel.setAbortButton(flg);
		MakeBDAV.mainfrm.onProcces(!flg);
		flist.setListMode(!flg);
	}

	// ffmpeg実行
	private String execFFmpeg(String src, String dest, String sufix) throws Exception{
		// UI設定
		stspanel.setStatus(Param.FFMPEG, StatusPanel.ONPROC);

		// MPEG入力かつ設定有効時は1、それ以外は0
		int mpegSync = (option.getConcept(Param.FFMPEG)==1 && (sufix.equalsIgnoreCase(".mpg") || sufix.equalsIgnoreCase(".mpeg"))) ? 1 : 0;

		// コマンド作成と実行
		option.makeCmdList(Param.FFMPEG);
		// Arguments are appended in order: the base list, then input, then options, then the
		// destination last; the list returned by the final add is the one executed.
		option.addStrings(new String[]{"-i", src});
		option.addOption(Param.FFMPEG, mpegSync);
		ArrayList<String> cmdlist = option.addStrings(new String[]{dest});
		checkResult(Param.FFMPEG, execCmd(cmdlist, Param.FFMPEG, null));
		return dest;
	}

	// SplitterCUI実行
	private String execSplitter(String src, String outdir) throws Exception{
		String filename = "";

		// Concept 0 skips the tool, 1 takes the largest output automatically, and any other value
		// asks the user to choose.
		if(option.getConcept(Param.SPLITTER)==0){
			// 実行しない場合
			filename = src;
		}else{
			// UI設定
			stspanel.setStatus(Param.SPLITTER, StatusPanel.ONPROC);

			// コマンド作成と実行
			option.makeCmdList(Param.SPLITTER);
			option.addOption(Param.SPLITTER);
			ArrayList<String> cmdlist = option.addStrings(new String[]{"-OUT", outdir, src});
			checkResult(Param.SPLITTER, execCmd(cmdlist, Param.SPLITTER, null));

			// 結果の取得
			File target = null;
			// Lists everything in the temp folder, which run empties after each file, so it holds
			// the pieces the splitter just wrote.
			File[] files = (new File(outdir)).listFiles();
			// 一つも分割されなかった場合は終了。
			int sel = 0;
			if(files.length==0){
				filename = src;
			}else{
				// 最長のものを保持する場合
				long max = files[0].length();
				// Keeps the index of the largest file; e.g. sizes 10, 40 and 25 give sel=1.
				for(int i=1; i<files.length; i++){
					if(files[i].length()>max){
						sel=i;
						max = files[i].length();
					}
				}
				// 条件に応じて使うファイルを選択
				if(option.getConcept(Param.SPLITTER)==1){
					target = files[sel];
				}else{
					// The dialog preselects the largest file; pressing cancel throws and ends the
					// whole run.
					target = selectFile(files, sel);
				}
				filename = target.getPath();
			}
		}
		// 返却
		return filename;
	}

	// TimeKeeper実行
	private String execTimeKeeper(String src, String outdir) throws Exception{
		String filename = "";

		if(option.getConcept(Param.KEEPER)==0){
			// 実行しない場合
			filename = src;
		}else{
			// UI設定
			stspanel.setStatus(Param.KEEPER, StatusPanel.ONPROC);

			// Output goes into outdir as "TMK_" plus the source file name.
			filename = outdir + File.separator + "TMK_" + (new File(src)).getName();

			// コマンド作成と実行
			option.makeCmdList(Param.KEEPER);
			option.addOption(Param.KEEPER);
			ArrayList<String> cmdlist = option.addStrings(new String[]{src, filename});
			int r = execCmd(cmdlist, Param.KEEPER, null);
			// チェックしない場合はスキップを受け入れる
			if(option.getConcept(Param.KEEPER)==1 && r==1 && !abort){
				filename = src;
				stspanel.setStatus(Param.KEEPER, StatusPanel.IGNOR);
			}else{
				// それ以外はエラーチェックを実施
				checkResult(Param.KEEPER, r);
			}
		}

		return filename;
	}

	// BD2FW実行
	private void execBd2fw(String src, String dest) throws Exception{
		// UI設定
		stspanel.setStatus(Param.BDFW, StatusPanel.ONPROC);

		// コマンド作成と実行
		option.makeCmdList(Param.BDFW);
		option.addStrings(new String[]{src, dest});
		// For BD2FW the options come after source and destination, and the list returned by
		// addOption is the one run.
		ArrayList<String> cmdlist = option.addOption(Param.BDFW);
		checkResult(Param.BDFW, execCmd(cmdlist, Param.BDFW, null));
	}

	// BDAV実行
	private void execBdav(String src, String dest) throws Exception{
		// UI設定
		stspanel.setStatus(Param.BDAV, StatusPanel.ONPROC);

		// コマンド作成と実行
		option.makeCmdList(Param.BDAV);
		ArrayList<String> cmdlist = option.addStrings(new String[]{src, dest});
		checkResult(Param.BDAV, execCmd(cmdlist, Param.BDAV, null));
	}

	// RPLS実行
	private void execRpls(String name, String src, String dest) throws Exception{
		// UI設定
		stspanel.setStatus(Param.RPLS, StatusPanel.ONPROC);

		// コマンド作成と実行
		option.makeCmdList(Param.RPLS);
		ArrayList<String> cmdlist = option.addStrings(new String[]{src, dest, "-dtscnxg"});
		execCmd(cmdlist, Param.RPLS, null);	// clipinf結果掃き出しまではチェックしない
		option.makeCmdList(Param.RPLS);
		cmdlist = option.addStrings(new String[]{dest,"-B",name});
		checkResult(Param.RPLS, execCmd(cmdlist, Param.RPLS, null)); // mpls生成まではチェックする
	}

	// チャプター設定
	private void execChap(String org, String chapOption, String tempdir) throws Exception{
		if(option.getConcept(Param.RPCHAP) == 0){
			// チャプター設定サービス無効の場合
			return;
		}

		// チャプターオプションの判定
		int modeCode = Integer.parseInt(chapOption.substring(0, 1));
		if(modeCode== 0){
			// チャプター設定OFFの場合
			stspanel.setStatus(Param.RPCHAP, StatusPanel.NOMEND);
			return;
		}

		// mplsファイルからデュレーションの取得
		option.makeCmdList(Param.RPINFO);
		String mplsfile = Param.getPlaylistFile(fildest, org);
		ArrayList<String> cmdlist = option.addStrings(new String[]{mplsfile,"-T","-p"});
		StringBuilder res = new StringBuilder();

		// UI設定
		stspanel.setStatus(Param.RPCHAP, StatusPanel.ONPROC);

		// Output lines are appended to res without separators, and the result is parsed below as
		// an H:M:S duration.
		checkResult(Param.RPINFO, execCmd(cmdlist, Param.RPINFO, res));

		// UI設定
		stspanel.setStatus(Param.RPCHAP, StatusPanel.ONPROC);

		// 結果の解析
		String dur = res.toString();
		ArrayList<String> chapList = new ArrayList<String>();
		if(modeCode==1){
			// チャプターの設定
			String[] stks = dur.split(":");
			// For example, "01:30:15" gives 5415 seconds.
			int durval = Integer.parseInt(stks[0])*3600+Integer.parseInt(stks[1])*60+Integer.parseInt(stks[2]);
			// Minutes become seconds; with 10 minutes and 5415 seconds, chapters fall at 0, 600,
			// …, 5400, which is ten entries.
			int inter = Integer.parseInt(chapOption.substring(2))*60;
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss.000");
			// Formatting in GMT makes milliseconds print as elapsed time with no time-zone shift.
			sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
			for(int i=0; i<durval; i+=inter){
				String chap = sdf.format(i*1000L);
				chapList.add(chap);
			}
		}else if(modeCode==2){
			if(chapOption.length()>2){
				String[] caps = chapOption.substring(2).split(",");
				for(int i=0; i<caps.length; i++){
					// Plain string comparison, so the times must have the same fixed width as dur;
					// the list must be ascending, because the loop stops at the first time past
					// the duration.
					if(caps[i].compareTo(dur)<=0){
						chapList.add(caps[i]+".000");
					}else{
						break;
					}
				}
			}
		}

		// chapterファイルの生成
		String chapfile = tempdir + File.separator + org + ".chap";
		// Writes one chapter time per line, in US-ASCII.
		PrintStream ps = new PrintStream(chapfile, "US-ASCII");
		for(int i=0; i<chapList.size(); i++){
			ps.println(chapList.get(i));
		}
		ps.close();

		// chapter付きrplsファイルの生成
		String clipsrc = Param.getClipinfFile(fildest, org);
		String temprpls = tempdir + File.separator + org +".rpls";
		option.makeCmdList(Param.RPCHAP);
		// Builds a chaptered copy from the playlist and clipinf files into the temp folder; the
		// copy below then replaces the playlist.
		cmdlist = option.addStrings(new String[]{mplsfile,clipsrc, temprpls, "-t", chapfile});
		checkResult(Param.RPCHAP, execCmd(cmdlist, Param.RPCHAP, null));

		// rplsファイルを差し替え
		// Overwrites the playlist path with the rpls file generated with chapters.
		copyfile(new File(temprpls), new File(mplsfile), true);
	}

	// 作成ファイルサイズ表示
	private void setFileCapacity(){
		long fileLength = 0;
		// Sums every stream file in the destination, including any from earlier appended runs;
		// e.g. 5368709120 bytes is shown as 5 GB.
		File[] files = Param.getStreamHolder(fildest).listFiles();
		for(int i=0; i<files.length; i++){
			fileLength += files[i].length();
		}
		DecimalFormat capformat = new DecimalFormat("出力ファイル総容量" + "   ####.# GB");
		String filsize = capformat.format(fileLength/1024.0/1024.0/1024.0);
		stspanel.setFileLabel(filsize);
	}

	// 使用するファイルの選択
	private File selectFile(File[] list, int sel) throws Exception{
		// 画面生成
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		JLabel label = new JLabel("使用するファイルを選択して下さい。");
		panel.add(label);
		JRadioButton[] rbutt = new JRadioButton[list.length];
		ButtonGroup group = new ButtonGroup();
		for(int i=0; i<list.length; i++){
			// Size shown in whole megabytes, truncated by integer division.
			String text = list[i].getName() + ":  " + (list[i].length()/1024/1024) + "MByte";
			rbutt[i] = new JRadioButton(text);
			panel.add(rbutt[i]);
			group.add(rbutt[i]);
		}
		rbutt[sel].setSelected(true);

		// No custom options are passed, so the dialog has the default OK and Cancel buttons;
		// closing the window also counts as not OK.
		int r = JOptionPane.showOptionDialog(MakeBDAV.mainfrm, panel,
			"ファイル選択", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE,
			null, null, null);

		if(r!=JOptionPane.OK_OPTION){
			throw new Exception("Canceled");
		}

		File target = null;
		// The ButtonGroup allows only one selection, and one button is preselected, so exactly one
		// file matches.
		for(int i=0; i<list.length; i++){
			if(rbutt[i].isSelected()){
				target = list[i];
			}
		}
		return target;
	}

	// プロセス強制的終了
	public void stopProcess(){
		boolean answer = Param.questionYN(MakeBDAV.mainfrm,"ファイル作成を強制終了いたします。");
		if(answer){
			// The process field holds only the currently running tool; destroying it makes waitFor
			// return, so abort is set first for checkResult to see.
			abort = true;
			if(process!=null){
				process.destroy();
			}
		}
	}

	// コマンド実行用メソッド
	private int execCmd(ArrayList<String> cmdlist, int p, StringBuilder res){
		InputStream is = null;
		br = null;
		// Prefix added to each output line shown in the command panel.
		final String appLabel = Param.APPNAME[p] + ": ";
		cmdpanel.setText(appLabel + "start");

		// 出力読み取りスレッドの作成（出力が詰まってプロセスが停止するのを避けるため）
		int pstat = 1;
		Runnable brun = new Runnable(){
			public void run(){
				try{
					String l;
					// With no res the output is shown live line by line; otherwise it is collected
					// silently for the caller to parse.
					if(res==null){
						while((l=br.readLine())!=null){
							cmdpanel.setText(appLabel + l);
							cmdpanel.repaint();
						}
					}else{
						while((l=br.readLine())!=null){
							res.append(l);
						}
					}
				}catch(Exception ex){
					ex.printStackTrace();
				}
			}
		};
		Thread reader = new Thread(brun);
		// 実行
		ProcessBuilder bld = new ProcessBuilder(cmdlist);
		// Merges stderr into stdout so that the single reader drains both, keeping the tool from
		// blocking on a full pipe.
		bld.redirectErrorStream(true);
		try{
			process = bld.start();
			// 返値チェックのため標準出力のキャプチャ
			is = process.getInputStream();
			br = new BufferedReader(new InputStreamReader(is));
			reader.start();
			// Waits for the tool to exit, then joins the reader so that res is complete before
			// returning.
			pstat=process.waitFor();
			reader.join();
		}catch(InterruptedException e){
			// プロセス停止時に例外
			pstat=1;
		}catch(IOException e){
			// 起動時に例外 exeが無い、パスが通っていないetc.
			pstat=2;
		}finally{
			try{
				if(br!=null) br.close();
				if(is!=null) is.close();
			}catch(IOException ex){}
		}
		// Returns the tool's exit code, 1 if waiting was interrupted, or 2 if the process could
		// not start; a tool that itself exits with 2 is therefore reported as a path problem.
		return pstat;
	}

	// エラーチェック
	private void checkResult(int p, int code) throws Exception{
		// Abort is checked before the exit code, so a destroyed process is reported as cancelled,
		// not as an error.
		if(abort){
			stspanel.setStatus(p, StatusPanel.ABORT);
			throw new Exception(Param.APPNAME[p] + "を実行中に強制終了しました。");
		}else if(code==0){
			// エラー無しの場合
			stspanel.setStatus(p, StatusPanel.NOMEND);
		}else if(code==2){
			// 実行ファイルが見つからない
			stspanel.setStatus(p, StatusPanel.ERREND);
			throw new Exception(Param.APPNAME[p] + "でエラーが発生しました。 "+Param.APPNAME[p]+".exe のパスを確認して下さい。");
		}else{
			// エラーが発生した場合
			stspanel.setStatus(p, StatusPanel.ERREND);
			throw new Exception(Param.APPNAME[p] + "でエラーが発生しました。");
		}
	}

	// ファイルコピー用メソッド
	private boolean copyfile(File src, File dest, boolean onPermit) throws Exception{

		// Skips the copy only when the target exists and overwriting is not allowed; every call
		// here passes true.
		if(dest.exists() && !onPermit) return true;

		FileChannel ic = null, oc = null;
		try{
			ic = new FileInputStream(src).getChannel();
			oc = new FileOutputStream(dest).getChannel();
			final long size = ic.size();
			long writesize = 0;
			while(size > writesize){
				// Copies in chunks of at most 1 MiB; transferTo may move fewer bytes, and the loop
				// resumes from writesize.
				final long copysize = Math.min(size, 1024*1024);
				writesize += ic.transferTo(writesize, copysize, oc);
				// For example, 3 MiB copied out of 12 MiB shows 25%.
				cmdpanel.setText("ファイルをコピーしています: " + Math.round(writesize*100/size) + "%");
				// Abort is checked after each chunk, and the finally block closes both channels on
				// this path too.
				if(abort) throw new Exception();
			}
		}finally{
			if(oc!=null) oc.close();
			if(ic!=null) ic.close();
		 }
		 return true;
	}

	// ファイル消去用に再帰メソッド使用
	public boolean deleteAll(File dlfile, boolean suicide){
		// Removes children recursively whatever the flag; suicide only decides whether the given
		// folder itself is deleted, and the first failed delete stops the walk.
		boolean res = true;
		if(!dlfile.exists()){
			// 無ければtrueを返す
			return res;
		}else if(dlfile.isFile()){
			res = dlfile.delete();
		}else if(dlfile.isDirectory()){
			File[] childs = dlfile.listFiles();
			for(int i=0;i<childs.length;i++){
				// このメソッド再帰的に呼ぶ
				res = deleteAll(childs[i], true);
				// 返値がfalseの場合は終了
				if(!res) break;
			}
			// 最後に一応自身も削除
			if(suicide) res = dlfile.delete();
			return res;
		}
		return res;
	}

}
