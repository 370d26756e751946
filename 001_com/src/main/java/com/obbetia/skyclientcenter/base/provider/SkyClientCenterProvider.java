/*
 * Exposes one SQLite database through an Android ContentProvider. A static UriMatcher turns each
 * path under the fixed authority into an integer code, and insert, query, delete and update each
 * switch on that code to pick a table. For paths ending in a number, they also build a where
 * clause from that last segment. The helper created in onCreate supplies the database for every
 * call, so onCreate must run before any operation. update sends several codes to updateOrInsert,
 * which tries an update first and falls back to insert when no row matched, returning the new row
 * id instead of a count in that case.
 */
package com.obbetia.skyclientcenter.base.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.obbetia.skyclientcenter.base.utils.LogUtil;

/**
 * 自定义ContentProvider
 *
 */
public class SkyClientCenterProvider extends ContentProvider {
    /**
     * 声明DataBaseHelper对象
     */
    private SkyClientCenterDataBaseHelper dbHelper;

    /**
     * 声明UriMatcher对象
     */
    private static final UriMatcher uriMatcher;

    // The match codes registered here are the case labels used in the switches below.
    static {
        // NO_MATCH makes match() return -1 for paths that are not registered, and -1 falls into
        // each switch's default. Paths ending in '/#' match only a numeric final segment, so
        // InfoData/12 gives code 1 and InfoData/abc gives -1. Codes 17 to 20 are not registered in
        // numeric order; only the code values link these entries to the case labels.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("com.obbetia.skyclientcenter.provider", "InfoData", 0);
        uriMatcher.addURI("com.obbetia.skyclientcenter.provider", "InfoData/#", 1);
        uriMatcher.addURI("com.obbetia.skyclientcenter.provider", "InfoData_Function", 2);
        uriMatcher.addURI("com.obbetia.skyclientcenter.provider", "InfoData_Function/#", 3);
        uriMatcher.addURI("com.obbetia.skyclientcenter.provider", "userFunction", 4);
        uriMatcher.addURI("com.obbetia.skyclientcenter.provider", "userFunction/#", 5);
        uriMatcher.addURI("com.obbetia.skyclientcenter.provider", "User", 6);
        uriMatcher.addURI("com.obbetia.skyclientcenter.provider", "User/#", 7);
        uriMatcher.addURI("com.obbetia.skyclientcenter.provider", "FilmCategory", 8);
        uriMatcher.addURI("com.obbetia.skyclientcenter.provider", "FilmCategory/#", 9);
        // Only the numeric form is registered for FilmCategoryIcon, so a bare FilmCategoryIcon
        // path gives no match.
        uriMatcher.addURI("com.obbetia.skyclientcenter.provider", "FilmCategoryIcon/#", 10);
        uriMatcher.addURI("com.obbetia.skyclientcenter.provider", "MessageData", 11);
        uriMatcher.addURI("com.obbetia.skyclientcenter.provider", "MessageData/#", 12);
        uriMatcher.addURI("com.obbetia.skyclientcenter.provider", "CircleInfo", 13);
        uriMatcher.addURI("com.obbetia.skyclientcenter.provider", "CircleInfo/#", 14);
        uriMatcher.addURI("com.obbetia.skyclientcenter.provider", "AttentionInfo", 15);
        uriMatcher.addURI("com.obbetia.skyclientcenter.provider", "AttentionInfo/#", 16);
        uriMatcher.addURI("com.obbetia.skyclientcenter.provider", "HomePageInfo", 19);
        uriMatcher.addURI("com.obbetia.skyclientcenter.provider", "HomePageItemData", 20);
        uriMatcher.addURI("com.obbetia.skyclientcenter.provider", "VideoDown", 17);
        uriMatcher.addURI("com.obbetia.skyclientcenter.provider", "VideoDown/#", 18);
        uriMatcher.addURI("com.obbetia.skyclientcenter.provider", "AttentionMsgInfo", 21);
        uriMatcher.addURI("com.obbetia.skyclientcenter.provider", "AttentionMsgInfo/#", 22);
        uriMatcher.addURI("com.obbetia.skyclientcenter.provider", "UserReserve", 23);
        uriMatcher.addURI("com.obbetia.skyclientcenter.provider", "UserReserve/#", 24);
        // From here on each table has only a bare path with no numeric variant, so single rows are
        // chosen through the caller's selection and arguments.
        uriMatcher.addURI("com.obbetia.skyclientcenter.provider", "DongleWifiConfig", 25);
        uriMatcher.addURI("com.obbetia.skyclientcenter.provider", "history", 26);
        uriMatcher.addURI("com.obbetia.skyclientcenter.provider", "live_collect", 27);
        uriMatcher.addURI("com.obbetia.skyclientcenter.provider", "video_collect", 28);
        uriMatcher.addURI("com.obbetia.skyclientcenter.provider", "welcome", 29);
        uriMatcher.addURI("com.obbetia.skyclientcenter.provider", "video_list_draft", 30);

    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public boolean onCreate() {
        LogUtil.log("SkyClientCenterProvider onCreate");
        // The helper is kept for the provider's lifetime, and insert, query, delete and update all
        // reach the database through it, so none of them can run before this assignment.
        dbHelper = new SkyClientCenterDataBaseHelper(getContext());
        return false;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Each recognised code writes to one table and records the row id that
        // SQLiteDatabase.insert returns, which is -1 when the insert fails.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // rId stays -1 when a guarded case skips the insert because required keys are missing, so
        // the returned uri then ends in -1 and no exception is thrown.
        long rId = -1;
        switch (uriMatcher.match(uri)) {
            case 0:
                rId = db.insert("functionInfo", null, values);
                break;
            case 1:
                // For InfoData/#, the number in the path overrides any functionId already in
                // values; for example, InfoData/7 stores functionId 7. parseInt throws
                // NumberFormatException if the digits exceed the int range.
                values.put("functionId", Integer.parseInt(uri.getPathSegments().get(1)));
                rId = db.insert("functionInfo", null, values);
                Log.i("hq","insert rId="+rId);
                break;
            case 4:
                // Rows for userFunction, user, filmCategory and message are inserted only when the
                // listed keys are present; otherwise nothing is written and rId remains -1.
                if (values.containsKey("account") && values.containsKey("functionId")) {
                    rId = db.insert("userFunction", null, values);
                }
                break;
            case 6:
                if (values.containsKey("account") &&
                        values.containsKey("password")
                        ) {
                    rId = db.insert("user", null, values);
                    Log.i("hq","用户 插入 rid="+rId);
                }
                break;
            case 8:
                if (values.containsKey("id")) {
                    rId = db.insert("filmCategory", null, values);
                }
                break;
            case 11:
                if (values.containsKey("circleId")) {
                    rId = db.insert("message", null, values);
                }
                break;
            case 13:
                // circleinfo, attention and the tables below insert values without any key check,
                // so the table's own constraints decide whether the row is accepted.
                rId = db.insert("circleinfo",null,values);
                LogUtil.log("CIRCLE_DATA rId: "+rId);
                break;
            case 15:
                rId = db.insert("attention",null,values);
                LogUtil.log("AttentionInfo rId: "+rId);
                break;
            case 19:
                rId = db.insert("homepageinfo",null,values);
                break;
            case 20:
                rId = db.insert("homepageitemdata",null,values);
                Log.i("hq","rId="+rId);
                break;
            case 17:
                rId = db.insert("videoDown",null,values);
                LogUtil.log("rId: "+rId);
                break;
            case 21:
                rId = db.insert("attentionMsg",null,values);
                LogUtil.log("AttentionMsgInfo rId: "+rId);
                break;
            case 23:
                rId = db.insert("UserReserve",null,values);
                break;
            case 25:
                rId = db.insert("dongleWifiConfig", null, values);
                break;
            case 26:
                rId = db.insert("history", null, values);
                break;
            case 27:
                rId = db.insert("live_collect", null, values);
                break;
            case 28:
                rId = db.insert("video_collect", null, values);
                // Among inserts, only video_collect notifies observers registered on this uri;
                // inserts into other tables send no change notification.
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            case 29:
                rId = db.insert("welcome", null, values);
                break;
            case 30:
                rId = db.insert("video_list_draft", null, values);
                break;
            default:
                // Codes that have no case here, such as every numeric variant except InfoData/#,
                // are rejected with an exception.
                throw new IllegalArgumentException("unknown uri" + uri);
        }
        // The new id is appended to the request uri, so inserting into .../history and getting id
        // 5 returns .../history/5. updateOrInsert and update parse this last segment back into an
        // int.
        return ContentUris.withAppendedId(uri, rId);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        // query works on local copies of the caller's projection, selection and arguments, so each
        // case can override them before the single qb.query call at the end.
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String args[] = selectionArgs;
        String sel[] = projection;
        String selStr= selection;
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        switch (uriMatcher.match(uri)) {
            case 0:
                qb.setTables("functionInfo");
                break;
            case 1:
                // For a numeric path the caller's selection and arguments are replaced, not
                // combined, so only the id from the path filters the rows.
                selStr = "functionId" + "=?";
                args = new String[]{uri.getPathSegments().get(1)};
                qb.setTables("functionInfo");
                break;
            case 2:
                if (sel == null) {
                    // The default projection qualifies functionInfo.functionId because both joined
                    // tables have a functionId column, and a bare name would be ambiguous.
                    sel = new String[]{
                            "functionInfo" + "." + "functionId",
                            "packageName",
                            "functionName",
                            "iconPath",
                            "mainClass",
                            "startPara",
                            "vsName",
                            "vsCode",
                            "updateDescription",
                            "iconPath",
                            "icon"
                    };
                }
                // Listing two tables makes an implicit join. The where clause below equates their
                // functionId columns, then appends the caller's selection with 'and': selection
                // account=? yields functionInfo.functionId=userFunction.functionId and account=?,
                // with the caller's selectionArgs bound to that placeholder.
                qb.setTables("functionInfo" + "," + "userFunction");
                StringBuffer sql = new StringBuffer();
                sql.append("functionInfo").append(".").append("functionId")
                        .append("=")
                        .append("userFunction").append(".").append("functionId");
                // TextUtils.isEmpty treats null and "" alike, so an absent selection leaves only
                // the join condition.
                if (TextUtils.isEmpty(selection)) {
                    selStr = sql.toString();
                } else {
                    selStr = sql.toString() + " and " + selection;
                }
                break;
            case 4:
                qb.setTables("userFunction");
                break;
            case 5:
                selStr = "id" + "=?";
                args = new String[]{uri.getPathSegments().get(1)};
                qb.setTables("userFunction");
                break;
            case 6:
                qb.setTables("user");
                break;
            case 7:
                // User/# treats the path number as an account, bound as a parameter, whereas
                // delete and update on User/# match the number against the id column.
                selStr = "account" + "=?";
                args = new String[]{uri.getPathSegments().get(1)};
                qb.setTables("user");
                break;
            case 8:
                qb.setTables("filmCategory");
                break;
            case 11:
                qb.setTables("message");
                break;
            // MessageData/#, CircleInfo/#, AttentionInfo/# and AttentionMsgInfo/# read the same
            // table as their bare paths; the path number is not applied, so only the caller's
            // selection filters.
            case 12:
                qb.setTables("message");
                break;
            case 10:
                qb.setTables("filmCategory");
                // FilmCategoryIcon/# returns only the icon column of the category whose id is the
                // path number. It ignores the caller's projection and selection but still passes
                // selectionArgs.
                sel = new String[]{"icon"};
                selStr = "id=" + uri.getPathSegments().get(1);
                break;
            case 13:
                qb.setTables("circleinfo");
                break;
            case 14:
                qb.setTables("circleinfo");
                break;
            case 15:
                qb.setTables("attention");
                break;
            case 16:
                qb.setTables("attention");
                break;
            case 19:
                qb.setTables("homepageinfo");
                break;
            case 20:
                qb.setTables("homepageitemdata");
                break;
            case 17:
                qb.setTables("videoDown");
                break;
            case 18:
                // VideoDown/# filters on _id rather than id and drops the caller's selection.
                selStr = "_id"+"=" + uri.getPathSegments().get(1);
                qb.setTables("videoDown");
                break;
            case 21:
                qb.setTables("attentionMsg");
                break;
            case 22:
                qb.setTables("attentionMsg");
                break;
            case 23:
                qb.setTables("UserReserve");
                break;
            case 25:
                qb.setTables("dongleWifiConfig");
                break;
            case 26:
                qb.setTables("history");
                break;
            case 27:
                qb.setTables("live_collect");
                break;
            case 28:
                qb.setTables("video_collect");
                break;
            case 29:
                qb.setTables("welcome");
                break;
            case 30:
                qb.setTables("video_list_draft");
                break;
            default:
                // Unregistered paths reach this default, and so do registered codes without a case
                // here, namely 3, 9 and 24; all of them throw.
                throw new IllegalArgumentException("unknown uri" + uri);
        }

        // No grouping or having clause is used, and sortOrder passes through unchanged. The cursor
        // is returned open, and the caller is responsible for closing it.
        return qb.query(db, sel, selStr, args, null, null, sortOrder);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Unlike insert, query and update, delete does not throw on an unknown uri; unmatched
        // codes and codes without a delete return 0 rows.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int rCount = 0;
        switch (uriMatcher.match(uri)) {
            case 0:
                break;
            case 1:
                break;
            case 2:
                break;
            case 3:
                break;
            case 4:
                break;
            case 5:
                break;
            case 6:
                // The caller's selection is passed as given, and a null selection makes
                // SQLiteDatabase.delete remove every row of the table.
                rCount = db.delete("user", selection,
                        selectionArgs);
                LogUtil.log("User delete");
                break;
            case 7:

                // Numeric paths write id=<number> directly into the clause and append the caller's
                // selection with 'and'. For example, User/3 with selection name=? becomes id=3 and
                // name=?, with selectionArgs bound to the '?'. The '#' pattern admits only digits
                // for the number.
                rCount = db.delete("user", "id" +
                        "=" + uri.getPathSegments().get(1)
                        + (TextUtils.isEmpty(selection) ? "" : " and " + selection), selectionArgs);
                LogUtil.log("delete");
                break;
            case 8:
                break;
            case 9:
                rCount = db.delete("filmCategory", "id" + "=" + uri.getPathSegments().get(1)
                        + (TextUtils.isEmpty(selection) ? "" : " and " + selection), selectionArgs);
                break;
            case 11:
                rCount = db.delete("message",selection,selectionArgs);
                break;
            case 12:
                break;
            case 13:
                rCount= db.delete("circleinfo",selection,selectionArgs);
                LogUtil.log("CIRCLE_DATA delete");
                break;
            case 14:
                break;
            case 15:
                rCount = db.delete("attention",selection,selectionArgs);
                LogUtil.log("ATTENTION_DATA delete");
                break;
            case 16:
                break;
            case 19:
                rCount = db.delete("homepageinfo",selection,selectionArgs);
                break;
            case 20:
                rCount = db.delete("homepageitemdata",selection,selectionArgs);
                Log.i("hq","delete");
                break;
            case 17:
                break;
            case 18:
                // VideoDown/# and UserReserve/# key on the _id column instead of id.
                rCount = db.delete("videoDown","_id"
                        +"="+ uri.getPathSegments().get(1)
                        + (TextUtils.isEmpty(selection) ? "" : " and " + selection), selectionArgs);
                break;
            case 21:
                rCount = db.delete("attentionMsg",selection,selectionArgs);
                break;
            case 22:
                break;
            case 23:
                rCount = db.delete("UserReserve",selection,selectionArgs);
                break;
            case 24:
                rCount = db.delete("UserReserve","_id"
                        +"="+ uri.getPathSegments().get(1)
                        + (TextUtils.isEmpty(selection) ? "" : " and " + selection), selectionArgs);
                break;
            case 25:
                rCount = db.delete("dongleWifiConfig",selection
                        ,selectionArgs);
                break;
            case 26:
                rCount = db.delete("history",selection
                        ,selectionArgs);
                break;
            case 27:
                rCount = db.delete("live_collect",selection
                        ,selectionArgs);
                break;
            case 28:
                rCount = db.delete("video_collect",selection
                        ,selectionArgs);
                // Observers of the video_collect uri are told about deletions as well as inserts,
                // even when rCount is 0.
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            case 29:
                rCount = db.delete("welcome",selection
                        ,selectionArgs);
                break;
            case 30:
                rCount = db.delete("video_list_draft",selection
                        ,selectionArgs);
                break;
            default:
                break;
        }
        return rCount;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // The result is a row count from SQLiteDatabase.update or, where updateOrInsert or the
        // dongle branch falls back to inserting, the id of the new row. A caller therefore cannot
        // tell an update of n rows from an insert that received id n.
        int updateCount = -1;
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        switch (uriMatcher.match(uri)) {
            case 0:
                // InfoData, InfoData/#, HomePageInfo, HomePageItemData, history, video_collect,
                // welcome and video_list_draft are upserts handled by updateOrInsert. The other
                // handled codes only update.
                updateCount = updateOrInsert(db, uri, values, selection, selectionArgs);
                Log.i("hq","update count="+updateCount);
                break;
            case 1:
                updateCount = updateOrInsert(db, uri, values, selection, selectionArgs);
                break;
            case 5:
                // userFunction/# matches the id column from the path, and no insert is attempted
                // when nothing matches.
                updateCount = db.update("userFunction", values, "id" + "=" + uri.getPathSegments().get(1)
                        + (TextUtils.isEmpty(selection) ? "" : " and " + selection), selectionArgs);
                break;
            case 6:
                updateCount = db.update("user", values, selection,
                        selectionArgs);
                break;
            case 7://用户更新

                updateCount = db.update("user", values, "id" +
                        "=" + uri.getPathSegments().get(1)
                        + (TextUtils.isEmpty(selection) ? "" : " and " + selection), selectionArgs);
                break;
            case 9://分类更新
                updateCount = db.update("filmCategory", values, "id" +
                        "=" + uri.getPathSegments().get(1)
                        + (TextUtils.isEmpty(selection) ? "" : " and " + selection), selectionArgs);
                break;
            case 11://消息更新
                // message, circleinfo, attention and attentionMsg use only the caller's selection,
                // and any number in the path is not applied.
                updateCount = db.update("message",values,selection
                ,selectionArgs);
                break;
            case 12://消息更新
                updateCount = db.update("message",values,selection
                ,selectionArgs);
                break;
            case 10://图片更新
                if (values.containsKey("icon")) {
                    String sel = "id=" + uri.getPathSegments().get(1);
                }
                break;
            case 13://更新圈数据
                updateCount = db.update("circleinfo",values,selection,
                        selectionArgs);
                break;
            case 14:
                updateCount = db.update("circleinfo",values,selection,
                        selectionArgs);
                break;
            case 15:
                updateCount = db.update("attention",values,selection,
                        selectionArgs);
                break;
            case 16:
                updateCount = db.update("attention",values,selection,
                        selectionArgs);
                break;
            case 19:
                updateCount = updateOrInsert(db, uri, values, selection, selectionArgs);
                break;
            case 20:
                updateCount = updateOrInsert(db, uri, values, selection, selectionArgs);
                break;
            case 18:
                updateCount = db.update("videoDown",values
                ,"_id"+"="+uri.getPathSegments().get(1)
                        + (TextUtils.isEmpty(selection) ? "" : " and " + selection), selectionArgs);
                break;
            case 22:
                updateCount = db.update("attentionMsg",values,selection,
                        selectionArgs);
                break;
            case 25:
                // DongleWifiConfig rows are keyed by ssid. The ssid is taken out of values so it
                // serves as the match key rather than as a column to overwrite. Without an ssid in
                // values, nothing is written and -1 is returned.
                if (values.containsKey("ssid")){
                    String ssid = values.getAsString("ssid");
                    values.remove("ssid");
                    // the ssid is bound as the first argument, ahead of the caller's own arguments
                    String[] ssidArgs;
                    if (selectionArgs == null) {
                        ssidArgs = new String[]{String.valueOf(ssid)};
                    } else {
                        // The ssid is placed ahead of the caller's arguments because ssid=? comes
                        // first in the clause; for example, ssid "home" with selectionArgs {"x"}
                        // gives {"home","x"}.
                        ssidArgs = new String[selectionArgs.length + 1];
                        ssidArgs[0] = String.valueOf(ssid);
                        System.arraycopy(selectionArgs, 0, ssidArgs, 1, selectionArgs.length);
                    }
                    updateCount = db.update("dongleWifiConfig", values
                            , "ssid" + "=?"
                                    + (TextUtils.isEmpty(selection) ? "" : " and " + selection)
                            , ssidArgs);
                    // When no row has that ssid, the ssid is put back into values so the inserted
                    // row carries it, and the new row id becomes the result.
                    if (updateCount == 0) {
                        values.put("ssid",ssid);
                        updateCount = Integer.parseInt(insert(uri, values).getLastPathSegment());
                    }
                }
                break;
            case 26:
                updateCount = updateOrInsert(db, uri, values, selection, selectionArgs);
                break;
            case 27:
                updateCount = db.update("live_collect",values,selection,
                        selectionArgs);
                break;
            case 28:
                updateCount = updateOrInsert(db, uri, values, selection, selectionArgs);
                break;
            case 29: {
                updateCount = updateOrInsert(db, uri, values, selection, selectionArgs);
                break;
            }
            case 30: {
                updateCount = updateOrInsert(db, uri, values, selection, selectionArgs);
                break;
            }
            default:
                // Unregistered uris and registered codes with no update case, such as
                // InfoData_Function or userFunction, throw here.
                throw new IllegalArgumentException("unknown uri" + uri);
        }
        return updateCount;
    }

    /**
     * Each case in updateOrInsert runs the same two steps. It first updates its table with the
     * given selection. If zero rows changed, it inserts values through insert() with the same uri
     * and returns the id parsed from the returned uri's last segment. Because the fallback goes
     * through insert(), insert's key checks and notifications apply, and an insert that insert()
     * skips yields -1. The where clause is used only for the update, so the inserted row need not
     * satisfy it.
     */
    private int updateOrInsert(SQLiteDatabase db, Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int updateCount = -1;
        switch (uriMatcher.match(uri)) {
            case 0:
                updateCount = db.update("functionInfo", values, selection,
                        selectionArgs);
                if (updateCount == 0) {
                    Uri uriRet = insert(uri, values);
                    updateCount = Integer.parseInt(uriRet.getLastPathSegment());
                }
                break;
            case 1:
                // InfoData/# matches functionId from the path and adds the caller's selection. On
                // fallback, insert() writes the same path number into functionId, so a later
                // update with this path finds the new row.
                updateCount = db.update("functionInfo", values, "functionId" + "=" + uri.getPathSegments().get(1)
                                + (TextUtils.isEmpty(selection) ? "" : " and " + selection),
                        selectionArgs);
                if (updateCount == 0) {
                    Uri uriRet = insert(uri, values);
                    updateCount = Integer.parseInt(uriRet.getLastPathSegment());
                }
                break;
            case 6:
                updateCount = db.update("user", values, selection,
                        selectionArgs);
                if (updateCount == 0) {
                    Uri uriRet = insert(uri, values);
                    updateCount = Integer.parseInt(uriRet.getLastPathSegment());
                }
                break;
            case 7:
                updateCount = db.update("userFunction", values, "account" + "=" + uri.getPathSegments().get(1)
                                + (TextUtils.isEmpty(selection) ? "" : " and " + selection),
                        selectionArgs);

                if (updateCount == 0) {
                    Uri uriRet = insert(uri, values);
                    updateCount = Integer.parseInt(uriRet.getLastPathSegment());
                }
                break;
            case 19:
                updateCount = db.update("homepageinfo",values,selection
                ,selectionArgs);
                if (updateCount == 0) {
                    Uri uriRet = insert(uri, values);
                    updateCount = Integer.parseInt(uriRet.getLastPathSegment());
                }
                break;
            case 20:
                updateCount = db.update("homepageitemdata",values,selection
                        ,selectionArgs);
                if (updateCount == 0) {
                    Uri uriRet = insert(uri, values);
                    updateCount = Integer.parseInt(uriRet.getLastPathSegment());
                }
                break;
            case 26:
                updateCount = db.update("history",values,selection
                        ,selectionArgs);
                if (updateCount == 0) {
                    Uri uriRet = insert(uri, values);
                    updateCount = Integer.parseInt(uriRet.getLastPathSegment());
                }
                break;
            case 28:
                updateCount = db.update("video_collect", values,
                        selection,
                        selectionArgs);
                if (updateCount == 0) {
                    Uri uriRet = insert(uri, values);
                    updateCount = Integer.parseInt(uriRet.getLastPathSegment());
                }
                break;
            case 29: {
                updateCount = db.update("welcome", values,
                        selection,
                        selectionArgs);
                if (updateCount == 0) {
                    Uri uriRet = insert(uri, values);
                    updateCount = Integer.parseInt(uriRet.getLastPathSegment());
                }
                break;
            }
            case 30: {
                updateCount = db.update("video_list_draft", values,
                        selection,
                        selectionArgs);
                if (updateCount == 0) {
                    Uri uriRet = insert(uri, values);
                    updateCount = Integer.parseInt(uriRet.getLastPathSegment());
                }
                break;
            }
            default:
                // The default is reached for any code not handled here; update only passes the
                // codes listed above.
                throw new IllegalArgumentException("unknown uri" + uri);
        }
        return updateCount;
    }
}
