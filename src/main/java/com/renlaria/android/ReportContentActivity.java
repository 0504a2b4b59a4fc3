/*
 * Lists the report reasons and, when one is tapped, sends the report with a progress indicator,
 * then shows a toast and closes on success.
 */
package com.renlaria.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.renlaria.android.api.ResultlessAPIRequest;
import com.renlaria.android.api.ResultlessCallback;

/** Reports an item (extras "itemID", "ownerID", "type": photo or video) for the reason picked from the list. */
public class ReportContentActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.report);
		final String type = getIntent().getStringExtra("type");
		// A missing item or owner extra defaults to 0.
		final int itemID = getIntent().getIntExtra("itemID", 0);
		final int ownerID = getIntent().getIntExtra("ownerID", 0);
		ListView list = new ListView(this);
		list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, getResources().getStringArray(R.array.report_reasons)));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The method is photos.report for photos and otherwise type + ".report", such as
				// video.report, with the id sent as type + "_id", such as video_id. The reason
				// sent is the row index, so reordering report_reasons changes the code sent.
				new ResultlessAPIRequest("photo".equals(type) ? "photos.report" : type + ".report").param("owner_id", ownerID).param(type + "_id", itemID).param("reason", position)
						.setCallback(new ResultlessCallback(ReportContentActivity.this) {
							@Override
							public void success() {
								Toast.makeText(ReportContentActivity.this, R.string.report_sent, Toast.LENGTH_SHORT).show();
								finish();
							}
						}).wrapProgress(ReportContentActivity.this).exec(ReportContentActivity.this);
			}
		});
		setContentView(list);
	}
}
