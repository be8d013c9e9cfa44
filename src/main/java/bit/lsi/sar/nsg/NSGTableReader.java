package bit.lsi.sar.nsg;

import au.com.bytecode.opencsv.CSVReader;

import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;

public class NSGTableReader {
	
	private CSVReader r;
	private String[] header;
	
	public NSGTableReader(Reader inReader) throws IOException {
		r = new CSVReader(inReader);
		// The first row is the header; column names are upper-cased later, so lookups like "FP"
		// ignore the header's case.
		header = r.readNext();
	}
	
	/**
	 * Read the next entry from the CSV table file
	 * 
	 * @return the entry keyed by the upper-case column names, or null if there are no more entries
	 * @throws IOException
	 */
	public HashMap<String, String> nextEntry() throws IOException {
		String[] curLine;
		if ((curLine = r.readNext()) != null) {
			HashMap<String, String> curEntry = new HashMap<String, String>();
			// Every row must have at least as many fields as the header, or reading fails with an
			// index error.
			for (int i = 0; i < header.length; i++)
				curEntry.put(header[i].toUpperCase(), curLine[i]);
			
			return curEntry;
		}
		return null; // no new entries
	}
}
