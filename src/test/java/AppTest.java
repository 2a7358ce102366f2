import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.lang.reflect.Method;
import java.net.Socket;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Drives the MIDlet in MicroEmulator's headless mode, screen by screen, as a user would. */
public class AppTest {
    static final String MENU = "Google Di\u0323ch";
    static final String ERROR = "L\u00f4\u0303i";
    private Process stub;

    @Before
    public void start() throws Exception {
        System.setProperty("java.awt.headless", "true");
        Headless.main(new String[]{"--rms", "memory", "--appclassloader", "system", "--propertiesjad", "translator.jad", "Main"});
        await(List.class, MENU);
    }

    @After
    public void stopStub() throws Exception {
        if (stub != null) {
            stub.destroy();
            stub.waitFor();
        }
    }

    /** Waits for the screen of that type and title to become current. */
    static Displayable await(Class type, String title) throws Exception {
        for (int i = 0; i < 100; i++) {
            Displayable d = Main.disp.getCurrent();
            if (type.isInstance(d) && title.equals(d.getTitle())) {
                return d;
            }
            Thread.sleep(50);
        }
        fail("no " + type.getSimpleName() + " \"" + title + "\" but " + Main.disp.getCurrent() + " \"" + Main.disp.getCurrent().getTitle() + "\"");
        return null;
    }

    static Object call(Displayable d, String name) throws Exception {
        Method m = Displayable.class.getDeclaredMethod(name);
        m.setAccessible(true);
        return m.invoke(d);
    }

    /** Presses the soft key of that label on the current screen. */
    static void press(String label) throws Exception {
        Displayable d = Main.disp.getCurrent();
        Vector commands = (Vector) call(d, "getCommands");
        for (int i = 0; i < commands.size(); i++) {
            Command c = (Command) commands.elementAt(i);
            if (c.getLabel().equals(label)) {
                ((CommandListener) call(d, "getCommandListener")).commandAction(c, d);
                return;
            }
        }
        fail("no command " + label + " on " + d.getTitle());
    }

    /** Picks entry i of the current implicit list. */
    static void pick(int i) throws Exception {
        List l = (List) Main.disp.getCurrent();
        l.setSelectedIndex(i, true);
        ((CommandListener) call(l, "getCommandListener")).commandAction(List.SELECT_COMMAND, l);
    }

    static String text(Form f) {
        return ((StringItem) f.get(0)).getText();
    }

    void startStub() throws Exception {
        stub = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                "stubs/TranslateStub.java").inheritIO().start();
        for (int i = 0; i < 300; i++) {
            try {
                new Socket("localhost", 8765).close();
                return;
            } catch (java.io.IOException e) {
                Thread.sleep(100);
            }
        }
        fail("the stand-in did not start");
    }

    @Test
    public void startsOnMenuOfThreeEntriesWithIcons() throws Exception {
        List menu = (List) Main.disp.getCurrent();
        assertEquals(3, menu.size());
        assertEquals("Di\u0323ch v\u0103n ba\u0309n", menu.getString(0));
        for (int i = 0; i < 3; i++) {
            assertNotNull(getClass().getResource("/" + i + ".png"));
        }
    }

    @Test
    public void textBoxClearsWarnsOnEmptyAndGoesBack() throws Exception {
        pick(0);
        TextBox word = (TextBox) await(TextBox.class, "Di\u0323ch ar->ru");
        press("Ok");
        await(Alert.class, "R\u1ea5t ti\u1ebfc !...");
        press("Tr\u01a1\u0309 v\u00ea\u0300");
        await(TextBox.class, "Di\u0323ch ar->ru");
        word.setString("xin");
        press("Xo\u0301a h\u00ea\u0301t");
        assertEquals("", word.getString());
        press("Tr\u01a1\u0309 v\u00ea\u0300");
        await(List.class, MENU);
    }

    @Test
    public void aboutFormReturnsToMenu() throws Exception {
        pick(1);
        await(Form.class, MENU);
        press("Ok");
        await(List.class, MENU);
    }

    @Test
    public void exitEntryAndExitCommandEndTheApp() throws Exception {
        pick(2);
        awaitEnded();
        start();
        press("Thoa\u0301t");
        awaitEnded();
    }

    static void awaitEnded() throws Exception {
        for (int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet() == Main.main; i++) {
            Thread.sleep(50);
        }
        assertFalse(MIDletBridge.getCurrentMIDlet() == Main.main);
    }

    @Test
    public void languageChoicesUpdateTitleAndSurviveRestart() throws Exception {
        pick(0);
        await(TextBox.class, "Di\u0323ch ar->ru");
        press("D\u1ecbch t\u1eeb ti\u00ea\u0301ng");
        List from = (List) await(List.class, "D\u1ecbch t\u1eeb ti\u00ea\u0301ng");
        assertEquals("Di\u0323ch t\u01b0\u0323 \u0111\u00f4\u0323ng", from.getString(0));
        assertEquals(51, from.size());
        pick(2);
        await(TextBox.class, "Di\u0323ch en->ru");
        press("Di\u0323ch sang ti\u00ea\u0301ng");
        await(List.class, "Di\u0323ch sang ti\u00ea\u0301ng");
        pick(8);
        await(TextBox.class, "Di\u0323ch en->vi");
        press("Di\u0323ch sang ti\u00ea\u0301ng");
        await(List.class, "Di\u0323ch sang ti\u00ea\u0301ng");
        press("Tr\u01a1\u0309 v\u00ea\u0300");
        await(TextBox.class, "Di\u0323ch en->vi");
        Main.main.startApp();
        await(List.class, MENU);
        pick(0);
        await(TextBox.class, "Di\u0323ch en->vi");
        // A choice that can't be stored shows the failure instead of the text box.
        RecordStore.deleteRecordStore("\u0110\u0103\u0323t");
        press("D\u1ecbch t\u1eeb ti\u00ea\u0301ng");
        await(List.class, "D\u1ecbch t\u1eeb ti\u00ea\u0301ng");
        pick(1);
        await(Form.class, ERROR);
        press("Tr\u01a1\u0309 v\u00ea\u0300");
        await(List.class, MENU);
        pick(0);
        await(TextBox.class, "Di\u0323ch sq->vi");
        press("Di\u0323ch sang ti\u00ea\u0301ng");
        await(List.class, "Di\u0323ch sang ti\u00ea\u0301ng");
        pick(1);
        await(Form.class, ERROR);
    }

    @Test
    public void settingsSaveNarrowsListsClampsTitleAndSurviveRestart() throws Exception {
        pick(0);
        await(TextBox.class, "Di\u0323ch ar->ru");
        press("T\u00f9y ch\u1ec9nh Ng\u00f4n ng\u1eef");
        List set = (List) await(List.class, "Ng\u00f4n ng\u1eef");
        assertEquals(50, set.size());
        press("H\u1ee7y b\u1ecf t\u1ea5t c\u1ea3");
        press("Tr\u01a1\u0309 v\u00ea\u0300");
        await(TextBox.class, "Di\u0323ch ar->ru");
        press("Di\u0323ch sang ti\u00ea\u0301ng");
        assertEquals(50, ((List) await(List.class, "Di\u0323ch sang ti\u00ea\u0301ng")).size());
        press("Tr\u01a1\u0309 v\u00ea\u0300");
        await(TextBox.class, "Di\u0323ch ar->ru");
        press("T\u00f9y ch\u1ec9nh Ng\u00f4n ng\u1eef");
        set = (List) await(List.class, "Ng\u00f4n ng\u1eef");
        press("Cho\u0323n t\u00e2\u0301t ca\u0309");
        assertTrue(set.isSelected(49));
        press("H\u1ee7y b\u1ecf t\u1ea5t c\u1ea3");
        set.setSelectedIndex(1, true);
        set.setSelectedIndex(8, true);
        press("Ok");
        await(TextBox.class, "Di\u0323ch vi->vi");
        press("Di\u0323ch sang ti\u00ea\u0301ng");
        List to = (List) await(List.class, "Di\u0323ch sang ti\u00ea\u0301ng");
        assertEquals(2, to.size());
        assertEquals("Ti\u00ea\u0301ng Vi\u1ec7t", to.getString(1));
        Main.main.startApp();
        await(List.class, MENU);
        Main.settings.start();
        set = (List) await(List.class, "Ng\u00f4n ng\u1eef");
        boolean[] ticks = new boolean[50];
        assertEquals(2, set.getSelectedFlags(ticks));
        assertTrue(ticks[1] && ticks[8]);
    }

    @Test
    public void settingsWithNothingTickedKeepsTheSecondLanguage() throws Exception {
        Main.settings.start();
        await(List.class, "Ng\u00f4n ng\u1eef");
        press("H\u1ee7y b\u1ecf t\u1ea5t c\u1ea3");
        press("Ok");
        await(TextBox.class, "Di\u0323ch en->en");
        press("D\u1ecbch t\u1eeb ti\u00ea\u0301ng");
        List from = (List) await(List.class, "D\u1ecbch t\u1eeb ti\u00ea\u0301ng");
        assertEquals(2, from.size());
        assertEquals("Ti\u00ea\u0301ng Anh", from.getString(1));
    }

    @Test
    public void translatesShowsDetailAndReturnsToMenu() throws Exception {
        startStub();
        pick(0);
        TextBox word = (TextBox) await(TextBox.class, "Di\u0323ch ar->ru");
        word.setString("Xin ch\u00e0o \"c\u00e1c\" b\u1ea1n\n\u0111\u1eb9p");
        press("Ok");
        Form result = (Form) await(Form.class, "Ti\u00ea\u0301ng Russian");
        assertEquals("[ar>ru] Xin ch\u00e0o \"c\u00e1c\" b\u1ea1n\n\u0111\u1eb9p", text(result));
        press("Chi ti\u00ea\u0301t");
        await(TextBox.class, "Di\u0323ch ar->ru");
        assertEquals("[ar>ru] Xin ch\u00e0o \"c\u00e1c\" b\u1ea1n\n\u0111\u1eb9p", word.getString());
        press("D\u1ecbch t\u1eeb ti\u00ea\u0301ng");
        await(List.class, "D\u1ecbch t\u1eeb ti\u00ea\u0301ng");
        pick(0);
        await(TextBox.class, "Di\u0323ch T\u01b0\u0323 \u0111\u00f4\u0323ng->ru");
        word.setString("hi");
        press("Ok");
        result = (Form) await(Form.class, "Ti\u00ea\u0301ng Russian");
        assertEquals("[auto>ru] hi", text(result));
        press("Tr\u01a1\u0309 v\u00ea\u0300");
        await(List.class, MENU);
    }

    @Test
    public void sameSourceAndTargetShowsTheServiceReason() throws Exception {
        startStub();
        pick(0);
        TextBox word = (TextBox) await(TextBox.class, "Di\u0323ch ar->ru");
        press("D\u1ecbch t\u1eeb ti\u00ea\u0301ng");
        await(List.class, "D\u1ecbch t\u1eeb ti\u00ea\u0301ng");
        pick(34);
        await(TextBox.class, "Di\u0323ch ru->ru");
        word.setString("hi");
        press("Ok");
        assertEquals("invalid translation language pair", text((Form) await(Form.class, ERROR)));
    }

    @Test
    public void failedConnectionShowsTheReason() throws Exception {
        pick(0);
        TextBox word = (TextBox) await(TextBox.class, "Di\u0323ch ar->ru");
        word.setString("hi");
        press("Ok");
        assertTrue(text((Form) await(Form.class, ERROR)).indexOf("Connect") >= 0);
    }
}
