package sybenia;

/**
 * Copy (Ctrl+C) for the reminder tables, as in tableTransferHandlerFhzg, with the data in
 * columns 0 to 2.
 */
public class tableTransferHandlerRmndr extends tableTransferHandlerFhzg
{
    public tableTransferHandlerRmndr()
    {
        super(3);
    }
}
