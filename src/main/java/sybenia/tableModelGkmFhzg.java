package sybenia;

import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;

import org.w3c.dom.Document;

/**
 * Fuel log of one vehicle, read from "gkm_" plus the vehicle name. Editing KM-Stand or Liter
 * recalculates the Verbrauch of that entry and of the next later one.
 */
public class tableModelGkmFhzg extends AbstractTableModel implements TableModelListener
{
    /**
     * Static, and set by every constructor before parseData builds the storage key from it.
     */
    private static String fhzg = "";

    private Document xmlDoc;
    private SREditorGUI parentGui;
    private String[] columnNames = {"Datum - Uhrzeit","KM-Stand","Liter","Verbrauch","Kommentar","","","",};
    private Object[][] data = {{null,null,null,null,null,null,null,null}};
    /**
     * Verbrauch (column 3) is calculated, never typed in. Buttons and the ID column are read-only.
     */
    private static final boolean[] canEdit = {true,true,true,false,true,false,false,false};

    // needed for formatting
    private static SimpleDateFormat sdfDateTimeFormat;
    private final DecimalFormat decFormat;
    private final NumberFormat intFormat;

    /**
     * These static values are scratch space, overwritten on every tableChanged call.
     */
    private static int changedFRow = 0;
    private static int newKM_Stand = 0;
    private static Double
        newLiter = 0.0;
    private static Double
        newVerbrauch = 0.0;

    private JButton addRowButton;
    private JButton delRowButton;

    private Font buttonFont;

    private static final DOMWorkers domWorkers = new DOMWorkers();

    // ======================================================================

    public tableModelGkmFhzg(Document xmlDoc, String fhzgString, SREditorGUI parentGui)
    {
        tableModelGkmFhzg.fhzg = fhzgString;
        this.xmlDoc = xmlDoc;
        this.parentGui = parentGui;

        // Self-registration means every edit through setValueAt ends up in tableChanged.
        this.addTableModelListener(this);

        tableModelGkmFhzg.sdfDateTimeFormat = SREditorGUI.sdfDateTimeFormat;
        this.decFormat = SREditorGUI.decFormat;
        this.intFormat = SREditorGUI.intFormat;

        // set the font for the buttons
        buttonFont = new Font("SansSerif", Font.BOLD, 10);

        addRowButton = new JButton("✛");
        addRowButton.setFont(buttonFont);
        addRowButton.setMargin(new Insets(1,1,1,1));
        addRowButton.setForeground(new Color(0x009900)); // green
        addRowButton.setToolTipText("Neue Zeile über dieser");

        delRowButton = new JButton("✕");
        delRowButton.setFont(buttonFont);
        delRowButton.setMargin(new Insets(1,1,1,1));
        delRowButton.setForeground(new Color(0x990000));    // dark red
        delRowButton.setToolTipText("Zeile löschen");

        // The placeholder row is replaced here. An empty store gives zero rows.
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
            dataVector = domWorkers.getDBEntrysIDed(xmlDoc, "gkm_" + fhzg);

        int
            newRows = dataVector.size();

        // renew array
        data = new Object[newRows][8];

        Vector
            entryVector;

        // parse string and convert it
        for (int r = 0; r < newRows; r++)
        {
            /*
             * Entry format:
             * timestamp;KM-Stand;Liter*100;Verbrauch;Kommentar
             */

            entryVector = domWorkers.explodeString(dataVector.get(r)[0], ';');

            // The stored timestamp is epoch milliseconds. Displaying it through sdfDateTimeFormat
            // decides what precision survives the write-back.
            data[r][0] = sdfDateTimeFormat.format(Long.parseLong((String)entryVector.get(0)));  // timestamp
            data[r][1] = intFormat.format(Double.parseDouble(entryVector.get(1).toString()));  // KM-Stand
            // Liters are stored in hundredths, so "4250" is shown as 42.5 in decFormat.
            data[r][2] = decFormat.format(Double.parseDouble(entryVector.get(2).toString())/100);  // Liter
            // Stored text as is. "-,--" marks an entry with no earlier one to compare against.
            data[r][3] = entryVector.get(3).toString(); // -,--
            data[r][4] = entryVector.get(4).toString(); // kommentar
            data[r][5] = addRowButton;
            data[r][6] = delRowButton;
            // The ID string is later parsed both with intFormat and with Integer.parseInt.
            data[r][7] = dataVector.get(r)[1];  // the ID
        }
        return data;
    }

    // ======================================================================

    public void tableChanged(TableModelEvent e)
    {
        changedFRow = e.getFirstRow();

        /*
         * Calculate new values if cell KM-Stand or Liter have been changed
         * =================================================================
         * The changed row and its neighbours by timestamp are involved
         * in this calculation of the Verbrauch in column 3.
         */

        try
        {
            newKM_Stand = intFormat.parse((String)getValueAt(changedFRow, 1)).intValue();  // column = 1
            newLiter = decFormat.parse((String)getValueAt(changedFRow, 2)).doubleValue();  // column = 2
        }
        catch(ParseException ex)
        {
            ex.printStackTrace();
        }

        // updRowId comes from column 7 and is also used below as a row index into data, so entry
        // IDs have to equal row positions.
        int
            entrysCount = getRowCount(),
            updRowIdBefore = -1,
            updRowId = Integer.parseInt((String)getValueAt(changedFRow, 7)), // column 7
            updRowIdAfter = -1,
            sortKmStandBefore = -1,
            sortKmStandAfter = -1;
        double
            sortLiterAfter = -1;

        if (entrysCount > 0)
        {
            // one row of values for each entry
            Number[][] sortArray = new Number[entrysCount][4];

            // fill sortArray
            long timeStamp = 0;
            int
                sortKmStand = 0,
                sortID = 0;
            double
                sortLiter = 0;

            for (int sr = 0; sr < entrysCount; sr++)    // first sub array 0 -> entrysCount
            {
                try
                {
                    timeStamp = sdfDateTimeFormat.parse((String)getValueAt(sr, 0)).getTime();
                    sortKmStand = intFormat.parse((String)getValueAt(sr, 1)).intValue();  // column 1
                    sortLiter = decFormat.parse((String)getValueAt(sr, 2)).doubleValue();  // column 2
                    sortID = intFormat.parse((String)getValueAt(sr, 7)).intValue();  // column 7
                }
                catch (ParseException ex)
                {
                    ex.printStackTrace();
                }

                // second subarray
                sortArray[sr][0] = timeStamp;   // column 0 (long)
                sortArray[sr][1] = sortKmStand; // column 1 (int)
                sortArray[sr][2] = sortLiter;   // column 2 (double)
                sortArray[sr][3] = sortID;      // column 7 (int)
            }

            // now sort the array by timestamp, newest first

            // 'bubblesort'
            for (int i = 1; i < sortArray.length; i++)
            {
                for (int j = 0; j < sortArray.length - i; j++)
                {
                    // Descending by timestamp: index 0 is the newest entry. The strict comparison
                    // leaves equal timestamps in their original order.
                    if (sortArray[j][0].longValue() < sortArray[j + 1][0].longValue())
                    {
                       swap(sortArray, j, j + 1);
                    }
                }
            }

            // Reset so that an entry with no neighbour keeps -1 in these values.
            updRowIdBefore = -1;
            updRowIdAfter = -1;
            sortKmStandBefore = -1;
            sortKmStandAfter = -1;
            sortLiterAfter = -1;
            for (int i = 0; i < sortArray.length; i++)
            {
                // the entry above the changed one is the next later entry
                // set only if not found before
                if (sortArray[i][3].intValue() == updRowId && i > 0 && updRowIdAfter == -1)
                {
                    // In newest-first order, the entry at i-1 is the next later one.
                    updRowIdAfter = sortArray[i-1][3].intValue();
                    sortKmStandAfter = sortArray[i-1][1].intValue();
                    sortLiterAfter = sortArray[i-1][2].doubleValue();
                }

                // the entry below the changed one is the next earlier entry
                // set only if not found before
                if (sortArray[i][3].intValue() == updRowId && i < sortArray.length-1 && updRowIdBefore == -1)
                {
                    // The entry at i+1 is the next earlier one. Its KM-Stand is the starting point
                    // of the distance.
                    updRowIdBefore = sortArray[i+1][3].intValue();
                    sortKmStandBefore = sortArray[i+1][1].intValue();
                }
            }
        }

        if (updRowIdBefore > -1)
        {
            // Verbrauch is only recalculated when both values are positive. The row itself is
            // saved below in any case.
            if (newKM_Stand > 0 && newLiter > 0)
            {
                // Liters of this entry over the distance since the previous one, per 100 km.
                // Example: 40 liters after 10000 → 10500 km gives 40/500*100 = 8.0. Equal KM-Stand
                // values divide by zero and give infinity in double arithmetic.
                double
                    diffKmStand = newKM_Stand - sortKmStandBefore,
                    newVerbrauchUpdate = (newLiter/diffKmStand) * 100;

                // Written directly into data rather than through setValueAt, so no further
                // tableChanged is triggered.
                data[updRowId][3] = decFormat.format(newVerbrauchUpdate);
            }  // end if newKM_Stand > 0 && newLiter > 0
        }  // end if updRowIdBefore > -1
        else   // no earlier entry exists
        {
            // The oldest entry has nothing to compare against, so it shows the placeholder instead
            // of a value.
            data[updRowId][3] = "-,--";
        }

        // The next later entry's Verbrauch starts from this entry's KM-Stand, also when this is the
        // oldest entry.
        if (updRowIdAfter > -1 && newKM_Stand > 0 && sortLiterAfter > 0)
        {
            // RowIdAfter stays -1 when the changed row is the newest entry
            double
                diffKmStandAfter = sortKmStandAfter - newKM_Stand,
                newVerbrauchAfter = (sortLiterAfter/diffKmStandAfter) * 100;

            data[updRowIdAfter][3] = decFormat.format(newVerbrauchAfter);
            // and now update the row
            parentGui.updateGkmEntry(hashCode(), updRowIdAfter, newDataString(updRowIdAfter));
        }

        // and now update the row
        parentGui.updateGkmEntry(hashCode(), updRowId, newDataString(updRowId));
    }

    /**
     * Builds the stored form timestamp;KM-Stand;Liter*100;Verbrauch;Kommentar from the displayed
     * row.
     */
    private String newDataString(int row)
    {
        String
            updTimestamp = "",
            updKmStand = "",
            /*
             * Liter is stored without decimal separator and
             * leading zeros are added below when the stored
             * value has less than 3 digits.
             */
            updLiter = (String)getValueAt(row, 2),   // column 2
            updVerbrauch = (String)getValueAt(row, 3),   // column 3
            updKommentar = (String)getValueAt(row, 4);   // column 4
        int
            updKmInt,
            updLiterInt;

        try
        {
            updTimestamp = String.valueOf(sdfDateTimeFormat.parse((String)getValueAt(row, 0)).getTime());  // column 0
            updKmInt = intFormat.parse((String)getValueAt(row, 1)).intValue();  // column 1
            updKmStand = String.valueOf(updKmInt);
            // Converts back to hundredths, e.g. "42,50" becomes 4250. Values below three digits
            // are padded, so 5 becomes "005".
            updLiterInt = (int)Math.round(decFormat.parse((String)getValueAt(row, 2)).doubleValue()*100);  // column 2
            updLiter = String.valueOf(updLiterInt);
            // add leading zeros
            if (updLiter.length() < 3)
            {
                updLiter = domWorkers.addLZ(updLiterInt, 3);
            }
        }
        catch(ParseException ex)
        {
            ex.printStackTrace();
        }
        // If parsing fails, the timestamp and KM-Stand fields are written empty. Fields are joined
        // with ';', so any ';' in the comment becomes '|'.
        return updTimestamp + ";" + updKmStand + ";" + updLiter + ";" + updVerbrauch + ";" + updKommentar.replace(';', '|');
    }

    // ======================================================================

    private static void swap(Number[][] array, int i, int j)
    {
        // Swaps whole row references, so the four values of an entry always move together.
        Number[] temp = array[i];
        array[i] = array[j];
        array[j] = temp;
    }

}
