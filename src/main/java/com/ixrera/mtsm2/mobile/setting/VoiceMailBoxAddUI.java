/*
 * Lets the user build a schedule entry from a 24-hour time, an on/off flag and a set of weekdays,
 * then hands it back to the calling screen. onCreate finds the views and sets the defaults.
 * onClick then handles each tap by view id, either flipping the flag or toggling one weekday bit
 * in day and recolouring that label. Save returns seton, day, hour and minute extras with
 * RESULT_OK. Back finishes without calling setResult, so the caller receives the platform's
 * cancelled result.
 */
package com.ixrera.mtsm2.mobile.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.ixrera.mtsm2.mobile.MyActivity;
import com.ixrera.util.SharePreferenceUtil;
import com.yiqiao.app.R;

public class VoiceMailBoxAddUI extends MyActivity implements View.OnClickListener{

	
	
	private SharePreferenceUtil mSpUtil;
	
	private TimePicker timepicker;
	private TextView monday;
	private TextView tuesday;
	private TextView wednesday;
	private TextView thursday;
	private TextView friday;
	private TextView saturday;
	private TextView sunday;
	private ImageView onoff;
	
	private TextView day_show;
	
	/**
	 * Starts false on every creation and is kept in step with the onoff icon by the onoff case in
	 * onClick.
	 */
	private boolean set_on;
	
	// One bit per weekday: 0x02 Sunday, 0x04 Monday ... 0x80 Saturday
	private int day;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.sl_shezhi_fjgn_yyyx_add);
		
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.save_btn).setOnClickListener(this);
		findViewById(R.id.day_set).setOnClickListener(this);
		
		
		timepicker = (TimePicker) findViewById(R.id.timePicker1);
		timepicker.setIs24HourView(true);
		monday = (TextView) findViewById(R.id.monday);
		tuesday = (TextView) findViewById(R.id.tuesday);
		wednesday = (TextView) findViewById(R.id.wednesday);
		thursday = (TextView) findViewById(R.id.thursday);
		friday = (TextView) findViewById(R.id.friday);
		saturday = (TextView) findViewById(R.id.saturday);
		sunday = (TextView) findViewById(R.id.sunday);
		
		
		monday.setOnClickListener(this);
		tuesday.setOnClickListener(this);
		wednesday.setOnClickListener(this);
		thursday.setOnClickListener(this);
		friday.setOnClickListener(this);
		saturday.setOnClickListener(this);
		sunday.setOnClickListener(this);
		
		day_show = (TextView) findViewById(R.id.day);
		onoff = (ImageView) findViewById(R.id.onoff);
		onoff.setOnClickListener(this);
		set_on = false;
		
		// Monday to Friday selected by default
		day = 0x7C;
		
		// Only these five labels are painted green; Saturday and Sunday keep the layout's colour
		// until first tapped.
		monday.setTextColor(getResources().getColor(R.color.darkgreen));
		tuesday.setTextColor(getResources().getColor(R.color.darkgreen));
		wednesday.setTextColor(getResources().getColor(R.color.darkgreen));
		thursday.setTextColor(getResources().getColor(R.color.darkgreen));
		friday.setTextColor(getResources().getColor(R.color.darkgreen));
		
	}

	@Override
	public void onClick(View v) {
		
		switch(v.getId()){
		
		case R.id.onoff:
		{
			// Each tap flips the flag and swaps the icon to match, so two taps restore the
			// original state.
			if(set_on == false)
			{
				set_on = true;
				onoff.setImageResource(R.drawable.setting_on);
			}
			else
			{
				set_on = false;
				onoff.setImageResource(R.drawable.setting_off);
			}
		}
		break;
		
		case R.id.back:
		{
			finish();
		}
		break;
		
		case R.id.save_btn:
		{
			// Hour and minute are read from the picker only at save time, so they are whatever it
			// shows at that moment, 0 to 23 and 0 to 59 in the 24-hour view.
			Intent intent = new Intent();
			intent.putExtra("seton", set_on);
			intent.putExtra("day", day);
			intent.putExtra("hour", timepicker.getCurrentHour());
			intent.putExtra("minute", timepicker.getCurrentMinute());
			setResult(RESULT_OK, intent);
			finish();
		}
		break;
		
		case R.id.sunday:
		{
			// Each weekday case tests its own bit, then either clears it and greys the label or
			// sets it and turns it green. For example, tapping Sunday on the default 0x7C gives
			// 0x7E, and a second tap returns it to 0x7C.
			if((day&0x02)!=0)
			{
				day&=~0x02;
				sunday.setTextColor(getResources().getColor(R.color.textgrey));
			}
			else
			{
				day|=0x02;
				sunday.setTextColor(getResources().getColor(R.color.darkgreen));
			}
		}
		break;
		
		case R.id.monday:
		{
			if((day&0x04)!=0)
			{
				day&=~0x04;
				monday.setTextColor(getResources().getColor(R.color.textgrey));
			}
			else
			{
				day|=0x04;
				monday.setTextColor(getResources().getColor(R.color.darkgreen));
			}
		}
		break;
		
		case R.id.tuesday:
		{
			if((day&0x08)!=0)
			{
				day&=~0x08;
				tuesday.setTextColor(getResources().getColor(R.color.textgrey));
			}
			else
			{
				day|=0x08;
				tuesday.setTextColor(getResources().getColor(R.color.darkgreen));
			}
		}
		break;
		
		case R.id.wednesday:
		{
			if((day&0x10)!=0)
			{
				day&=~0x10;
				wednesday.setTextColor(getResources().getColor(R.color.textgrey));
			}
			else
			{
				day|=0x10;
				wednesday.setTextColor(getResources().getColor(R.color.darkgreen));
			}
		}
    	break;
    	
		case R.id.thursday:
		{
			if((day&0x20)!=0)
			{
				day&=~0x20;
				thursday.setTextColor(getResources().getColor(R.color.textgrey));
			}
			else
			{
				day|=0x20;
				thursday.setTextColor(getResources().getColor(R.color.darkgreen));
			}
		}
		break;
		
		case R.id.friday:
		{
			if((day&0x40)!=0)
			{
				day&=~0x40;
				friday.setTextColor(getResources().getColor(R.color.textgrey));
			}
			else
			{
				day|=0x40;
				friday.setTextColor(getResources().getColor(R.color.darkgreen));
			}
		}
		break;
		
		case R.id.saturday:
		{
			// Saturday owns the highest bit, so day always stays between 0x00 and 0xFE.
			if((day&0x80)!=0)
			{
				day&=~0x80;
				saturday.setTextColor(getResources().getColor(R.color.textgrey));
			}
			else
			{
				day|=0x80;
				saturday.setTextColor(getResources().getColor(R.color.darkgreen));
			}
		}
		break;
		
		}
	}

}
