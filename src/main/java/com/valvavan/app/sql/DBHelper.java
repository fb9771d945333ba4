/*
 * Creates and upgrades the app's SQLite database doctor.db. On first creation it runs each
 * non-empty line of the asset file sql.sql as one statement inside a single transaction. When the
 * version rises, it drops the six known tables and runs the same script again.
 */
package com.valvavan.app.sql;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 数据库创建辅助类
 *
 */
public class DBHelper extends SQLiteOpenHelper {

    private static final String TAG = "DBHelper";

    private static final String DB_NAME = "doctor.db";

    /**
     * Raising this value makes onUpgrade run, which drops and recreates the listed tables and
     * loses their rows.
     */
    private static final int version = 1;

    /**
     * Kept only so createTable can open the asset file.
     */
    private Context mContext;

    public DBHelper(Context context) {
        super(context, DB_NAME, null, version);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db);
    }


    /**
     * 读取assets下的sql.sql，把文件中的每一行当做一条建表语句执行
     * @param db
     */
    private void createTable(SQLiteDatabase db) {
        // The transaction makes the script all-or-nothing: either every statement is applied or
        // none is.
        db.beginTransaction();
        BufferedReader bufReader = null;
        try {
            InputStreamReader inputReader = new InputStreamReader(mContext.getResources().getAssets().open("sql.sql"));
            bufReader = new BufferedReader(inputReader);
            String line = "";
            // Each line is executed on its own, so one statement must fit on one line. A statement
            // split across lines would reach execSQL in pieces.
            while((line = bufReader.readLine()) != null){
                Log.d(TAG, "createTable sql : "+line);
                // Only zero-length lines are skipped; a line containing only spaces is still
                // passed to execSQL.
                if(TextUtils.isEmpty(line)){
                    continue;
                } else {
                    db.execSQL(line);
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e){
            // An exception stops further lines and the transaction is not marked successful, so
            // nothing of it is kept, the version is not stored either and the next open creates
            // the tables again.
            e.printStackTrace();
        } finally {
            if (bufReader != null) {
                try {
                    bufReader.close();
                } catch (IOException e) {
                }
            }
        }

        // Runs after both the success and the caught-exception paths, and commits only when
        // setTransactionSuccessful was reached.
        db.endTransaction();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // IF EXISTS keeps each drop from failing when a table was never created.
        db.execSQL("DROP TABLE IF EXISTS "+UserDistrict.TABALE_NAME);
        db.execSQL("DROP TABLE IF EXISTS "+UserDeptDefine.TABALE_NAME);
        db.execSQL("DROP TABLE IF EXISTS "+Cart.TABALE_NAME);
        db.execSQL("DROP TABLE IF EXISTS "+WareTable.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS "+WareTestTable.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS "+WareTestExamTable.TABLE_NAME);
        onCreate(db);
    }

}
