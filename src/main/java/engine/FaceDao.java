package engine;

/** The deletes of face records that the cleanup tasks run. */
public final class FaceDao {

    private final FaceDatabase database;

    FaceDao(FaceDatabase database) {
        this.database = database;
    }

    /** Deletes the record of one faceID and returns how many rows went. */
    public int deleteByFaceId(String faceID) {
        return database.getWritableDatabase().delete(FaceDatabase.TABLE,
                FaceDatabase.COLUMN_FACE_ID + " = ?", new String[]{faceID});
    }

    /** Deletes every face record and returns how many rows went. */
    public int deleteAll() {
        return database.getWritableDatabase().delete(FaceDatabase.TABLE, "1", null);
    }
}
