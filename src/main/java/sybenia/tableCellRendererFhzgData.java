package sybenia;

import java.awt.Color;
import java.awt.Component;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renderer for the fuel log table: a full date tooltip on column 0, left alignment for column 4,
 * and grey text with a fixed background for columns 3 and 7.
 */
public class tableCellRendererFhzgData extends DefaultTableCellRenderer
{
    /**
     * Static, so each new renderer replaces the parse format for every existing instance.
     */
    private static SimpleDateFormat
        sdfDateTimeFormat;
    private static final SimpleDateFormat
        sdfFullDateTimeFormat = new SimpleDateFormat();

    public tableCellRendererFhzgData(SimpleDateFormat sdf)
    {
        tableCellRendererFhzgData.sdfDateTimeFormat = sdf;
        // The long pattern gives the weekday name, day, month name, four-digit year, the time and
        // "Uhr". Names follow the default locale.
        sdfFullDateTimeFormat.applyPattern("EEEE, dd.MMMM.yyyy '-' HH:mm:ss 'Uhr'");
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
                        boolean isSelected, boolean hasFocus, int row, int column)
    {
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        /*
         * Show full date and time in a tool tip text every time the user move the
         * mouse over a table entry in column 0
         */
        if (column == 0)
        {
            try
            {
                // The cell text is parsed with the same short format it was displayed in, then
                // reformatted with the long pattern. The text must therefore match
                // sdfDateTimeFormat.
                String
                    toolTipText = sdfFullDateTimeFormat.format
                    (
                        sdfDateTimeFormat.parse((String)table.getValueAt(row, column))
                    );
                setToolTipText(toolTipText);
            }
            catch (ParseException ex)
            {
                System.out.println("ParseException in tableCellRendererFhzgData.java");
                ex.printStackTrace();
                setToolTipText(null);
            }
        }
        else
        {
            // One component renders every cell, so the tooltip has to be cleared explicitly for
            // all other columns.
            setToolTipText(null);
        }

        // Set horizontal alignment (column 4 = left)
        if (column == 4)
        {
            setHorizontalAlignment(SwingConstants.LEFT);
        }
        else
        {
            // The alignment also has to be reset on each call because the component is shared
            // across columns.
            setHorizontalAlignment(SwingConstants.CENTER);
        }

        // With focus, columns 3 and 7 are greyed only outside the selected row. Without focus,
        // they are always greyed.
        if (table.hasFocus())
        {
            if (column == 3 && table.getSelectedRow() != row)
            {
                // Row is selected but not the cell (light yellow)
                setBackground(new Color(0xffffcc));
                setForeground(Color.gray);
            }
            else if (column == 7 && table.getSelectedRow() != row)
            {
                // Row is selected but not the cell (light gray)
                setBackground(new Color(0xdddddd));
                setForeground(Color.gray);
            }
            else
            {
                // Table cell normal colors
                setBackground(table.getBackground());
                setForeground(table.getForeground());
            }
            // Selected cell
            if (table.isCellSelected(row, column))
            {
                // Applied last so the selection background overrides the column colours. The
                // foreground keeps whatever was set above.
                setBackground(table.getSelectionBackground());
            }
        }
        else
        {
            if (column == 3)
            {
                // Row is selected but not the cell or cell is not editable (light yellow)
                setBackground(new Color(0xffffcc));
                setForeground(Color.gray);
            }
            else if (column == 7)
            {
                // Row is selected but not the cell (light gray)
                setBackground(new Color(0xdddddd));
                setForeground(Color.gray);
            }
            else
            {
                // Table cell normal colors
                setBackground(table.getBackground());
                setForeground(table.getForeground());
            }
        }
        return this;
    }
}
