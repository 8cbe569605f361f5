package com.ralsadex.widget.data.bizz.database.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.ralsadex.widget.data.bizz.database.DatabaseHelper;
import com.ralsadex.widget.logic.model.CityInfo;

import java.sql.SQLException;

/**
 * The saved cities of tb_cityinfo, each under the id location id + source type.
 */
public class CityInfoDao {

    private Dao<CityInfo, String> mDao;

    public CityInfoDao(Context context) {
        try {
            mDao = DatabaseHelper.getHelper(context).getDao(CityInfo.class);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The city stored under id, or null when there is none.
     */
    public CityInfo get(String id) {
        try {
            return mDao.queryForId(id);
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Stores the city under its id, replacing the row already there.
     */
    public void add(CityInfo cityInfo) {
        cityInfo.setId(cityInfo.getLocationId() + cityInfo.getSourceType());
        try {
            mDao.createOrUpdate(cityInfo);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void update(CityInfo cityInfo) {
        try {
            mDao.update(cityInfo);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
