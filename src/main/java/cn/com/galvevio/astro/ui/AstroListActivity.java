/*
 * Lets the user pick one of twelve fixed zodiac signs and returns the choice to the caller. The
 * astroSelectedIndex extra highlights the starting sign through the adapter, and each tap updates
 * itemSelected and the highlight. The store button resolves the choice, saves it to shared
 * preferences and sends its name and number back with RESULT_OK. The back button finishes with no
 * result.
 */
package cn.com.galvevio.astro.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.galvevio.astro.R;
import cn.com.galvevio.astro.adapter.AstroSelectListAdapter;
import cn.com.galvevio.astro.bean.AstroItem;
import cn.com.galvevio.astro.business.center.SharedPreferenceData;

import java.util.ArrayList;
import java.util.List;

public class AstroListActivity extends Activity{
	
	private Button backBtn, storeBtn;
	public AstroSelectListAdapter adapter;
	private TextView titleView;
	private List<AstroItem> astroItemList;
	/**
	 * Stays null until a row is tapped or doStoreAction falls back to the preselected sign.
	 */
	private AstroItem itemSelected;
	private ListView listView;
	/**
	 * A sign number, not a list position; it is 0 when the extra is absent, and no item has that
	 * number.
	 */
	private int astroSelectedIndex;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.astro_list_layout);
		astroSelectedIndex = getIntent().getIntExtra("astroSelectedIndex", 0);
		backBtn = (Button) findViewById(R.id.app_back_btn);
		// The header's share button is reused as the store button and relabelled below.
		storeBtn = (Button) findViewById(R.id.app_share_btn);
		titleView = (TextView) findViewById(R.id.app_title);
		listView = (ListView) findViewById(R.id.astro_list);
		storeBtn.setText(getString(R.string.astro_list_store));
		titleView.setText(getString(R.string.astro_list_title));
		backBtn.setOnClickListener(clickListener);
		storeBtn.setOnClickListener(clickListener);
		initAstroList();
		listView.setCacheColorHint(Color.TRANSPARENT);
		adapter = new AstroSelectListAdapter(this,astroItemList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// position indexes astroItemList, which is the list the adapter shows, but the
				// adapter is told the sign number rather than the position.
				itemSelected = astroItemList.get(position);
				adapter.updateIndexSelected(itemSelected.getNumber());
			}
		});
		
		// Highlights the sign the caller passed in, before the user taps anything.
		adapter.updateIndexSelected(astroSelectedIndex);
		
	}
	
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int iId = v.getId();
			switch (iId) {
			case R.id.app_back_btn:
				finish();
				break;
			case R.id.app_share_btn:
				doStoreAction();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Saves the choice as cnName, enName and number joined by underscores; itemSelected must
	 * already be non-null.
	 */
	protected void storeSelectedAstro(){
		StringBuffer buffer = new StringBuffer();
		buffer.append(itemSelected.getCnName());
		buffer.append("_");
		buffer.append(itemSelected.getEnName());
		buffer.append("_");
		buffer.append(itemSelected.getNumber());
		Log.i("selected", buffer.toString());
		SharedPreferenceData.writeStringSp(getApplicationContext(), R.string.key_astro_selected, buffer.toString());
	}
	
	
	/**
	 * Numbers run from 1 to 12 in list order, so each number equals its list position plus one.
	 */
	private void initAstroList(){
		astroItemList = new ArrayList<AstroItem>();
		astroItemList.add(new AstroItem("Aries", "白羊座", 1));
		astroItemList.add(new AstroItem("Taurus", "金牛座", 2));
		astroItemList.add(new AstroItem("Gemini", "双子座", 3));
		astroItemList.add(new AstroItem("Cancer", "巨蟹座", 4));
		astroItemList.add(new AstroItem("Leo", "狮子座", 5));
		astroItemList.add(new AstroItem("Virgo", "处女座", 6));
		astroItemList.add(new AstroItem("Libra", "天秤座", 7));
		astroItemList.add(new AstroItem("Scorpio", "天蝎座", 8));
		astroItemList.add(new AstroItem("Sagittarius", "射手座", 9));
		astroItemList.add(new AstroItem("Capricorn", "魔羯座", 10));
		astroItemList.add(new AstroItem("Aquarius", "水瓶座", 11));
		astroItemList.add(new AstroItem("Pisces", "双鱼座", 12));
	}
	
	protected void doStoreAction(){
		// Nothing tapped yet: fall back to the item that was preselected
		if(itemSelected == null){
			// The loop does not break, so if numbers repeated the last match would win; here each
			// number is unique.
			for(AstroItem item : astroItemList){
				if(item.getNumber() == astroSelectedIndex){
					itemSelected = item;
				}
			}
		}
		// Still null when the preselected index matches no item, for example the default 0; the
		// activity then closes without storing anything or setting a result.
		if(itemSelected == null){
			finish();
			return;
		}
		storeSelectedAstro();
		// The caller receives the name and number of the stored sign in this result Intent.
		Intent intent = new Intent();
		intent.putExtra("astroName", itemSelected.getCnName());
		intent.putExtra("astroSelectedIndex", itemSelected.getNumber());
		setResult(RESULT_OK, intent);
		finish();
	}

}
