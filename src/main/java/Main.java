/*
 * The MIDlet that the phone starts. It keeps the Display and the three screens in statics that
 * Menu, Translator and Settings read, and opens on the main menu. Translator is built first,
 * because it creates the language store that Settings.save opens without create.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Main extends MIDlet {
    public static Display disp;
    public static Main main;
    public static Translator translator;
    public static Settings settings;
    public static Menu menu;

    public void startApp() {
        main = this;
        disp = Display.getDisplay(this);
        translator = new Translator();
        settings = new Settings();
        menu = new Menu();
        menu.start();
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }
}
