/*
 * Table model for the date reminders: at construction it reads every entry of the "SR-date_rmnd"
 * set from the XML document into a five-column array that a JTable displays. Each stored entry is
 * one ';'-joined string ordered Bezeichnung, timestamp in milliseconds, Vorlauf; parseData splits
 * and reorders it for display, and newDataString joins it back. The model listens to its own
 * events, so each setValueAt reaches tableChanged, which hands the rebuilt string for that row to
 * the parent GUI.
 */
package sybenia;

import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;

import org.w3c.dom.Document;

/**
 * The reminder cell renderer shows its full-date tool tip only when the table model's simple class
 * name equals this class name, so renaming the class silently drops that tool tip.
 */
public class tableModelDateRmndr extends AbstractTableModel implements TableModelListener
{
    private Document xmlDoc;
    private SREditorGUI parentGui;
    private String[] columnNames = {"Datum","Vorlauf","Bezeichnung","",""};
    private Object[][] data = {{null,null,null,null,null}};
    /**
     * Columns 3 and 4 hold the delete button and the entry ID, so only the three data columns
     * accept typing.
     */
    private final boolean[] canEdit = {true,true,true,false,false};
    private static SimpleDateFormat sdfDateFormat;

    private static int changedFRow = 0;

    private JButton delRowButton;

    private Font buttonFont;

    DOMWorkers domWorkers = new DOMWorkers();

    // ======================================================================

    public tableModelDateRmndr(Document xmlDoc, SREditorGUI parentGui)
    {
        this.xmlDoc = xmlDoc;
        this.parentGui = parentGui;

        // Self-registration makes every cell edit get saved at once through tableChanged;
        // registering twice would save each edit twice.
        this.addTableModelListener(this);

        tableModelDateRmndr.sdfDateFormat = SREditorGUI.sdfDateFormat;

        delRowButton = new JButton("✕");
        delRowButton.setFont(buttonFont);
        delRowButton.setMargin(new Insets(1,1,1,1));
        delRowButton.setForeground(new Color(0x990000));    // dark red
        delRowButton.setToolTipText("Zeile löschen");

        data = parseData();
    }

    // ======================================================================
    @Override
    public int getRowCount()
    {
        return data.length;
    }

    // ======================================================================
    @Override
    public int getColumnCount()
    {
        return columnNames.length;
    }

    // ======================================================================
    @Override
    public String getColumnName(int col)
    {
        return columnNames[col];
    }

    // ======================================================================
    @Override
    public Object getValueAt(int rowIndex, int columnIndex)
    {
        return data[rowIndex][columnIndex];
    }

    // ======================================================================
    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex)
    {
        return canEdit[columnIndex];
    }

    // ======================================================================
    @Override
    public void setValueAt(Object value, int row, int col)
    {
        data[row][col] = value;
        fireTableCellUpdated(row, col);
    }

    // ======================================================================

    private Object[][] parseData()
    {
        Vector<String[]>
            dataVector = domWorkers.getDBEntrysIDed(xmlDoc, "SR-date_rmnd");

        int
            newRows = dataVector.size();

        // renew array
        data = new Object[newRows][5];

        Vector
            entryVector;

        // parse string and convert it
        for (int r = 0; r < newRows; r++)
        {
            /*
             * entryVector[0] = Bezeichnung
             * entryVector[1] = timestamp of the date
             * entryVector[2] = Vorlauf
             */
            entryVector = domWorkers.explodeString(dataVector.get(r)[0], ';');

            // The stored epoch milliseconds become display text here, and newDataString parses
            // that text back, so both directions depend on the same sdfDateFormat.
            data[r][0] = sdfDateFormat.format(Long.parseLong((String)entryVector.get(1)));

            data[r][1] = entryVector.get(2).toString();

            data[r][2] = entryVector.get(0).toString();

            data[r][3] = delRowButton;

            // Index 1 of each entry is its ID, kept in column 4.
            data[r][4] = dataVector.get(r)[1];
        }
        return data;
    }

    // ======================================================================

    public void tableChanged(TableModelEvent e)
    {
        changedFRow = e.getFirstRow();
        // The model row index from the event, not the ID in column 4, is passed to the GUI with
        // the serialized row.
        parentGui.updateDateRmndrEntry(changedFRow, newDataString(changedFRow));
    }

    // ======================================================================

    private String newDataString(int row)
    {
        String
            updTimestamp = "",

            updVorlauf = (String)getValueAt(row, 1),     // column 1
            updBezeichnung = (String)getValueAt(row, 2); // column 2

        try
        {
            // If the date text no longer parses, updTimestamp stays empty and the entry is saved
            // with an empty timestamp field.
            updTimestamp = String.valueOf(sdfDateFormat.parse((String)getValueAt(row, 0)).getTime());  // column 0
        }
        catch(ParseException ex)
        {
            System.out.println("ParseException in tableModelDateRmndr.java");
            ex.printStackTrace();
        }
        // Fields are separated by ';', so any ';' in Bezeichnung becomes '|': Bezeichnung "a;b",
        // Vorlauf "7" and parsed time t give "a|b;t;7". Vorlauf is not escaped.
        return updBezeichnung.replace(';', '|') + ";" + updTimestamp + ";" + updVorlauf;
    }
}
