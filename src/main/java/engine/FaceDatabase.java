/*
 * Opens the face record database through SQLiteOpenHelper as one instance per process and creates
 * its single table on the first open. faceDao hands out FaceDao wrappers over this shared helper
 * for the deletes.
 */
package engine;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The face records in Android's SQLite: one row per faceID with its feature string. One shared
 * instance per process, opened on the application context.
 */
public final class FaceDatabase extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "face_records.db";
    public static final String TABLE = "face_records";
    public static final String COLUMN_FACE_ID = "faceID";
    public static final String COLUMN_FEATURE = "faceFeature";

    /**
     * Marked volatile so the double-checked locking in getInstance publishes a fully built helper
     * to other threads.
     */
    private static volatile FaceDatabase instance;

    private FaceDatabase(Context context) {
        // The schema version is 1 and onUpgrade is empty, so no migration step runs.
        super(context, DATABASE_NAME, null, 1);
    }

    public static FaceDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (FaceDatabase.class) {
                if (instance == null) {
                    // The application context keeps the singleton from holding an Activity. After
                    // the first call, the context passed in is ignored.
                    instance = new FaceDatabase(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // faceID is the primary key, so there is one row per faceID and deleteByFaceId removes at
        // most one row.
        db.execSQL("CREATE TABLE " + TABLE + " (" + COLUMN_FACE_ID + " TEXT PRIMARY KEY, "
                + COLUMN_FEATURE + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public FaceDao faceDao() {
        return new FaceDao(this);
    }
}
