import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import common.Param;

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
}
