/*
 * Exercises the course tab's credit lookup screen against StubServer: an empty card number, a
 * record added for the current year, a SOAP fault, and an unknown card. One ScoreActivity is used
 * throughout. Each step therefore depends on the server state and the ID text left by the step
 * before it, and the fault flag must be turned off before the unknown-card step.
 */
package com.valvavan.app;

import static com.valvavan.app.CourseTest.row;
import static com.valvavan.app.CourseTest.rows;
import static com.valvavan.app.CourseTest.text;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.util.Calendar;

import org.junit.Test;

import stubserver.StubServer;

/** The course tab's credit lookup (SOAP). */
public class ScoreTest extends AppTest {

	@Test
	public void lookupShowsSummaryDetailsAndUnknownCard() {
		MainActivity main = startMain();
		login();
		((RadioButton) main.findViewById(R.id.course)).setChecked(true);
		((ListView) main.findViewById(R.id.index_list)).performItemClick(null, 1, 1);
		ScoreActivity score = next(main, ScoreActivity.class);
		TextView result = (TextView) score.findViewById(R.id.scoreTv);
		// With the ID field still empty, the search ends at a toast rather than a lookup.
		click(score, R.id.searchBtn);
		assertEquals("ic卡号不能为空", toast());

		// a record of this year: the details list the current year's records
		String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
		JsonObject record = new JsonObject();
		for (String[] f : new String[][] { { "year", year }, { "date", year + "-03-01" }, { "project", "院内业务学习" },
				{ "subject", "临床合理用药" }, { "score", "2" }, { "hour", "4" }, { "type", "II类学分" },
				{ "project_subject", "药学" }, { "activity", "院内学术讲座" } }) {
			record.addProperty(f[0], f[1]);
		}
		// The record is appended to this card's records array in the server's state before the
		// search, so the reply includes it. Its score 2 and hour 4 become total credits 2, total
		// hours 4 and II-class 2, with every other class at 0.
		StubServer.state().getAsJsonObject("scores").getAsJsonObject("3301061985001").getAsJsonArray("records")
				.add(record);
		type(score, R.id.idEt, "3301061985001");
		click(score, R.id.searchBtn);
		// The reply arrives asynchronously, so the test waits for the result prefix before
		// comparing the full text.
		idleUntil(() -> result.getText().toString().startsWith("查询结果"));
		assertEquals("查询结果:\nIC卡:3301061985001\n姓名:张伟\n当前年度:" + year + "\n总学时:4\n总学分:2\nI类学分:0"
				+ "\nII类学分:2\nIII类学分:0\n其它学分:0", result.getText().toString());
		click(score, R.id.detailBtn);
		ScoreItemsActivity items = next(score, ScoreItemsActivity.class);
		idleUntil(() -> items.findViewById(R.id.index_list).getVisibility() == View.VISIBLE);
		assertEquals(1, rows(items, R.id.index_list));
		assertEquals("课题名称:临床合理用药", text(row(items, R.id.index_list, 0), R.id.subjectTv));

		// a server fault shows no result
		StubServer.setSoapFault(true);
		// The same card number is still in the field, so the no-result text here comes only from
		// the fault.
		click(score, R.id.searchBtn);
		idleUntil(() -> result.getText().toString().equals("查询不到结果"));
		// Clearing the fault lets the unknown-card step below reach a normal server answer.
		StubServer.setSoapFault(false);

		type(score, R.id.idEt, "9999999999999");
		click(score, R.id.searchBtn);
		idleUntil(() -> result.getText().toString().equals("查询不到结果"));
		// An unknown card gives the no-result text and also hides the details button, so no
		// details screen can be opened.
		assertEquals(View.GONE, score.findViewById(R.id.detailBtn).getVisibility());
	}
}
