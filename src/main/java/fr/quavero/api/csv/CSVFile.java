/*
 * Holds parsed CSV data as a list of string-array rows plus a map from header name to column
 * index, with lookups by name or position and conversion of rows into name-to-value maps.
 */
package fr.quavero.api.csv;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CSVFile implements Serializable {
	private static final long	serialVersionUID		= -6220228801404597593L;
	
	private HashMap<String, Integer> mHeadersColsIndexs;
	private ArrayList<String[]> mRows;
	
	public CSVFile() {
		this(new HashMap<String, Integer>(), new ArrayList<String[]>());
	}
	
	public CSVFile(HashMap<String, Integer> headersColsIndexs, ArrayList<String[]> rows) {
		this.mHeadersColsIndexs = headersColsIndexs;
		this.mRows = rows;
	}
	
	public int getColIndex(String mColName) {
		// Unknown column names give -1 rather than throwing.
		return (mHeadersColsIndexs.containsKey(mColName)) ? mHeadersColsIndexs.get(mColName) : -1;
	}
	
	/**
	 * Returns "" for an unknown column; a known column goes to the index-based getString, which
	 * throws for an out-of-range row or a row too short for that column.
	 */
	public String getString(String mColName, int iRowIndex) {
		 String result = "";
		 
		 if(this.mHeadersColsIndexs.containsKey(mColName)) {
			 int iColIndex = this.mHeadersColsIndexs.get(mColName);
			 result = this.getString(iColIndex, iRowIndex);
		 }
		 
		 return result;
	}

	public HashMap<String, Integer> getHeadersColsIndexs() {
		return mHeadersColsIndexs;
	}

	public void setHeadersColsIndexs(HashMap<String, Integer> headersColsIndexs) {
		this.mHeadersColsIndexs = headersColsIndexs;
	}

	public ArrayList<String[]> getRows() {
		return mRows;
	}
	
	/**
	 * A row shorter than any mapped column index is dropped entirely: with headers a→0 and b→2,
	 * the row {x, y} has no index 2 and is skipped.
	 */
	public ArrayList<Map<String, String>> getRowsCols() {
		ArrayList<Map<String, String>> rowsCols = new ArrayList<Map<String, String>>();
		
		for(String row[] : mRows) {
			Map<String, String> oRowCols = new HashMap<String, String>();
			
			boolean bValid = true;
			for(String colName : mHeadersColsIndexs.keySet()) {
				if(this.mHeadersColsIndexs.get(colName) < row.length) {
					oRowCols.put(colName, row[this.mHeadersColsIndexs.get(colName)]);
				} else {
					bValid = false;
					break;
				}
			}
			
			if(bValid) rowsCols.add(oRowCols);
		}
		
		return rowsCols;
	}

	public void setRows(ArrayList<String[]> rows) {
		this.mRows = rows;
	}

	public void deleteRow(int iRowIndex) {
		mRows.remove(iRowIndex);
	}
	
	public String getString(int iColIndex, int iRowIndex) {
		return mRows.get(iRowIndex)[iColIndex];
	}
	
	public int size() {
		return mRows.size();
	}
}
