/*
 * Loads a whole comma-separated table into memory at construction, taking the first row as headers
 * and each later row as a String array, then closes the source. After that, every query runs over
 * the stored list. The key lookups treat column 0 as a key and column 1 as its value. Cells can
 * also be read by row index plus either a column index or a header name.
 */
package com.norbemex.haiyan.edu.csv;

import com.csvreader.CsvReader;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.Charset;
import java.util.ArrayList;

public class IBXCsvFileReader {
	private CsvReader reader = null;
	private int recordCount = 0;
	private String arrHeader[] = null;
	private ArrayList<String[]> arrCsvData = null;
	
	/**
	 * Parses to the end of the input, so recordCount is the number of data rows, not counting the
	 * header row.
	 */
	public IBXCsvFileReader(Reader inputReader) throws IOException {
		arrCsvData = new ArrayList<String[]>();
        reader = new CsvReader(inputReader, ',');
        reader.readHeaders();
        arrHeader = reader.getHeaders();
        while (reader.readRecord()){
        	arrCsvData.add(reader.getValues());
        }
        recordCount = arrCsvData.size();
		reader.close();
	}
	
	/**
	 * Opens the named file and decodes it as GBK. Apart from that, it parses exactly like the
	 * Reader constructor.
	 */
	public IBXCsvFileReader(String sFileName) throws IOException {
		arrCsvData = new ArrayList<String[]>();
		reader = new CsvReader(sFileName, ',', Charset.forName("GBK"));
        reader.readHeaders();
		arrHeader = reader.getHeaders();
        while (reader.readRecord()){
        	arrCsvData.add(reader.getValues());
        }
        recordCount = arrCsvData.size();
		reader.close();
	}
	
	public int RecordCount(){
		return recordCount;
	}
	
	/**
	 * Linear scan that compares only the first cell of each row, using case-sensitive equals.
	 */
	public boolean KeyExists(String sKeyName){
		boolean bRet = false;
		for (int i = 0; i < recordCount; i++){
			String[] arrData = arrCsvData.get(i);
			if (arrData[0].equals(sKeyName)){
				bRet = true;
				break;
			}
		}
		return bRet;
	}
	
	/**
	 * Returns true only when every key is found and stops at the first missing one. An empty array
	 * returns true.
	 */
	public boolean KeysExists(String[] arrKeys){
		boolean bRet = true;
		for (int i = 0; i < arrKeys.length; i++){
			if (KeyExists(arrKeys[i])){
				bRet = true;
			}else {
				bRet = false;
				break;
			}
		}
		return bRet;
	}
	
	/**
	 * Keys come back in row order, and duplicates are kept.
	 */
	public String[] GetKeys(){
		String[] arrRet = new String[recordCount];
		for (int i = 0; i < recordCount; i++){
			String[] arrData = arrCsvData.get(i);
			arrRet[i] = arrData[0];
		}
		return arrRet;
	}
	
	public boolean HeaderExists(String sHeaderName){
		boolean bRet = false;
		for (int i = 0; i < arrHeader.length; i++){
			if (arrHeader[i].equals(sHeaderName))
			{
				bRet = true;
				break;
			}
		}
		return bRet;
	}
	
	/**
	 * All-or-nothing, like KeysExists: it stops at the first unknown header, and an empty array
	 * gives true.
	 */
	public boolean HeadersExists(String[] arrHeaders){
		boolean bRet = true;
		for (int i = 0; i < arrHeaders.length; i++){
			if (HeaderExists(arrHeaders[i]))
			{
				bRet = true;
			}else {
				bRet = false;
				break;
			}
		}
		return bRet;
	}
	
	/**
	 * Returns the stored array itself, so changes made by a caller affect later header lookups.
	 */
	public String[] GetHeaders(){
		return arrHeader;
	}

	/**
	 * The first row whose key matches and that has at least two cells wins. For example, with rows
	 * {"a"} and {"a","1"}, the single-cell row is skipped and "1" is returned.
	 */
	public String GetKeyValue(String sKey) throws Exception{
		String sRet = "";
		boolean bGet = false;
		for (int i = 0; i < recordCount; i++){
			String[] arrData = arrCsvData.get(i);
			if (arrData[0].equals(sKey) && arrData.length > 1){
				sRet = arrData[1];
				bGet = true;
				break;
			}
		}
		if (!bGet){
			throw new Exception("key "+ sKey + " is not exist");
		}
		return sRet;
	}
	
	/**
	 * Any exception from GetKeyValue is swallowed, and the given default is returned.
	 */
	public String GetKeyValueDefault(String sKey, String sDefaultValue){
		try {
			sDefaultValue = GetKeyValue(sKey);
		} catch (Exception e) {}
		return sDefaultValue;
	}
	
	/**
	 * A column past the end of a short row yields "" instead of an error. Only a row index at or
	 * above recordCount throws.
	 */
	public String GetValue(int nRowIndex, int nColumnIndex) throws Exception{
		String sRet = "";
		if (nRowIndex < recordCount){
			String[] arrData = arrCsvData.get(nRowIndex);
			if (arrData.length > nColumnIndex){
				sRet = arrData[nColumnIndex];
			}
		}else {
			throw new Exception("row index is out of range");
		}
		return sRet;
	}
	
	/**
	 * The first header with that name decides the column. An unknown header or a row too short for
	 * that column returns "".
	 */
	public String GetValue(int nRowIndex, String sHeaderName) throws Exception{
		String sRet = "";
		if (nRowIndex < recordCount){
			String[] arrData = arrCsvData.get(nRowIndex);
			for (int i = 0; i < arrHeader.length; i++){
				if (arrHeader[i].equals(sHeaderName)){
					if (arrData.length > i){
						sRet = arrData[i];
					}
					break;
				}
			}
		}else {
			throw new Exception("row index is out of range");
		}
		return sRet;
	}
}
