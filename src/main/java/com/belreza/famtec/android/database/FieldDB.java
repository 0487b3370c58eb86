/*
 * Describes one column for a Query: its name, its value as text, and a conversion type.
 */
package com.belreza.famtec.android.database;

public class FieldDB {

	public static final int FIELD_TEXT = 0;
	public static final int FIELD_NUMBER = 1;
	public static final int FIELD_DOUBLE = 2;
	
	/**
	 * One of FIELD_TEXT, FIELD_NUMBER or FIELD_DOUBLE; DBManager uses it to parse value.
	 */
	public int type;
	public String fieldName;
	public String value;

}
