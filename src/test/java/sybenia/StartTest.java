/*
 * Tests the program's two entry points, Splash.main and Main.main, with each test making its own
 * start. The splash test finds the splash window, checks its image size and checks that the window
 * is no longer displayable once the editor shows. The other test seeds the stored window bounds in
 * the user preferences of SREditorGUI's package. It then checks that the editor opens at those
 * bounds with its startup document: two vehicles, one reminder of each kind, and a disabled
 * recent-files item.
 */
package sybenia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Rectangle;
import java.awt.Window;
import java.util.prefs.Preferences;

import javax.swing.JLabel;
import javax.swing.JWindow;

import org.junit.jupiter.api.Test;

/** Jobs 1 and 2: the program's two starts. */
class StartTest extends GuiTest {

    /**
     * The empty body keeps the inherited startEditor from doing anything here, so the editor runs
     * only from the main call inside each test.
     */
    @Override
    void startEditor() {
        // each test starts the program itself
    }

    @Test
    void splashShowsItsImageThenTheEditor() {
        Splash.main(new String[0]);
        gui = shownEditor();

        JWindow splash = null;
        for (Window w : Window.getWindows()) {
            // The splash is recognised as a JWindow that holds a JLabel; the last such window
            // wins.
            if (w instanceof JWindow && !find((JWindow) w, JLabel.class).isEmpty()) {
                splash = (JWindow) w;
            }
        }
        JLabel image = find(splash, JLabel.class).get(0);
        assertEquals(500, image.getIcon().getIconWidth());
        assertEquals(270, image.getIcon().getIconHeight());
        // A window that is not displayable has been disposed, not just hidden.
        assertFalse(splash.isDisplayable());
        assertTrue(gui.isShowing());
    }

    @Test
    void mainOpensTheStartupDocumentWhereTheWindowWasLeft() throws Exception {
        Preferences prefs = Preferences.userNodeForPackage(SREditorGUI.class);
        // clear drops keys left by earlier runs, so only the four bounds below are read.
        prefs.clear();
        prefs.putInt("x_loc", 30);
        prefs.putInt("y_loc", 40);
        prefs.putInt("width", 800);
        prefs.putInt("height", 600);

        Main.main(new String[0]);
        gui = shownEditor();

        // The expected rectangle mirrors the preferences: x_loc 30, y_loc 40, width 800, height
        // 600.
        assertEquals(new Rectangle(30, 40, 800, 600), edt(gui::getBounds));
        assertEquals("PGR-SR-Editor: neues Dokument", gui.getTitle());
        assertEquals(2, tabs().getTabCount());
        assertEquals("Fahrzeug1", tabs().getTitleAt(0));
        assertEquals("TKM-Fahrzeug", tabs().getToolTipTextAt(0));
        assertEquals("Fahrzeug2", tabs().getTitleAt(1));
        assertEquals("GKM-Fahrzeug", tabs().getToolTipTextAt(1));
        // The startup document holds one date reminder and one km reminder, and that km reminder
        // names Fahrzeug2.
        assertEquals(1, table(tableModelDateRmndr.class).getRowCount());
        assertEquals("Fahrzeug2", cell(table(tableModelKmRmndr.class), 0, 0));
        assertFalse(item("Datei", "Zuletzt geöffnete Dateien").isEnabled());
    }
}
