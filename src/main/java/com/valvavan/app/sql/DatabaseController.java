/*
 * Keeps one writable SQLite database behind a shared singleton and provides the app's local
 * storage. It holds offline copies of courseware with their test points and cached question
 * content, a per-user cart, and the district and department lists used by two-level pickers.
 * getInstance hands out the shared object, and init must run before anything else, because every
 * method uses the database handle and the context that init sets. Saving a ware writes its row,
 * then one ware_test row per test point; for each stored test point it fetches that test's
 * questions over the network and keeps them through saveExam, one row per option. The getOffline
 * readers rebuild Ware and ExamTest objects from these rows, and the remaining methods map Cart,
 * USER_DISTRICT and USER_DEPT_DEFINE rows to beans and back.
 */
package com.valvavan.app.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonObject;
import com.valvavan.app.beans.Card;
import com.valvavan.app.beans.District;
import com.valvavan.app.beans.ExamTest;
import com.valvavan.app.beans.KeShi;
import com.valvavan.app.beans.Ware;
import com.valvavan.app.beans.WareTest;
import com.valvavan.app.callback.MyExamCallback;
import com.valvavan.app.net.BaseSyncHttpClient;
import com.valvavan.app.util.Const;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class DatabaseController {

    /**
     * Helper built in init that opens the database. It is kept alongside the handle it produced.
     */
    private DBHelper mDBDbHeler;

    /**
     * Handle opened by init and used by every query and write below. It is null until init runs,
     * so any call made earlier throws NullPointerException.
     */
    private SQLiteDatabase mDatabase;

    /**
     * Context from init. getExamText passes it to the network client and to the callback that
     * caches question content.
     */
    private Context mContext;

    /**
     * Private, so the only instance is the one created by getInstance.
     */
    private DatabaseController() {

    }

    /**
     * Must be called before any other method. A second call replaces the helper, handle and
     * context with new ones built from the given context.
     */
    public void init(Context context ) {
        mDBDbHeler = new DBHelper(context);
        mDatabase = mDBDbHeler.getWritableDatabase();
        mContext = context;
    }

    private static DatabaseController mInstance;

    /**
     * Creates the instance on first use. The returned object has no database until init has been
     * called on it.
     */
    public static DatabaseController getInstance() {
        if ( mInstance == null) {
            mInstance = new DatabaseController();
        }
        return  mInstance;
    }

    /**
     * Removes the ware row and, by the same ware id, its test points in ware_test and its cached
     * question rows. The three deletes are separate statements, and each one affects zero rows
     * when nothing matches.
     */
    public void deleteWare(String wareId) {
        mDatabase.delete(
                "ware", WareTable.ID + "=?", new String[]{wareId});
        mDatabase.delete(
                "ware_test",
                "ware_id=?",
                new String[]{wareId});
        mDatabase.delete(
                WareTestExamTable.TABLE_NAME,
                WareTestExamTable.WARE_ID + "=?",
                new String[]{wareId});
    }

    /**
     * 获取离线缓存中的课件信息
     */
    public Ware getOfflineWareById(String id) {
        // Only the first row returned for this id is read into the result.
        Cursor cursor = mDatabase.query(
                true, "ware",
                null, WareTable.ID + "=?",
                new String[]{id}, null, null,
                null, null);
        Ware ware = null;
        if (cursor != null && cursor.moveToNext()) {
            ware = new Ware();
            ware.name = cursor.getString(cursor.getColumnIndex(WareTable.NAME));
            ware.id = cursor.getString(cursor.getColumnIndex(WareTable.ID));
            // TYPE, IS_SEEK, STUDY_STATUS, IS_DOWNLOAD and IS_LOCK are read as text and parsed, so
            // these columns must hold integer text; a null value makes Integer.parseInt throw
            // NumberFormatException. The flags turn 1 into true and any other number into false,
            // matching the 1/0 that saveOfflineWare and updateOfflineWare write.
            ware.type = Integer.parseInt(cursor.getString(cursor.getColumnIndex(WareTable.TYPE)));
            ware.course_id = cursor.getString(cursor.getColumnIndex(WareTable.COURSE_ID));
            ware.is_seek = Integer.parseInt(cursor.getString(cursor.getColumnIndex(WareTable.IS_SEEK))) == 1;
            ware.study_status = Integer.parseInt(cursor.getString(cursor.getColumnIndex(WareTable.STUDY_STATUS)));
            ware.exam = cursor.getString(cursor.getColumnIndex(WareTable.EXAM));
            ware.play_address = cursor.getString(cursor.getColumnIndex(WareTable.PLAY_ADDRESS));
            ware.download_url = cursor.getString(cursor.getColumnIndex(WareTable.DOWNLOAD_URL));
            ware.is_download = Integer.parseInt(cursor.getString(cursor.getColumnIndex(WareTable.IS_DOWNLOAD))) == 1;
            ware.is_lock = Integer.parseInt(cursor.getString(cursor.getColumnIndex(WareTable.IS_LOCK))) == 1;
            // Reads this ware's test points except rows with test_type 1. A row whose type matches
            // none of the branches below is read and ignored.
            Cursor preAfterTestCursor = mDatabase.query(
                    true,
                    "ware_test",
                    null,
                    WareTestExamTable.WARE_ID + "=? and "
                            + "test_type" + "!=" + 1,
                    new String[]{ware.id},
                    null,
                    null,
                    null,
                    null);
            // 获取前测和后测
            while (preAfterTestCursor != null && preAfterTestCursor.moveToNext()) {
                int type = preAfterTestCursor.getInt(preAfterTestCursor.getColumnIndex("test_type"));
                // When several rows share a type, the last one read wins, because each branch
                // overwrites the same field.
                if (type == Const.TYPE_TEST_PRE) {
                    WareTest preTest = new WareTest();
                    preTest.timer = preAfterTestCursor.getString(preAfterTestCursor.getColumnIndex("timer"));
                    preTest.return_timer = preAfterTestCursor.getString(preAfterTestCursor.getColumnIndex("return_timer"));
                    preTest.test_id = preAfterTestCursor.getString(preAfterTestCursor.getColumnIndex("test_id"));
                    preTest.type = type;
                    ware.pre_test = preTest;
                } else if ( type == 3) {
                    ware.exam = preAfterTestCursor.getString(preAfterTestCursor.getColumnIndex("test_id"));
                } else if (type == Const.TYPE_TEST_AFTER){
                    WareTest afTest = new WareTest();
                    afTest.timer = preAfterTestCursor.getString(preAfterTestCursor.getColumnIndex("timer"));
                    afTest.return_timer = preAfterTestCursor.getString(preAfterTestCursor.getColumnIndex("return_timer"));
                    afTest.test_id = preAfterTestCursor.getString(preAfterTestCursor.getColumnIndex("test_id"));
                    afTest.type = type;
                    ware.after_test = afTest;
                }
            }
            if (preAfterTestCursor != null) {
                preAfterTestCursor.close();
            }
        }
        if (cursor != null) {
            cursor.close();
        }

        // Returns null when no ware has this id. pre_test and after_test are assigned only when
        // matching ware_test rows exist.
        return ware;
    }

    /**
     * 获取离线缓存中题目内容
     */
    public List<ExamTest> getOfflineExamTest(String examId) {
        // saveExam writes one row per option, so grouping by question id collapses each question's
        // rows into one and gives one ExamTest per question. For example, a test with 2 questions
        // of 4 options each has 8 rows and yields 2 items. Title, answer and reason come from one
        // row of the group; saveExam copies these values onto every option row.
        Cursor examCursor = mDatabase.query(
                true,
                WareTestExamTable.TABLE_NAME,
                null,
                WareTestExamTable.TEST_ID + "=?",
                new String[]{examId},
                WareTestExamTable.QUESTION_ID,
                null,
                null,
                null);
        // A test with no cached rows returns an empty list. This includes a test whose questions
        // all had no options, because saveExam writes nothing for such questions.
        List<ExamTest> examTests = new ArrayList<ExamTest>();
        while (examCursor != null && examCursor.moveToNext()) {
            ExamTest examTest = new ExamTest();
            examTest.questionTitle = examCursor
                    .getString(examCursor.getColumnIndex(WareTestExamTable.QUESTION_TITLE));
            examTest.questionID = examCursor
                    .getString(examCursor.getColumnIndex(WareTestExamTable.QUESTION_ID));
            examTest.answer = examCursor
                    .getString(examCursor.getColumnIndex(WareTestExamTable.ANSWER));
            examTest.reason = examCursor
                    .getString(examCursor.getColumnIndex(WareTestExamTable.REASON));
            // Options are looked up by question id within this test. Wares that share a test each
            // cache its rows, so only distinct content/value pairs are read, and each option
            // appears once.
            Cursor optionCursor = mDatabase.query(
                    true,
                    WareTestExamTable.TABLE_NAME,
                    new String[]{WareTestExamTable.OPTION_CONTENT, WareTestExamTable.OPTION_VALUE},
                    WareTestExamTable.QUESTION_ID + "=? and " + WareTestExamTable.TEST_ID + "=?",
                    new String[]{examTest.questionID, examId},
                    null,
                    null,
                    null,
                    null);
            if (optionCursor != null) {
                int count = optionCursor.getCount();
                if ( count > 0) {
                    // The array is sized to the number of distinct content/value pairs and filled
                    // by cursor position. When the count is zero, options is left as it was.
                    examTest.options = new ExamTest.Option[optionCursor.getCount()];
                    for (int i = 0; i < count; i++) {
                        optionCursor.moveToPosition(i);

                        ExamTest.Option option = new ExamTest.Option();
                        option.optionContent = optionCursor.getString(optionCursor.getColumnIndex(WareTestExamTable.OPTION_CONTENT));
                        option.optionValue = optionCursor.getString(optionCursor.getColumnIndex(WareTestExamTable.OPTION_VALUE));
                        examTest.options[i] = option;
                    }
                }
                optionCursor.close();
            }
            examTests.add(examTest);
        }
        if (examCursor != null) {
            examCursor.close();
        }
        return examTests;
    }

    /**
     * 获取所有离线缓存的课件信息
     */
    public List<Ware> getOfflineWares() {
        // Loads every cached ware with the same field mapping as getOfflineWareById, except that
        // TYPE and STUDY_STATUS are read with getInt instead of being parsed from text.
        Cursor cursor = mDatabase.query(
                true,
                "ware",
                null,
                null,
                null,
                null,
                null,
                null,
                null);
        List<Ware> wares = new ArrayList<Ware>();
        while (cursor != null && cursor.moveToNext()) {
            Ware ware = new Ware();
            ware.name = cursor.getString(cursor.getColumnIndex(WareTable.NAME));
            ware.id = cursor.getString(cursor.getColumnIndex(WareTable.ID));
            ware.type = cursor.getInt(cursor.getColumnIndex(WareTable.TYPE));
            ware.course_id = cursor.getString(cursor.getColumnIndex(WareTable.COURSE_ID));
            ware.is_seek = Integer.parseInt(cursor.getString(cursor.getColumnIndex(WareTable.IS_SEEK)))== 1;
            ware.study_status = cursor.getInt(cursor.getColumnIndex(WareTable.STUDY_STATUS));
            ware.exam = cursor.getString(cursor.getColumnIndex(WareTable.EXAM));
            ware.play_address = cursor.getString(cursor.getColumnIndex(WareTable.PLAY_ADDRESS));
            ware.download_url = cursor.getString(cursor.getColumnIndex(WareTable.DOWNLOAD_URL));
            ware.is_download = Integer.parseInt(cursor.getString(cursor.getColumnIndex(WareTable.IS_DOWNLOAD))) == 1;
            ware.is_lock = Integer.parseInt(cursor.getString(cursor.getColumnIndex(WareTable.IS_LOCK))) == 1;

            // Runs one ware_test query per ware, so N cached wares take N+1 queries in total.
            Cursor preAfterTestCursor = mDatabase.query(
                    true,
                    "ware_test",
                    null,
                    WareTestExamTable.WARE_ID + "=? and "
                            + "test_type" + "!=" + 1,
                    new String[]{ware.id},
                    null,
                    null,
                    null,
                    null);
            // 获取前测和后测
            while (preAfterTestCursor != null && preAfterTestCursor.moveToNext()) {
                int type = preAfterTestCursor.getInt(preAfterTestCursor.getColumnIndex("test_type"));
                if (type == Const.TYPE_TEST_PRE) {
                    WareTest preTest = new WareTest();
                    preTest.timer = preAfterTestCursor.getString(preAfterTestCursor.getColumnIndex("timer"));
                    preTest.return_timer = preAfterTestCursor.getString(preAfterTestCursor.getColumnIndex("return_timer"));
                    preTest.test_id = preAfterTestCursor.getString(preAfterTestCursor.getColumnIndex("test_id"));
                    preTest.type = type;
                    ware.pre_test = preTest;
                } else if ( type == 3) {
                    ware.exam = preAfterTestCursor.getString(preAfterTestCursor.getColumnIndex("test_id"));
                } else if (type == Const.TYPE_TEST_AFTER){
                    WareTest afTest = new WareTest();
                    afTest.timer = preAfterTestCursor.getString(preAfterTestCursor.getColumnIndex("timer"));
                    afTest.return_timer = preAfterTestCursor.getString(preAfterTestCursor.getColumnIndex("return_timer"));
                    afTest.test_id = preAfterTestCursor.getString(preAfterTestCursor.getColumnIndex("test_id"));
                    afTest.type = type;
                    ware.after_test = afTest;
                }
            }
            if (preAfterTestCursor != null) {
                preAfterTestCursor.close();
            }
            wares.add(ware);
        }
        if (cursor != null) {
            cursor.close();
        }
        // Returns an empty list when no ware is cached. Wares appear in the order the query
        // returns them.
        return wares;
    }

    /**
     * 修改离线缓存课件的看课状态
     *
     * @param wareId  课件ID
     * @param statusCode 状态值
     */
    public void updateOfflineWareStudyStatus(String wareId, int statusCode) {

        // The lookup only decides whether to write. When no ware has this id, nothing is updated
        // and no row is created.
        Cursor cursor = mDatabase.query(
                true, "ware", null, WareTable.ID + "=? ",
                new String[]{wareId}, null, null, null, null);

        if (cursor != null && cursor.moveToFirst()) {
            ContentValues values = new ContentValues();
            values.put(WareTable.STUDY_STATUS, statusCode);
            mDatabase.update("ware", values, WareTable.ID + "=?",
                    new String[]{wareId});
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * 更新课件的下载状态和锁定状态
     */
    public void updateOfflineWare(Ware ware) {
        // Writes only IS_DOWNLOAD and IS_LOCK, as 1/0, and leaves every other column as saved. An
        // id that is not in the table changes nothing.
        Cursor cursor = mDatabase.query(
                true, "ware", null, WareTable.ID + "=? ",
                new String[]{ware.id}, null, null, null, null);

        if (cursor != null && cursor.moveToFirst()) {
            ContentValues values = new ContentValues();
            values.put(WareTable.IS_DOWNLOAD, ware.is_download ? 1 : 0);
            values.put(WareTable.IS_LOCK, ware.is_lock ? 1 : 0);
            mDatabase.update("ware", values, WareTable.ID + "=?",
                    new String[]{ware.id});
        }
        if (cursor != null) {
            cursor.close();
        }

    }

    /**
     * 保存离线缓存课件信息
     */
    public void saveOfflineWare(final Ware ware) {

        // Every insert below runs in one transaction. It is marked successful whether or not the
        // individual inserts returned -1.
        mDatabase.beginTransaction();
        ContentValues values = new ContentValues();
        values.put(WareTable.COURSE_ID, ware.course_id);
        values.put(WareTable.DOWNLOAD_URL, ware.download_url);
        values.put(WareTable.EXAM, ware.exam);
        values.put(WareTable.ID, ware.id);
        // IS_DOWNLOAD always starts at 0, whatever ware.is_download holds. updateOfflineWare
        // records the download state later.
        values.put(WareTable.IS_DOWNLOAD, 0);
        values.put(WareTable.IS_SEEK, ware.is_seek ? 1 : 0);
        values.put(WareTable.NAME, ware.name);
        values.put(WareTable.PLAY_ADDRESS, ware.play_address);
        values.put(WareTable.STUDY_STATUS, ware.study_status);
        values.put(WareTable.TYPE, ware.type);
        values.put(WareTable.IS_LOCK, ware.is_lock ? 1 : 0);

        // insert returns -1 when the row could not be written. In that case no test points and no
        // question content are saved for this ware.
        long id = mDatabase.insert("ware", null, values);
        if (id != -1) {
            //保存课件信息成功, 保存对应的测试相关数据
            Log.i("download", "ware insert success");
            //保存后测
            if (ware.after_test != null) {
                // Every test point uses the same five columns. test_type is what tells the readers
                // which Ware field to restore, and ware_id ties the row back to its ware for
                // reading and for deleteWare.
                ContentValues afterTestValues = new ContentValues();
                afterTestValues.put("timer", ware.after_test.timer);
                afterTestValues.put("return_timer", ware.after_test.return_timer);
                afterTestValues.put("test_id", ware.after_test.test_id);
                afterTestValues.put("test_type", Const.TYPE_TEST_AFTER);
                afterTestValues.put("ware_id", ware.id);
                Log.i("download", "after_test begin insert ");
                long rowId = mDatabase.insert("ware_test", null, afterTestValues);

                if (rowId != -1) {
                    Log.i("download", "after_test insert success");
                    // Question content is requested only after its ware_test row is stored.
                    // saveExam then files it under this test id and ware id.
                    getExamText(ware.after_test.test_id, ware.id);
                }
            }
            //保存前测
            if (ware.pre_test != null) {
                ContentValues preTestValues = new ContentValues();
                preTestValues.put("timer", ware.pre_test.timer);
                preTestValues.put("return_timer", ware.pre_test.return_timer);
                preTestValues.put("test_id", ware.pre_test.test_id);
                preTestValues.put("test_type", Const.TYPE_TEST_PRE);
                preTestValues.put("ware_id", ware.id);
                Log.i("download", "pre_test begin insert ");
                long rowId = mDatabase.insert("ware_test", null, preTestValues);

                if (rowId != -1) {
                    Log.i("download", "pre_test insert success");
                    getExamText(ware.pre_test.test_id, ware.id);
                }
            }
            //保存其他测点
            if (ware.middle_test != null && ! ware.middle_test.isEmpty()) {
                // Each middle test becomes its own row, written in list order with
                // Const.TYPE_TEST_MIDDLE. The questions for each one are fetched only when its row
                // inserts.
                for (int i = 0; i < ware.middle_test.size(); i++) {
                    WareTest middle_test = ware.middle_test.get(i);
                    ContentValues otherValues = new ContentValues();
                    otherValues.put("timer", middle_test.timer);
                    otherValues.put("return_timer", middle_test.return_timer);
                    otherValues.put("test_id", middle_test.test_id);
                    otherValues.put("test_type", Const.TYPE_TEST_MIDDLE);
                    otherValues.put("ware_id", ware.id);
                    Log.i("download", "middle_test begin insert ");
                    long rowId = mDatabase.insert("ware_test", null, otherValues);

                    if (rowId != -1) {
                        Log.i("download", "middle_test insert success");
                        getExamText(middle_test.test_id, ware.id);
                    }
                }
            }
            // The exam id is stored as a test point of type 3, with both timers set to the fixed
            // text -1. Its questions are cached the same way as those of any other test point.
            if (!TextUtils.isEmpty(ware.exam)) {
                ContentValues examValues = new ContentValues();
                examValues.put("timer", "-1");
                examValues.put("return_timer", "-1");
                examValues.put("test_id", ware.exam);
                examValues.put("test_type", 3);
                examValues.put("ware_id", ware.id);
                Log.i("download", "exam begin insert ");
                long rowId = mDatabase.insert("ware_test", null, examValues);

                if (rowId != -1) {
                    Log.i("download", "exam insert success");
                    getExamText(ware.exam, ware.id);
                }
            }
        }
        mDatabase.setTransactionSuccessful();
        mDatabase.endTransaction();
    }

    /**
     * 保存题目信息到本地
     */
    public void saveExam(String examID, String wareID, List<ExamTest> exams) {
        // Writes one row per option and repeats the question's title, answer and reason on each
        // row. A question whose options are null or empty writes no row, so getOfflineExamTest
        // never returns it. For example, 3 questions with 4, 4 and 0 options give 8 rows and come
        // back as 2 questions.
        for (int i = 0; i < exams.size(); i ++) {
            ExamTest examTest = exams.get(i);
            if (examTest.options != null && examTest.options.length > 0) {
                for (int k = 0; k < examTest.options.length; k ++) {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put(WareTestExamTable.ANSWER, examTest.answer);
                    contentValues.put(WareTestExamTable.QUESTION_ID, examTest.questionID);
                    contentValues.put(WareTestExamTable.QUESTION_TITLE, examTest.questionTitle);
                    contentValues.put(WareTestExamTable.REASON, examTest.reason);
                    contentValues.put(WareTestExamTable.WARE_ID, wareID);
                    contentValues.put(WareTestExamTable.TEST_ID, examID);
                    contentValues.put(WareTestExamTable.OPTION_CONTENT, examTest.options[k].optionContent);
                    contentValues.put(WareTestExamTable.OPTION_VALUE, examTest.options[k].optionValue);
                    mDatabase.insert(WareTestExamTable.TABLE_NAME, null, contentValues);
                }
            }
        }
    }

    /**
     * 获取题目内容，作缓存
     */
    private void getExamText(final String testId, final String wareId) {
        // parseData first runs the base handling, then reads mExams. Only a CODE_SUCCESS status
        // with a non-empty list is stored, under the testId and wareId captured from the call.
        MyExamCallback exam = new MyExamCallback(mContext) {
            @Override
            public void parseData(int code, JsonObject data) {
                super.parseData(code, data);
                if (getStatusCode() == CODE_SUCCESS) {
                    List<ExamTest> exams = mExams;
                    if (exams != null && ! exams.isEmpty()) {
                        DatabaseController.this.saveExam(testId, wareId, exams);
                    }
                }
            }
        };
        BaseSyncHttpClient client = new BaseSyncHttpClient(mContext);
        RequestParams params = new RequestParams();
        params.put("test_id", testId);
        // Message tips and the loading indicator are switched off because this request is made
        // while saving a ware, not from a screen of its own.
        exam.showMessageTips(false);
        exam.showLoading(false);
        // Calls the getTests method with test_id as the only parameter. The result reaches the
        // callback above.
        client.getByMethod("getTests", params, exam);
    }

    /**
     * 获取购物车的商品数量
     */
    public int getCartCount(String user) {
        // Counts the user's cart rows, one per card, rather than adding up CARD_COUNT. For
        // example, two cards with counts 3 and 1 give 2. Returns 0 when the cursor is null.
        Cursor cursor = mDatabase.query(true, "Cart", null, "USER=?",
                new String[]{user}, null, null, null, null);
        int count = cursor != null ? cursor.getCount() : 0;
        if (cursor != null) {
            cursor.close();
        }
        return count;
    }

    /**
     * 获取购物车的商品列表
     */
    public List<Card> getCards(String user) {
        Cursor cursor = mDatabase.query(true, "Cart", null, "USER=?",
                new String[]{user}, null, null, null, null);
        List<Card> list = new ArrayList<Card>();
        while (cursor != null && cursor.moveToNext()) {
            Card card = new Card();
            card.cardID = cursor.getString(cursor.getColumnIndex("CARD_ID"));
            card.cardName = cursor.getString(cursor.getColumnIndex("CARD_NAME"));
            card.cardCount = cursor.getString(cursor.getColumnIndex("CARD_COUNT"));
            card.courseRange = cursor.getString(cursor.getColumnIndex("COURSE_RANGE"));
            card.expireDate = cursor.getString(cursor.getColumnIndex("EXPIREDATE"));
            card.invoiceName = cursor.getString(cursor.getColumnIndex("INVOICE_NAME"));
            card.invoiceTitle = cursor.getString(cursor.getColumnIndex("INVOICE_TITLE"));
            // IS_NEED_INVOICE is true only for a stored 1, matching the 1/0 written by the save
            // and update methods. The other columns are read as text.
            card.isNeedInvoice = cursor.getInt(cursor.getColumnIndex("IS_NEED_INVOICE")) == 1;
            card.payRange = cursor.getString(cursor.getColumnIndex("PAY_RANGE"));
            card.price = cursor.getString(cursor.getColumnIndex("PRICE"));
            card.studyPointType = cursor.getString(cursor.getColumnIndex("STUDY_POINT_TYPE"));
            card.totalPoints = cursor.getString(cursor.getColumnIndex("TOTAL_POINTS"));
            card.recipient = cursor.getString(cursor.getColumnIndex("RECIPIENT"));
            card.phoneNum = cursor.getString(cursor.getColumnIndex("PHONENUM"));
            card.mailingAddress = cursor.getString(cursor.getColumnIndex("MAILINGADDRESS"));
            list.add(card);
        }
        if (cursor != null) {
            cursor.close();
        }
        return list;
    }

    /**
     * 修改购物车的商品信息
     */
    public void updateCard(Card card, String user) {
        // Rewrites every column of the row that matches both the card id and the user. When no row
        // matches, nothing is inserted, unlike saveOrUpdateCard.
        ContentValues values = new ContentValues();
        values.put("CARD_NAME", card.cardName);
        values.put("CARD_ID", card.cardID);
        values.put("EXPIREDATE", card.expireDate);
        values.put("CARD_COUNT", card.cardCount);
        values.put("PRICE", card.price);
        values.put("PAY_RANGE", card.payRange);
        values.put("COURSE_RANGE", card.courseRange);
        values.put("TOTAL_POINTS", card.totalPoints);
        values.put("STUDY_POINT_TYPE", card.studyPointType);
        values.put("IS_NEED_INVOICE", card.isNeedInvoice ? 1 : 0);
        values.put("INVOICE_TITLE", card.invoiceTitle);
        values.put("INVOICE_NAME", card.invoiceName);
        values.put("RECIPIENT", card.recipient);
        values.put("PHONENUM", card.phoneNum);
        values.put("MAILINGADDRESS", card.mailingAddress);
        values.put("USER", user);
        mDatabase.update("Cart", values, "CARD_ID=? and USER=?",
                new String[]{card.cardID, user});
    }

    /**
     * 批量修改购物车的商品信息
     */
    public void updateCards(List<Card> cards, String user) {
        // Applies the same per-card update as updateCard, in one transaction, so the changes are
        // committed together at endTransaction. An empty list commits nothing.
        mDatabase.beginTransaction();
        for (Card card : cards) {
            ContentValues values = new ContentValues();
            values.put("CARD_NAME", card.cardName);
            values.put("CARD_ID", card.cardID);
            values.put("EXPIREDATE", card.expireDate);
            values.put("CARD_COUNT", card.cardCount);
            values.put("PRICE", card.price);
            values.put("PAY_RANGE", card.payRange);
            values.put("COURSE_RANGE", card.courseRange);
            values.put("TOTAL_POINTS", card.totalPoints);
            values.put("STUDY_POINT_TYPE", card.studyPointType);
            values.put("IS_NEED_INVOICE", card.isNeedInvoice ? 1 : 0);
            values.put("INVOICE_TITLE", card.invoiceTitle);
            values.put("INVOICE_NAME", card.invoiceName);
            values.put("RECIPIENT", card.recipient);
            values.put("PHONENUM", card.phoneNum);
            values.put("MAILINGADDRESS", card.mailingAddress);
            values.put("USER", user);
            mDatabase.update("Cart", values, "CARD_ID=? and USER=?",
                    new String[]{card.cardID, user});
        }
        mDatabase.setTransactionSuccessful();
        mDatabase.endTransaction();
    }

    /**
     * 移除购物车中的商品
     */
    public void deleteCard(String cardID, String user) {
        // Deletes only the row that matches both the card id and the user, so the same card in
        // another user's cart stays.
        mDatabase.delete("Cart", "CARD_ID=? and USER=?",
                new String[]{cardID, user});
    }

    /**
     * 保存商品信息到购物车
     */
    public void saveOrUpdateCard(Card card, String user) {
        ContentValues values = new ContentValues();
        values.put("CARD_NAME", card.cardName);
        values.put("CARD_ID", card.cardID);
        values.put("EXPIREDATE", card.expireDate);
        values.put("CARD_COUNT", card.cardCount);
        values.put("PRICE", card.price);
        values.put("PAY_RANGE", card.payRange);
        values.put("COURSE_RANGE", card.courseRange);
        values.put("TOTAL_POINTS", card.totalPoints);
        values.put("STUDY_POINT_TYPE", card.studyPointType);
        values.put("IS_NEED_INVOICE", card.isNeedInvoice ? 1 : 0);
        values.put("INVOICE_TITLE", card.invoiceTitle);
        values.put("INVOICE_NAME", card.invoiceName);
        values.put("RECIPIENT", card.recipient);
        values.put("PHONENUM", card.phoneNum);
        values.put("MAILINGADDRESS", card.mailingAddress);
        values.put("USER", user);
        // The existence check chooses between update and insert. As long as rows only come in
        // through this method, each user keeps one row per card id.
        Cursor cursor = mDatabase.query(true, "Cart", null,
                "CARD_ID=? and USER=?",
                new String[]{card.cardID, user}, null, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            mDatabase.update("Cart", values, "CARD_ID=? and USER=?",
                    new String[]{card.cardID, user});
        } else {
            mDatabase.insert("Cart", null, values);
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * 获取第一级多级列表控件的地区信息
     */
    public List<District> getFirstDistrict() {
        // First-level districts are the rows whose PARENT_ID equals the fixed root value in this
        // where clause. Their district_id values are the keys that getDistrictByParent takes.
        Cursor cursor = mDatabase.query(true, "USER_DISTRICT", null, "PARENT_ID='ncme'",
                null, null, null, null, null);
        List<District> list = new ArrayList<District>();
        while (cursor != null && cursor.moveToNext()) {
            District bean = new District();
            bean.district_id = cursor.getString(cursor.getColumnIndex("DISTRICT_ID"));
            bean.district_name = cursor.getString(cursor.getColumnIndex("DISTRICT_NAME"));
            bean.parent_id = cursor.getString(cursor.getColumnIndex("PARENT_ID"));
            list.add(bean);
        }
        if (cursor != null) {
            cursor.close();
        }
        return list;
    }

    /**
     * 获取第二级多级列表控件的地区信息
     * @param parentID 父地区的ID
     */
    public List<District> getDistrictByParent(String parentID) {
        // String.valueOf turns a null parentID into the text "null", so that text is bound instead
        // of a null argument.
        Cursor cursor = mDatabase.query(true, "USER_DISTRICT", null, "PARENT_ID=?",
                new String[]{String.valueOf(parentID)}, null, null, null, null);
        List<District> list = new ArrayList<District>();
        while (cursor != null && cursor.moveToNext()) {
            District bean = new District();
            bean.district_id = cursor.getString(cursor.getColumnIndex("DISTRICT_ID"));
            bean.district_name = cursor.getString(cursor.getColumnIndex("DISTRICT_NAME"));
            bean.parent_id = cursor.getString(cursor.getColumnIndex("PARENT_ID"));
            list.add(bean);
        }
        if (cursor != null) {
            cursor.close();
        }
        return list;
    }

    /**
     * 获取第一级多级列表控件的科室信息
     */
    public List<KeShi> getFirstDepart() {
        // Grouping by dept2_name gives one first-level entry per second-level department name,
        // which is the name shown. DEPT_ID comes from one row of that group, not from any
        // particular one. DEPT2_ID is the key that getSecondDepart takes.
        Cursor cursor = mDatabase.rawQuery("select * from USER_DEPT_DEFINE group by dept2_name;", null);
        List<KeShi> list = new ArrayList<KeShi>();
        while (cursor != null && cursor.moveToNext()) {
            KeShi bean = new KeShi();
            bean.id = cursor.getString(cursor.getColumnIndex("DEPT_ID"));
            bean.name = cursor.getString(cursor.getColumnIndex("DEPT2_NAME"));
            bean.isFirstLevel = true;
            bean.id_2 = cursor.getString(cursor.getColumnIndex("DEPT2_ID"));
            list.add(bean);
        }
        if (cursor != null) {
            cursor.close();
        }
        return list;
    }

    /**
     * 获取第二级多级列表控件的科室信息
     * @param dept2ID 父科室的ID
     */
    public List<KeShi> getSecondDepart(String dept2ID) {
        // Returns the departments under one second-level group; pass the id_2 of an entry from
        // getFirstDepart. Each result carries its own DEPT_ID and DEPT_NAME and is marked as not
        // first level.
        Cursor cursor = mDatabase.rawQuery("select * from USER_DEPT_DEFINE where DEPT2_ID =?",
                new String[]{String.valueOf(dept2ID)});
        List<KeShi> list = new ArrayList<KeShi>();
        while (cursor != null && cursor.moveToNext()) {
            KeShi bean = new KeShi();
            bean.id = cursor.getString(cursor.getColumnIndex("DEPT_ID"));
            bean.name = cursor.getString(cursor.getColumnIndex("DEPT_NAME"));
            bean.id_2 = cursor.getString(cursor.getColumnIndex("DEPT2_ID"));
            bean.isFirstLevel = false;
            list.add(bean);
        }
        if (cursor != null) {
            cursor.close();
        }
        return list;
    }
}
