import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import common.Param;

import java.awt.event.WindowEvent;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class StartTest {
	/** A look and feel chosen in 設定 that is not installed here must not stop the start. */
	@Test
	public void mainOpensTheMainWindowWhenTheSavedLookAndFeelIsNotInstalled() throws Exception {
		MakeBDAV frm = Gui.start(Param.LOOK_FEEL, "Windows");
		assertEquals("MakeBDAV 1.20", frm.getTitle());
		assertNotNull(Gui.find(frm, FileList.class, c -> true));
		assertNotNull(Gui.find(frm, MakeBDAV.HolderSelector.class, c -> true));
		assertNotNull(Gui.find(frm, StatusPanel.class, c -> true));
		for (String b : new String[] {"作成", "追加", "タイトル編集", "設定", "閉じる"}) {
			assertNotNull(b, Gui.button(Gui.field(frm, "btnbase"), b));
		}
	}

	/** Run by the test below in a JVM of its own: starts the program and closes it as asked. */
	public static class Closer {
		public static void main(String[] args) throws Exception {
			MakeBDAV frm = Gui.start();
			if (args[0].equals("button")) Gui.edt(() -> Gui.button(Gui.field(frm, "btnbase"), "閉じる").doClick());
			else Gui.edt(() -> frm.dispatchEvent(new WindowEvent(frm, WindowEvent.WINDOW_CLOSING)));
			Thread.sleep(30_000);
			System.exit(3);
		}
	}

	@Test
	public void closeAndTheWindowsCloseBoxEndTheProgram() throws Exception {
		for (String how : new String[] {"button", "window"}) {
			Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
					"-Duser.home=" + System.getProperty("user.home"), "StartTest$Closer", how).inheritIO().start();
			assertTrue(how, p.waitFor(60, TimeUnit.SECONDS));
			assertEquals(how, 0, p.exitValue());
		}
	}
}
