/*
 * Drives the main window's file list, title editor, settings dialog, output folder field and
 * window placement without running any tool. One program is started for the class, and tests reach
 * FileList's private list and model through Gui.field. Files are added by calling the list's
 * TransferHandler with a hand-made Transferable, and modal dialogs are opened with Gui.later and
 * answered from the test thread. Results are read from FileList, from Param's fields and from the
 * settings file on disk through Gui.stored.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import common.Param;

import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerDateModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.UIManager;

import org.junit.BeforeClass;
import org.junit.Test;

/** The main window's jobs short of 作成: file list, タイトル編集, 設定, output folder, window place. */
public class WindowJobsTest {
	static final File DIR = new File("target/window").getAbsoluteFile();
	static MakeBDAV frm;
	static FileList fl;
	static JList<?> list;

	@BeforeClass
	public static void start() throws Exception {
		DIR.mkdirs();
		frm = Gui.start();
		fl = Gui.field(frm, "filelist");
		list = Gui.field(fl, "listpanel");
	}

	static File file(String name, long size) throws Exception {
		File f = new File(DIR, name);
		// setLength gives the file its size without writing content; only the size matters to the
		// list's size label.
		try (RandomAccessFile r = new RandomAccessFile(f, "rw")) { r.setLength(size); }
		return f;
	}

	/** Drops the files on the list as a file manager does. */
	static void drop(File... files) throws Exception {
		Transferable t = new Transferable() {
			public DataFlavor[] getTransferDataFlavors() { return new DataFlavor[] {DataFlavor.javaFileListFlavor}; }
			public boolean isDataFlavorSupported(DataFlavor f) { return DataFlavor.javaFileListFlavor.equals(f); }
			// Only the file-list flavor is offered, the same form a file manager's drop takes.
			public Object getTransferData(DataFlavor f) { return Arrays.asList(files); }
		};
		// Calling importData directly runs the list's drop handling without a real drag.
		Gui.edt(() -> list.getTransferHandler().importData(list, t));
	}

	static void press(String button, int selected) throws Exception {
		Gui.edt(() -> {
			// Selecting and clicking in one event-thread task makes the button act on that index.
			list.setSelectedIndex(selected);
			Gui.button(fl, button).doClick();
		});
	}

	static String titles() {
		StringBuilder sb = new StringBuilder();
		for (String[] t : fl.getTitleList()) sb.append(t[1]).append(' ');
		return sb.toString().trim();
	}

	@Test
	public void fileListTakesVideoFilesAndKeepsPathsAndTitlesInStep() throws Exception {
		// Sizes are 2^30 and 2^29 bytes; c.txt is dropped but must be refused, and d is kept back
		// for 追加.
		File a = file("a.mp4", 1L << 30), b = file("b.ts", 1L << 29), c = file("c.txt", 10), d = file("d.m2ts", 10);
		drop(a, c, b);
		assertArrayEquals(new String[] {a.getPath(), b.getPath()}, fl.getArray());
		assertEquals("a b", titles());
		// 2^30 + 2^29 bytes reads "1.5 GB", so a GB here is 2^30 bytes; after a is removed, 2^29
		// reads "0.5 GB".
		assertEquals("1.5 GB", Gui.text(fl, "filecap"));
		press("↓", 0);
		assertArrayEquals(new String[] {b.getPath(), a.getPath()}, fl.getArray());
		assertEquals("b a", titles());
		press("↑", 1);
		assertEquals("a b", titles());
		press("削除", 0);
		assertArrayEquals(new String[] {b.getPath()}, fl.getArray());
		assertEquals("b", titles());
		assertEquals("0.5 GB", Gui.text(fl, "filecap"));

		Gui.later(() -> Gui.button(fl, "追加").doClick());
		Gui.choose(d);
		Gui.until(() -> fl.getListSize() == 2);
		assertEquals(d.getPath(), fl.getArray()[1]);
		// A chosen file gets its name without extension as title and "1,5" as chapter spec.
		assertArrayEquals(new String[] {"d", "d", "1,5", null}, fl.getTitleList().get(1));

		Gui.later(() -> Gui.button(fl, "全て削除").doClick());
		// 全て削除 asks for confirmation first.
		Gui.answer(JOptionPane.OK_OPTION);
		Gui.until(() -> fl.getListSize() == 0 && fl.getTitleList().isEmpty());
	}

	/** Opens タイトル編集 on the selected entry, runs the edit and presses the closing button. */
	static void editTitle(int selected, String close, Consumer<JDialog> edit) throws Exception {
		Gui.edt(() -> list.setSelectedIndex(selected));
		JButton open = Gui.field(frm, "edit");
		Gui.later(open::doClick);
		// The title editor is recognised as the JDialog that holds a JSpinner.
		JDialog d = (JDialog) Gui.window(w -> w instanceof JDialog && Gui.find(w, JSpinner.class, s -> true) != null);
		// The edit and the closing click share one event-thread task, so no other event runs
		// between them.
		Gui.edt(() -> {
			edit.accept(d);
			Gui.button(d, close).doClick();
		});
		Gui.until(() -> !d.isShowing());
	}

	@Test
	public void titleEditSavesTitleAndChaptersAndCancelKeepsThem() throws Exception {
		DefaultListModel<?> model = Gui.field(fl, "dflistmd");
		// Clears the list first, so the entry at index 1 is y.m2ts whatever earlier tests left.
		Gui.edt(() -> {
			model.clear();
			fl.getTitleList().clear();
		});
		drop(file("x.m2ts", 1), file("y.m2ts", 1));
		editTitle(1, "保存", d -> {
			Gui.find(d, JTextField.class, t -> true).setText("新しい題");
			Gui.button(d, "一定間隔").doClick();
			// 一定間隔 with 3 is stored as "1,3".
			Gui.find(d, JSpinner.class, s -> s.getModel() instanceof SpinnerNumberModel).setValue(3);
		});
		assertArrayEquals(new String[] {"y.m2ts", "新しい題", "1,3", null}, fl.getTitleList().get(1));

		editTitle(1, "保存", d -> {
			Gui.button(d, "時間で指定").doClick();
			Gui.find(d, JList.class, l -> true).setSelectedIndex(0);
			Gui.button(d, "削除").doClick();
			JSpinner time = Gui.find(d, JSpinner.class, s -> s.getModel() instanceof SpinnerDateModel);
			// Times are set as minute offsets from the spinner model's start value.
			long start = ((Date) ((SpinnerDateModel) time.getModel()).getStart()).getTime();
			for (long minutes : new long[] {2, 1}) {
				time.setValue(new Date(start + minutes * 60_000));
				Gui.button(d, "追加").doClick();
			}
		});
		// Added as 2 then 1 minutes, the times are saved in ascending order.
		assertEquals("2,00:01:00,00:02:00", fl.getTitleList().get(1)[2]);

		editTitle(1, "キャンセル", d -> {
			Gui.find(d, JTextField.class, t -> true).setText("捨てる題");
		});
		// キャンセル discards the typed title.
		assertEquals("新しい題", fl.getTitleList().get(1)[1]);
	}

	@Test
	public void settingsAreStoredAndReadBackByANewOption() throws Exception {
		File work = new File(DIR, "work2");
		work.mkdirs();
		// Kept so the keeper's option field can be found by its current text.
		String keeper = MakeBDAV.option.command[Param.KEEPER][1];
		JButton open = Gui.field(frm, "setting");
		Gui.later(open::doClick);
		Window d = Gui.window(w -> Gui.button(w, "保存") != null && Gui.find(w, JComboBox.class, c -> true) != null);
		File stub = new File("stubs/chotBDAV.exe").getAbsoluteFile();
		// Fields carry no names here, so each is found by the value it shows now and its 参照 button
		// by sharing its parent.
		JTextField workField = Gui.find(d, JTextField.class, t -> t.getText().equals(Param.workholder));
		Gui.later(() -> Gui.button(workField.getParent(), "参照").doClick());
		Gui.choose(work);
		JTextField tool = Gui.find(d, JTextField.class, t -> t.getText().equals(MakeBDAV.option.command[Param.BDAV][0]));
		Gui.later(() -> Gui.button(tool.getParent(), "参照").doClick());
		JFileChooser fc = Gui.choose(stub);
		assertFalse(fc.getFileFilter().accept(new File("stubs/TsPackets.java")));
		Gui.edt(() -> {
			Gui.find(d, JComboBox.class, c -> true).setSelectedItem("Metal");
			Gui.find(d, JTextField.class, t -> t.getText().equals(keeper)).setText("-nogop off");
			// エラーで終了 stores the keeper's field 2 as 2, checked through getConcept below.
			Gui.button(d, "エラーで終了").doClick();
		});
		Gui.later(() -> Gui.button(d, "保存").doClick());
		Gui.until(() -> !d.isShowing());
		// Flushes the event queue so the save and the look-and-feel change have finished before
		// the checks.
		Gui.edt(() -> { });
		assertEquals("Metal", UIManager.getLookAndFeel().getName());
		assertEquals("Metal", Gui.stored(Param.LOOK_FEEL));
		assertEquals(work.getPath(), Gui.stored(Param.WRKHLDR));
		// Reloads Param.prop from disk and builds a new Option, so the values come from the stored
		// file and not from the running window.
		Param.prop.clear();
		try (InputStream in = new FileInputStream(Param.settingfile)) { Param.prop.load(in); }
		Option read = new Option(8);
		assertEquals(stub.getPath(), read.command[Param.BDAV][0]);
		assertEquals("-nogop off", read.command[Param.KEEPER][1]);
		assertEquals(2, read.getConcept(Param.KEEPER));
	}

	@Test
	public void theOutputFolderTypedOrChosenIsStored() throws Exception {
		JTextField field = MakeBDAV.fsel.outdir;
		Gui.edt(() -> {
			field.setText(DIR.getPath());
			field.setCaretPosition(field.getText().length());
			// replaceSelection edits the field as typing does, firing document events that update
			// Param.outholder and store it.
			field.replaceSelection("/out");
		});
		assertEquals(DIR.getPath() + "/out", Param.outholder);
		assertEquals(Param.outholder, Gui.stored(Param.OUTHLDR));
		File chosen = new File(DIR, "chosen");
		chosen.mkdirs();
		Gui.later(() -> Gui.button(MakeBDAV.fsel, "参照").doClick());
		Gui.choose(chosen);
		// Flushes the event queue so the chosen folder has been stored before checking.
		Gui.edt(() -> { });
		assertEquals(chosen.getPath(), Param.outholder);
		assertEquals(chosen.getPath(), Gui.stored(Param.OUTHLDR));
	}

	@Test
	public void resizingAndMovingTheWindowIsStoredAfterASecond() throws Exception {
		Gui.edt(() -> frm.setSize(600, 700));
		// Gui.until polls the settings file for up to 120 seconds until the new size appears
		// there.
		Gui.until(() -> List.of("600", "700").equals(stored(Param.FRAME_W, Param.FRAME_H)));
		Gui.edt(() -> frm.setLocation(150, 120));
		Gui.until(() -> List.of("150", "120").equals(stored(Param.FRAME_X, Param.FRAME_Y)));
	}

	static List<String> stored(String k1, String k2) {
		return Arrays.asList(Gui.stored(k1), Gui.stored(k2));
	}
}
