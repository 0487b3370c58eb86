/*
 * Opens a SQLite database file and runs Query objects against it. When the file is missing or its
 * stored version is older than the helper's version, the prebuilt database named DB_NAME is copied
 * from the app assets to DB_PATH + DB_NAME first. executeQuery turns a Query and its FieldDB
 * entries into Android query, insert, delete or update calls. SELECT results go into one shared
 * cursor that getCount, the getFieldAs methods and the move methods read, so these work only after
 * a successful SELECT. openDatabase must run before executeQuery, and DB_NAME must be set before
 * construction.
 */
package com.belreza.famtec.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DBManager extends SQLiteOpenHelper{

	/**
	 * Static, so shared by all instances; the asset copy writes to DB_PATH + DB_NAME regardless of
	 * the path given to openDatabase.
	 */
	public static String DB_PATH = "";
	public static String DB_NAME = "";
	private String path;
	private SQLiteDatabase database; 
	private final Context myContext;
	private int version;
	/**
	 * Replaced on each SELECT; null until the first one.
	 */
	private Cursor cursor;


	/**
	 * version is what exists compares with the file's stored version.
	 */
	public DBManager(Context context, int version) { 

		super(context, DB_NAME, null, version);	   
		this.myContext = context;
		this.version = version;
	}	



	/**
	 * Returns false only when an exception escapes the check or copy; it then retries the open
	 * once more, and that call can throw. An IOException from the copy still opens the path and
	 * returns true.
	 */
	public boolean openDatabase(String path){

		boolean ret = true;
		this.path = path;

		try{

			if (!exists(path)){

				// Lets the helper create the database file before the asset is copied over it, and
				// closes it so the copy does not overwrite an open database.
				this.getReadableDatabase().close();

				try { 
					copyDataBase();
					database = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.CREATE_IF_NECESSARY); 
				} catch (IOException e) { 

					database = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.CREATE_IF_NECESSARY); 
				} 
			}else{		

				database = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.CREATE_IF_NECESSARY); 
			}
		}catch (Exception e) {

			ret = false;
			System.out.println("ERROR ABRIENDO BBDD "+e.toString());
			database = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.CREATE_IF_NECESSARY); 
		}

		return ret;
	}



	/**
	 * needUpgrade(version) is true when version is above the file's stored version. With file
	 * version 1 and helper version 2, the file is stamped 2 and false is returned, so openDatabase
	 * copies the asset over it. A missing or unreadable file throws SQLiteException and also gives
	 * false.
	 */
	public boolean exists(String path){

		boolean exist = false;
		SQLiteDatabase checkDB = null; 

		try{

			checkDB = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);	       
			if (checkDB != null){

				if ( checkDB.needUpgrade( version) ){

					exist = false;
					checkDB.setVersion( version ); 
				}else{

					exist = true;
				}
				checkDB.close();
			}

		}catch(SQLiteException e){					        	
			exist = false;
		}

		return exist;
	}

	private void copyDataBase() throws IOException{

		InputStream myInput = myContext.getAssets().open(DB_NAME);
		String outFileName = DB_PATH + DB_NAME;		 
		OutputStream myOutput = new FileOutputStream(outFileName);
		byte[] buffer = new byte[1024];
		int length;

		// Copies in 1024-byte chunks until read returns -1 at end of asset.
		while ((length = myInput.read(buffer))>0){

			myOutput.write(buffer, 0, length);
		}

		myOutput.flush();
		myOutput.close();
		myInput.close();
	}



	public synchronized boolean closeDatabase(){

		database.close();
		return true;
	}


	/**
	 * Deletes the file at the path from the last openDatabase call; false if it does not exist.
	 */
	public boolean deleteDatabase(){

		File file = new File(path);
		return file.delete();

	}


	/**
	 * Only the first nFields entries are used. The filter is passed as a raw where clause with no
	 * bound arguments. In INSERT and UPDATE, field values are parsed by type, so a FIELD_NUMBER
	 * value of "3.5" throws NumberFormatException out of this method; fields of any other type are
	 * skipped.
	 */
	public boolean executeQuery(Query q){

		boolean ret = true;

		if (q.action == q.SELECT){

			String[] fieldName = new String[q.nFields];
			for (int i=0; i<q.nFields;i++){

				fieldName[i] = q.fields[i].fieldName;
			}

			// The old cursor is closed first because the field holds only one result set.
			if (cursor != null)
				cursor.close();
			cursor = database.query(q.table, fieldName, q.filter, null, q.groupby, null, q.orderby);
			if (cursor != null){

				// On an empty result moveToFirst leaves no current row, and reading fields would
				// then throw.
				cursor.moveToFirst();						

			}else{

				ret = false;
			}

		}else if (q.action == q.INSERT){

			ContentValues values = new ContentValues();

			for (int i=0; i<q.nFields;i++){

				if (q.fields[i].type == q.fields[i].FIELD_DOUBLE){

					values.put(q.fields[i].fieldName, Double.parseDouble(q.fields[i].value));

				}else if (q.fields[i].type == q.fields[i].FIELD_NUMBER){

					values.put(q.fields[i].fieldName, Integer.parseInt(q.fields[i].value));

				}else if (q.fields[i].type == q.fields[i].FIELD_TEXT){

					values.put(q.fields[i].fieldName, q.fields[i].value);

				}		
			}

			long value = database.insert(q.table, null, values);
			if (value == -1){

				ret = false;		

			}

		}else if (q.action == q.DELETE){

			int affected = 0;
			affected = database.delete(q.table, q.filter, null);
			// Zero rows matched is reported as false, so false here does not always mean an error.
			if (affected == 0){

				ret = false;		
			}


		}else if (q.action == q.UPDATE){

			int affected = 0;
			ContentValues values = new ContentValues();

			for (int i=0; i<q.nFields;i++){

				if (q.fields[i].type == q.fields[i].FIELD_DOUBLE){

					values.put(q.fields[i].fieldName, Double.parseDouble(q.fields[i].value));

				}else if (q.fields[i].type == q.fields[i].FIELD_NUMBER){

					values.put(q.fields[i].fieldName, Integer.parseInt(q.fields[i].value));

				}else if (q.fields[i].type == q.fields[i].FIELD_TEXT){

					values.put(q.fields[i].fieldName, q.fields[i].value);

				}
			}

			affected = database.update(q.table, values, q.filter, null);
			if (affected == -1){

				ret = false;		
			}
		}

		return ret;
	}



	public boolean closeQuery(Query query){

		return true;
	}

	/**
	 * Needs a prior SELECT; before one the cursor is null.
	 */
	public int getCount(){

		return cursor.getCount();
	}


	public String getFieldAsString(int position){

		return cursor.getString(position);

	}

	public int getFieldAsInt(int position){

		return cursor.getInt(position);

	}

	public double getFieldAsDouble(int position){

		return cursor.getDouble(position);

	}



	public boolean nextCursor(){

		return cursor.moveToNext();
	}


	public boolean prevCursor(){

		return cursor.moveToPrevious();
	}

	public boolean moveCursor(int position){

		int posActual = cursor.getPosition();
		// Turns an absolute row into a relative offset: at row 2, moveCursor(5) moves by 3.
		int posNew = position-posActual;
		return cursor.move(posNew);

	}



	/**
	 * Left empty because the schema and data come from the copied asset file.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {


	}

}
