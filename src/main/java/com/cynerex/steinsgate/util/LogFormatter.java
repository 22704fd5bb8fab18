/*
 * Formats java.util.logging records as one line of the record's date and time, level name and
 * message, followed by the stack trace of any attached throwable.
 */
package com.cynerex.steinsgate.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.MessageFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

public class LogFormatter extends Formatter
{
	public LogFormatter()
	{
	}

	@Override
	public String format(LogRecord rec)
    {
        StringBuilder buf = new StringBuilder();
        // Both the date and time placeholders take argument 0, so they show the record's timestamp
        // in the default locale's styles.
        buf.append(MessageFormat.format("{0, date} {0, time} ", new Date(rec.getMillis())));
        buf.append(rec.getLevel().getName());
        buf.append(": ");
        // formatMessage fills the record's parameters into its message before it is appended.
        buf.append(formatMessage(rec));
        buf.append("\n");
        
        if (rec.getThrown() != null)
        {
            buf.append("Throwable occurred: ");
            
            Throwable t = rec.getThrown();
            PrintWriter pw = null;
            
            try
            {
                StringWriter sw = new StringWriter();
                pw = new PrintWriter(sw);
                
                // The trace is printed into a StringWriter so it becomes part of the returned
                // string rather than going to standard error.
                t.printStackTrace(pw);
                buf.append(sw.toString());
            }
            finally
            {
            	// Errors raised while closing the writer are ignored, so formatting still returns
            	// the text built so far.
            	try
            	{
            		if (pw != null)
            		{
            			pw.close();
            		}
            	}
            	catch (Exception e)
            	{}
            }
        }
        
        return buf.toString();
    }
}
