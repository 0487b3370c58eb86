/*
 * Holds one database operation for DBManager: the action, the table, optional filter, grouping and
 * ordering clauses, and up to 30 column entries.
 */
package com.belreza.famtec.android.database;

public class Query {

	public static final int SELECT = 0;
	public static final int INSERT = 1;
	public static final int DELETE = 2;
	public static final int UPDATE = 3;
	
	/**
	 * Fixes the array size, so at most 30 fields fit.
	 */
	private static int MAX_FIELDS = 30;
	
	/**
	 * Entries start null; callers fill them in order and count them in nFields.
	 */
	public FieldDB[] fields;
	public int nFields;
	public int action;
	public String filter;
	public String table;
	public String groupby;
	public String orderby;
	
	public Query(){
		
		fields = new FieldDB[MAX_FIELDS];
	}
}
