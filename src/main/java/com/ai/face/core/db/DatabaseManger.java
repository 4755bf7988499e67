package com.ai.face.core.db;

/** The process-wide database manager object, reached through INSTANCE. */
public final class DatabaseManger {

    public static final DatabaseManger INSTANCE = new DatabaseManger();

    private DatabaseManger() {
    }
}
