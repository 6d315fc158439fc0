/*
 * Keeps download segment records in the local database through an ORMLite DAO for DownloadInfo
 * rows with Integer ids. Rows are matched by their "url" column, so one download's segments are
 * found, replaced or removed together. The single instance takes its DAO from LocalDatabaseHelper
 * when it is built.
 */
package com.selnolio.incomingcall.download;

import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadDBHelper {
	/**
	 * Built when the class is first loaded, so LocalDatabaseHelper.init must already have run;
	 * before that getHelper returns null and the constructor cannot get a DAO.
	 */
	private static DownloadDBHelper _INSTANCE = new DownloadDBHelper();
	private final LocalDatabaseHelper dbHelper;
	private final RuntimeExceptionDao<DownloadInfo, Integer> mDao;

	private DownloadDBHelper() {
		dbHelper = LocalDatabaseHelper.getHelper();
		mDao = dbHelper.getDownloadInfoRuntimeDAO();
	}

	public static DownloadDBHelper getInstance() {
		return _INSTANCE;
	}

	public void delete(DownloadInfo downloadInfo) {
		mDao.delete(downloadInfo);
	}

	/**
	 * Removes every row whose url column equals the given url, one row at a time; a null result
	 * list is skipped.
	 */
	public void delete(String url) {
		Map<String, Object> fieldValues = new HashMap<String, Object>();
		fieldValues.put("url", url);
		List<DownloadInfo> infos = mDao.queryForFieldValues(fieldValues);
		if (infos != null) {
			for (DownloadInfo info : infos) {
				mDao.delete(info);
			}
		}
	}

	public void delete(List<Integer> IDs) {
		mDao.deleteIds(IDs);
	}

	public List<DownloadInfo> getInfos(String url) {

		Map<String, Object> fieldValues = new HashMap<String, Object>();
		fieldValues.put("url", url);
		List<DownloadInfo> infos = mDao.queryForFieldValues(fieldValues);
		return infos;
	}

	public void insertInfos(List<DownloadInfo> infos) {
		for (DownloadInfo info : infos) {
			// createOrUpdate inserts a new row or overwrites the one with the same id, so saving
			// the same segments again leaves no duplicates.
			mDao.createOrUpdate(info);
		}
	}

	public void updataInfos(DownloadInfo info) {
		mDao.update(info);
	}
}
