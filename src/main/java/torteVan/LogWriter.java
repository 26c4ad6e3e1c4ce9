/*
 * Appends timestamped entries to an error file or an event file, reopening the chosen file in
 * append mode and closing it on every call. Plain messages go through writeToFileWithDate, while
 * writeExceptionLog writes a timestamp line followed by the stack trace. File errors are
 * swallowed, so logging never throws to callers; printToScr only adds console echoes.
 */
package torteVan;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Timestamp;
import java.util.Date;

public class LogWriter
{
	
	String sErrorLogFile;
	String sEventLogFile;
	String thisClassNameForLog = "[torteVan.LogWriter] :: ";
	
	/**
	 * Off by default; when true, each call also echoes its message to stdout or stderr.
	 */
	boolean printToScr=false;
	public LogWriter(String sError,String sEvent)
	{
		sErrorLogFile = sError;
		sEventLogFile = sEvent;
	}
	
	public void writeErrorLog(String sLog)
	{
		if(printToScr)System.err.println("writeErrorLog --->"+sLog);
		writeToFileWithDate(sLog, true);
	}
	
	public void writeEventLog(String sLog)
	{
		if(printToScr)System.out.println("writeEventLog --->"+sLog);
		writeToFileWithDate(sLog, false);
	}
	
	public void writeExceptionLog(Exception e)
	{
		if(printToScr)System.out.println("writeExceptionLog --->"+e.getLocalizedMessage());
		try
		{
			PrintWriter errorWriter = new PrintWriter(new FileWriter(sErrorLogFile,true));
			String sDate = new String();
			Date now = new Date();
			Timestamp currentTime = new Timestamp(now.getTime());
			String sTime = currentTime.toString();
			// Timestamp.toString drops trailing fractional zeros, so a time ending in ".5" (21
			// chars) gets two '0's appended to read ".500", keeping every timestamp 23 characters
			// wide.
			sTime = padStr(sTime, 23, '0', true);
			sDate = sTime + " :: ";
			errorWriter.println(sDate);
			e.printStackTrace(errorWriter);
			errorWriter.println();
			errorWriter.close();
		}
		catch(IOException ex)
		{
		}	
	}
	
	private void writeToFileWithDate(String sLog, boolean bErrorLog)
	{
		if(printToScr)System.out.println("writeToFileWithDate --->"+sLog);
		BufferedWriter logWriter = null;
		try 
		{
			String sDate = new String();
			logWriter =
				new BufferedWriter(new FileWriter(bErrorLog ?
						sErrorLogFile : sEventLogFile,true));
			Date now = new Date();
			Timestamp currentTime = new Timestamp(now.getTime());
			String sTime = currentTime.toString();
			sTime = padStr(sTime, 23, '0', true);
			sDate = sTime + " :: ";
			logWriter.write(sDate);
			logWriter.write(sLog);
			logWriter.newLine();
		}
		catch (IOException ex) 
		{
		} 
		finally 
		{
			// Closing here flushes the BufferedWriter; without it the buffered line may never
			// reach the file.
			try 
			{
			    // logWriter is still null if FileWriter threw. The resulting exception is caught
			    // and printed to stderr.
			    logWriter.close();
			} 
			catch (Exception ex) 
			{
			    System.err.println(""+thisClassNameForLog+"Exception occured while logging error"+ex.toString());
			}
		}
	}
	
	/**
	 * Cuts str to length or pads it with cPadChar, on the right when padRight is set; e.g. "ab" to
	 * 4 with '0' gives "ab00".
	 */
	private String padStr(String str, int length,char cPadChar, boolean padRight)
	{
		String retStr = "";
		
		if(str.length() > length)
			retStr = str.substring(0, length);
		else
		{
			int countSpace = length - str.length();
			if(countSpace > 0)
			{
				String spaces = "";
				for(int i=0; i < countSpace ; i++)
				{
					spaces = spaces + cPadChar;
				}
				
				retStr = padRight ? (str + spaces) : (spaces + str);
			}
			else
				retStr = str;
		}
		
		return retStr;
	}

}
