/*
 * Shows the credit records for one IC card number. onCreate reads the card number and a status
 * code from the launching Intent and starts ScoreItemsTask. In the background, the task calls a
 * SOAP web service with the encrypted card number, the current year and the status, and returns
 * the first property of the response body as an XML string. Back on the UI thread, the task
 * pull-parses that XML into ScoreItem objects in the activity's list field. It then either gives
 * them to ScoreItemAdapter for the ListView or leaves a no-results message in infoTv.
 */
package com.valvavan.app;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valvavan.app.beans.ScoreItem;
import com.valvavan.app.util.EncodeUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

//学分查询
public class ScoreItemsActivity extends BaseActivity{
    private ListView mListview;
    private Activity activity;
    /**
     * Assigned only in onPostExecute: a fresh ArrayList is created at each returns start tag, and
     * one item is appended at each return end tag; it stays null if the response never contains a
     * returns element.
     */
    private List<ScoreItem> list;
    /**
     * Status text: holds the loading message while the request runs and the no-results message
     * afterwards, and is hidden once results are shown.
     */
    private TextView infoTv;
    /**
     * Card number from the Intent extra icNum, sent encrypted as property in0.
     */
    private String  icNum;
    /**
     * Status from the Intent extra status, sent unchanged as property in2.
     */
    private int  status;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scoreitem_main);
        setTitle("学分明细情况");
        setDefaultLeftListener();
        activity=this;
        mListview=(ListView) findViewById(R.id.index_list);
        infoTv=(TextView) findViewById(R.id.infoTv);
        icNum=getIntent().getStringExtra("icNum");
        // 1 is used only when the launching Intent carries no status extra.
        status=getIntent().getIntExtra("status",1);
        
        // The network call must not run on the UI thread, so it goes through the task; the empty
        // string argument is never read by doInBackground.
        new ScoreItemsTask().execute("");
    }
    
    /**
     * Params are unused, no progress is published, and the String result is the raw XML passed
     * from doInBackground to onPostExecute.
     */
    private class ScoreItemsTask extends AsyncTask<String,Integer,String>{
        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, so the loading text is visible before
            // the request starts.
            infoTv.setText("加载中......");
        }
        @Override
        protected String doInBackground(String... params) {
            String nameSpace = "http://webservice.scores.example";
            //定义需要调用的方法名(webservice提供)   
            String methodName = "getScoreListByIcCodeAndYearNameNew";
            String endPoint = "http://scoreservice.example/icme_webservice/service/WebService";
            //定义访问的SOAPACTION    
            String soapAction = "http://webservice.scores.example/getScoreListByIcCodeAndYearNameNew";
            // Request object naming the service method; in0, in1 and in2 are added to it in that
            // order below.
            SoapObject rpc = new SoapObject(nameSpace, methodName);
            String icCode=icNum;
            String icCodeDes=null;
            try {
                // If encrypt throws, the exception is only printed and icCodeDes keeps its null
                // value for in0.
                icCodeDes = new EncodeUtil("YOUR_ENCRYPTION_KEY").encrypt(icCode);
            } catch (Exception e1) {
                 e1.printStackTrace();
            }
            rpc.addProperty("in0", icCodeDes);
            // The year comes from the device clock at the time of the request.
            rpc.addProperty("in1", Calendar.getInstance().get(Calendar.YEAR));
            rpc.addProperty("in2", status);
            // SOAP 1.0 envelope carrying rpc; dotNet set to true switches ksoap2 to its .NET-style
            // encoding of the request.
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                    SoapEnvelope.VER10);
                envelope.setOutputSoapObject(rpc);
                envelope.dotNet = true;
                envelope.bodyOut = rpc; 
             // 创建HttpTransportSE对象，参数为WebService服务端地址
             HttpTransportSE transport = new HttpTransportSE(endPoint);
             // A failed call only prints the stack trace and then falls through to the bodyIn
             // check below.
             try {
                     // 调用WebService
                transport.call(soapAction, envelope);
             } catch (Exception e) {
                 e.printStackTrace();
             }
             // 获取返回的数据    
             String result="";
             // 请求失败或返回SoapFault时没有结果对象
             if (!(envelope.bodyIn instanceof SoapObject)) {
                 // The empty string goes to onPostExecute, where parsing either finds no elements
                 // or throws; with list still null, the finally block shows the no-results text.
                 return result;
             }
             // 获取返回的结果 
             return ((SoapObject) envelope.bodyIn).getProperty(0).toString();
        }
        /**
         * Runs on the UI thread and expects a returns element holding return elements, each with
         * child tags such as IC_CODE whose text fills one ScoreItem field.
         */
        @Override
        protected void onPostExecute(String result) {
            try {
                // The string is encoded as UTF-8 bytes and the parser is told UTF-8, so the two
                // encodings agree.
                InputStream is=new ByteArrayInputStream(result.getBytes("UTF-8"));
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(is, "UTF-8");
                int eventCode = parser.getEventType();
                ScoreItem scoreItem=null;//当前泛型对象
                // Each pass handles one event, and the next() at the end of the loop advances to
                // the following event.
                while (eventCode != XmlPullParser.END_DOCUMENT) {
                    switch (eventCode) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        // A returns start tag begins a new list and drops any list built before.
                        if (parser.getName().equals("returns")) {
                            list = new ArrayList<ScoreItem>();
                        }
                        if (parser.getName().equals("return")) {
                            scoreItem = new ScoreItem();
                        } else if (parser.getName().equals("IC_CODE")) {
                            // For a field tag, next() moves onto its text and getText reads it,
                            // e.g. <PROJECT_NAME>X</PROJECT_NAME> sets project_name to X; the
                            // loop's next() then steps past the end tag. For an empty element,
                            // next() lands on the END_TAG, getText returns null, and that END_TAG
                            // is skipped. Tags not listed here are ignored.
                            eventCode = parser.next();
                            scoreItem.ic_code = parser.getText();
                        } else if (parser.getName().equals("SCORE_ACTIVITY_DATE")) {
                            eventCode = parser.next();
                            scoreItem.score_activity_date = parser.getText();
                        } else if (parser.getName().equals("PROJECT_NAME")) {
                            eventCode = parser.next();
                            scoreItem.project_name = parser.getText();
                        } else if (parser.getName().equals("SUBJECT_NAME")) {
                            eventCode = parser.next();
                            scoreItem.subject_name = parser.getText();
                        } else if (parser.getName().equals("SUBJECT_CLASS_SCORE")) {
                            eventCode = parser.next();
                            scoreItem.subject_class_score = parser.getText();
                        } else if (parser.getName().equals("SUBJECT_CLASS_HOUR")) {
                            eventCode = parser.next();
                            scoreItem.subkect_class_hour = parser.getText();
                        } else if (parser.getName().equals("SCORE_TYPE_NAME")) {
                            eventCode = parser.next();
                            scoreItem.score_type_name = parser.getText();
                        } else if (parser.getName().equals("PROJECTSUBJECTNAME")) {
                            eventCode = parser.next();
                            scoreItem.projectsubjectname = parser.getText();
                        } else if (parser.getName().equals("ACTIVITY_NAME")) {
                            eventCode = parser.next();
                            scoreItem.activity_name = parser.getText();
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // Only the end of a return element adds the current item, so each record
                        // is added after all of its fields have been read.
                        if(parser.getName().equals("return")){
                            list.add(scoreItem);
                        }
                        break;
                    default:
                        break;
                    }
                    eventCode = parser.next();
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally{
                // Runs whether parsing succeeded or an exception was caught; a non-empty list
                // hides the status text and shows the ListView with a new adapter.
                if(list!=null&&list.size()!=0){
                    infoTv.setVisibility(View.GONE);
                    mListview.setVisibility(View.VISIBLE);
                    ScoreItemAdapter adapter=new ScoreItemAdapter(activity,list);
                    mListview.setAdapter(adapter);
                }else{
                    infoTv.setText("查询不到结果");
                }
            }
        }      
     }
    
    /**
     * Passes 0 as the layout resource to ArrayAdapter because getView inflates the scoreitem_item
     * row itself.
     */
    private  class ScoreItemAdapter extends ArrayAdapter<ScoreItem> {
        private Context mContext;
        private LayoutInflater layoutInflater;
        @SuppressWarnings("unused")
        private Handler handler;
        public ScoreItemAdapter(Context context, List<ScoreItem> infos) {
            super(context, 0,infos);
            this.mContext = context;
            this.layoutInflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        /**
         * Holds the nine TextViews of one row, so recycled rows skip the findViewById lookups.
         */
        private class ViewHolder {
            public TextView icTv;
            public TextView dateTv;
            public TextView projectTv;
            public TextView subjectTv;
            public TextView subjectScoreTv;
            public TextView subjectHourTv;
            public TextView scoreTypeTv;
            public TextView projectSubjectTv;
            public TextView activtiyTv;
        };
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            View view = convertView;
            // A null convertView means no row is available for reuse, so a row is inflated and its
            // holder is stored as the view tag; a reused row gets its holder back from the tag.
            if (view == null) {
                viewHolder = new ViewHolder();
                view = layoutInflater.inflate(R.layout.scoreitem_item,
                        null);
                viewHolder.icTv = (TextView) view
                        .findViewById(R.id.icTv);
                viewHolder.dateTv = (TextView) view
                        .findViewById(R.id.dateTv);
                viewHolder.projectTv = (TextView) view
                        .findViewById(R.id.projectTv);
                viewHolder.subjectTv = (TextView) view
                        .findViewById(R.id.subjectTv);
                viewHolder.subjectScoreTv = (TextView) view
                        .findViewById(R.id.subjectScoreTv);
                viewHolder.subjectHourTv = (TextView) view
                        .findViewById(R.id.subjectHourTv);
                viewHolder.scoreTypeTv = (TextView) view
                        .findViewById(R.id.scoreTypeTv);
                viewHolder.projectSubjectTv = (TextView) view
                        .findViewById(R.id.projectSubjectTv);
                viewHolder.activtiyTv = (TextView) view
                        .findViewById(R.id.activtiyTv);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            // Each field is shown after a label; a null field is printed as the text null by
            // string concatenation.
            viewHolder.icTv.setText("IC卡:"+getItem(position).ic_code);
            viewHolder.dateTv.setText("活动日期:"+getItem(position).score_activity_date);
            viewHolder.projectTv.setText("项目名称:"+getItem(position).project_name);
            viewHolder.subjectTv.setText("课题名称:"+getItem(position).subject_name);
            viewHolder.subjectScoreTv.setText("学分:"+getItem(position).subject_class_score);
            viewHolder.subjectHourTv.setText("学时:"+getItem(position).subkect_class_hour);
            viewHolder.scoreTypeTv.setText("学分类型:"+getItem(position).score_type_name);
            viewHolder.projectSubjectTv.setText("学科:"+getItem(position).projectsubjectname);
            viewHolder.activtiyTv.setText("活动名称:"+getItem(position).activity_name);
            return view;
        }
    }
    
}
