/*
 * Gives one shared DAO over Content records, created lazily the first time getInstance is called.
 */
package com.belvilor.android.tv_vertical_babydance.store.dao;

import com.belvilor.android.framework.store.dao.AbstractDao;
import com.belvilor.android.tv_vertical_babydance.store.model.Content;

public class DanceDao extends AbstractDao<Content>{

    public DanceDao() {
        super(Content.class);
    }

    public static DanceDao getInstance() {
        return DanceDaoHolder.instance;
    }

    /**
     * Loaded on the first getInstance call, so the JVM creates instance exactly once.
     */
    private static class DanceDaoHolder {
        private static DanceDao instance = new DanceDao();
    }
}
