/*
 * Edits a whole-number table cell of at most two digits. The constructor caps the given format at
 * two integer digits, which changes the caller's format object itself, and builds a formatter that
 * refuses any edit that does not parse or is above 99. As in the other editors here, the field and
 * format are static and shared by all instances, and values move between the cell's String and the
 * field through that one format.
 */
package sybenia;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JFormattedTextField;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

public class CellEditorWeeks extends AbstractCellEditor implements TableCellEditor
{
    private static final JFormattedTextField weeksFTF = new JFormattedTextField();
    private static NumberFormat intFormat2Digits;

    public CellEditorWeeks(NumberFormat intFormat2Digits)
    {
        CellEditorWeeks.intFormat2Digits = intFormat2Digits;
        // DecimalFormat drops the high digits of any integer longer than this limit when
        // formatting, so a value of 123 would be shown as 23.
        intFormat2Digits.setMaximumIntegerDigits(2);
        NumberFormatter intFormatter = new NumberFormatter(intFormat2Digits);
        intFormatter.setOverwriteMode(true);            // im überschreiben Modus
        intFormatter.setCommitsOnValidEdit(true);       // committed bei jeder Änderung
        intFormatter.setAllowsInvalid(false);           // ungültige Eingaben werden sofort abgewiesen
        // Because invalid edits are refused at once, a keystroke that would turn 12 into 123 is
        // ignored, since 123 is above this maximum.
        intFormatter.setMaximum(99L);                   // mehr als zwei Stellen sind ungültig


        weeksFTF.setFormatterFactory(new DefaultFormatterFactory(intFormatter));
        weeksFTF.setHorizontalAlignment(JFormattedTextField.CENTER);
        weeksFTF.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
    }


    @Override
    public String getCellEditorValue() {
        return intFormat2Digits.format(weeksFTF.getValue());
    }


    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        try {
            // The cell value must be a String. A parse failure prints the trace and leaves the
            // shared field holding its previous number.
            weeksFTF.setValue(intFormat2Digits.parse((String)value));
        } catch (ParseException ex) {
            ex.printStackTrace();
        }
        return weeksFTF;
    }


    @Override
    public boolean isCellEditable(EventObject evt)
    {
        // Editing starts on a double click or more; other events start it at once.
        if(evt instanceof MouseEvent)
        {
            MouseEvent mE = (MouseEvent)evt;
            return mE.getClickCount() >= 2;
        }
        return true;
    }
}
