/*
 * Drives the Datei menu of the running editor: Neu, Öffnen, Speichern, Speichern als, the recent
 * files, CSV export and Beenden. The tests check the window title, the files in a JUnit temp
 * folder and the stored Preferences. The title reads "PGR-SR-Editor: " followed by the current
 * path or "neues Dokument", with "*" added while a change is unsaved. Each file action answers the
 * file chooser with a typed path.
 */
package sybenia;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 3 to 9: the Datei menu. */
class FileMenuTest extends GuiTest {

    void comment(String text) {
        edit(table("Fahrzeug1"), 0, 4, text);
    }

    String comment() {
        return (String) cell(table("Fahrzeug1"), 0, 4);
    }

    /**
     * Types the path into the file chooser and presses its default button.
     */
    void saveAs(File file) throws Exception {
        answering(() -> menu("Datei", "Speichern als ..."), file.getPath(), null);
    }

    /**
     * After the chooser, a second dialog such as the parser error gets its default button and
     * appears at index 1 of the returned titles.
     */
    List<String> open(File file) throws Exception {
        return answering(() -> menu("Datei", "Öffnen ..."), file.getPath(), null, null, null);
    }

    @Test
    void neuAsksWhenUnsavedThenStartsOver() throws Exception {
        comment("Tanken");

        // With unsaved changes Neu asks first: Cancel keeps the edit, and OK starts over with the
        // start document.
        assertEquals(List.of("Neues Dokument anlegen?"), answering(() -> menu("Datei", "Neu"), null, CANCEL));
        assertEquals("Tanken", comment());

        answering(() -> menu("Datei", "Neu"), null, OK);
        assertEquals("Kommentar", comment());
        assertEquals("PGR-SR-Editor: neues Dokument", gui.getTitle());
    }

    @Test
    void oeffnenLoadsASavedFileAndShowsTheParserErrorForOthers(@TempDir Path dir) throws Exception {
        File saved = dir.resolve("fuel.xml").toFile();
        comment("Tanken");
        saveAs(saved);
        // No answers are needed: after saving nothing is unsaved, so Neu asks nothing.
        answering(() -> menu("Datei", "Neu"));
        comment("ungespeichert");

        assertEquals(List.of("Neues Dokument öffnen?"), answering(() -> menu("Datei", "Öffnen ..."), null, CANCEL));
        assertEquals("ungespeichert", comment());

        answering(() -> menu("Datei", "Öffnen ..."), null, OK, saved.getPath(), null);
        assertEquals("Tanken", comment());
        assertEquals("PGR-SR-Editor: " + saved.getPath(), gui.getTitle());
        // The recent list shows a number and the file name, not the path.
        assertEquals(List.of("1 fuel.xml"), recentFiles());

        File other = dir.resolve("other.xml").toFile();
        Files.writeString(other.toPath(), "kein XML");
        // Plain text fails to parse, and the error dialog is titled SAXException.
        assertEquals("SAXException", open(other).get(1));
        // the document and its file stay
        comment("danach");
        assertEquals("PGR-SR-Editor: " + saved.getPath() + "*", gui.getTitle());
    }

    @Test
    void speichernWritesUtf8AndKeepsTheOldFileAsBackup(@TempDir Path dir) throws Exception {
        File file = dir.resolve("fuel.xml").toFile();
        File backup = dir.resolve("~fuel.xml").toFile();
        // with no current file Speichern is Speichern als
        answering(() -> menu("Datei", "Speichern"), file.getPath(), null);
        byte[] first = Files.readAllBytes(file.toPath());

        comment("Ölwechsel");
        assertTrue(gui.getTitle().endsWith("*"));
        menu("Datei", "Speichern");
        assertEquals("PGR-SR-Editor: " + file.getPath(), gui.getTitle());
        // Each Speichern first keeps the old bytes of the file in "~" plus its name in the same
        // folder: the second save backs up the first file, and the third backs up the second.
        assertArrayEquals(first, Files.readAllBytes(backup.toPath()));

        byte[] second = Files.readAllBytes(file.toPath());
        comment("Reifen");
        menu("Datei", "Speichern");
        assertArrayEquals(second, Files.readAllBytes(backup.toPath()));

        // Opening the backup brings up only the chooser and loads Ölwechsel, the content of the
        // second save.
        assertEquals(List.of("Öffnen"), open(backup));
        assertEquals("Ölwechsel", comment());
    }

    @Test
    void speichernAlsAddsXmlAndMakesItTheCurrentFile(@TempDir Path dir) throws Exception {
        saveAs(dir.resolve("plan").toFile());
        // The missing .xml is added, so plan is written as plan.xml.
        File file = dir.resolve("plan.xml").toFile();
        assertTrue(file.exists());

        comment("Tanken");
        assertEquals("PGR-SR-Editor: " + file.getPath() + "*", gui.getTitle());
        // a file that can't be written is reported, and the document stays unsaved
        Files.createDirectory(dir.resolve("ordner.xml"));
        // ordner becomes ordner.xml, which is a folder, so writing fails with
        // FileNotFoundException.
        assertEquals("FileNotFoundException", answering(() -> menu("Datei", "Speichern als ..."), dir.resolve("ordner").toString(), null).get(1));
        assertEquals("PGR-SR-Editor: " + file.getPath() + "*", gui.getTitle());
        assertEquals(List.of("Neues Dokument anlegen?"), answering(() -> menu("Datei", "Neu"), null, CANCEL));
        // The failed save left plan.xml as the current file, so Speichern writes there and makes
        // ~plan.xml.
        menu("Datei", "Speichern");
        assertTrue(dir.resolve("~plan.xml").toFile().exists());
        assertTrue(Files.readString(file.toPath()).contains("Tanken"));
    }

    @Test
    void zuletztGeoeffneteDateienKeepsFourReadableFilesAcrossRuns(@TempDir Path dir) throws Exception {
        File a = dir.resolve("a.xml").toFile();
        saveAs(a);
        for (String name : new String[] { "b.xml", "c.xml", "d.xml", "e.xml" }) {
            Files.copy(a.toPath(), dir.resolve(name));
        }
        for (String name : new String[] { "a.xml", "b.xml", "c.xml", "d.xml", "e.xml", "c.xml" }) {
            open(dir.resolve(name).toFile());
        }
        // Opened in turn: a, b, c, d, e, c. The newest comes first, c moves up instead of being
        // listed twice, and a drops off because only four are kept.
        assertEquals(List.of("1 c.xml", "2 e.xml", "3 d.xml", "4 b.xml"), recentFiles());

        Files.delete(dir.resolve("d.xml"));
        menu("Datei", "Zuletzt geöffnete Dateien", "4 b.xml");
        assertEquals("PGR-SR-Editor: " + dir.resolve("b.xml"), gui.getTitle());
        // The deleted d.xml no longer appears, and b moves to the top.
        assertEquals(List.of("1 b.xml", "2 c.xml", "3 e.xml"), recentFiles());

        comment("ungespeichert");
        assertEquals(List.of("Neues Dokument öffnen?"), answering(() -> menu("Datei", "Zuletzt geöffnete Dateien", "2 c.xml"), null, CANCEL));
        assertEquals("ungespeichert", comment());
        answering(() -> menu("Datei", "Beenden"), null, CANCEL);
        closeWindows();
        // A fresh start without clearing Preferences shows the same list; gui then points at the
        // new window, so closeWindows disposes it.
        Main.main(new String[0]);
        gui = shownEditor();
        assertEquals(List.of("1 b.xml", "2 c.xml", "3 e.xml"), recentFiles());
    }

    List<String> recentFiles() {
        List<String> names = new ArrayList<>();
        JMenu recent = (JMenu) item("Datei", "Zuletzt geöffnete Dateien");
        for (int i = 0; i < recent.getItemCount(); i++) {
            JMenuItem it = recent.getItem(i);
            names.add(it.getText());
        }
        return names;
    }

    @Test
    void exportWritesTheCsvLines(@TempDir Path dir) throws Exception {
        answering(() -> menu("Datei", "Export als *.csv"), dir.resolve("daten").toString(), null);

        // The CSV is read in the platform's default charset, so the export is expected to use that
        // charset.
        List<String> lines = Files.readAllLines(dir.resolve("daten.csv"), Charset.defaultCharset());
        assertTrue(lines.get(0).startsWith("# Erstellt mit PGR-SR-Editor, "));
        // The start document's zero values show as 0,00 and the GKM distance as 0; the KM reminder
        // keeps 1000 without the dot shown in the table.
        assertTrue(lines.stream().anyMatch(l -> l.startsWith("TKM-Fahrzeug;Fahrzeug1;0;") && l.endsWith(";0,00;0,00;0,00;Kommentar")));
        assertTrue(lines.stream().anyMatch(l -> l.startsWith("GKM-Fahrzeug;Fahrzeug2;0;") && l.endsWith(";0;0,00;0,00;Kommentar")));
        assertTrue(lines.stream().anyMatch(l -> l.startsWith("Datums-Erinnerer;") && l.endsWith(";4;Fahrzeug1")));
        assertTrue(lines.contains("KM-Erinnerer;Fahrzeug2;1000;KM-Erinnerung"));
    }

    @Test
    void beendenAsksWhenUnsavedAndStoresTheWindowBounds() throws Exception {
        comment("Tanken");
        run(() -> gui.setBounds(20, 30, 640, 480));
        // Lets the events of the resize run before Beenden is chosen.
        sync();

        // Cancelling Beenden keeps the window open, yet the bounds are already stored under x_loc,
        // y_loc, width and height.
        assertEquals(List.of("Programm schließen?"), answering(() -> menu("Datei", "Beenden"), null, CANCEL));
        assertTrue(gui.isDisplayable());
        Preferences prefs = Preferences.userNodeForPackage(SREditorGUI.class);
        assertEquals(List.of(20, 30, 640, 480), List.of(prefs.getInt("x_loc", 0), prefs.getInt("y_loc", 0),
                prefs.getInt("width", 0), prefs.getInt("height", 0)));

        // Closing the window through a WINDOW_CLOSING event asks the same question.
        assertEquals(List.of("Programm schließen?"), answering(() -> run(() ->
                gui.dispatchEvent(new WindowEvent(gui, WindowEvent.WINDOW_CLOSING))), null, CANCEL));
        assertTrue(gui.isDisplayable());
    }
}
