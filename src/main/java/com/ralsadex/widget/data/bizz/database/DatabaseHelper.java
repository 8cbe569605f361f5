/*
 * Opens the app's ORMLite SQLite database, which holds one table of CityInfo rows; getHelper hands
 * out a single helper bound to the application context.
 */
package com.ralsadex.widget.data.bizz.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.ralsadex.widget.logic.model.CityInfo;

import java.sql.SQLException;

/**
 * The app's database; one helper serves the whole application.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "weather_widget.db";
    /**
     * Raising this runs onUpgrade, which drops the table and every saved city with it.
     */
    private static final int DATABASE_VERSION = 1;

    private static DatabaseHelper sHelper;
    private final Context mContext;

    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }

    public static synchronized DatabaseHelper getHelper(Context context) {
        Context appContext = context.getApplicationContext();
        // The helper is rebuilt when the application context differs, compared by identity, so a
        // new application context gets its own helper.
        if (sHelper == null || sHelper.mContext != appContext) {
            sHelper = new DatabaseHelper(appContext);
        }
        return sHelper;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            // A failure here is rethrown unchecked, as this callback cannot throw SQLException.
            TableUtils.createTable(connectionSource, CityInfo.class);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            // true makes the drop ignore errors, such as a missing table, before onCreate builds
            // the table again.
            TableUtils.dropTable(connectionSource, CityInfo.class, true);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
        onCreate(database, connectionSource);
    }
}
