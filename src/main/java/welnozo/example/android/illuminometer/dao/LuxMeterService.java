package welnozo.example.android.illuminometer.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import welnozo.example.android.illuminometer.bean.Document;
import welnozo.example.android.illuminometer.bean.OutputData;
import welnozo.example.android.illuminometer.interfaces.DocumentDao;
import welnozo.example.android.illuminometer.interfaces.MeterDataDao;

import java.util.List;

/**
 * SQLite store of the saved documents and their readings. Table document holds one row per saved
 * record; table meterdata holds the readings, each linked to its document through did. Every
 * instance opens its own connection; call closeDatabase() when done with it.
 */
public class LuxMeterService implements DocumentDao, MeterDataDao {
    private static final String DB_NAME = "luxmeter.db";
    private static final int DB_VERSION = 1;
    private static final String DOCUMENT = "document";
    private static final String METERDATA = "meterdata";
    private static final String INSERT_METERDATA =
            "INSERT INTO " + METERDATA + " (lux, tem, did) VALUES (?, ?, ?)";

    private final SQLiteOpenHelper helper;

    public LuxMeterService(Context context) {
        helper = new SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // AUTOINCREMENT never reuses an id, so the highest id is always the newest
                // document, even after the newest one was deleted.
                db.execSQL("CREATE TABLE " + DOCUMENT + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " file_type TEXT, file_title TEXT, file_time TEXT, remarks TEXT,"
                        + " tem_unit TEXT, lux_unit TEXT)");
                db.execSQL("CREATE TABLE " + METERDATA + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " lux REAL, tem REAL, did INTEGER)");
                db.execSQL("CREATE INDEX meterdata_did ON " + METERDATA + " (did)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // Only version 1 exists so far.
            }
        };
    }

    public void closeDatabase() {
        helper.close();
    }

    // ---------------------------------------------------------------- documents

    @Override
    public void insertDocument(Document document) {
        helper.getWritableDatabase().insert(DOCUMENT, null, toValues(document));
    }

    @Override
    public void modifiyDocument(Document document) {
        helper.getWritableDatabase().update(DOCUMENT, toValues(document), "_id = ?",
                new String[]{String.valueOf(document.getId())});
    }

    @Override
    public void deleteDocument(Integer id) {
        helper.getWritableDatabase().delete(DOCUMENT, "_id = ?", new String[]{String.valueOf(id)});
    }

    /**
     * Newest first. The Cursor is open; the caller closes it.
     */
    @Override
    public Cursor getAllDocument() {
        return helper.getReadableDatabase().rawQuery(
                "SELECT * FROM " + DOCUMENT + " ORDER BY _id DESC", null);
    }

    /**
     * Returns null when no document has this id.
     */
    @Override
    public Document getDocument(Integer id) {
        return firstDocument("SELECT * FROM " + DOCUMENT + " WHERE _id = ?", String.valueOf(id));
    }

    /**
     * The first document of getAllDocument's order, i.e. the one inserted last; null when there
     * is none.
     */
    @Override
    public Document getTopDocument() {
        return firstDocument("SELECT * FROM " + DOCUMENT + " ORDER BY _id DESC LIMIT 1");
    }

    /**
     * The first document the query gives, or null when it gives none.
     */
    private Document firstDocument(String sql, String... args) {
        Cursor cursor = helper.getReadableDatabase().rawQuery(sql, args);
        try {
            return cursor.moveToFirst() ? toDocument(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    private static ContentValues toValues(Document document) {
        ContentValues values = new ContentValues();
        values.put("file_type", document.getFile_type());
        values.put("file_title", document.getFile_title());
        values.put("file_time", document.getFile_time());
        values.put("remarks", document.getRemarks());
        values.put("tem_unit", document.getTem_unit());
        values.put("lux_unit", document.getLux_unit());
        return values;
    }

    private static Document toDocument(Cursor cursor) {
        Document document = new Document(
                cursor.getString(cursor.getColumnIndexOrThrow("file_type")),
                cursor.getString(cursor.getColumnIndexOrThrow("file_title")),
                cursor.getString(cursor.getColumnIndexOrThrow("file_time")),
                cursor.getString(cursor.getColumnIndexOrThrow("remarks")),
                cursor.getString(cursor.getColumnIndexOrThrow("tem_unit")),
                cursor.getString(cursor.getColumnIndexOrThrow("lux_unit")));
        document.setId(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
        return document;
    }

    // ---------------------------------------------------------------- readings

    /**
     * Stores one reading under the document id that its serial carries.
     */
    @Override
    public void insertMeterdata(OutputData meterdata) {
        SQLiteStatement statement = helper.getWritableDatabase().compileStatement(INSERT_METERDATA);
        try {
            bindReading(statement, meterdata, meterdata.getSerial());
            statement.executeInsert();
        } finally {
            statement.close();
        }
    }

    /**
     * Removes every reading of the document with this id.
     */
    @Override
    public void deleteMeterdata(Integer id) {
        helper.getWritableDatabase().delete(METERDATA, "did = ?", new String[]{String.valueOf(id)});
    }

    @Override
    public String getMaxFs(Integer did) {
        return aggregateLux("MAX", did);
    }

    @Override
    public String getMinFs(Integer did) {
        return aggregateLux("MIN", did);
    }

    @Override
    public String getAvgFs(Integer did) {
        return aggregateLux("AVG", did);
    }

    /**
     * The document's readings in stored order. The Cursor is open; the caller closes it.
     */
    @Override
    public Cursor getAllMeterdata(Integer did) {
        return helper.getReadableDatabase().rawQuery(
                "SELECT _id, lux, tem, did FROM " + METERDATA + " WHERE did = ? ORDER BY _id",
                new String[]{String.valueOf(did)});
    }

    /**
     * Stores every row under document.getId() in one transaction: all rows or none. Returns
     * whether they were stored.
     */
    @Override
    public boolean allInsert(List<OutputData> outputDataList, Document document) {
        if (outputDataList == null || document == null) {
            return false;
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        SQLiteStatement statement = null;
        try {
            statement = db.compileStatement(INSERT_METERDATA);
            for (OutputData data : outputDataList) {
                statement.clearBindings();
                bindReading(statement, data, document.getId());
                statement.executeInsert();
            }
            db.setTransactionSuccessful();
            return true;
        } catch (RuntimeException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (statement != null) {
                statement.close();
            }
            db.endTransaction();
        }
    }

    /**
     * The database's own text of MAX/MIN/AVG(lux) over the document's readings, e.g. "123.4";
     * null when the document has none.
     */
    private String aggregateLux(String function, Integer did) {
        Cursor cursor = helper.getReadableDatabase().rawQuery(
                "SELECT CAST(" + function + "(lux) AS TEXT) FROM " + METERDATA + " WHERE did = ?",
                new String[]{String.valueOf(did)});
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    private static void bindReading(SQLiteStatement statement, OutputData data, int did) {
        bindFloat(statement, 1, data.getLux());
        bindFloat(statement, 2, data.getTem());
        statement.bindLong(3, did);
    }

    /**
     * Stores the float's decimal text as a double, so 123.4f is kept as 123.4 and not as
     * 123.40000152587891.
     */
    private static void bindFloat(SQLiteStatement statement, int index, Float value) {
        if (value == null) {
            statement.bindNull(index);
        } else {
            statement.bindDouble(index, Double.parseDouble(value.toString()));
        }
    }
}
