/*
 * Runs the main window's 作成 and 追加 jobs end to end on clips that ffmpeg generates. Class setup
 * empties target/bdav, makes the clips, writes a settings file that points ffmpeg at
 * /usr/bin/ffmpeg and every other tool at an executable under stubs/, and starts the program
 * through Gui.start. Each test fills the file list, sets the output folder and clicks a button on
 * the event thread. It then polls the status panel until the job settles and checks the BDAV
 * folder's STREAM, PLAYLIST and CLIPINF files and the tool status rows. All tests share one
 * window. Tests that change MakeBDAV.option.command or Param.workholder restore them in finally
 * blocks.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import common.Param;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import org.junit.BeforeClass;
import org.junit.Test;

/** 作成 and 追加 as the main window runs them, with ffmpeg and the stand-ins in stubs/ as tools. */
public class BdavJobTest {
	/**
	 * Absolute, so the paths typed into the window and passed to the tools do not depend on any
	 * process's working folder.
	 */
	static final File DIR = new File("target/bdav").getAbsoluteFile();
	/**
	 * The work folder given to the program; the first test checks it is left empty after a run.
	 */
	static final File WORK = new File(DIR, "work");
	static MakeBDAV frm;
	static File m2ts, ts, mp4;

	@BeforeClass
	public static void startWithToolsSet() throws Exception {
		// Walking in reverse path order deletes files before the folders that hold them, because
		// File.delete cannot remove a folder that is not empty.
		if (DIR.exists()) {
			try (Stream<Path> old = Files.walk(DIR.toPath())) {
				old.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
			}
		}
		WORK.mkdirs();
		m2ts = clip("clip.m2ts");
		ts = clip("clip.ts");
		mp4 = clip("clip.mp4");
		// Gui.start reads its arguments in key/value pairs, so each setting adds two entries.
		List<String> settings = new ArrayList<>(List.of(Param.WRKHLDR, WORK.getPath()));
		for (int i = 0; i < Param.CMDNO; i++) {
			String path = i == Param.FFMPEG ? "/usr/bin/ffmpeg" : new File("stubs", Param.APPNAME[i] + ".exe").getAbsolutePath();
			settings.add(Param.APPNAME[i]);
			// Keeps everything in the default entry from its first Param.SEPITEM onward, separator
			// included, and replaces only the path in front of it.
			settings.add(path + Param.DEFAPP[i].substring(Param.DEFAPP[i].indexOf(Param.SEPITEM)));
		}
		frm = Gui.start(settings.toArray(new String[0]));
	}

	/** A clip of 2 minutes 30 seconds, made by ffmpeg in the format its name asks for. */
	static File clip(String name) throws Exception {
		File f = new File(DIR, name);
		// ffmpeg picks the container from the file's extension, so one command gives .m2ts, .ts,
		// .mp4 or .mpg; with -v error only errors reach the inherited stderr.
		Process p = new ProcessBuilder("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "testsrc=size=64x48:rate=25:duration=150",
				"-f", "lavfi", "-i", "sine=duration=150", f.getPath()).redirectError(ProcessBuilder.Redirect.INHERIT).start();
		assertEquals(0, p.waitFor());
		return f;
	}

	/** Fills the file list with {path, title, chapters} entries, as the list holds them. */
	static void files(String[]... entries) throws Exception {
		// The model and the title list are parallel: model element i is the path of title entry i,
		// so both are cleared and filled in the same event-thread task.
		FileList fl = Gui.field(frm, "filelist");
		DefaultListModel<String> model = Gui.field(fl, "dflistmd");
		Gui.edt(() -> {
			model.clear();
			fl.getTitleList().clear();
			for (String[] e : entries) {
				model.addElement(e[0]);
				// Entry slots are file name, title, chapter spec and an empty fourth slot, the
				// same shape the list itself builds.
				fl.getTitleList().add(new String[] {new File(e[0]).getName(), e[1], e[2], null});
			}
		});
	}

	/** Presses 作成 or 追加 for the output folder and waits for the list to end. */
	static File run(String button, String outName) throws Exception {
		File out = press(button, outName);
		end();
		return out;
	}

	/** Presses 作成 or 追加 for the output folder, without waiting: it may ask first. */
	static File press(String button, String outName) throws Exception {
		File out = new File(DIR, outName);
		out.mkdirs();
		Gui.edt(() -> {
			// Resetting the job status matters because end() stops waiting at any final status,
			// and the previous run's status would otherwise end the wait at once.
			MakeBDAV.fsel.outdir.setText(out.getPath());
			MakeBDAV.stspanel.setJobStatus(0);
		});
		JButton b = Gui.field(frm, button);
		// invokeLater rather than invokeAndWait, because a modal dialog opened by the click would
		// block the event thread until the test answers it.
		Gui.later(b::doClick);
		return out;
	}

	static void end() throws Exception {
		JButton abort = Gui.field(MakeBDAV.stspanel, "abortbtn");
		// The job counts as over only once a final status is shown and the abort button is
		// disabled; Gui.until fails the test after 120 seconds.
		Gui.until(() -> Arrays.asList("正常終了", "エラー終了", "強制終了").contains(job()) && !abort.isEnabled());
	}

	static String job() {
		return Gui.text(MakeBDAV.stspanel, "jobsts");
	}

	static String row(int app) throws Exception {
		// One label per tool, indexed by the Param tool constants.
		JLabel[] rows = Gui.field(MakeBDAV.stspanel, "appsts");
		return rows[app].getText();
	}

	static String read(File out, String sub, String name) throws Exception {
		return Files.readString(new File(out, "BDAV/" + sub + "/" + name).toPath());
	}

	@Test
	public void makeTurnsEachInputTypeIntoABdavFolderAndLeavesTheWorkFolderEmpty() throws Exception {
		// Each item takes a different path: the .m2ts is copied, the .ts is repacked into BDAV
		// packets, and the .mp4 goes through ffmpeg.
		files(new String[] {m2ts.getPath(), "そのまま", "1,5"}, new String[] {ts.getPath(), "分割", "1,5"},
				new String[] {mp4.getPath(), "変換", "1,5"});
		File out = run("make", "make");
		assertEquals("正常終了", job());
		String[] titles = {"そのまま", "分割", "変換"};
		for (int n = 1; n <= 3; n++) {
			assertTrue(new File(out, "BDAV/STREAM/0000" + n + ".m2ts").isFile());
			assertTrue(read(out, "PLAYLIST", "0000" + n + ".rpls").contains("title=" + titles[n - 1] + "\n"));
			// the playlist is read from the stream written, for .ts too
			assertTrue(read(out, "PLAYLIST", "0000" + n + ".rpls").startsWith("source=0000" + n + ".m2ts\n"));
			assertTrue(read(out, "CLIPINF", "0000" + n + ".clpi").contains("stream=0000" + n + ".m2ts"));
		}
		assertEquals(m2ts.length(), new File(out, "BDAV/STREAM/00001.m2ts").length());
		// Each 188-byte packet gains a 4-byte header, so 1000 packets (188000 bytes) become 192000
		// bytes.
		assertEquals(ts.length() / 188 * 192, new File(out, "BDAV/STREAM/00002.m2ts").length());
		// the last item's tools
		assertEquals("正常終了", row(Param.FFMPEG));
		assertEquals("スキップ", row(Param.BDFW));
		assertEquals("正常終了", row(Param.RPCHAP));
		assertArrayEquals(new String[0], WORK.list());
	}

	@Test
	public void anMpegTakesFfmpegsSecondOptionEvenWhenItWasSavedEmpty() throws Exception {
		String[] ffmpeg = MakeBDAV.option.command[Param.FFMPEG];
		String options = ffmpeg[1];
		ffmpeg[1] = options.substring(0, options.indexOf('\u001b') + 1);
		try {
			files(new String[] {clip("clip.mpg").getPath(), "空", "0"});
			File out = run("make", "mpeg");
			assertEquals("正常終了", job());
			assertEquals("正常終了", row(Param.FFMPEG));
			assertTrue(new File(out, "BDAV/STREAM/00001.m2ts").length() > 0);
		} finally {
			ffmpeg[1] = options;
		}
	}

	@Test
	public void appendNumbersItsItemsAfterTheStreamsThere() throws Exception {
		files(new String[] {m2ts.getPath(), "一", "0"});
		run("make", "append");
		files(new String[] {m2ts.getPath(), "二", "0"});
		File out = run("append", "append");
		assertEquals("正常終了", job());
		// File.list gives no order, so the names are sorted before comparing.
		assertArrayEquals(new String[] {"00001.m2ts", "00002.m2ts"}, sorted(new File(out, "BDAV/STREAM").list()));
		assertTrue(read(out, "PLAYLIST", "00002.rpls").contains("title=二\n"));
	}

	static String[] sorted(String[] names) {
		Arrays.sort(names);
		return names;
	}

	@Test
	public void chaptersFallEveryNMinutesOrAtTheListedTimesWithinTheDuration() throws Exception {
		// "1,N" places a chapter every N minutes from 0; "2,…" lists chapter times. Both are cut
		// at the clip's 150-second length.
		files(new String[] {m2ts.getPath(), "毎分", "1,1"}, new String[] {m2ts.getPath(), "指定", "2,00:00:30,00:02:00,00:03:00"});
		File out = run("make", "chapters");
		assertEquals("正常終了", job());
		// Every minute over 2:30 gives 0:00, 1:00 and 2:00; 3:00 is past the end.
		assertTrue(read(out, "PLAYLIST", "00001.rpls")
				.endsWith("chapter=00:00:00.000\nchapter=00:01:00.000\nchapter=00:02:00.000\n"));
		// Of the listed times, 00:03:00 is dropped because it is past 2:30.
		assertTrue(read(out, "PLAYLIST", "00002.rpls").endsWith("title=指定\nchapter=00:00:30.000\nchapter=00:02:00.000\n"));
	}

	@Test
	public void aToolThatIsNotThereEndsTheListNamingItsPath() throws Exception {
		String[] bdav = MakeBDAV.option.command[Param.BDAV];
		String path = bdav[0];
		// Points the chotBDAV.exe entry at a path that does not exist.
		bdav[0] = new File(DIR, "none/chotBDAV.exe").getPath();
		try {
			files(new String[] {m2ts.getPath(), "一", "0"}, new String[] {m2ts.getPath(), "二", "0"});
			File out = run("make", "missing");
			assertEquals("エラー終了", job());
			assertEquals("エラー終了", row(Param.BDAV));
			assertTrue(MakeBDAV.stspanel.getCmdStatusPanel().getText().contains("chotBDAV.exe のパスを確認"));
			// The first item's stream is written before the list stops, and the second item never
			// gets a number.
			assertArrayEquals(new String[] {"00001.m2ts"}, new File(out, "BDAV/STREAM").list());
		} finally {
			bdav[0] = path;
		}
	}

	@Test
	public void timeKeeperFailingGoesOnToBd2fwOnlyWhenErrorsAreIgnored() throws Exception {
		File bad = new File(DIR, "bad.ts");
		// 22 bytes is not a multiple of 188, so the TsPackets code exits 1 and writes no output
		// file.
		Files.writeString(bad.toPath(), "not a transport stream");
		String[][] cmd = MakeBDAV.option.command;
		cmd[Param.SPLITTER][2] = "0";
		try {
			files(new String[] {bad.getPath(), "壊れ", "0"});
			run("make", "ignored");
			// With the keeper's field 2 at its default "1", the failure is marked as continued and
			// BD2FW runs on the same bad input and fails too.
			assertEquals("エラー終了（継続）", row(Param.KEEPER));
			assertEquals("エラー終了", row(Param.BDFW));
			// "2" makes a keeper failure stop the list, so BD2FW stays at 待機中.
			cmd[Param.KEEPER][2] = "2";
			run("make", "stopped");
			assertEquals("エラー終了", job());
			assertEquals("エラー終了", row(Param.KEEPER));
			assertEquals("待機中", row(Param.BDFW));
		} finally {
			cmd[Param.SPLITTER][2] = "1";
			cmd[Param.KEEPER][2] = "1";
		}
	}

	@Test
	public void abortStopsTheRunningTool() throws Exception {
		String[] ffmpeg = MakeBDAV.option.command[Param.FFMPEG];
		String options = ffmpeg[1];
		// ffmpeg's realtime filter holds processing to wall-clock speed, so the 150-second clip
		// runs long enough to abort partway through.
		ffmpeg[1] = "-vf realtime " + options;
		try {
			files(new String[] {mp4.getPath(), "長い", "0"});
			press("make", "abort");
			JLabel cmd = MakeBDAV.stspanel.getCmdStatusPanel();
			// A progress line other than "FFmpeg: start" shows that ffmpeg is already running when
			// abort is pressed.
			Gui.until(() -> cmd.getText().startsWith("FFmpeg: ") && !cmd.getText().equals("FFmpeg: start"));
			JButton abort = Gui.field(MakeBDAV.stspanel, "abortbtn");
			Gui.later(abort::doClick);
			// Abort asks for confirmation first; YES lets it go ahead.
			Gui.answer(JOptionPane.YES_OPTION);
			end();
			assertEquals("強制終了", job());
			assertEquals("強制終了", row(Param.FFMPEG));
			assertEquals("FFmpegを実行中に強制終了しました。", cmd.getText());
		} finally {
			ffmpeg[1] = options;
		}
	}

	@Test
	public void makeAndAppendRefuseAnEmptyListAndAppendNeedsABdavFolder() throws Exception {
		files(new String[] {m2ts.getPath(), "前", "0"});
		run("make", "before");
		// A successful run first, so that the empty RPCHAP row below shows the refused 作成 still
		// cleared the rows.
		assertEquals("正常終了", row(Param.RPCHAP));
		// No entries, which empties both the model and the title list.
		files();
		press("make", "refused");
		assertEquals("ファイルがありません。", Gui.answer(JOptionPane.OK_OPTION));
		assertEquals("", row(Param.RPCHAP));
		files(new String[] {m2ts.getPath(), "一", "0"});
		// The "refused" folder holds no BDAV folder, so 追加 is refused and creates nothing.
		press("append", "refused");
		assertTrue(Gui.answer(JOptionPane.OK_OPTION).toString().contains("「追加」できません"));
		assertFalse(new File(DIR, "refused/BDAV").exists());
	}

	@Test
	public void makeEmptiesAnExistingBdavFolderOnlyWhenConfirmedAndCreatesTheWorkFolder() throws Exception {
		files(new String[] {m2ts.getPath(), "一", "0"}, new String[] {m2ts.getPath(), "二", "0"});
		File out = run("make", "again");
		files(new String[] {m2ts.getPath(), "三", "0"});
		press("make", "again");
		assertTrue(Gui.answer(JOptionPane.CANCEL_OPTION).toString().contains("「BDAV」ホルダー内の全てのデーター削除"));
		// An empty task flushes the event queue, so the cancel has been fully handled before the
		// folder is counted.
		Gui.edt(() -> { });
		assertEquals(2, new File(out, "BDAV/STREAM").list().length);
		String work = Param.workholder;
		// A folder that does not exist yet; after the deletion is confirmed, a second message
		// reports it missing and the run then creates it.
		Param.workholder = new File(DIR, "newwork").getPath();
		try {
			press("make", "again");
			Gui.answer(JOptionPane.OK_OPTION);
			assertTrue(Gui.answer(JOptionPane.OK_OPTION).toString().contains("ワークホルダーがありません"));
			end();
			assertEquals("正常終了", job());
			// The old streams are deleted, so numbering starts again at 00001.
			assertArrayEquals(new String[] {"00001.m2ts"}, new File(out, "BDAV/STREAM").list());
			assertTrue(read(out, "PLAYLIST", "00001.rpls").contains("title=三\n"));
			assertTrue(new File(Param.workholder).isDirectory());
		} finally {
			Param.workholder = work;
		}
	}

	@Test
	public void splitterChoiceFromTheListAsksForTheFileAndCancelEndsTheList() throws Exception {
		String[][] cmd = MakeBDAV.option.command;
		cmd[Param.SPLITTER][2] = "2";
		try {
			files(new String[] {ts.getPath(), "選択", "0"});
			press("make", "cancelled");
			// Cancelling the choice ends the job with エラー終了 and the text "Canceled".
			Gui.answer(JOptionPane.CANCEL_OPTION);
			end();
			assertEquals("エラー終了", job());
			assertEquals("Canceled", MakeBDAV.stspanel.getCmdStatusPanel().getText());
			File out = press("make", "chosen");
			// The message is the panel of radio buttons; pressing OK without touching it keeps the
			// clip.ts choice selected.
			JPanel choice = (JPanel) Gui.answer(JOptionPane.OK_OPTION);
			end();
			assertEquals("正常終了", job());
			assertTrue(Gui.find(choice, JRadioButton.class, b -> b.getText().startsWith("clip.ts:")).isSelected());
			assertEquals(ts.length() / 188 * 192, new File(out, "BDAV/STREAM/00001.m2ts").length());
		} finally {
			cmd[Param.SPLITTER][2] = "1";
		}
	}
}
