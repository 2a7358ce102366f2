/*
 * Builds the main menu, an implicit List of three entries with icons, and an about Form, and
 * handles their commands. Choosing entry 0 opens the shared translator screen. Entry 1 shows the
 * about form, and entry 2 or the exit command ends the app through Main.main. The about form's ok
 * command returns to the list.
 */
import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public class Menu implements CommandListener {
    /**
     * Public and static, so the list can be reached without a Menu reference; each run of the
     * constructor replaces it.
     */
    public static List menu1;
    private Form form;
    private Command ok = new Command("Ok", Command.OK, 1);
    private Command exit = new Command("Thoa\u0301t", Command.EXIT, 2);

    public Menu() {
        // Icons load as /0.png, /1.png and /2.png, one per entry in menuop order. If any load
        // throws, all three become blank 1x1 images, so the List still gets one image per string.
        Image[] menuim = new Image[3];
        try {
            for (int i = 0; i < menuim.length; i++) {
                menuim[i] = Image.createImage("/" + Integer.toString(i) + ".png");
            }
        } catch (IOException ioe) {
            for (int i = 0; i < menuim.length; i++) {
                menuim[i] = Image.createImage(1, 1);
            }
        }
        String[] menuop = new String[]{"Di\u0323ch v\u0103n ba\u0309n", "Gi\u01a1\u0301i thi\u00ea\u0323u", "Thoa\u0301t"};
        menu1 = new List("Google Di\u0323ch", List.IMPLICIT, menuop, menuim);
        menu1.addCommand(exit);
        menu1.setCommandListener(this);
        form = new Form("Google Di\u0323ch");
        form.append("Google di\u0323ch vi\u00ea\u0323t ho\u0301a b\u01a1\u0309i example_user \nExample Author\nmail : example_mail\n00000.000.000");
        form.addCommand(ok);
        form.setCommandListener(this);
    }

    public void start() {
        Main.disp.setCurrent(menu1);
    }

    public void about() {
        Main.disp.setCurrent(form);
    }

    public void commandAction(Command c, Displayable d) {
        // The list is IMPLICIT, so picking an entry arrives as List.SELECT_COMMAND, and the
        // selected index picks the action in menuop order.
        if (c == List.SELECT_COMMAND && d == menu1) {
            int selected = menu1.getSelectedIndex();
            if (selected == 0) {
                Main.translator.start();
            }
            if (selected == 1) {
                about();
            }
            if (selected == 2) {
                Main.main.destroyApp(true);
            }
        }
        if (c == exit && d == menu1) {
            Main.main.destroyApp(true);
        }
        if (c == ok && d == form) {
            Main.disp.setCurrent(menu1);
        }
    }
}
