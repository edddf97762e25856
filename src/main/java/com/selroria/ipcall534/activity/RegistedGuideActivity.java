/*
 * Shows a guide screen after registration, where one control opens NewerGuideActivity and the ok
 * button closes this screen.
 */
package com.selroria.ipcall534.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selroria.ipcall534.R;

public class RegistedGuideActivity extends StatisticsActivity
{
	TextView AboutTextView;
	Button mGuide;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registed_guide_activity);
		initBtn();
	}

	private void initBtn()
	{
	    	guideHandle();
	    	okHandle();
	}

	private void okHandle()
	{
	    	Button ok = (Button)findViewById(R.id.registed_guide_ok_btn);
	    	ok.setOnClickListener(new View.OnClickListener()
		{
		    
		    @Override
		    public void onClick(View v)
		    {
			finish();
		    }
		});
	}

	private void guideHandle()
	{
	    // The guide tip is a TextView that acts as a link; the new screen opens on top, so
	    // returning comes back here.
	    TextView guide = (TextView)findViewById(R.id.registed_guide_tip_btn);
	    guide.setOnClickListener(new View.OnClickListener()
		{
		    
		    @Override
		    public void onClick(View v)
		    {
			Intent intent = new Intent(RegistedGuideActivity.this, NewerGuideActivity.class);
			startActivity(intent);
		    }
		});
	}
}
