package sybenia;

import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.TransferHandler;

/**
 * Copy (Ctrl+C) for the vehicle tables: the selected rows' data cells as text, one line a row,
 * cells separated by a tab. Button and id columns are left out.
 */
public class tableTransferHandlerFhzg extends TransferHandler
{
    private final int dataColumns;

    public tableTransferHandlerFhzg()
    {
        // columns 0 to 4: date, KM or KM-Stand, Liter, Verbrauch, Kommentar
        this(5);
    }

    protected tableTransferHandlerFhzg(int dataColumns)
    {
        this.dataColumns = dataColumns;
    }

    @Override
    public int getSourceActions(JComponent c)
    {
        return COPY;
    }

    @Override
    protected Transferable createTransferable(JComponent c)
    {
        JTable table = (JTable)c;
        StringBuilder text = new StringBuilder();
        for (int row : table.getSelectedRows())
        {
            // the rows may be sorted, the cells are read from the model
            int modelRow = table.convertRowIndexToModel(row);
            for (int col = 0; col < dataColumns; col++)
            {
                text.append(col > 0 ? "\t" : "").append(table.getModel().getValueAt(modelRow, col));
            }
            text.append("\n");
        }
        return new StringSelection(text.toString());
    }
}
