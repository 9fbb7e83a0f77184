/*
 * Edits a decimal table cell through a formatted text field. getTableCellEditorComponent parses
 * the cell's String with decFormat into the field, and getCellEditorValue formats the field's
 * value back into a String. The field and the format are static, so all instances share them, and
 * the format given to the latest constructor applies to every instance.
 */
package sybenia;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JFormattedTextField;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

public class CellEditorKM extends AbstractCellEditor implements TableCellEditor
{
    private static final JFormattedTextField kmFTF = new JFormattedTextField();
    private static DecimalFormat decFormat;

    public CellEditorKM(DecimalFormat decFormat)
    {
        CellEditorKM.decFormat = decFormat;
        NumberFormatter decFormatter = new NumberFormatter(decFormat);
        decFormatter.setOverwriteMode(true);        // im überschreiben Modus
        decFormatter.setCommitsOnValidEdit(true);   // committed bei jeder Änderung
        decFormatter.setAllowsInvalid(true);        // Die Filterung erfolgt beim Parsen


        kmFTF.setFormatterFactory(new DefaultFormatterFactory(decFormatter));
        kmFTF.setHorizontalAlignment(JFormattedTextField.CENTER);
        // When focus is lost, COMMIT_OR_REVERT commits text that parses and otherwise restores the
        // last committed value.
        kmFTF.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
    }


    @Override
    public String getCellEditorValue() {
        return decFormat.format(kmFTF.getValue());
    }


    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        try {
            // The value must be a String. If it does not parse, the stack trace is printed and the
            // shared field keeps the value it held before.
            kmFTF.setValue(decFormat.parse((String)value));
        } catch (ParseException ex) {
            ex.printStackTrace();
        }
        return kmFTF;
    }


    @Override
    public boolean isCellEditable(EventObject evt)
    {
        // A mouse event starts editing only on a double click or more; keyboard events and a null
        // event start it at once.
        if(evt instanceof MouseEvent)
        {
            MouseEvent mE = (MouseEvent)evt;
            return mE.getClickCount() >= 2;
        }
        return true;
    }
}
