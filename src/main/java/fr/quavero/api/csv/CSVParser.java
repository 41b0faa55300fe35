package fr.quavero.api.csv;

import fr.quavero.api.QuaveroAPI;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * parse stores its reader in a field, so one instance should not parse two inputs at once.
 */
public class CSVParser {
    static {
    	QuaveroAPI.validate();
	}
	
	public final static boolean		DEFAULT_HAS_HEADER			= true;
	public final static char		DEFAULT_SEPARATOR			= ';';
	public final static char		DEFAULT_QUOTE_CHARACTER		= '"';
	
	private char			mSeparator;
	private boolean			mHasHeader;
	private char			mQuoteChar;
	private BufferedReader 	mLineReader;
	
	public CSVParser() {
		this(DEFAULT_SEPARATOR, DEFAULT_HAS_HEADER, DEFAULT_QUOTE_CHARACTER);
	}
	
	public CSVParser(char separator) {
		this(separator, DEFAULT_HAS_HEADER, DEFAULT_QUOTE_CHARACTER);
	}
	
	public CSVParser(char separator, boolean hasHeader) {
		this(separator, hasHeader, DEFAULT_QUOTE_CHARACTER);
	}
	
	public CSVParser(char separator, boolean hasHeader, char quotechar) {
		this.mSeparator = separator;
		this.mHasHeader = hasHeader;
		this.mQuoteChar = quotechar;
	}

	public CSVFile parse(String string) throws IOException {
		// Encoding and decoding both use the platform default charset.
		return this.parse(new InputStreamReader(new ByteArrayInputStream(string.getBytes())));
	}

	public CSVFile parse(InputStreamReader inputStream) throws IOException {
		this.mLineReader = new BufferedReader(inputStream);
		
		HashMap<String, Integer> oHeadersColsIndexs = new HashMap<String, Integer>();
		ArrayList<String[]> oLinesArray;
		
		if(this.mHasHeader) {
			// A duplicate header name keeps the later column's index. Empty input gives no headers
			// and no rows.
			String[] oHeaderLine = this.readNext();
			if(oHeaderLine != null) {
				for (int i = 0; i < oHeaderLine.length; i++) {
					oHeadersColsIndexs.put(oHeaderLine[i], i);
				}
			}
		}
			
	    oLinesArray = new ArrayList<String[]>();
	    
	    String[] oLine;
	    // Every remaining line becomes a row; a blank line gives a single "" token.
	    while ((oLine = readNext()) != null) {
	    	oLinesArray.add(oLine);
	    }
	    
	    return new CSVFile(oHeadersColsIndexs, oLinesArray);
	}

	/**
	 * Reads the next line from the buffer and converts to a string array.
	 *
	 * @return a string array with each separator-separated element as a separate entry,
	 *         or null at the end of the input.
	 * @throws IOException if bad things happen during the read
	 */
	private String[] readNext() throws IOException {
	    
	    String sNextLine = getNextLine();
	    return sNextLine != null ? parseLine(sNextLine) : null;
	}
	
	private String getNextLine() throws IOException {
		String sInNextLine = null;
		
	    try {
	    	// readLine returns null at end of input; an EOFException is treated the same way.
	    	sInNextLine = mLineReader.readLine();
	    } catch (EOFException e) {}
	    
	    return sInNextLine;
	}

	/**
	 * Parses an incoming String and returns an array of elements.
	 *
	 * @param nextLine the string to parse
	 * @return the separator-tokenized list of elements, or null if nextLine is null
	 * @throws IOException if bad things happen during the read
	 */
	private String[] parseLine(String nextLine) throws IOException {
	    if (nextLine == null) {
	        return null;
	    }
	    
	    ArrayList<String> oTokensOnThisLine = new ArrayList<String>();
	    StringBuffer oStringBuffer = new StringBuffer();
	    boolean bIsInQuotes = false;
	    
	    // A quoted field spanning lines pulls in further lines joined with "\n" until the quote
	    // closes. If input ends first, the text gathered so far is kept.
	    do {
	        if (bIsInQuotes) {
	            // continuing a quoted section, reappend newline
	            oStringBuffer.append("\n");
	            nextLine = getNextLine();
	            // final quoted field while no new line
	            if (nextLine == null) {
		            break;
	            }
	        }
            
	        for (int i = 0; i < nextLine.length(); i++) {
	            char cChar = nextLine.charAt(i);
	            
	            if (cChar == this.mQuoteChar) {
	            	// Inside quotes, a doubled quote becomes one literal quote: "a""b" gives a"b.
	            	if(bIsInQuotes && nextLine.length() > (i+1) && nextLine.charAt(i+1) == this.mQuoteChar) {
	            		oStringBuffer.append(nextLine.charAt(i+1));
	            		i++;
	            	} else {
	            		
		                if (!bIsInQuotes) {
		                	bIsInQuotes = true;
		                } else {
		                	bIsInQuotes = false;
		                }
		                
		                // the tricky case of an embedded quote in the middle: a,b"",c,,d
		                if(i > 2 && nextLine.charAt(i-1) != this.mSeparator && nextLine.length() > (i+1) && nextLine.charAt(i+1) != this.mSeparator) {
		                	oStringBuffer.append(cChar);
		                }
	            	}
	            } else if (cChar == this.mSeparator && !(bIsInQuotes)) {
	                // A separator inside quotes falls through to the else branch and stays as
	                // text.
	                oTokensOnThisLine.add(oStringBuffer.toString());
	                oStringBuffer = new StringBuffer(); // start work on next token
	            } else {
	                oStringBuffer.append(cChar);
	            }
	        }
	    } while (bIsInQuotes);
	    
	    // The last token is added after the loop, so n separators always give n+1 tokens and a
	    // trailing separator yields a trailing "".
	    oTokensOnThisLine.add(oStringBuffer.toString());

	    return oTokensOnThisLine.toArray(new String[0]);
	}
	
	/**
	 * Does nothing if parse was never called; otherwise closes the last input parsed.
	 */
	public void close() throws IOException {
	    if (mLineReader != null) mLineReader.close();
	}
}
