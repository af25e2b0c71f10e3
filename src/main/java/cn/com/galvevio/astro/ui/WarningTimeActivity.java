/*
 * Lets the user pick a set of weekdays and a time of day, then saves them to shared preferences
 * under one of two keys chosen by the intent's "type" extra (1 or 2). The saved value is each
 * selected day index followed by an underscore, then the time as HH:mm, for example "2_4_10:00".
 * initUIWithData parses that same format back into daySelectedMap when the screen opens. Tapping a
 * list row toggles its entry in daySelectedMap and pushes the whole map to the adapter. The time
 * row opens a 24-hour picker, and the store button writes the string, returns RESULT_OK and
 * finishes.
 */
package cn.com.galvevio.astro.ui;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import cn.com.galvevio.astro.R;
import cn.com.galvevio.astro.adapter.TimeSelectListAdapter;
import cn.com.galvevio.astro.bean.DayItem;
import cn.com.galvevio.astro.business.center.SharedPreferenceData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class WarningTimeActivity extends Activity{

	private Button backBtn;
	private Button storeBtn;
	private TextView titleView;
	
	private TextView timeView;
	private ListView listView;
	private List<DayItem> dayItemList;
	public TimeSelectListAdapter adapter;
	/**
	 * Selected days keyed by DayItem index (1 to 7 as built by initDayList); a key is either
	 * present or absent, so a second tap on the same row removes it.
	 */
	private HashMap<Integer,DayItem>daySelectedMap = new HashMap<Integer, DayItem>();
	private LinearLayout timeLayout; 
	private int type;
	private String  timeSelected;

	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.warning_time_layout);
		// Default time used when nothing was stored; initUI may overwrite it at the end of
		// onCreate.
		timeSelected ="10:00";
		// Only 1 and 2 select a preference key to read and write; any other value leaves the
		// screen unfilled and stores nothing.
		type = getIntent().getIntExtra("type",1);
		backBtn = (Button) findViewById(R.id.app_back_btn);
		storeBtn = (Button) findViewById(R.id.app_share_btn);
		titleView = (TextView) findViewById(R.id.app_title);
		timeView = (TextView) findViewById(R.id.warning_time_selected);
		listView = (ListView) findViewById(R.id.warning_list);
		timeLayout = (LinearLayout) findViewById(R.id.warning_time_layout);
		
		storeBtn.setText(getString(R.string.astro_list_store));
		
		String title = getIntent().getStringExtra("title");
		titleView.setText(title);

		backBtn.setOnClickListener(clickListener);
		storeBtn.setOnClickListener(clickListener);
		timeLayout.setOnClickListener(clickListener);

		// The list must exist before the adapter is built and before initUI looks items up by
		// index.
		initDayList();
		listView.setCacheColorHint(Color.TRANSPARENT);
		adapter = new TimeSelectListAdapter(this, dayItemList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				DayItem selectedItem = dayItemList.get(position);
				if(selectedItem!= null){
					int index = selectedItem.getIndex();
					if( daySelectedMap.containsKey(index)){
						daySelectedMap.remove(index);
					}else{
						daySelectedMap.put(index, selectedItem);
					}
					
				}
				adapter.updateDaySelected(daySelectedMap);
			}
		});
		
		// Runs last because it needs both the adapter and dayItemList to restore a stored
		// selection.
		initUI();
	}
	
	private void initUI(){
		if(type == 1){
			String supeiStr= SharedPreferenceData.getStringSp(getApplicationContext(), R.string.key_supei_selected);
			initUIWithData(supeiStr);
		}else if(type == 2){
			String colorStr = SharedPreferenceData.getStringSp(getApplicationContext(), R.string.key_color_selected);
			initUIWithData(colorStr);
		}

		
	}
	
	private void initUIWithData(String dataStr){
		// An empty stored string means nothing was saved, so the defaults stay. For "2_4_10:00"
		// the split gives three parts: the first two are day keys and the last is the time.
		if(!dataStr.equals("")){
			String[] array = dataStr.split("_");
			int length = array.length;
			// Stops before the last element, which holds the time rather than a day.
			for(int i=0;i<length-1;i++){
				int key = Integer.parseInt(array[i]);
				DayItem dayItem = getDayItemByKey(key);
				// Keys with no matching item in dayItemList are skipped.
				if(dayItem!=null){
					daySelectedMap.put(key, getDayItemByKey(key));
				}
				
			}
			adapter.updateDaySelected(daySelectedMap);			
			timeSelected = array[length-1];
			timeView.setText(timeSelected);

		}
	}
	
	/**
	 * Linear search over the list items; returns null when no item has that index.
	 */
	private DayItem getDayItemByKey(int key){
		DayItem dayItem = null;
		for(int i=0;i<dayItemList.size();i++){
			dayItem = dayItemList.get(i);
			if(dayItem.getIndex() == key){
				return dayItem;
			}
		}
		return null;
	}	
	
	private void initDayList(){
		dayItemList = new ArrayList<DayItem>();
		dayItemList.add(new DayItem("每周一", 2));
		dayItemList.add(new DayItem("每周二", 3));
		dayItemList.add(new DayItem("每周三", 4));
		dayItemList.add(new DayItem("每周四", 5));
		dayItemList.add(new DayItem("每周五", 6));
		dayItemList.add(new DayItem("每周六", 7));
		// Index values run 2 to 7 and then 1, matching Calendar's DAY_OF_WEEK numbering (Sunday 1,
		// Monday 2 through Saturday 7), so list order and index order differ.
		dayItemList.add(new DayItem("每周日", 1));
	}
	
	
	
	protected void showTimePickerDialog(){
		TimePickerDialog.OnTimeSetListener listener = new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				// Pads each part to two digits, so 9 and 5 become "09:05". This keeps the HH:mm
				// form that initUIWithData and the parsing in this method read back.
				timeSelected = getFullTimeValue(hourOfDay)+":"+getFullTimeValue(minute);
				timeView.setText(timeSelected);
			}
		}; 
		Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        // Opens the picker at the current selection; the device clock time is used only if
        // timeSelected is null or empty.
        if((timeSelected!= null)&&(!timeSelected.equals(""))){
        	String[] array = timeSelected.split(":");
        	hour = Integer.parseInt(array[0]);
        	minute = Integer.parseInt(array[1]);
        }
        // true requests 24-hour display, matching hourOfDay values 0 to 23.
        TimePickerDialog timeDialog = new TimePickerDialog(this,listener,hour,minute,true);
        timeDialog.show();
	}
	
	
	/**
	 * Zero-pads values below 10; used for both hours and minutes.
	 */
	protected String getFullTimeValue(int value){
		if(value<10){
			return ("0"+value);
		}else{
			return (""+value);
		}
	}
	
	protected void doStoreAction() {
		storeSelectedTime();
		this.setResult(RESULT_OK);
		this.finish();
	}	
	
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
				case R.id.app_back_btn:
					WarningTimeActivity.this.finish();
					break;
				case R.id.app_share_btn:
					WarningTimeActivity.this.doStoreAction();
					break;
				case R.id.warning_time_layout:
					WarningTimeActivity.this.showTimePickerDialog();
					break;
			}
		}
	};	
	

	
	/**
	 * store selected days and warning time
	 */
	protected void storeSelectedTime() {
		
		StringBuffer buffer = new StringBuffer();
		Integer[] ids = new Integer[daySelectedMap.size()];
		// Keys come out in HashMap iteration order, so the stored day list is not necessarily
		// sorted; initUIWithData does not depend on that order.
		daySelectedMap.keySet().toArray(ids);
		for (int i=0;i<ids.length;i++) {
			Integer key = ids[i];
			DayItem dayItem = daySelectedMap.get(key);
			buffer.append(dayItem.getIndex());
			buffer.append("_");
		}
		
		// The time always ends the string, so with no days selected the value is just the time,
		// such as "10:00". initUIWithData then reads a single part as the time.
		buffer.append(timeSelected);
		if(type == 1){
			Log.i("supei_selected", buffer.toString());
			SharedPreferenceData.writeStringSp(getApplicationContext(), R.string.key_supei_selected,buffer.toString());
			// The matching history key is cleared each time a new selection is stored.
			SharedPreferenceData.writeStringSp(getApplicationContext(), R.string.key_warning_supei_history,"");
		}else if(type == 2){
			Log.i("color_selected", buffer.toString());
			SharedPreferenceData.writeStringSp(getApplicationContext(), R.string.key_color_selected,buffer.toString());
			SharedPreferenceData.writeStringSp(getApplicationContext(), R.string.key_warning_color_history,"");
		}
		
	}
	

}
