/*
 * Gives the base subscription helper the cardTemplate table name, its column list and a way to
 * turn cursor rows into CardTemplateInfo objects, and hands out one shared instance created on
 * first use.
 */
package com.huawei.calendarsubscription.db;

import android.database.Cursor;

import com.huawei.calendarsubscription.model.CardTemplateInfo;

import java.util.ArrayList;
import java.util.List;

public class CardTemplateDbHelper extends BaseSubscriptionDbHelper<CardTemplateInfo> {

    /**
     * The column order here is the order in which rows are fetched for CardTemplateInfo(cursor).
     * Adding or reordering names must match that constructor and the table schema.
     */
    private static final String[] cardTemplateProjection = {
            "_id",
            "service_id",
            "template_id",
            "name",
            "version",
            "type",
            "url",
            "signature",
            "min_platform_ver",
            "description",
            "file_path",
            "card_order",
            "reserved1",
            "reserved2",
            "reserved3",
            "reserved4",
            "reserved5",
            "reserved6",
    };

    /**
     * Set only inside the synchronized getInstance, so at most one instance is created.
     */
    private static CardTemplateDbHelper instance;

    /**
     * Private, so getInstance is the only way to obtain the helper.
     */
    private CardTemplateDbHelper() {
    }

    /**
     * 获取实例化对象
     * @return CardTemplateDbHelper
     */
    public synchronized static CardTemplateDbHelper getInstance() {
        if (instance == null) {
            instance = new CardTemplateDbHelper();
        }
        return instance;
    }

    @Override
    public String[] getProjections() {
        return cardTemplateProjection;
    }

    @Override
    public String getTableName() {
        return "cardTemplate";
    }

    @Override
    public List<CardTemplateInfo> queryFromCursor(Cursor cursor) {
        // A null or empty cursor yields an empty list, not null.
        List<CardTemplateInfo> result = new ArrayList<>(0);
        if (cursor != null) {
            // Reads every remaining row from the cursor's current position once; the cursor is not
            // closed here.
            while (cursor.moveToNext()) {
                // Each row is read by CardTemplateInfo(cursor), which depends on the projection
                // order above.
                result.add(new CardTemplateInfo(cursor));
            }
        }
        return result;
    }
}
