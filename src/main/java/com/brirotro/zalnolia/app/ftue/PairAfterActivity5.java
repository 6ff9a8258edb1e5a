/*
 * Last walkthrough step: its one button opens DashboardActivity and finishes this screen, ending
 * the walkthrough, and the back key is consumed so the walkthrough cannot be unwound.
 */
package com.brirotro.zalnolia.app.ftue;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.e;
import android.view.KeyEvent;
import android.view.View;

import com.brirotro.zalnolia.R;
import com.brirotro.zalnolia.app.DashboardActivity;
import com.brirotro.zalnolia.app.util.TemperatureConverter;

public class PairAfterActivity5 extends e implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pair_after5);
		TemperatureConverter.initActivity(this);

		findViewById(R.id.pair_after5_next_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.pair_after5_next_btn:

			Intent intent = new Intent(this, DashboardActivity.class);
			startActivity(intent);
			// Without finish, this walkthrough screen would stay beneath the dashboard in the
			// task.
			this.finish();

			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Other keys are left to the superclass.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
