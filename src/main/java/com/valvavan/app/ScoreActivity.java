/*
 * Looks up a yearly credit record for an IC card number over SOAP and shows it as a text summary.
 * The search button stores the number in icNum and starts ScoreTask, which encrypts the number and
 * calls the web service off the main thread. It then hands the reply string to onPostExecute,
 * which parses the reply XML into labelled lines and, when something was found, shows the detail
 * button. That button opens ScoreItemsActivity with the same icNum and the status chosen in the
 * radio group, so these two fields are shared between the listeners and the task.
 */
package com.valvavan.app;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Xml;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.valvavan.app.util.EncodeUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ScoreActivity extends BaseActivity {
	private EditText idEt;
	private TextView scoreTv;
	private RadioGroup statusRg;
	private RadioButton rb0,rb1,rb2;
	private Button searchBtn,detailBtn;
	/**
	 * Sent as in2 and passed on to the detail screen. It starts at 1 to match the first radio
	 * button and becomes 1, 2 or 4 when rb0, rb1 or any other button is checked.
	 */
	private int status = 1;
	private String icNum;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_score);
		setTitle("本年度学分查询");
		setDefaultLeftListener();
		
		scoreTv = (TextView) findViewById(R.id.scoreTv);
		idEt = (EditText) findViewById(R.id.idEt);
		statusRg =  (RadioGroup) findViewById(R.id.statusRg);
		searchBtn = (Button) findViewById(R.id.searchBtn);
		detailBtn = (Button) findViewById(R.id.detailBtn);
		
		statusRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any checked button other than rb0 or rb1, including rb2, maps to status 4.
				int radioButtonId = group.getCheckedRadioButtonId();
				if(radioButtonId==R.id.rb0){
					status = 1;
				}else if(radioButtonId == R.id.rb1){
					status = 2;
				}else{
					status = 4;
				}
			}
			
		});
		
		searchBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Kept in a field so the task and the detail button both use the number entered at
				// search time rather than later edits.
				icNum = idEt.getEditableText().toString();
				// Hidden at the start of each search and shown again only in onPostExecute once a
				// parsed result exists.
				detailBtn.setVisibility(View.GONE);
				if(TextUtils.isEmpty(icNum)){
					Toast.makeText(getApplicationContext(), "ic卡号不能为空", Toast.LENGTH_SHORT).show();
					return;
				}
				// The empty argument is unused; doInBackground reads icNum and status from the
				// activity instead.
				new ScoreTask().execute("");
			}
		});
		
		detailBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ScoreActivity.this, ScoreItemsActivity.class);
				intent.putExtra("icNum", icNum);
				intent.putExtra("status", status);
				startActivity(intent);
			}
		});
		
	}
	
	private class ScoreTask extends AsyncTask<String, Integer, String>{

		@Override
		protected void onPreExecute() {
			scoreTv.setText("查询中.....");
		}
		@Override
		protected String doInBackground(String... params) {
			String nameSpace = "http://webservice.icmews.hys.com";
			String methodName = "getScoreRecordByYearNew";
			String endPoint = "http://service.example/icme_webservice/service/WebService";
			String soapAction = "http://webservice.icmews.hys.com/getScoreRecordByYearNew";  // SOAP_ACTION

			SoapObject rpc = new SoapObject(nameSpace, methodName);
			// If encryption throws, icCodeDes stays null and the request is still built with that
			// null as in0.
			String icCode=null;
			String icCodeDes=null;
			try {
				icCode=icNum;
				EncodeUtil encryptUtil=new EncodeUtil("ENCODE_KEY_PLACEHOLDER");
				icCodeDes=encryptUtil.encrypt(icCode);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			rpc.addProperty("in0", icCodeDes); //属性名称，属性值
			// in1 is fixed at 1, while in2 carries the status chosen in the radio group.
			rpc.addProperty("in1", 1);  //属性名称，属性值
			rpc.addProperty("in2", status);
			// 生成调用WebService方法的SOAP请求信息,并指定SOAP的版本 request是rpc对象
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
			envelope.bodyOut = rpc;
			// 设置是否调用的是.Net开发的WebService
	 		envelope.dotNet = true;
	 		envelope.setOutputSoapObject( rpc );
			HttpTransportSE transport = new HttpTransportSE(endPoint); 
		// 使用call方法调用WebService方法
			try {
				// A failed call is only logged; the bodyIn check below then turns it into an empty
				// reply string.
				transport.call(soapAction, envelope);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// 请求失败或返回SoapFault时没有结果对象
			if (!(envelope.bodyIn instanceof SoapObject)) {
				return "";
			}
			// 从bodyIn获得WebService方法的返回结果
			return ((SoapObject) envelope.bodyIn).getProperty(0).toString();
		}
		
		/**
		 * Runs on the main thread with the reply. Any parse exception is logged and leaves rstr
		 * null, so the finally block shows the no-result text and the detail button stays hidden.
		 */
		@Override  
        protected void onPostExecute(String result) {  
			
    	    //将webService返回的结果XML字符串转成inputStream
    		InputStream is = null;
    		String rstr = null;
    		
    		try {
    			is = new ByteArrayInputStream(result.getBytes("UTF-8")); 
    			rstr = xppParseXmlFile(is);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
	            e.printStackTrace();
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
    		finally{
    			// Null means nothing usable came back; any non-null text, even an empty one,
    			// counts as a result and enables the detail button.
    			if(rstr==null)
    				scoreTv.setText("查询不到结果");
    			else {
    				scoreTv.setText(rstr); 
    				detailBtn.setVisibility(View.VISIBLE);
				}
    		}    	
        }
		
		/**
		 * Walks the pull events once. A return tag starts an empty summary, and each known field
		 * tag appends a labelled line built from the text after it, so lines follow document order
		 * and any other tags are skipped. For example, an IC_CODE of 123 followed by a STU_NAME of
		 * A gives the result header with the card line, then a name line.
		 */
		private String xppParseXmlFile(InputStream inputStream) throws XmlPullParserException, IOException {
	        String rstr = null;
	        XmlPullParser xppParser = null;
	        int eventType;
        	xppParser = Xml.newPullParser(); //由android.util.Xml创建一个XmlPullParser实例
        	xppParser.setInput(inputStream,"UTF-8");  //设置输入流 并指明编码方式
        	eventType = xppParser.getEventType();
        	while (eventType != XmlPullParser.END_DOCUMENT) { //如果没有到达文档的尾部
	            switch(eventType){
		            case XmlPullParser.START_DOCUMENT:  
		            	break;
		            case XmlPullParser.START_TAG: //如果遇到了开始标签 <tag></tag>
		            	if(xppParser.getName().equals("return")){
		            		rstr = new String();
		            	}else if(xppParser.getName().equals("IC_CODE")){
		            		// next() moves onto the element's text so getText returns its value;
		            		// the loop's own next() then steps past it. For an element with no
		            		// text, this lands on END_TAG, where getText gives null.
		            		eventType = xppParser.next();
		            		rstr += "查询结果:\nIC卡:"+ xppParser.getText();
		            	}else if(xppParser.getName().equals("STU_NAME")){
		            		eventType = xppParser.next();
		            		rstr += "\n姓名:"+ xppParser.getText();
		            	}else if(xppParser.getName().equals("YEAR_NAME")){
		            		eventType = xppParser.next();
		            		rstr += "\n当前年度:"+ xppParser.getText();
		            	}else if(xppParser.getName().equals("TOTAL_HOURE")){
		            		eventType = xppParser.next();
		            		rstr += "\n总学时:"+ xppParser.getText();
		            	}else if(xppParser.getName().equals("TOTAL_SCORE")){
		            		eventType = xppParser.next();
		            		rstr += "\n总学分:"+ xppParser.getText();
		            	}else if(xppParser.getName().equals("I_TYPE_TOTAL_SCORE")){
		            		eventType = xppParser.next();
		            		rstr += "\nI类学分:"+ xppParser.getText();
		            	}else if(xppParser.getName().equals("II_TYPE_TOTAL_SCORE")){
		            		eventType = xppParser.next();
		            		rstr += "\nII类学分:"+ xppParser.getText();
		            	}else if(xppParser.getName().equals("III_TYPE_TOTAL_SCORE")){
		            		eventType = xppParser.next();
		            		rstr += "\nIII类学分:"+ xppParser.getText();
		            	}else if(xppParser.getName().equals("OTHER_TYPE_TOTAL_SCORE")){
		            		eventType = xppParser.next();
		            		rstr += "\n其它学分:"+ xppParser.getText();
		            	}
		            	break;
		            case XmlPullParser.END_TAG:  //如果遇到了结束标签 <tag></tag>
		                break;
		            default:
		            	break;
	            }
	            eventType = xppParser.next();
        	}
        	// Null when neither a return tag nor any known field tag appeared in the reply.
        	return rstr;
		}
	}
}
