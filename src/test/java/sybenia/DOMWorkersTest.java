/*
 * Checks the DOMWorkers document rules without the GUI. Each test builds a document through doc,
 * changes it with the id-, text- and db-based calls, and reads the entries back. The tests cover
 * position ids, copies that change on their own, the XML string written to a UTF-8 file and loaded
 * again, and the CSV lines.
 */
package sybenia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;

/** The document rules that the jobs rest on. */
class DOMWorkersTest {

    final DOMWorkers dom = new DOMWorkers();

    /**
     * Builds a root pgr_sr_dbs, version 1, with one db that holds the given entries in order; with
     * no entries the db stays empty.
     */
    Document doc(String db, String... entries) {
        Document d = dom.makeXmlDoc("pgr_sr_dbs", "1");
        dom.makeDB(d, db);
        for (String e : entries) {
            dom.makeDBEntry(d, db, e);
        }
        return d;
    }

    /**
     * Each entry array holds the text at 0 and the id at 1, so {"a", "0"} becomes "0:a", and one
     * list comparison checks order and ids together.
     */
    static List<String> idEd(Vector<String[]> entries) {
        return entries.stream().map(e -> e[1] + ":" + e[0]).toList();
    }

    @Test
    void entriesAreFoundByTheirPositionIds() {
        Document d = doc("db", "a", "b", "c");
        assertEquals(List.of("0:a", "1:b", "2:c"), idEd(dom.getDBEntrysIDed(d, "db")));

        // Inserting at id 1 puts x before b, and the list read back numbers b and c on as 2 and 3.
        dom.makeDBEntryAtID(d, "db", "1", "x");
        assertEquals(List.of("0:a", "1:x", "2:b", "3:c"), idEd(dom.getDBEntrysIDed(d, "db")));
        dom.updateDBEntryWithID(d, "db", "2", "B");
        dom.delDBEntryWithID(d, "db", "0");
        // the ids stay until idAllEntrys numbers them again
        assertEquals(List.of("1:x", "2:B", "3:c"), idEd(dom.getDBEntrysIDed(d, "db")));
        dom.idAllEntrys(d);
        assertEquals("x", dom.getDBEntryWithID(d, "db", "0"));

        // The db now holds x, B, c and a second c; deleteEntry goes by text, and the count of 2
        // shows that both c entries went.
        dom.makeDBEntry(d, "db", "c");
        dom.deleteEntry(d, "db", "c");
        assertEquals(2, dom.getEntrysCount(d, "db"));
        dom.deleteDB(d, "db");
        assertFalse(dom.ifDB(d, "db"));
        // A missing db counts -1, not 0.
        assertEquals(-1, dom.getEntrysCount(d, "db"));
    }

    @Test
    void aCopyChangesApartFromItsSource() {
        Document d = doc("db", "a");
        Document copy = dom.makeXmlDocCopy(d);
        dom.updateDBEntryWithID(copy, "db", "0", "b");
        assertEquals(List.of("a"), dom.getDBEntrys(d, "db"));
        assertEquals(List.of("b"), dom.getDBEntrys(copy, "db"));
    }

    @Test
    void theSavedStringLoadsBackWithItsEntries(@TempDir Path dir) throws Exception {
        Document d = doc("SR-date_rmnd", "Öl;0;4", "TÜV;1;2");
        dom.de_idAllEntrys(d);
        String xml = dom.createXmlString(d);
        // The ids were stripped before the string was made; it starts with a UTF-8 standalone
        // declaration and an internal DOCTYPE for pgr_sr_dbs.
        assertTrue(xml.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n<!DOCTYPE pgr_sr_dbs ["));
        assertFalse(xml.contains("id="));

        File file = dir.resolve("f.xml").toFile();
        Files.writeString(file.toPath(), xml, StandardCharsets.UTF_8);
        Document loaded = dom.loadXml(file);
        dom.idAllEntrys(loaded);
        // The umlauts survive writing and loading, and idAllEntrys numbers the loaded entries from
        // 0 again.
        assertEquals(List.of("0:Öl;0;4", "1:TÜV;1;2"), idEd(dom.getDBEntrysIDed(loaded, "SR-date_rmnd")));
    }

    @Test
    void csvLinesScaleTheStoredNumbersAndFollowTheHeaderOrder() {
        Document d = doc("SR-tkm_fhzgs", "Bus");
        for (String[] db : new String[][] { { "tkm_Bus", "0;12345;4250;7,50;Tour" }, { "SR-gkm_fhzgs", "Van" },
                { "gkm_Van", "0;10500;4000;8,00;voll" }, { "SR-date_rmnd", "TÜV;0;4" }, { "SR-km_rmnd", "Van;Öl;15000" } }) {
            dom.makeDB(d, db[0]);
            dom.makeDBEntry(d, db[0], db[1]);
        }
        List<String> lines = dom.createCsvString(d).lines().toList();
        // Computed in the same JVM, so the expected date text uses the same default time zone as
        // the export.
        String date = new Date(0).toString();
        // TKM numbers are scaled: 12345 becomes 123,45 and 4250 becomes 42,50, while 7,50 passes
        // unchanged; for GKM 10500 stays whole and 4000 becomes 40,00. The reminder lines put the
        // text last, and the KM reminder puts 15000 before Öl.
        assertTrue(lines.contains("TKM-Fahrzeug;Bus;0;" + date + ";0;123,45;42,50;7,50;Tour"));
        assertTrue(lines.contains("GKM-Fahrzeug;Van;0;" + date + ";0;10500;40,00;8,00;voll"));
        assertTrue(lines.contains("Datums-Erinnerer;" + date + ";0;4;TÜV"));
        assertTrue(lines.contains("KM-Erinnerer;Van;15000;Öl"));
    }
}
