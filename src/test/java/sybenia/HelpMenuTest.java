/*
 * Tests the Hilfe menu's two entries in a running editor. The first opens a separate frame whose
 * text pane is polled until its help text appears, and then a click on a contents link must scroll
 * the pane's viewport. The second shows a popup panel in the editor's layered pane. A mouse
 * release on the popup's inner layered pane closes it, and choosing the same menu item again
 * toggles it.
 */
package sybenia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JTextPane;
import javax.swing.JViewport;
import javax.swing.text.Document;

import org.junit.jupiter.api.Test;

/** Jobs 16 and 17: the Hilfe menu. */
class HelpMenuTest extends GuiTest {

    @Test
    void hilfeShowsTheHelpPageWhoseContentsLinksScroll() throws Exception {
        menu("Hilfe", "Hilfe");
        // The loop keeps the last showing frame with that title; if none matches, help stays null
        // and the lookup below fails.
        Frame help = null;
        for (Frame f : Frame.getFrames()) {
            if (f.isShowing() && f.getTitle().equals("PGR-SR-Editor -- Hilfe")) {
                help = f;
            }
        }
        JTextPane page = find(help, JTextPane.class).get(0);
        String text = "";
        // The text is not assumed to be there at once: the loop re-reads the document every 50 ms
        // until the link text appears or 5 seconds pass.
        for (long end = System.currentTimeMillis() + 5000; !text.contains("Die Tabellen") && System.currentTimeMillis() < end; sleep(50)) {
            Document d = page.getDocument();
            text = edt(() -> d.getText(0, d.getLength()));
        }
        assertTrue(text.contains("Menü Bearbeiten"));
        JViewport view = (JViewport) page.getParent();
        // The viewport starts at the top, so any later y above 0 proves that the link click
        // scrolled the page.
        assertEquals(0, edt(() -> view.getViewPosition().y));

        // a click on the contents link "Die Tabellen"
        int offset = text.indexOf("Die Tabellen");
        run(() -> {
            try {
                // offset + 2 targets a character inside the link text rather than at its edge, and
                // the click goes to the vertical middle of that character's box.
                Rectangle r = page.modelToView2D(offset + 2).getBounds();
                page.dispatchEvent(new MouseEvent(page, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
                        r.x, r.y + r.height / 2, 1, false, MouseEvent.BUTTON1));
            } catch (Exception ex) {
                throw new RuntimeException(ex);
            }
        });
        // The click is dispatched through run, and sync comes before the scroll position is read.
        sync();
        assertTrue(edt(() -> view.getViewPosition().y) > 0);
    }

    @Test
    void ueberShowsThePopupThatAClickCloses() {
        menu("Hilfe", "Über/About");
        AboutJPanel about = null;
        // The loop keeps the last AboutJPanel found in the layered pane.
        for (AboutJPanel p : find(gui.getLayeredPane(), AboutJPanel.class)) {
            about = p;
        }
        assertTrue(about.isShowing());
        assertTrue(find(about, JLabel.class).stream().anyMatch(l -> "V0.1".equals(l.getText())));

        JLayeredPane holder = find(about, JLayeredPane.class).get(0);
        // A release at 10,10 on the holder is what closes the popup, not a click on the panel.
        run(() -> holder.dispatchEvent(new MouseEvent(holder, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0,
                10, 10, 1, false, MouseEvent.BUTTON1)));
        sync();
        assertFalse(about.isShowing());

        // The same menu item reopens the shown popup and then closes it again.
        menu("Hilfe", "Über/About");
        assertTrue(about.isShowing());
        menu("Hilfe", "Über/About");
        assertFalse(about.isShowing());
    }
}
