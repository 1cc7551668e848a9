// Stand-in for afinal's FinalDb (net.tsz.afinal), not served: a small replacement over Android's SQLite.
package net.tsz.afinal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Each entity class is a table named after the class (dots replaced by underscores), with one
 * column per declared field; the int field {@code id} is the autoincrement primary key.
 */
public class FinalDb {

	// 每个数据库文件只打开一次
	private static final Map<String, FinalDb> dbs = new HashMap<String, FinalDb>();

	private final SQLiteDatabase db;
	private final Set<Class<?>> tables = new HashSet<Class<?>>();

	private FinalDb(SQLiteDatabase db) {
		this.db = db;
	}

	public static synchronized FinalDb create(Context context, String dbName) {
		String path = context.getDatabasePath(dbName).getPath();
		FinalDb finalDb = dbs.get(path);
		if (finalDb == null) {
			finalDb = new FinalDb(context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
			dbs.put(path, finalDb);
		}
		return finalDb;
	}

	public <T> List<T> findAll(Class<T> clazz) {
		List<T> list = new ArrayList<T>();
		Cursor cursor = db.query(table(clazz), null, null, null, null, null, null);
		try {
			while (cursor.moveToNext()) {
				T entity = clazz.newInstance();
				for (Field f : fields(clazz)) {
					int i = cursor.getColumnIndex(f.getName());
					boolean isInt = f.getType() == int.class || f.getType() == Integer.class;
					// Only int and Integer fields are read as numbers here; every other field is
					// set from the column's string. afinal's FinalDb, by contrast, converts
					// further field types such as long, float, double, boolean and Date.
					f.set(entity, isInt ? (Object) cursor.getInt(i) : cursor.getString(i));
				}
				list.add(entity);
			}
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		} finally {
			cursor.close();
		}
		return list;
	}

	public void save(Object entity) {
		db.insert(table(entity.getClass()), null, values(entity));
	}

	// 只写入不为空的属性
	public void update(Object entity, String strWhere) {
		db.update(table(entity.getClass()), values(entity), strWhere, null);
	}

	public void deleteById(Class<?> clazz, Object id) {
		db.delete(table(clazz), "id=?", new String[] { String.valueOf(id) });
	}

	// 表不存在时按实体的字段建表，返回表名
	private synchronized String table(Class<?> clazz) {
		String name = clazz.getName().replace('.', '_');
		if (tables.add(clazz)) {
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(name)
					.append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
			for (Field f : fields(clazz)) {
				if (!f.getName().equals("id")) {
					sql.append(", ").append(f.getName());
				}
			}
			db.execSQL(sql.append(')').toString());
		}
		return name;
	}

	private static List<Field> fields(Class<?> clazz) {
		List<Field> list = new ArrayList<Field>();
		for (Field f : clazz.getDeclaredFields()) {
			if (!Modifier.isStatic(f.getModifiers()) && !f.isSynthetic()) {
				f.setAccessible(true);
				list.add(f);
			}
		}
		return list;
	}

	// id 由数据库自增，不写入
	private static ContentValues values(Object entity) {
		ContentValues values = new ContentValues();
		try {
			for (Field f : fields(entity.getClass())) {
				Object value = f.get(entity);
				if (value != null && !f.getName().equals("id")) {
					values.put(f.getName(), value.toString());
				}
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		return values;
	}
}
