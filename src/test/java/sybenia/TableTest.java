/*
 * Tests the vehicle and reminder tables of a running editor. Each cell edit is checked in the
 * rendered cells and in the stored entries of the named database. There, fields are joined by ';',
 * so a ';' typed in a comment is stored as '|', and "600,30" km is stored as 60030. The tests also
 * cover the add and delete buttons in columns 5 and 6, tab close buttons, copying the selected
 * rows, date-ordered sorting with tooltips, and a title that shows the path and unsaved mark and
 * is shortened when the window narrows. Several tests first click column 5 to add a row above the
 * existing one.
 */
package sybenia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.table.JTableHeader;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 18 to 26: the tables, their buttons and the window title. */
class TableTest extends GuiTest {

    /**
     * Parsing with the editor's own format makes the expected epoch milliseconds match the pattern
     * and time zone of the stored value.
     */
    static long time(String dateTime) throws Exception {
        return SREditorGUI.sdfDateTimeFormat.parse(dateTime).getTime();
    }

    @Test
    void tkmTableWritesEachEditAndComputesVerbrauch() throws Exception {
        JTable t = table("Fahrzeug1");
        // A Date object is passed as the edited value, as a date cell editor would pass it.
        edit(t, 0, 0, SREditorGUI.sdfDateTimeFormat.parse("24.12.2026 - 18:30"));
        // text that is no date leaves the date as it was
        edit(t, 0, 0, "abc");
        edit(t, 0, 1, "600,30");
        // Verbrauch waits for a positive Liter
        assertEquals("0,00", cell(t, 0, 3));
        // With 600,30 km, 45 liters give 45 / 600.30 × 100 = 7.496, shown as 7,50.
        edit(t, 0, 2, "45");
        edit(t, 0, 4, "Urlaub;Fahrt");

        assertEquals(List.of("24.12.2026 - 18:30", "600,30", "45,00", "7,50"), List.of(cell(t, 0, 0), cell(t, 0, 1), cell(t, 0, 2), cell(t, 0, 3)));
        // The stored line holds the time in milliseconds, km and liters in hundredths (60030,
        // 4500), the Verbrauch text, and the comment with its ';' turned into '|'.
        assertEquals(List.of(time("24.12.2026 - 18:30") + ";60030;4500;7,50;Urlaub|Fahrt"), entries("tkm_Fahrzeug1"));
        assertTrue(gui.getTitle().endsWith("*"));
    }

    @Test
    void gkmTableWritesEachEditAndComputesVerbrauchFromThePreviousKmStand() throws Exception {
        clickCell(table("Fahrzeug2"), 0, 5);
        JTable t = table("Fahrzeug2");
        edit(t, 0, 1, "10500");
        edit(t, 0, 4, "Tanken");
        // The regex allows any time value, because the new row's date is whatever the button set.
        assertTrue(entries("gkm_Fahrzeug2").get(0).matches("\\d+;10500;000;0,00;Tanken"));

        edit(t, 0, 2, "40,30");
        // In a GKM table, Verbrauch comes from the km difference to the next older row, so this
        // value changes when row 1 is edited below.
        assertEquals("0,38", cell(t, 0, 3));
        // the oldest entry has no Verbrauch; the next later one is computed again
        edit(t, 1, 1, "10000");
        assertEquals("-,--", cell(t, 1, 3));
        // With row 1 at 10000 km, 10500 − 10000 = 500 km, and 40,30 / 500 × 100 = 8,06.
        assertEquals("8,06", cell(t, 0, 3));
        assertTrue(entries("gkm_Fahrzeug2").get(0).matches("\\d+;10500;4030;8,06;Tanken"));
        assertTrue(entries("gkm_Fahrzeug2").get(1).matches("\\d+;10000;000;-,--;Kommentar"));

        edit(t, 0, 4, "a;b");
        assertTrue(entries("gkm_Fahrzeug2").get(0).endsWith(";a|b"));
    }

    @Test
    void rowButtonsInsertAboveAndDeleteAlsoWhenSorted() throws Exception {
        clickCell(table("Fahrzeug1"), 0, 5);
        JTable t = table("Fahrzeug1");
        assertEquals(List.of("Neuer Eintrag", "Kommentar"), List.of(cell(t, 0, 4), cell(t, 1, 4)));

        // Sorting by the comment column puts "Kommentar" first, so view row 0 becomes model row 1.
        run(() -> t.getRowSorter().toggleSortOrder(4));
        assertEquals("Kommentar", cell(t, 0, 4));
        // The delete button on view row 0 must remove "Kommentar", not the model's row 0; the one
        // remaining entry proves that the view index was converted.
        clickCell(t, 0, 6);
        assertEquals(1, entries("tkm_Fahrzeug1").size());
        assertTrue(entries("tkm_Fahrzeug1").get(0).endsWith(";Neuer Eintrag"));

        // the last row of a GKM vehicle takes the vehicle and its km reminders with it
        clickCell(table("Fahrzeug2"), 0, 6);
        assertEquals(-1, tabs().indexOfTab("Fahrzeug2"));
        assertEquals(0, table(tableModelKmRmndr.class).getRowCount());
    }

    @Test
    void tabCloseButtonDeletesTheVehicle() throws Exception {
        // The new GKM vehicle is named "Van" through the dialog answer.
        answering(() -> menu("Bearbeiten", "Neues GKM-Fahrzeug"), "Van", OK);
        menu("Bearbeiten", "Neuer KM-Reminder");
        closeTab("Fahrzeug2");
        assertEquals(2, tabs().getTabCount());
        assertFalse(dom.ifDB(doc(), "gkm_Fahrzeug2"));
        // Van's km reminder stays and takes edits
        edit(table(tableModelKmRmndr.class), 0, 2, "Inspektion");
        // The km reminder is stored as vehicle;text;km, here with its initial 1000 km.
        assertEquals(List.of("Van;Inspektion;1000"), entries("SR-km_rmnd"));

        closeTab("Fahrzeug1");
        assertEquals(1, tabs().getTabCount());
        // Once the last TKM vehicle is closed, the SR-tkm_fhzgs database is gone too.
        assertFalse(dom.ifDB(doc(), "SR-tkm_fhzgs"));
    }

    @Test
    void dateReminderTableWritesEditsAndDeletes() throws Exception {
        menu("Bearbeiten", "Neuer Date-Reminder");
        // Column 3 is the delete button: it removes view row 0, so the remaining reminder moves to
        // row 0.
        clickCell(table(tableModelDateRmndr.class), 0, 3);
        // the reminder that moved up takes the edits
        JTable t = table(tableModelDateRmndr.class);
        edit(t, 0, 0, SREditorGUI.sdfDateFormat.parse("01.03.2027"));
        edit(t, 0, 1, "12");
        edit(t, 0, 2, "TÜV;AU");
        edit(t, 0, 0, "abc");
        assertEquals("01.03.2027", cell(t, 0, 0));
        // The date reminder is stored as comment;date in milliseconds;lead time, with ';' in the
        // comment stored as '|'.
        assertEquals(List.of("TÜV|AU;" + SREditorGUI.sdfDateFormat.parse("01.03.2027").getTime() + ";12"), entries("SR-date_rmnd"));

        clickCell(t, 0, 3);
        assertEquals(0, table(tableModelDateRmndr.class).getRowCount());
        // Deleting the last date reminder also removes its database.
        assertFalse(dom.ifDB(doc(), "SR-date_rmnd"));
    }

    @Test
    void kmReminderTableWritesEditsAndDeletes() throws Exception {
        answering(() -> menu("Bearbeiten", "Neues GKM-Fahrzeug"), "Van", OK);
        menu("Bearbeiten", "Neuer KM-Reminder");
        // Deleting row 0 leaves a single km reminder, which the edits then rename and retarget.
        clickCell(table(tableModelKmRmndr.class), 0, 3);
        JTable t = table(tableModelKmRmndr.class);
        edit(t, 0, 0, "Van");
        edit(t, 0, 1, "15000");
        edit(t, 0, 2, "Inspektion");
        assertEquals(List.of("Van;Inspektion;15000"), entries("SR-km_rmnd"));

        clickCell(t, 0, 3);
        assertEquals(0, table(tableModelKmRmndr.class).getRowCount());
    }

    static String copy(JTable t) throws Exception {
        // This finds the action bound to ctrl C in the table's ancestor input map and calls it
        // directly, so no key event or focus is needed; the text is then read back from the system
        // clipboard.
        run(() -> t.getActionMap().get(t.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).get(KeyStroke.getKeyStroke("ctrl C")))
                .actionPerformed(new ActionEvent(t, ActionEvent.ACTION_PERFORMED, "copy")));
        return (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
    }

    @Test
    void copyPutsTheSelectedRowsDataOnTheClipboard() throws Exception {
        clickCell(table("Fahrzeug1"), 0, 5);
        JTable t = table("Fahrzeug1");
        run(() -> t.setRowSelectionInterval(0, 1));
        String date = (String) cell(t, 1, 0);
        // The copied text has tab-separated cells, one newline-terminated line per selected row,
        // no button columns, and numbers with two decimals.
        assertEquals(cell(t, 0, 0) + "\t0,00\t0,00\t0,00\tNeuer Eintrag\n" + date + "\t0,00\t0,00\t0,00\tKommentar\n", copy(t));

        JTable reminders = table(tableModelKmRmndr.class);
        run(() -> reminders.setRowSelectionInterval(0, 0));
        // The km value 1000 is copied in its displayed form with a grouping dot, 1.000.
        assertEquals("Fahrzeug2\t1.000\tKM-Erinnerung\n", copy(reminders));
    }

    @Test
    void dateColumnsSortInDateOrderAndShowTooltips(@TempDir Path dir) throws Exception {
        clickCell(table("Fahrzeug1"), 0, 5);
        JTable t = table("Fahrzeug1");
        edit(t, 0, 0, SREditorGUI.sdfDateTimeFormat.parse("05.01.2027 - 10:00"));
        edit(t, 1, 0, SREditorGUI.sdfDateTimeFormat.parse("20.12.2026 - 10:00"));

        JTableHeader header = t.getTableHeader();
        // Clicking header column 0 sorts by date, which puts 20.12.2026 before 05.01.2027, the
        // reverse of plain text order.
        run(() -> header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
                header.getHeaderRect(0).x + 5, 5, 1, false, MouseEvent.BUTTON1)));
        assertEquals("20.12.2026 - 10:00", cell(t, 0, 0));
        // The cell tooltip gives the full weekday, month name and seconds of the date.
        assertEquals("Sonntag, 20.Dezember.2026 - 10:00:00 Uhr",
                edt(() -> ((JComponent) t.prepareRenderer(t.getCellRenderer(0, 0), 0, 0)).getToolTipText()));

        JTableHeader reminderHeader = table(tableModelDateRmndr.class).getTableHeader();
        // The header tooltip is chosen per column; here it is the one for reminder column 1.
        assertEquals("Vorlauf (in Wochen) ab dem der Reminder angezeigt wird", edt(() -> reminderHeader.getToolTipText(
                new MouseEvent(reminderHeader, MouseEvent.MOUSE_MOVED, 0, 0, reminderHeader.getHeaderRect(1).x + 5, 5, 0, false))));

        // a file may hold a vehicle without entries; its table sorts too
        File file = dir.resolve("leer.xml").toFile();
        answering(() -> menu("Datei", "Speichern als ..."), file.getPath(), null);
        // The lazy, dot-all match runs to the first </db> after the tkm_Fahrzeug1 tag, and $1
        // keeps that tag, which leaves the vehicle's database with no entries.
        Files.writeString(file.toPath(), Files.readString(file.toPath()).replaceFirst("(<db name=\"tkm_Fahrzeug1\">)(?s:.*?)</db>", "$1</db>"));
        answering(() -> menu("Datei", "Öffnen ..."), file.getPath(), null);
        JTable empty = table("Fahrzeug1");
        // Sorting a table with no rows must not fail; the row count stays 0.
        run(() -> empty.getRowSorter().toggleSortOrder(1));
        assertEquals(0, empty.getRowCount());
    }

    @Test
    void titleShowsThePathUnsavedMarkAndShortensIt(@TempDir Path dir) throws Exception {
        File file = dir.resolve("erster-ordner/zweiter-ordner/dritter-ordner/plan.xml").toFile();
        file.getParentFile().mkdirs();
        // At 1600 px wide, the full path fits in the title.
        run(() -> gui.setSize(1600, 500));
        answering(() -> menu("Datei", "Speichern als ..."), file.getPath(), null);
        assertEquals("PGR-SR-Editor: " + file.getPath(), gui.getTitle());
        edit(table("Fahrzeug1"), 0, 4, "Tanken");
        assertEquals("PGR-SR-Editor: " + file.getPath() + "*", gui.getTitle());

        // At 400 px the title keeps its leading "/..." and the file name with its unsaved mark;
        // sync lets the resize handling finish first.
        run(() -> gui.setSize(400, 500));
        sync();
        assertTrue(gui.getTitle().startsWith("PGR-SR-Editor: /..."));
        assertTrue(gui.getTitle().endsWith("/plan.xml*"));
    }
}
