package sybenia;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.table.TableModel;

import org.w3c.dom.Document;

/**
 * Turns a click on a button cell into the matching call of SREditorGUI: add or delete a vehicle
 * row, delete a reminder. The GUI changes the document and rebuilds the tables.
 */
public class tableButtonMouseListener extends MouseAdapter
{
    private JTable table;
    private SREditorGUI parentGui;

    public tableButtonMouseListener(JTable table, Document xmlDoc, SREditorGUI parentGui)
    {
        this.table = table;
        this.parentGui = parentGui;
    }

    @Override
    public void mouseClicked(MouseEvent e)
    {
        // The tables are sortable and their columns can be moved, so view row and column are
        // turned into the model's before the id is read.
        int
            row = table.convertRowIndexToModel(table.rowAtPoint(e.getPoint())),
            column = table.convertColumnIndexToModel(table.columnAtPoint(e.getPoint()));
        TableModel
            model = table.getModel();

        if (model instanceof tableModelTkmFhzg)
        {
            // the id is in column 7 of the vehicle tables
            if (column == 5)
            {
                parentGui.addTkmTableRowBefore(model.hashCode(), (String)model.getValueAt(row, 7));
            }
            else if (column == 6)
            {
                parentGui.delTkmTableRow(model.hashCode(), (String)model.getValueAt(row, 7));
            }
        }
        else if (model instanceof tableModelGkmFhzg)
        {
            if (column == 5)
            {
                parentGui.addGkmTableRowBefore(model.hashCode(), (String)model.getValueAt(row, 7));
            }
            else if (column == 6)
            {
                parentGui.delGkmTableRow(model.hashCode(), (String)model.getValueAt(row, 7));
            }
        }
        // the id is in column 4 of the reminder tables
        else if (model instanceof tableModelDateRmndr && column == 3)
        {
            parentGui.delDateReminder((String)model.getValueAt(row, 4));
        }
        else if (model instanceof tableModelKmRmndr && column == 3)
        {
            parentGui.delKmReminder((String)model.getValueAt(row, 4));
        }
    }
}
