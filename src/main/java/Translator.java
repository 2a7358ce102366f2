/*
 * Drives the translation screen: a TextBox for input, whose title shows the current source and
 * target codes, plus lists to pick those languages, an error alert and a message form. The chosen
 * languages are the indices from and to, kept as decimal text in records 1 and 2 of one store. The
 * language codes and titles come from records 1 and 2 of a second store, which Settings rewrites.
 * readrms must run before refresh or before either list is built, because it fills the arrays and
 * clamps the indices into them. Commands move control between this screen, Main.menu and
 * Main.settings.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class Translator implements CommandListener {

    private Alert error;
    private List lfrom;
    private List lto;
    private Command ok = new Command("Ok", Command.OK, 1);
    private Command back = new Command("Tr\u01a1\u0309 v\u00ea\u0300", Command.BACK, 2);
    /**
     * ok2 is added to both the alert and the message form, and commandAction tells them apart by
     * the displayable.
     */
    private Command ok2 = new Command("Tr\u01a1\u0309 v\u00ea\u0300", Command.OK, 1);
    private Command fromc = new Command("D\u1ecbch t\u1eeb ti\u00ea\u0301ng", Command.SCREEN, 2);
    private Command toc = new Command("Di\u0323ch sang ti\u00ea\u0301ng", Command.SCREEN, 3);
    private Command edit = new Command("Chi ti\u00ea\u0301t", Command.SCREEN, 2);
    private Command clear = new Command("Xo\u0301a h\u00ea\u0301t", Command.SCREEN, 4);
    private Command settings = new Command("T\u00f9y ch\u1ec9nh Ng\u00f4n ng\u1eef", Command.SCREEN, 5);
    private Form form;
    private Form mesf;
    /**
     * from indexes from_ind, which has one extra leading entry, while to indexes to_ind. check
     * keeps both inside their arrays.
     */
    int from = 3;
    int to = 33;
    String answer;
    /**
     * Parallel with default_op_title: entry i of each names the same language. Settings iterates
     * op_ind.length and indexes op_title with the same i, so both need the same length and order.
     */
    public static String[] default_op_ind = new String[]{"sq", "en", "ar", "af", "be", "bg", "cy", "hu", "vi", "gl", "nl", "el", "da", "iw",
        "id", "ga", "is", "es", "it", "ca", "zh-CN", "ko", "lv", "lt", "mk", "ms", "mt", "de", "no", "fa", "pl", "pt", "ro",
        "ru", "sr", "sk", "sl", "sw", "tl", "th", "tr", "uk", "fi", "fr", "hi", "hr", "cs", "sv", "et", "ja"};
    public static String[] default_op_title = new String[]{"Ti\u1ebfng Albania", "Ti\u00ea\u0301ng Anh",
        "Ti\u1ebfng \u1ea2 R\u1eadp", "Ti\u00ea\u0301ng Phi", "Ti\u00ea\u0301ng Belorussia",
        "Ti\u00ea\u0301ng Bungari", "Ti\u1ebfng Wales", "Ti\u00ea\u0301ng Hungary", "Ti\u00ea\u0301ng Vi\u1ec7t",
        "Ti\u00ea\u0301ng Galician", "Ti\u00ea\u0301ng H\u00e0 Lan", "Ti\u00ea\u0301ng Hy L\u1ea1p",
        "Ti\u00ea\u0301ng \u0110an M\u1ea1ch", "Ti\u00ea\u0301ng Hebrew", "Ti\u00ea\u0301ng Indonesia",
        "Ti\u00ea\u0301ng Ailen", "Ti\u1ebfng Icelandic", "Ti\u00ea\u0301ng T\u00e2y Ban Nha",
        "Ti\u00ea\u0301ng \u00dd", "Ti\u00ea\u0301ng Catalan", "Ti\u00ea\u0301ng Trung Qu\u1ed1c",
        "Ti\u00ea\u0301ng H\u00e0n Qu\u1ed1c", "Ti\u00ea\u0301ng Latvian", "Ti\u00ea\u0301ng Litva",
        "Ti\u1ebfng Macedonia", "Ti\u00ea\u0301ng Malay", "Ti\u1ebfng Malta", "Ti\u00ea\u0301ng \u0110\u1ee9c",
        "Ti\u00ea\u0301ng Na Uy", "Ti\u00ea\u0301ng Ba T\u01b0", "Ti\u00ea\u0301ng Ba Lan",
        "Ti\u00ea\u0301ng B\u1ed3 \u0110\u00e0o Nha", "Ti\u00ea\u0301ng Rumani", "Ti\u00ea\u0301ng Russian",
        "Ti\u00ea\u0301ng Serbia", "Ti\u1ebfng Slovak", "Ti\u1ebfng Slovenia", "Ti\u1ebfng Swahili",
        "Ti\u00ea\u0301ng Tagalog", "Ti\u00ea\u0301ng tha\u0301i Lan", "Ti\u00ea\u0301ng Th\u1ed5 Nh\u0129 K\u1ef3",
        "Ti\u1ebfng Ukraina", "Ti\u00ea\u0301ng Ph\u1ea7n Lan", "Ti\u00ea\u0301ng Ph\u00e1p",
        "Ti\u00ea\u0301ng Hindi", "Ti\u00ea\u0301ng Croatia", "Ti\u00ea\u0301ng S\u00e9c",
        "Ti\u00ea\u0301ng Th\u1ee5y \u0110i\u1ec3n", "Ti\u1ebfng Estonia", "Ti\u00ea\u0301ng Nh\u1eadt B\u1ea3n"};
    /**
     * from_ind and from_title are to_ind and to_title shifted up by one, with a fixed entry at
     * index 0, so from = 1 and to = 0 name the same language.
     */
    String[] from_ind;
    private String[] from_title;
    String[] to_ind;
    String[] to_title;
    private RecordStore rs;
    private TextBox word;

    public Translator() {
        mesf = new Form(null);
        readrms();
        error = new Alert("R\u1ea5t ti\u1ebfc !...", "B\u1ea1n ch\u01b0a nh\u1eadp t\u1eeb", null, AlertType.ERROR);
        error.setTimeout(Alert.FOREVER);
        error.addCommand(ok2);
        error.setCommandListener(this);
        // readrms has to run first because this title reads from_ind[from] and to_ind[to].
        word = new TextBox("Di\u0323ch " + from_ind[from] + "->" + to_ind[to], "", 56320, 0);
        word.addCommand(ok);
        word.addCommand(back);
        word.addCommand(fromc);
        word.addCommand(toc);
        word.addCommand(clear);
        word.addCommand(settings);
        word.setCommandListener(this);
        mesf.addCommand(ok2);
        mesf.addCommand(edit);
        mesf.setCommandListener(this);
    }

    public void start() {
        Main.disp.setCurrent(word);
    }

    /**
     * Reads from and to as decimal text, and an unparsable record resets both to 0. If the index
     * store is missing, it is created holding the current values, so a first run stores the field
     * initial values as records 1 and 2.
     */
    public void readrms() {
        try {
            rs = RecordStore.openRecordStore("\u0110\u0103\u0323t", false);
            try {
                from = Integer.parseInt(new String(rs.getRecord(1)));
                to = Integer.parseInt(new String(rs.getRecord(2)));
            } catch (NumberFormatException nfe) {
                from = 0;
                to = 0;
            }
            rs.closeRecordStore();
        } catch (RecordStoreException rse) {
            try {
                rs = RecordStore.openRecordStore("\u0110\u0103\u0323t", true);
                rs.addRecord(Integer.toString(from).getBytes(), 0, Integer.toString(from).getBytes().length);
                rs.addRecord(Integer.toString(to).getBytes(), 0, Integer.toString(to).getBytes().length);
                rs.closeRecordStore();
            } catch (RecordStoreException rse1) {
                show(rse1.getMessage(), "L\u00f4\u0303i");
            }
        }
        // Each record holds an int count followed by that many UTF strings: record 1 fills the
        // codes and record 2 the titles. For a count of 3, from_ind gets 4 slots, the fixed entry
        // followed by the three codes. A short record ends its loop through the IOException and
        // leaves the later slots null.
        try {
            rs = RecordStore.openRecordStore("Ma\u0309ng", false);
            ByteArrayInputStream binput = new ByteArrayInputStream(rs.getRecord(1));
            DataInputStream dinput = new DataInputStream(binput);
            try {
                int num = dinput.readInt();
                from_ind = new String[num + 1];
                to_ind = new String[num];
                from_ind[0] = "T\u01b0\u0323 \u0111\u00f4\u0323ng";
                for (int index = 0; index < to_ind.length; index++) {
                    to_ind[index] = dinput.readUTF();
                    from_ind[index + 1] = to_ind[index];
                }
            } catch (IOException ioe) {
            }
            dinput = null;
            binput = null;
            binput = new ByteArrayInputStream(rs.getRecord(2));
            dinput = new DataInputStream(binput);
            try {
                int num = dinput.readInt();
                from_title = new String[num + 1];
                to_title = new String[num];
                from_title[0] = "Di\u0323ch t\u01b0\u0323 \u0111\u00f4\u0323ng";
                for (int index = 0; index < to_title.length; index++) {
                    to_title[index] = dinput.readUTF();
                    from_title[index + 1] = to_title[index];
                }
            } catch (IOException ioe) {
            }
            rs.closeRecordStore();
            dinput = null;
            binput = null;
        } catch (RecordStoreException rse) {
            ByteArrayOutputStream boutput = new ByteArrayOutputStream();
            DataOutputStream doutput = new DataOutputStream(boutput);
            try {
                doutput.writeInt(default_op_ind.length);
                for (int i = 0; i < default_op_ind.length; i++) {
                    doutput.writeUTF(default_op_ind[i]);
                }
            } catch (IOException ioe) {
            }
            byte[] data1 = boutput.toByteArray();
            boutput = null;
            doutput = null;
            boutput = new ByteArrayOutputStream();
            doutput = new DataOutputStream(boutput);
            try {
                doutput.writeInt(default_op_title.length);
                for (int i = 0; i < default_op_title.length; i++) {
                    doutput.writeUTF(default_op_title[i]);
                }
            } catch (IOException ioe) {
            }
            byte[] data2 = boutput.toByteArray();
            boutput = null;
            doutput = null;
            try {
                rs = RecordStore.openRecordStore("Ma\u0309ng", true);
                rs.addRecord(data1, 0, data1.length);
                rs.addRecord(data2, 0, data2.length);
                rs.closeRecordStore();
            } catch (RecordStoreException rse1) {
            }
            data1 = null;
            data2 = null;
            from_ind = new String[default_op_ind.length + 1];
            to_ind = new String[default_op_ind.length];
            from_ind[0] = "T\u01b0\u0323 \u0111\u00f4\u0323ng";
            for (int index = 0; index < to_ind.length; index++) {
                to_ind[index] = default_op_ind[index];
                from_ind[index + 1] = to_ind[index];
            }
            from_title = new String[default_op_title.length + 1];
            to_title = new String[default_op_title.length];
            from_title[0] = "Di\u0323ch t\u01b0\u0323 \u0111\u00f4\u0323ng";
            for (int index = 0; index < to_title.length; index++) {
                to_title[index] = default_op_title[index];
                from_title[index + 1] = to_title[index];
            }
        }
        // Clamping here covers indices saved against a longer list that Settings has since
        // shortened.
        check();
    }

    public void refresh() {
        word.setTitle("Di\u0323ch " + from_ind[from] + "->" + to_ind[to]);
    }

    /**
     * Clamps each index into its array: to = 33 with five target languages becomes 4. An empty
     * array would first give -1, which the later checks raise to 0.
     */
    public void check() {
        if (from > (from_ind.length - 1)) {
            from = (from_ind.length - 1);
        }
        if (to > (to_ind.length - 1)) {
            to = (to_ind.length - 1);
        }
        if (from < 0) {
            from = 0;
        }
        if (to < 0) {
            to = 0;
        }
    }

    public void translate(String sentence) {
        form = new Form("\u0110\u01a1\u0323i chu\u0301t ...");
        form.append("\u0110ang d\u1ecbch ...");
        Main.disp.setCurrent(form);
        new Thread() {

            /**
             * Asks the service named by the Translate-URL attribute. Entry 0 of from_ind is the
             * auto-detect label, so it goes out as an empty source code.
             */
            public void run() {
                HttpConnection hc = null;
                InputStream in = null;
                try {
                    hc = (HttpConnection) Connector.open(Main.main.getAppProperty("Translate-URL") + "?v=1.0&q=" + encode(sentence)
                            + "&langpair=" + (from == 0 ? "" : from_ind[from]) + "%7C" + to_ind[to]);
                    in = hc.openInputStream();
                    ByteArrayOutputStream boutput = new ByteArrayOutputStream();
                    int ch;
                    while ((ch = in.read()) != -1) {
                        boutput.write(ch);
                    }
                    String json = new String(boutput.toByteArray(), "UTF-8");
                    if ("200".equals(value(json, "responseStatus"))) {
                        answer = value(json, "translatedText");
                        show(answer, to_title[to]);
                    } else {
                        show(value(json, "responseDetails"), "L\u00f4\u0303i");
                    }
                } catch (IOException ioe) {
                    show(ioe.toString(), "L\u00f4\u0303i");
                }
                try {
                    if (in != null) {
                        in.close();
                    }
                    if (hc != null) {
                        hc.close();
                    }
                } catch (IOException ioe) {
                }
            }
        }.start();
    }

    /**
     * Percent-encodes the UTF-8 bytes of s, keeping only letters, digits and "-_.~" as they are.
     */
    static String encode(String s) throws IOException {
        byte[] b = s.getBytes("UTF-8");
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < b.length; i++) {
            int c = b[i] & 0xff;
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || "-_.~".indexOf(c) >= 0) {
                sb.append((char) c);
            } else {
                sb.append('%');
                sb.append("0123456789ABCDEF".charAt(c >> 4));
                sb.append("0123456789ABCDEF".charAt(c & 15));
            }
        }
        return sb.toString();
    }

    /**
     * Returns the value that follows "key": in json, a string with its escapes undone, or the bare
     * text of a number or null. Returns null when the key is absent.
     */
    static String value(String json, String key) {
        int i = json.indexOf("\"" + key + "\"");
        if (i < 0) {
            return null;
        }
        i = json.indexOf(':', i) + 1;
        while (json.charAt(i) == ' ') {
            i++;
        }
        StringBuffer sb = new StringBuffer();
        if (json.charAt(i) != '"') {
            while (json.charAt(i) != ',' && json.charAt(i) != '}') {
                sb.append(json.charAt(i++));
            }
            return sb.toString().trim();
        }
        for (i++; json.charAt(i) != '"'; i++) {
            char c = json.charAt(i);
            if (c == '\\') {
                c = json.charAt(++i);
                if (c == 'u') {
                    c = (char) Integer.parseInt(json.substring(i + 1, i + 5), 16);
                    i += 4;
                }
            }
            sb.append(c);
        }
        return sb.toString();
    }

    /**
     * Appends rather than replaces, so the form keeps growing until a command on it calls
     * deleteAll.
     */
    public void show(String mes, String title) {
        mesf.setTitle(title);
        mesf.append(mes);
        Main.disp.setCurrent(mesf);
    }

    public void setfrom() {
        // A new list is built on every call, so it shows the arrays that readrms loaded last.
        lfrom = new List("D\u1ecbch t\u1eeb ti\u00ea\u0301ng", List.IMPLICIT, from_title, null);
        lfrom.addCommand(back);
        lfrom.setCommandListener(this);
        Main.disp.setCurrent(lfrom);
    }

    /**
     * lfrom was built from from_title, which lines up with from_ind, so its selected index maps
     * straight onto from. It is stored before refresh rewrites the title.
     */
    public void savefrom() {
        from = lfrom.getSelectedIndex();
        try {
            rs = RecordStore.openRecordStore("\u0110\u0103\u0323t", false);
            rs.setRecord(1, Integer.toString(from).getBytes(), 0, Integer.toString(from).getBytes().length);
            rs.closeRecordStore();
            Main.disp.setCurrent(word);
        } catch (RecordStoreException rse) {
            show(rse.getMessage(), "L\u00f4\u0303i");
        }
        refresh();
    }

    public void setto() {
        // Built from to_title, so the selected index is already an index into to_ind for saveto.
        lto = new List("Di\u0323ch sang ti\u00ea\u0301ng", List.IMPLICIT, to_title, null);
        lto.addCommand(back);
        lto.setCommandListener(this);
        Main.disp.setCurrent(lto);
    }

    public void saveto() {
        to = lto.getSelectedIndex();
        try {
            rs = RecordStore.openRecordStore("\u0110\u0103\u0323t", false);
            rs.setRecord(2, Integer.toString(to).getBytes(), 0, Integer.toString(to).getBytes().length);
            rs.closeRecordStore();
            Main.disp.setCurrent(word);
        } catch (RecordStoreException rse) {
            show(rse.getMessage(), "L\u00f4\u0303i");
        }
        refresh();
    }

    /**
     * Each check is an independent if keyed on both command and displayable, because back, ok2 and
     * SELECT_COMMAND are shared by several screens.
     */
    public void commandAction(Command c, Displayable d) {

        if (d == word) {
            if (c == back) {
                Main.menu.start();
            }
            if (c == ok) {
                // Empty input shows the error alert instead of translating, and the alert's ok2
                // brings the text box back.
                if (word.getString().equals("")) {
                    Main.disp.setCurrent(error);
                } else {
                    translate(word.getString());
                }
            }
            if (c == fromc) {
                setfrom();
            }
            if (c == toc) {
                setto();
            }
            if (c == clear) {
                word.setString("");
            }
            if (c == settings) {
                Main.settings.start();
            }
        }
        if (c == ok2 && d == error) {
            Main.disp.setCurrent(word);
        }
        // Clearing mesf before leaving stops the next show call from adding to old messages.
        if (c == ok2 && d == mesf) {
            mesf.deleteAll();
            Main.menu.start();
        }
        if (c == edit && d == mesf) {
            mesf.deleteAll();
            word.setString(answer);
            Main.disp.setCurrent(word);
        }
        if (c == List.SELECT_COMMAND && d == lfrom) {
            savefrom();
        }
        if (c == back && d == lfrom) {
            Main.disp.setCurrent(word);
        }
        if (c == List.SELECT_COMMAND && d == lto) {
            saveto();
        }
        if (c == back && d == lto) {
            Main.disp.setCurrent(word);
        }
    }
}
