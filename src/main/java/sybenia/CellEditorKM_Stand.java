/*
 * Edits a whole-number table cell through a formatted text field. A cell's String is parsed with
 * intFormat into the field, and getCellEditorValue formats the field's current value back with the
 * same format. The field and format are static, so every instance uses the one field and the
 * format passed to the most recent constructor.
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

public class CellEditorKM_Stand extends AbstractCellEditor implements TableCellEditor
{
    private static final JFormattedTextField kmStandFTF = new JFormattedTextField();
    private static NumberFormat intFormat;

    public CellEditorKM_Stand(NumberFormat intFormat)
    {
        CellEditorKM_Stand.intFormat = intFormat;
        NumberFormatter intFormatter = new NumberFormatter(intFormat);
        intFormatter.setOverwriteMode(true);        // im überschreiben Modus
        intFormatter.setCommitsOnValidEdit(true);   // committed bei jeder Änderung
        intFormatter.setAllowsInvalid(true);        // Die Filterung erfolgt beim Parsen


        kmStandFTF.setFormatterFactory(new DefaultFormatterFactory(intFormatter));
        kmStandFTF.setHorizontalAlignment(JFormattedTextField.CENTER);
        // On focus loss, text that parses is committed; anything else is reverted to the last
        // committed number.
        kmStandFTF.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
    }


    @Override
    public String getCellEditorValue() {
        return intFormat.format(kmStandFTF.getValue());
    }


    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        try {
            // The cell value is cast to String. A parse failure prints the trace and leaves the
            // field showing the number it held for the previous edit.
            kmStandFTF.setValue(intFormat.parse((String)value));
        } catch (ParseException ex) {
            ex.printStackTrace();
        }
        return kmStandFTF;
    }


    @Override
    public boolean isCellEditable(EventObject evt)
    {
        // A single click does not open the editor, while a double click does; non-mouse events
        // such as typing open it immediately.
        if(evt instanceof MouseEvent)
        {
            MouseEvent mE = (MouseEvent)evt;
            return mE.getClickCount() >= 2;
        }
        return true;
    }
}
