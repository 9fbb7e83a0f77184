/*
 * Drives the Bearbeiten menu of the running editor through GuiTest: undo, new TKM and GKM
 * vehicles, new reminders and the XML view. Each test starts from the document Main opens, with
 * the tabs Fahrzeug1 and Fahrzeug2, one date and one KM reminder, and "Kommentar" as the comment
 * in Fahrzeug1's first row. The tests show that one Rückgängig undoes a cell edit, a new vehicle
 * or a new reminder, and that an unsaved change adds "*" to the window title.
 */
package sybenia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.JTextArea;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 10 to 15: the Bearbeiten menu. */
class EditMenuTest extends GuiTest {

    /**
     * Writes the comment cell, column 4 of row 0 in Fahrzeug1's table, after selecting its tab.
     */
    void comment(String text) {
        edit(table("Fahrzeug1"), 0, 4, text);
    }

    String comment() {
        return (String) cell(table("Fahrzeug1"), 0, 4);
    }

    @Test
    void rueckgaengigStepsBackOneChangeAtATime(@TempDir Path dir) throws Exception {
        comment("A");
        comment("B");
        // saving records the saved state as one more step
        answering(() -> menu("Datei", "Speichern als ..."), dir.resolve("f.xml").toString(), null);
        // The first undo steps back over the saved state, the second goes from B back to A.
        menu("Bearbeiten", "Rückgängig");
        menu("Bearbeiten", "Rückgängig");
        assertEquals("A", comment());
        // the file still holds "B"
        assertTrue(gui.getTitle().endsWith("f.xml*"));

        comment("C");
        // C was made after undoing, so undoing it returns to A, and one more undo reaches the
        // start value.
        menu("Bearbeiten", "Rückgängig");
        assertEquals("A", comment());
        menu("Bearbeiten", "Rückgängig");
        assertEquals("Kommentar", comment());

        // the selected tab of a new vehicle is past the end of the restored tabs
        answering(() -> menu("Bearbeiten", "Neues GKM-Fahrzeug"), "Polo", OK);
        // Undoing removes the Polo tab, and the selection falls on Fahrzeug2, the last tab left.
        menu("Bearbeiten", "Rückgängig");
        assertEquals(-1, tabs().indexOfTab("Polo"));
        assertEquals("Fahrzeug2", tabs().getTitleAt(tabs().getSelectedIndex()));
    }

    @Test
    void rueckgaengigKeepsTheLast100Changes() {
        for (int i = 1; i <= 105; i++) {
            comment("E" + i);
        }
        for (int i = 0; i < 110; i++) {
            menu("Bearbeiten", "Rückgängig");
        }
        // Only 100 states are kept, E6 to E105, so undos beyond those go no further back than E6.
        assertEquals("E6", comment());
    }

    @Test
    void neuesTkmFahrzeugAsksForAFreeShortName() throws Exception {
        run(() -> tabs().setSelectedIndex(1));
        answering(() -> menu("Bearbeiten", "Neues TKM-Fahrzeug"), null, CANCEL);
        // Cancel and an empty name each add no tab, keep tab 1 selected and leave the title
        // without "*".
        answering(() -> menu("Bearbeiten", "Neues TKM-Fahrzeug"), "", OK);
        assertEquals(2, tabs().getTabCount());
        assertEquals(1, tabs().getSelectedIndex());
        assertEquals("PGR-SR-Editor: neues Dokument", gui.getTitle());

        // "Siebzehn Zeichen!" has 17 characters and brings up Zuviele Zeichen, after which the
        // name is asked for again; "Bus;1" is taken, and its ';' shows as '|' in the tab title.
        assertEquals(List.of("Neues TKM-Fahrzeug", "Zuviele Zeichen", "Neues TKM-Fahrzeug"),
                answering(() -> menu("Bearbeiten", "Neues TKM-Fahrzeug"), "Siebzehn Zeichen!", OK, null, OK, "Bus;1", OK));
        assertEquals("Bus|1", tabs().getTitleAt(tabs().getSelectedIndex()));
        assertEquals("TKM-Fahrzeug", tabs().getToolTipTextAt(tabs().getSelectedIndex()));
        assertEquals(1, table("Bus|1").getRowCount());
        assertTrue(gui.getTitle().endsWith("*"));

        answering(() -> menu("Bearbeiten", "Neues TKM-Fahrzeug"), "Fahrzeug2", OK);
        // A name already in use gets "_2" added.
        assertEquals("Fahrzeug2_2", tabs().getTitleAt(tabs().getSelectedIndex()));
    }

    @Test
    void neuesGkmFahrzeugBecomesTheVehicleOfNewKmReminders() throws Exception {
        answering(() -> menu("Bearbeiten", "Neues GKM-Fahrzeug"), null, CANCEL);
        assertEquals(0, tabs().getSelectedIndex());
        assertEquals("PGR-SR-Editor: neues Dokument", gui.getTitle());

        answering(() -> menu("Bearbeiten", "Neues GKM-Fahrzeug"), "Van", OK);
        assertEquals("Van", tabs().getTitleAt(tabs().getSelectedIndex()));
        assertEquals("GKM-Fahrzeug", tabs().getToolTipTextAt(tabs().getSelectedIndex()));

        menu("Bearbeiten", "Neuer KM-Reminder");
        // The new reminder row names Van, the GKM vehicle just made, not Fahrzeug2.
        assertEquals("Van", cell(table(tableModelKmRmndr.class), 1, 0));
    }

    @Test
    void neuerDateReminderIsOneUndoStepAndKeepsTheTab() {
        run(() -> tabs().setSelectedIndex(1));
        menu("Bearbeiten", "Neuer Date-Reminder");
        JTable t = table(tableModelDateRmndr.class);
        assertEquals(2, t.getRowCount());
        assertEquals("Neuer Reminder", cell(t, 1, 2));
        assertEquals(1, tabs().getSelectedIndex());
        assertTrue(gui.getTitle().endsWith("*"));

        menu("Bearbeiten", "Rückgängig");
        assertEquals(1, table(tableModelDateRmndr.class).getRowCount());
    }

    @Test
    void neuerKmReminderNeedsAGkmVehicle() throws Exception {
        run(() -> tabs().setSelectedIndex(1));
        menu("Bearbeiten", "Neuer KM-Reminder");
        JTable t = table(tableModelKmRmndr.class);
        // A new KM reminder names Fahrzeug2, shows 1.000 and has the text Neuer Reminder.
        assertEquals(List.of("Fahrzeug2", "1.000", "Neuer Reminder"), List.of(cell(t, 1, 0), cell(t, 1, 1), cell(t, 1, 2)));
        assertEquals(1, tabs().getSelectedIndex());
        assertTrue(gui.getTitle().endsWith("*"));
        menu("Bearbeiten", "Rückgängig");
        assertEquals(1, table(tableModelKmRmndr.class).getRowCount());

        closeTab("Fahrzeug2");
        // With Fahrzeug2 closed, no GKM vehicle is left: a message comes instead of a row, and the
        // table is empty, so deleting the vehicle also dropped its reminder.
        assertEquals(List.of("Kein GKM-Fahrzeug vorhanden"), answering(() -> menu("Bearbeiten", "Neuer KM-Reminder"), null, OK));
        assertEquals(0, table(tableModelKmRmndr.class).getRowCount());
    }

    @Test
    void aktuellesXmlShowsTheDocumentWithoutIds() {
        comment("Tanken");
        menu("Bearbeiten", "aktuelles XML anzeigen");
        String xml = null;
        // The XML view is found among the showing dialogs by its title.
        for (Window w : Window.getWindows()) {
            if (w.isShowing() && w instanceof JDialog && "Aktueller XML-Inhalt:".equals(((JDialog) w).getTitle())) {
                xml = find((JDialog) w, JTextArea.class).get(0).getText();
            }
        }
        assertTrue(xml.contains("<db name=\"tkm_Fahrzeug1\">"));
        assertTrue(xml.contains(";Tanken</entry>"));
        assertFalse(xml.contains("id="));
    }
}
