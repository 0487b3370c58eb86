/*
 * Before each test, builds a SQLite file holding a three-row camion table at user version 1, in
 * the place DBManager looks through its static DB_PATH and DB_NAME. The tests then drive DBManager
 * with Query objects assembled by consulta. After executeQuery, the cursor methods move between
 * rows and read columns by their index in the query's field list. The second test opens the file
 * with version 2, and both tests rely on setup recreating the file.
 */
package com.belreza.famtec.android.database;

import static org.junit.Assert.*;

import android.database.sqlite.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DBManagerTest {

	private String ruta;

	/** La base de datos que se copiaría de los assets, ya en DB_PATH + DB_NAME, en su versión 1 */
	@Before
	public void antes() {
		// The statics are set before any DBManager is built; DB_PATH needs the trailing slash
		// because the name is appended to it.
		DBManager.DB_NAME = "flota.db";
		File f = RuntimeEnvironment.getApplication().getDatabasePath(DBManager.DB_NAME);
		// The directory may not exist yet, and openOrCreateDatabase needs it to create the file.
		f.getParentFile().mkdirs();
		DBManager.DB_PATH = f.getParent() + "/";
		ruta = f.getPath();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(ruta, null);
		db.execSQL("CREATE TABLE camion (id INTEGER PRIMARY KEY, matricula TEXT, carga REAL)");
		db.execSQL("INSERT INTO camion VALUES (1, '4821 KLM', 12.5), (2, '1234 BCD', 8.0), (3, '9999 ZZZ', 20.0)");
		// Version 1, so that a DBManager built with version 2 finds an older database.
		db.setVersion(1);
		db.close();
	}

	/** Campos de tres en tres: nombre, tipo, valor */
	private static Query consulta(int accion, String filtro, String... campos) {
		Query q = new Query();
		q.action = accion;
		q.table = "camion";
		q.filter = filtro;
		// Fields come in triples of name, type and value; the type code is parsed from its string,
		// and nFields both indexes q.fields and counts the entries.
		for (int i = 0; i < campos.length; i += 3) {
			FieldDB f = q.fields[q.nFields++] = new FieldDB();
			f.fieldName = campos[i];
			f.type = Integer.parseInt(campos[i + 1]);
			f.value = campos[i + 2];
		}
		return q;
	}

	@Test
	public void abreYConsulta() {
		DBManager db = new DBManager(RuntimeEnvironment.getApplication(), 1);
		assertTrue(db.openDatabase(ruta));
		// "carga > 10" keeps 12.5 and 20.0, and DESC puts 20.0 ('9999 ZZZ') first.
		Query select = consulta(Query.SELECT, "carga > 10", "matricula", "0", "", "carga", "2", "");
		select.orderby = "carga DESC";
		assertTrue(db.executeQuery(select));
		assertEquals(2, db.getCount());
		assertEquals("9999 ZZZ", db.getFieldAsString(0));
		assertEquals(20.0, db.getFieldAsDouble(1), 0);
		assertTrue(db.nextCursor());
		assertEquals("4821 KLM", db.getFieldAsString(0));

		assertTrue(db.executeQuery(consulta(Query.INSERT, null, "id", "1", "4", "matricula", "0", "5555 XYZ", "carga", "2", "15.5")));
		assertTrue(db.executeQuery(consulta(Query.UPDATE, "id = 2", "carga", "2", "11")));
		assertTrue(db.executeQuery(consulta(Query.DELETE, "id = 3")));
		// After the insert (15.5), the update (id 2 set to 11) and the delete (id 3), the rows
		// over 10 are 15.5, 12.5 and 11, so index 2 is '1234 BCD' and the row before it is '4821
		// KLM'.
		assertTrue(db.executeQuery(select));
		assertEquals(3, db.getCount());
		assertTrue(db.moveCursor(2));
		assertEquals("1234 BCD", db.getFieldAsString(0));
		assertTrue(db.prevCursor());
		assertEquals("4821 KLM", db.getFieldAsString(0));
		assertTrue(db.closeDatabase());
	}

	@Test
	public void fallosYVersionAntigua() {
		// La versión 2 halla la base de datos antigua; sin asset que copiar encima, sigue la que había
		DBManager db = new DBManager(RuntimeEnvironment.getApplication(), 2);
		assertTrue(db.openDatabase(ruta));
		// With no filter all three rows return, and the first has id 1.
		assertTrue(db.executeQuery(consulta(Query.SELECT, null, "id", "1", "")));
		assertEquals(3, db.getCount());
		assertEquals(1, db.getFieldAsInt(0));
		// Ninguna fila borrada, o una tabla que no existe
		assertFalse(db.executeQuery(consulta(Query.DELETE, "id = 99")));
		Query q = consulta(Query.INSERT, null, "id", "1", "5");
		q.table = "remolque";
		assertFalse(db.executeQuery(q));
		db.closeDatabase();
		// Reopened read-only after closeDatabase: version 2 shows that DBManager stamped its own
		// version onto the existing file.
		SQLiteDatabase abierta = SQLiteDatabase.openDatabase(ruta, null, SQLiteDatabase.OPEN_READONLY);
		assertEquals(2, abierta.getVersion());
		abierta.close();
	}
}
