/*
 * Lets the user choose which default languages the translator offers, through a multiple-choice
 * List whose rows follow Translator.default_op_title. The ticked row indices persist as ints in
 * record 1 of the "selindx" store, and the constructor restores them by calling readrms and then
 * setdef. On save, the chosen codes and titles are written into the translator's language-array
 * store. Main.translator then reloads its stores, updates its title and becomes current again.
 * save opens that store without create, so it must already exist.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class Settings implements CommandListener {

    /**
     * Shared handle: each use opens a store, reads or writes one record and closes it again.
     */
    private RecordStore rs;
    private List set;
    private String[] op_title = Translator.default_op_title;
    private String[] op_ind = Translator.default_op_ind;
    private Command sel_all;
    private Command des_all;
    private Command back;
    private Command ok;
    /**
     * Ticked row indices kept as decimal strings; readrms fills it, setdef consumes it, and save
     * rebuilds it.
     */
    private Vector sel_ind = new Vector();

    public Settings() {
        sel_all = new Command("Cho\u0323n t\u00e2\u0301t ca\u0309", Command.SCREEN, 3);
        des_all = new Command("H\u1ee7y b\u1ecf t\u1ea5t c\u1ea3", Command.SCREEN, 4);
        back = new Command("Tr\u01a1\u0309 v\u00ea\u0300", Command.BACK, 2);
        ok = new Command("Ok", Command.OK, 1);
        set = new List("Ng\u00f4n ng\u1eef", List.MULTIPLE, op_title, null);
        set.addCommand(sel_all);
        set.addCommand(des_all);
        set.addCommand(back);
        set.addCommand(ok);
        set.setCommandListener(this);
        readrms();
        setdef();
    }

    /**
     * Reads ints from record 1 until the stream runs past the end, and that IOException ends the
     * loop normally; a 12-byte record yields three indices. If opening without create fails, the
     * fallback writes indices 0 to 49, so all 50 default languages start ticked, and creates the
     * store with that as its first record.
     */
    public void readrms() {
        try {
            rs = RecordStore.openRecordStore("selindx", false);
            ByteArrayInputStream bais = new ByteArrayInputStream(rs.getRecord(1));
            DataInputStream dis = new DataInputStream(bais);
            // The record bytes are already held by the stream, so the store can close before
            // parsing.
            rs.closeRecordStore();
            try {
                while (true) {
                    sel_ind.addElement(Integer.toString(dis.readInt()));
                }
            } catch (IOException ioe) {
                bais = null;
                dis = null;
            }
        } catch (RecordStoreException rse) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            try {
                for (int i = 0; i < op_ind.length; i++) {
                    dos.writeInt(i);
                    sel_ind.addElement(Integer.toString(i));
                }
            } catch (IOException ioe) {
            }
            try {
                rs = RecordStore.openRecordStore("selindx", true);
                rs.addRecord(baos.toByteArray(), 0, baos.toByteArray().length);
                rs.closeRecordStore();
            } catch (RecordStoreException rse1) {
            }
            baos = null;
            dos = null;
        }
    }

    /**
     * Every stored index must stay below op_title.length, or setSelectedIndex on the list throws.
     */
    public void setdef() {
        for (int i = 0; i < sel_ind.size(); i++) {
            set.setSelectedIndex(Integer.parseInt((String) sel_ind.elementAt(i)), true);
        }
    }

    public void start() {
        Main.disp.setCurrent(set);
    }

    /**
     * Walks every row and collects the ticked rows' titles, codes and indices in the same order,
     * so position i of each vector describes one language.
     */
    public void save() {
        int k = 0;
        Vector result_op_title = new Vector();
        Vector result_op_ind = new Vector();
        sel_ind = new Vector();
        for (int i = 0; i < op_ind.length; i++) {
            if (set.isSelected(i) == true) {
                result_op_title.addElement(op_title[i]);
                result_op_ind.addElement(op_ind[i]);
                sel_ind.addElement(Integer.toString(i));
                k++;
            }
        }
        // With nothing ticked, the loop starting at i = 1 stops at once because no row is
        // selected. Only the second default language is kept, and the arrays written below are
        // never empty.
        if (k < 1) {
            for (int i = 1;; i++) {
                if (set.isSelected(i) == false) {
                    result_op_title.addElement(op_title[i]);
                    result_op_ind.addElement(op_ind[i]);
                    sel_ind.addElement(Integer.toString(i));
                    break;
                }
            }
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            for (int i = 0; i < sel_ind.size(); i++) {
                dos.writeInt(Integer.parseInt((String) sel_ind.elementAt(i)));
            }
        } catch (IOException ioe) {
        }
        // Overwrites record 1 of "selindx" so the next construction restores the same ticks.
        try {
            rs = RecordStore.openRecordStore("selindx", false);
            rs.setRecord(1, baos.toByteArray(), 0, baos.toByteArray().length);
            rs.closeRecordStore();
        } catch (RecordStoreException rse) {
        }
        baos = null;
        dos = null;
        baos = new ByteArrayOutputStream();
        dos = new DataOutputStream(baos);
        // Titles go to record 2 and codes to record 1 of the language-array store. Each record is
        // an int count followed by that many UTF strings, the layout and pairing
        // Translator.readrms reads back.
        try {
            dos.writeInt(result_op_title.size());
            for (int i = 0; i < result_op_title.size(); i++) {
                dos.writeUTF((String) result_op_title.elementAt(i));
            }
        } catch (IOException ioe) {
        }
        byte[] data = baos.toByteArray();
        baos = null;
        dos = null;
        try {
            rs = RecordStore.openRecordStore("Ma\u0309ng", false);
            rs.setRecord(2, data, 0, data.length);
            rs.closeRecordStore();
        } catch (RecordStoreException rse) {
        }
        data = null;
        baos = new ByteArrayOutputStream();
        dos = new DataOutputStream(baos);
        try {
            dos.writeInt(result_op_ind.size());
            for (int i = 0; i < result_op_ind.size(); i++) {
                dos.writeUTF((String) result_op_ind.elementAt(i));
            }
        } catch (IOException ioe) {
        }
        data = baos.toByteArray();
        baos = null;
        dos = null;
        try {
            rs = RecordStore.openRecordStore("Ma\u0309ng", false);
            rs.setRecord(1, data, 0, data.length);
            rs.closeRecordStore();
        } catch (RecordStoreException rse) {
        }
        data = null;
        // Order matters: readrms reloads the arrays and clamps from and to into the new lengths
        // before refresh reads from_ind[from] and to_ind[to] for the title.
        Main.translator.readrms();
        Main.translator.refresh();
        Main.translator.start();
    }

    public void set_all(boolean select) {
        for (int i = 0; i < op_ind.length; i++) {
            set.setSelectedIndex(i, select);
        }
    }

    /**
     * back returns to the translator without saving, so unsaved ticks live only on this list until
     * the next save.
     */
    public void commandAction(Command c, Displayable d) {
        if (d == set) {
            if (c == back) {
                Main.translator.start();
            }
            if (c == List.SELECT_COMMAND || c == ok) {
                save();
            }
            if (c == sel_all) {
                set_all(true);
            }
            if (c == des_all) {
                set_all(false);
            }
        }
    }
}
