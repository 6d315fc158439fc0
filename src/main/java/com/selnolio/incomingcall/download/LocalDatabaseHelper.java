package com.selnolio.incomingcall.download;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * Process-wide ORMLite helper. init must be called with a Context before getHelper, which
 * otherwise returns null.
 */
public class LocalDatabaseHelper extends OrmLiteSqliteOpenHelper {
	private static final String DB_NAME = "babysong-database.db";
	private static final int DB_VERSION = 1;
	private Context mContext = null;
	private RuntimeExceptionDao<DownloadInfo, Integer> DownloadInfoRuntimeDAO = null;
	private static LocalDatabaseHelper _instance = null;

	private LocalDatabaseHelper(Context ctx) {
		super(ctx, DB_NAME, null, DB_VERSION);
		mContext = ctx;
	}

	public static synchronized LocalDatabaseHelper getHelper() {
		return _instance;
	}

	/**
	 * Only the first Context passed is kept; later calls do nothing.
	 */
	public static void init(Context context) {
		if (_instance == null) {
			synchronized (LocalDatabaseHelper.class) {
				if (_instance == null) {
					_instance = new LocalDatabaseHelper(context);
				}
			}
		}
	}

	/**
	 * release
	 */
	@Override
	public void close() {
		super.close();
	}

	/**
	 * Returns the DAO for DownloadInfo, creating it on first use.
	 * 
	 * @return dao
	 */

	public RuntimeExceptionDao<DownloadInfo, Integer> getDownloadInfoRuntimeDAO() {
		// The DAO is created once and cached for later calls.
		if (DownloadInfoRuntimeDAO == null) {
			DownloadInfoRuntimeDAO = getRuntimeExceptionDao(DownloadInfo.class);
		}
		return DownloadInfoRuntimeDAO;
	}

	/**
	 * This is called when the database is first created. Usually you should
	 * call createTable statements here to create the tables that will store
	 * your data.
	 */
	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			// createTableIfNotExists keeps a repeated call from onUpgrade from failing.
			TableUtils.createTableIfNotExists(connectionSource, DownloadInfo.class);
			DownloadInfoRuntimeDAO = getDownloadInfoRuntimeDAO();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * This is called when your application is upgraded and it has a higher
	 * version number. This allows you to adjust the various data to match the
	 * new version number.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		try {
			// Upgrading drops all saved download progress; true makes the drop ignore errors such
			// as a missing table.
			TableUtils.dropTable(connectionSource, DownloadInfo.class, true);
			// after we drop the old databases, we create the new ones
			onCreate(database, connectionSource);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

}
