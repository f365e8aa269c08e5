import static org.junit.Assert.assertTrue;

import common.Param;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.util.Properties;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Starts the program as its main does, with user.home under target/ (see pom.xml), and drives
 * its windows: modal dialogs are opened with later() and answered from the test thread.
 */
class Gui {
	interface Job { void run() throws Exception; }

	/** MakeBDAV.main on a settings file that holds only the given keys and values. */
	static MakeBDAV start(String... keyValues) throws Exception {
		File docs = new File(System.getProperty("user.home"), "Documents");
		docs.mkdirs();
		new File(docs, ".makebdav").delete();
		for (int i = 0; i < keyValues.length; i += 2) Param.setString(keyValues[i], keyValues[i + 1]);
		Param.storeProperties("test");
		MakeBDAV.main(new String[0]);
		until(() -> MakeBDAV.mainfrm.isShowing());
		return MakeBDAV.mainfrm;
	}

	/** A value of the settings file as it is on disk now. */
	static String stored(String key) {
		Properties p = new Properties();
		try (InputStream in = new FileInputStream(Param.settingfile)) {
			p.load(in);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return p.getProperty(key);
	}

	@SuppressWarnings("unchecked")
	static <T> T field(Object owner, String name) {
		try {
			Field f = owner.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return (T) f.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	static String text(Object owner, String name) {
		return ((JLabel) field(owner, name)).getText();
	}

	static <T extends Component> T find(Component c, Class<T> type, Predicate<T> p) {
		if (type.isInstance(c) && p.test(type.cast(c))) return type.cast(c);
		if (c instanceof Container) {
			for (Component k : ((Container) c).getComponents()) {
				T t = find(k, type, p);
				if (t != null) return t;
			}
		}
		return null;
	}

	static AbstractButton button(Component c, String text) {
		return find(c, AbstractButton.class, b -> text.equals(b.getText()));
	}

	/** Runs on the event thread and waits for it. */
	static void edt(Job job) throws Exception {
		Exception[] failed = new Exception[1];
		SwingUtilities.invokeAndWait(() -> {
			try { job.run(); } catch (Exception e) { failed[0] = e; }
		});
		if (failed[0] != null) throw failed[0];
	}

	/** Runs on the event thread without waiting, for a click that opens a modal dialog. */
	static void later(Runnable r) {
		SwingUtilities.invokeLater(r);
	}

	static void until(BooleanSupplier done) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 120_000; !done.getAsBoolean(); Thread.sleep(50)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
		}
	}

	static Window window(Predicate<Window> p) throws InterruptedException {
		Window[] found = new Window[1];
		until(() -> {
			for (Window w : Window.getWindows()) if (w.isShowing() && p.test(w)) found[0] = w;
			return found[0] != null;
		});
		return found[0];
	}

	/** Answers the JOptionPane now showing, as pressing the button of that value does; returns its message. */
	static Object answer(Object value) throws Exception {
		Window w = window(x -> find(x, JOptionPane.class, o -> true) != null);
		JOptionPane pane = find(w, JOptionPane.class, o -> true);
		until(w::isFocused);
		edt(() -> pane.setValue(value));
		until(() -> !w.isShowing());
		return pane.getMessage();
	}

	/** Picks the file in the JFileChooser now showing and approves it; returns the chooser. */
	static JFileChooser choose(File f) throws Exception {
		Window w = window(x -> find(x, JFileChooser.class, o -> true) != null);
		JFileChooser fc = find(w, JFileChooser.class, o -> true);
		edt(() -> {
			fc.setSelectedFiles(new File[] {f});
			fc.approveSelection();
		});
		until(() -> !w.isShowing());
		return fc;
	}
}
