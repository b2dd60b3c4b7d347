/*
 * Maps one card template table row to and from an object. The Cursor constructor reads each column
 * by name. fromJsonObject fills the fields the server sends from a template JSON object, and
 * toContentValues writes every field back as a column on top of what BaseSubscriptionInfo puts.
 * fromJsonObject never touches filePath or cardOrder, so callers set them through their setters
 * before writing; a new record otherwise keeps "" and 0. The column names in the constructor and
 * in toContentValues must match, or a row written and read back loses fields.
 */
package com.huawei.calendarsubscription.model;

import android.content.ContentValues;
import android.database.Cursor;

import org.json.JSONObject;

/**
 * Table description of the cardTemplate table: a service's card template and where its file is
 * kept.
 */
public class CardTemplateInfo extends BaseSubscriptionInfo {
    // Template ID
    private String templateId = "";
    // Template name, also the file name
    private String name = "";
    // Template version
    private String version = "";
    // Template type
    private String type = "";
    // Download url
    private String url = "";
    // SHA-256 of the template file
    private String signature = "";
    // Lowest fast view engine version that can draw the template
    private String minPlatformVer = "";
    // Description
    private String description = "";
    // Local file path, null until downloaded and checked
    private String filePath = "";
    // Card position
    private int cardOrder = 0;
    /**
     * Spare columns that only the cursor constructor sets; toContentValues writes them back
     * unchanged, so reading a row and writing it again keeps whatever those columns held.
     */
    private String reserved1 = "";
    private String reserved2 = "";
    private String reserved3 = "";
    private String reserved4 = "";
    private String reserved5 = "";
    private String reserved6 = "";

    /**
     * Empty record for fromJsonObject to fill: every string field here starts as "" and cardOrder
     * as 0.
     */
    public CardTemplateInfo() {
    }

    /**
     * The cursor must hold the columns of CardTemplateDbHelper's projection.
     */
    public CardTemplateInfo(Cursor cursor) {
        // The cursor goes to the base class even when null; only the reads below sit behind the
        // null check.
        super(cursor);
        if (cursor != null) {
            // getColumnIndex gives -1 for a column the query did not select, so the projection
            // must include every name read here.
            templateId = cursor.getString(cursor.getColumnIndex("template_id"));
            name = cursor.getString(cursor.getColumnIndex("name"));
            version = cursor.getString(cursor.getColumnIndex("version"));
            type = cursor.getString(cursor.getColumnIndex("type"));
            url = cursor.getString(cursor.getColumnIndex("url"));
            signature = cursor.getString(cursor.getColumnIndex("signature"));
            minPlatformVer = cursor.getString(cursor.getColumnIndex("min_platform_ver"));
            description = cursor.getString(cursor.getColumnIndex("description"));
            filePath = cursor.getString(cursor.getColumnIndex("file_path"));
            cardOrder = cursor.getInt(cursor.getColumnIndex("card_order"));
            reserved1 = cursor.getString(cursor.getColumnIndex("reserved1"));
            reserved2 = cursor.getString(cursor.getColumnIndex("reserved2"));
            reserved3 = cursor.getString(cursor.getColumnIndex("reserved3"));
            reserved4 = cursor.getString(cursor.getColumnIndex("reserved4"));
            reserved5 = cursor.getString(cursor.getColumnIndex("reserved5"));
            reserved6 = cursor.getString(cursor.getColumnIndex("reserved6"));
        }
    }

    /**
     * Fill from the "template" object of a card data answer
     *
     * @param serviceId service the template belongs to
     * @param jsonTemplate the template object, may be null
     */
    public void fromJsonObject(String serviceId, JSONObject jsonTemplate) {
        // The service id is set before the null check, so a null template still yields a record
        // tied to the service, with all template fields left as they were.
        setServiceId(serviceId);
        if (jsonTemplate == null) {
            return;
        }
        // optString gives "" for a missing key, so absent fields become "" rather than null; note
        // the JSON key "templateID" differs from the column name "template_id".
        templateId = jsonTemplate.optString("templateID");
        name = jsonTemplate.optString("name");
        version = jsonTemplate.optString("version");
        type = jsonTemplate.optString("type");
        url = jsonTemplate.optString("url");
        signature = jsonTemplate.optString("signature");
        minPlatformVer = jsonTemplate.optString("minPlatformVer");
        description = jsonTemplate.optString("description");
    }

    public String getTemplateId() {
        return templateId;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public String getUrl() {
        return url;
    }

    public String getSignature() {
        return signature;
    }

    public String getMinPlatformVer() {
        return minPlatformVer;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int getCardOrder() {
        return cardOrder;
    }

    public void setCardOrder(int cardOrder) {
        this.cardOrder = cardOrder;
    }

    @Override
    public ContentValues toContentValues() {
        // Starts from the base class's columns and adds this table's; a key put here with the same
        // name as a base column would replace the base value.
        ContentValues values = super.toContentValues();
        values.put("template_id", templateId);
        values.put("name", name);
        values.put("version", version);
        values.put("type", type);
        values.put("url", url);
        values.put("signature", signature);
        values.put("min_platform_ver", minPlatformVer);
        values.put("description", description);
        // filePath may be null before the file is stored, and ContentValues then writes SQL NULL
        // into file_path.
        values.put("file_path", filePath);
        values.put("card_order", cardOrder);
        values.put("reserved1", reserved1);
        values.put("reserved2", reserved2);
        values.put("reserved3", reserved3);
        values.put("reserved4", reserved4);
        values.put("reserved5", reserved5);
        values.put("reserved6", reserved6);
        return values;
    }
}
