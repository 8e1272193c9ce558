/*
 * Stores and reads catalogue rows in the local database through the database handle inherited from
 * DbAccess. insertCatalogue and insertCatalogues build the same column set from a Catalogue and
 * write it with replace. updateBotsFetchListRequired reuses getCatalogue and insertCatalogue to
 * rewrite one row. The two user queries join catalogue with user_catalogue on catalogueId, filter
 * by the current user's name from UtterUserStore and order by sortKey. Every read path turns rows
 * into Catalogue objects through readCatalogue, so it and the insert methods must agree on column
 * names.
 */
package com.dordavia.sling.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.dordavia.sling.model.catalogue.Catalogue;

import java.util.ArrayList;
import java.util.List;

public class CatalogueDao extends DbAccess {
    private static final String TAG = CategoryDao.class.getSimpleName();

    /**
     * Writes one catalogue with replace and returns what database.replace returns. A catalogueId
     * of zero or less is left out of the values, so no id from the object is written for it.
     * Boolean flags are stored as 1 or 0, and readCatalogue hands them back as ints, except
     * isAutoBotDownload.
     */
    public long insertCatalogue(Catalogue catalogue) {
        ContentValues contentValues = new ContentValues();
        if (catalogue.getCatalogueId() > 0) {
            contentValues.put("catalogueId", catalogue.getCatalogueId());
        }
        contentValues.put("catalogueName", catalogue.getCatalogueName());
        contentValues.put("catalogueDescription", catalogue.getCatalogueDescription());
        contentValues.put("isPremiumCatalogue", catalogue.isPremiumCatalogue() ? 1 : 0);
        contentValues.put("isCoupon", catalogue.getIsCoupon());
        contentValues.put("imageURL", catalogue.getImageURL());
        contentValues.put("thumbnailURL", catalogue.getThumbnailURL());
        contentValues.put("logoURL", catalogue.getLogoURL());
        contentValues.put("categoryViewId", catalogue.getCategoryViewId());
        contentValues.put("isAllPaid", catalogue.isAllPaid() ? 1 : 0);
        contentValues.put("isCatalogueSubscription", catalogue.isAllPaid() ? 1 : 0);
        contentValues.put("sortKey", catalogue.getSortKey());
        contentValues.put("isAutoBotDownload", catalogue.isAutoBotDownload() ? 1 : 0);
        contentValues.put("isBotsFetchListRequired", catalogue.isBotsFetchListRequired() ? 1 : 0);
        contentValues.put("unlockExpertBotCount", catalogue.getUnlockExpertBotCount());
        return database.replace("catalogue", null, contentValues);
    }

    /**
     * Uses the same column mapping as insertCatalogue, once per element, and discards each replace
     * result. An empty list writes nothing, and a null list throws in the for loop.
     */
    public void insertCatalogues(List<Catalogue> list) {
        for (Catalogue catalogue : list) {
            ContentValues contentValues = new ContentValues();
            if (catalogue.getCatalogueId() > 0) {
                contentValues.put("catalogueId", catalogue.getCatalogueId());
            }
            contentValues.put("catalogueName", catalogue.getCatalogueName());
            contentValues.put("catalogueDescription", catalogue.getCatalogueDescription());
            contentValues.put("isPremiumCatalogue", catalogue.isPremiumCatalogue() ? 1 : 0);
            contentValues.put("isCoupon", catalogue.getIsCoupon());
            contentValues.put("imageURL", catalogue.getImageURL());
            contentValues.put("thumbnailURL", catalogue.getThumbnailURL());
            contentValues.put("logoURL", catalogue.getLogoURL());
            contentValues.put("categoryViewId", catalogue.getCategoryViewId());
            contentValues.put("isAllPaid", catalogue.isAllPaid() ? 1 : 0);
            contentValues.put("isCatalogueSubscription", catalogue.isAllPaid() ? 1 : 0);
            contentValues.put("sortKey", catalogue.getSortKey());
            contentValues.put("isAutoBotDownload", catalogue.isAutoBotDownload() ? 1 : 0);
            contentValues.put("isBotsFetchListRequired", catalogue.isBotsFetchListRequired() ? 1 : 0);
            contentValues.put("unlockExpertBotCount", catalogue.getUnlockExpertBotCount());
            database.replace("catalogue", null, contentValues);
        }
    }

    /**
     * @return This returns List of Catalogue by including only that
     * Catalogue which are associated with this user
     */
    public ArrayList<Catalogue> getUserCatalogues() {
        ArrayList<Catalogue> catalogueList = new ArrayList<>();
        // quotes are doubled so the user name stays inside the SQL string literal
        String userName = String.valueOf(UtterUserStore.getInstance().getSelfUserName()).replace("'", "''");
        // For example, a user name a'b ends up in the query as 'a''b'. A null name becomes the
        // text null through String.valueOf, so only rows stored under that text match.
        String query = "select catalogue.* from catalogue,user_catalogue where catalogue.catalogueId"
                + " = user_catalogue.catalogueId AND " +
                "user_catalogue.userName = '" + userName + "' ORDER BY " +
                "sortKey ASC ";
        // The join yields one row per matching user_catalogue entry, so duplicate entries there
        // give duplicate catalogues in the list. A null cursor or an empty result returns an empty
        // list.
        Cursor cursor = database.rawQuery(query, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    catalogueList.add(readCatalogue(cursor));
                } while (cursor.moveToNext());
                cursor.close();
            } else {
                cursor.close();
            }
        }
        return catalogueList;
    }

    /**
     * Uses the same join and ordering as getUserCatalogues, narrowed to rows with
     * isPremiumCatalogue = 1, the value insertCatalogue writes for premium catalogues.
     */
    public ArrayList<Catalogue> getPremiumUserCatalogues() {
        ArrayList<Catalogue> catalogueList = new ArrayList<>();
        // quotes are doubled so the user name stays inside the SQL string literal
        String userName = String.valueOf(UtterUserStore.getInstance().getSelfUserName()).replace("'", "''");
        String query = "select catalogue.* from catalogue,user_catalogue where catalogue.catalogueId"
                + " = user_catalogue.catalogueId AND " +
                "catalogue.isPremiumCatalogue = 1 AND user_catalogue.userName = '" +
                userName + "' ORDER BY sortKey ASC ";
        Cursor cursor = database.rawQuery(query, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // Reads the current row, then stops once moveToNext reports no further row. This
                // is the same walk as the do-while in getUserCatalogues.
                while (true) {
                    catalogueList.add(readCatalogue(cursor));
                    if (!cursor.moveToNext()) {
                        break;
                    }
                }
                cursor.close();
            } else {
                cursor.close();
            }
        }
        return catalogueList;
    }



    /**
     * Maps the current cursor row by column name, so the query must select every catalogue column,
     * as select catalogue.* does. Flags reach the Catalogue constructor as the stored ints, except
     * isAutoBotDownload, which becomes true only when the stored value is 1.
     */
    private Catalogue readCatalogue(Cursor cursor) {
        Catalogue catalogue = new Catalogue(
                cursor.getInt(cursor.getColumnIndex("catalogueId")),
                cursor.getString(cursor.getColumnIndex("catalogueName")),
                cursor.getString(cursor.getColumnIndex("catalogueDescription")),
                cursor.getInt(cursor.getColumnIndex("isPremiumCatalogue")),
                cursor.getInt(cursor.getColumnIndex("isCoupon")),
                cursor.getString(cursor.getColumnIndex("imageURL")),
                cursor.getString(cursor.getColumnIndex("thumbnailURL")),
                cursor.getString(cursor.getColumnIndex("logoURL")),
                cursor.getInt(cursor.getColumnIndex("categoryViewId")),
                cursor.getInt(cursor.getColumnIndex("isAllPaid")),
                cursor.getInt(cursor.getColumnIndex("isCatalogueSubscription")),
                cursor.getInt(cursor.getColumnIndex("sortKey")),
                cursor.getInt(cursor.getColumnIndex("isAutoBotDownload")) == 1,
                cursor.getInt(cursor.getColumnIndex("isBotsFetchListRequired")),
                cursor.getInt(cursor.getColumnIndex("unlockExpertBotCount")));
        return catalogue;
    }

    // sql is the operand of IN, a parenthesized list of catalogue ids
    public void deleteCatalogues(String sql) {
        // For sql "(3,7)" the statement is DELETE FROM catalogue WHERE catalogueId IN (3,7) ; and
        // the text is inserted as given.
        String query = "DELETE FROM catalogue WHERE catalogueId IN "
                + sql + " ; ";
        database.execSql(query);
    }

    public Catalogue getCatalogue(int catalogueId) {
        Catalogue catalogue = null;
        // The id is bound as a string selection argument in a distinct query. The first row is
        // returned, or null when the cursor is null or has no rows.
        Cursor cursor = database.query(true, "catalogue", null, "? = catalogueId", new String[]{
                catalogueId + ""}, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                catalogue = readCatalogue(cursor);
            }
            cursor.close();
        }
        return catalogue;
    }

    /**
     * Reads the stored row, sets the flag on it as 1 or 0 and writes the whole object back through
     * insertCatalogue. The row must already exist, because getCatalogue returns null otherwise and
     * the setter call would throw.
     */
    public void updateBotsFetchListRequired(int catalogueId, boolean isBotsFetchListRequired) {
        int isBotsFetchListRequiredInt = isBotsFetchListRequired ? 1 : 0;
        Catalogue catalogue = getCatalogue(catalogueId);
        catalogue.setIsBotsFetchListRequired(isBotsFetchListRequiredInt);
        insertCatalogue(catalogue);
    }
}
