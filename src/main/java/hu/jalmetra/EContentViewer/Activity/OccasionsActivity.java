/*
 * Lists the occasions of one event instance, chosen by the "eventInstanceId" extra and headed by
 * the "title" extra, and adds a chosen occasion to the calendar. Tapping a row, or pressing OK
 * with the adapter's selection, both go through insertIntoCalendar. That method joins the event
 * record, its params and the occasion's start and end into a MyEvent for CalendarHandler.
 */
package hu.jalmetra.EContentViewer.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import hu.jalmetra.BudakesziVadaspark.R;
import hu.jalmetra.EContentViewer.Bean.EventParams;
import hu.jalmetra.EContentViewer.CalendarHandler;
import hu.jalmetra.EContentViewer.adapter.OccasionAdapter;
import hu.jalmetra.EContentViewer.bean.MyEvent;
import hu.jalmetra.EContentViewer.db.Bean.Event;
import hu.jalmetra.EContentViewer.db.Bean.EventInstance;
import hu.jalmetra.EContentViewer.db.DAO.EventDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventInstanceDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventParamsDAO;

public class OccasionsActivity extends Activity {

	private ListView lvOccasions;
	private TextView tvTitle;
	private Button btOk, btCancel;

	private OccasionAdapter adapter;

	private EventInstance eventInstance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_occasions);

		lvOccasions = (ListView) findViewById(R.id.lv_occasions);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		btOk = (Button) findViewById(R.id.bt_ok);
		btCancel = (Button) findViewById(R.id.bt_cancel);

		btOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// adapter is only created once an event instance has loaded, so OK does nothing
				// when the id was missing or not found.
				if (adapter != null) {
					insertIntoCalendar(adapter.getSelected());
				}
			}
		});
		
		btCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				OccasionsActivity.this.finish();
			}
		});

		// 0 is the fallback when the extra is absent and counts as no instance, which leaves the
		// list empty.
		int eventInstanceId = getIntent().getIntExtra("eventInstanceId", 0);
		getIntent().getStringExtra("lang");
		String title = getIntent().getStringExtra("title");

		tvTitle.setText(title);

		if (eventInstanceId != 0) {
			EventInstanceDAO eidao = EventInstanceDAO.getInstance(this);
			eventInstance = eidao.getEventInstanceById(eventInstanceId);
			if (eventInstance != null) {
				adapter = new OccasionAdapter(OccasionsActivity.this,
						eventInstance.getOccasions());
				lvOccasions.setAdapter(adapter);
				lvOccasions
						.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								insertIntoCalendar(position);
							}
						});
			}
		}
	}

	/**
	 * position indexes eventInstance.getOccasions(), whose entries hold the start at [0] and the
	 * end at [1]; eventInstance is non-null here because both callers only reach this once it has
	 * loaded.
	 */
	private void insertIntoCalendar(int position) {
		EventDAO evDAO = EventDAO.getInstance(OccasionsActivity.this);
		// The event id is stored as text and parsed, so a non-numeric id throws
		// NumberFormatException; the record is keyed by id plus the instance's language.
		Event ev = evDAO.selectByPriKey(
				Integer.parseInt(eventInstance.getEventId()),
				eventInstance.getEventLang());

		EventParamsDAO epdao = EventParamsDAO
				.getInstance(OccasionsActivity.this);
		EventParams ep = epdao.selectByEventId(ev.getEventId());

		MyEvent myEvent = new MyEvent();

		myEvent.name = ev.getTitle();
		myEvent.address = ep.getAddress();
		myEvent.from = eventInstance.getOccasions().get(position)[0];
		myEvent.to = eventInstance.getOccasions().get(position)[1];

		CalendarHandler.insertWithIntent(OccasionsActivity.this, myEvent);
	}
}
