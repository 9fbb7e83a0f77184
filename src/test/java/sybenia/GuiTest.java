package sybenia;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

/**
 * Base of the GUI tests: starts the editor as Main does, clicks menu items and table cells, and
 * answers modal dialogs from a helper thread.
 */
abstract class GuiTest {

    static final String OK = UIManager.getString("OptionPane.okButtonText");
    static final String CANCEL = UIManager.getString("OptionPane.cancelButtonText");
    static final DOMWorkers dom = new DOMWorkers();

    SREditorGUI gui;

    @BeforeEach
    void startEditor() throws Exception {
        Preferences.userNodeForPackage(SREditorGUI.class).clear();
        Main.main(new String[0]);
        gui = shownEditor();
    }

    /** The editor window that the program opened. */
    static SREditorGUI shownEditor() {
        SREditorGUI shown = edt(() -> {
            SREditorGUI found = null;
            for (Frame f : Frame.getFrames()) {
                if (f instanceof SREditorGUI && f.isDisplayable()) {
                    found = (SREditorGUI) f;
                }
            }
            return found;
        });
        sync();
        return shown;
    }

    @AfterEach
    void closeWindows() {
        run(() -> {
            gui.dispose();
            for (Window w : Window.getWindows()) {
                if (w.isShowing()) {
                    w.dispose();
                }
            }
        });
    }

    static <T> T edt(Callable<T> c) {
        Object[] result = new Object[1];
        run(() -> {
            try {
                result[0] = c.call();
            } catch (Exception ex) {
                throw new RuntimeException(ex);
            }
        });
        @SuppressWarnings("unchecked")
        T t = (T) result[0];
        return t;
    }

    static void run(Runnable r) {
        try {
            SwingUtilities.invokeAndWait(r);
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    /** Lets the events queued so far run. */
    static void sync() {
        run(() -> { });
        run(() -> { });
    }

    /** The menu item found by its path of texts through getJMenuBar(). */
    JMenuItem item(String... path) {
        MenuElement element = gui.getJMenuBar();
        for (String text : path) {
            MenuElement[] children = element instanceof JMenu ? ((JMenu) element).getPopupMenu().getSubElements() : element.getSubElements();
            for (MenuElement c : children) {
                if (((JMenuItem) c).getText().equals(text)) {
                    element = c;
                }
            }
        }
        return (JMenuItem) element;
    }

    /** Clicks the menu item found by its path of texts. */
    void menu(String... path) {
        JMenuItem item = item(path);
        run(item::doClick);
        sync();
    }

    /**
     * Runs the action while a helper thread answers the modal dialogs it opens, in order: each
     * answer is the text typed into the dialog's text field (null for none) and the button pressed
     * (null for the default button). Dialogs beyond the answers get the default button. Returns
     * the dialogs' titles.
     */
    static List<String> answering(Runnable action, String... answers) throws InterruptedException {
        List<String> titles = new ArrayList<>();
        List<Window> seen = new ArrayList<>(Arrays.asList(Window.getWindows()));
        AtomicBoolean done = new AtomicBoolean();
        Thread helper = new Thread(() -> {
            int a = 0;
            for (long end = System.currentTimeMillis() + 20000; !done.get() && System.currentTimeMillis() < end; sleep(50)) {
                for (Window w : Window.getWindows()) {
                    if (w instanceof JDialog && w.isShowing() && !seen.contains(w)) {
                        seen.add(w);
                        JDialog d = (JDialog) w;
                        String text = a < answers.length ? answers[a] : null;
                        String button = a < answers.length ? answers[a + 1] : null;
                        a += 2;
                        run(() -> {
                            titles.add(d.getTitle());
                            if (text != null) {
                                find(d, JTextField.class).get(0).setText(text);
                            }
                            AbstractButton b = d.getRootPane().getDefaultButton();
                            for (AbstractButton candidate : find(d, AbstractButton.class)) {
                                if (button != null && button.equals(candidate.getText())) {
                                    b = candidate;
                                }
                            }
                            b.doClick();
                        });
                    }
                }
            }
        });
        helper.start();
        action.run();
        done.set(true);
        helper.join();
        sync();
        return titles;
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException ex) {
            throw new RuntimeException(ex);
        }
    }

    /** The components of a type below a container, depth first. */
    static <T> List<T> find(Container root, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component c : root.getComponents()) {
            if (type.isInstance(c)) {
                found.add(type.cast(c));
            }
            if (c instanceof Container) {
                found.addAll(find((Container) c, type));
            }
        }
        return found;
    }

    JTabbedPane tabs() {
        return find(gui.getContentPane(), JTabbedPane.class).get(0);
    }

    /** The vehicle's table, after its tab is selected. */
    JTable table(String fhzg) {
        run(() -> tabs().setSelectedIndex(tabs().indexOfTab(fhzg)));
        return gui.fhzgJTables.get(fhzg);
    }

    /** The reminder table whose model has the given class. */
    JTable table(Class<?> modelClass) {
        for (JTable t : find(gui.getContentPane(), JTable.class)) {
            if (modelClass.isInstance(t.getModel())) {
                return t;
            }
        }
        return null;
    }

    /** Clicks the close button on the vehicle's tab. */
    void closeTab(String fhzg) {
        run(() -> find((Container) tabs().getTabComponentAt(tabs().indexOfTab(fhzg)), AbstractButton.class).get(0).doClick());
        sync();
    }

    static void clickCell(JTable t, int row, int column) {
        run(() -> {
            Rectangle r = t.getCellRect(row, column, true);
            t.dispatchEvent(new MouseEvent(t, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
                    r.x + r.width / 2, r.y + r.height / 2, 1, false, MouseEvent.BUTTON1));
        });
        sync();
    }

    /** Edits a cell through its editor: text typed, a spinner date or a combo box item chosen. */
    static void edit(JTable t, int row, int column, Object value) {
        run(() -> {
            t.editCellAt(row, column);
            Component c = t.getEditorComponent();
            if (c instanceof JSpinner && value instanceof String) {
                ((JSpinner.DefaultEditor) ((JSpinner) c).getEditor()).getTextField().setText((String) value);
            } else if (c instanceof JSpinner) {
                ((JSpinner) c).setValue(value);
            } else if (c instanceof JComboBox) {
                ((JComboBox<?>) c).setSelectedItem(value);
            } else {
                ((JTextField) c).setText((String) value);
                if (c instanceof JFormattedTextField) {
                    try {
                        ((JFormattedTextField) c).commitEdit();
                    } catch (java.text.ParseException ex) {
                        throw new RuntimeException(ex);
                    }
                }
            }
            // a combo box stops the editing itself when an item is chosen
            if (t.isEditing()) {
                t.getCellEditor().stopCellEditing();
            }
        });
        sync();
    }

    static Object cell(JTable t, int row, int column) {
        return edt(() -> t.getValueAt(row, column));
    }

    /** The live document of the editor. */
    static org.w3c.dom.Document doc() throws Exception {
        java.lang.reflect.Field f = SREditorGUI.class.getDeclaredField("xmlDoc");
        f.setAccessible(true);
        return (org.w3c.dom.Document) f.get(null);
    }

    static Vector<String> entries(String db) throws Exception {
        return dom.getDBEntrys(doc(), db);
    }
}
