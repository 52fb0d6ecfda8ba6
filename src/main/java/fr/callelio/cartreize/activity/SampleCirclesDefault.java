/*
 * Sets up the intro pager with its circle indicator. The close button asks whether to show the
 * intro again, stores the answer as a preference and moves on to MainActivity. mAdapter, mPager
 * and mIndicator are not declared here, so they come from BaseSampleActivity. The two dialog
 * buttons write the same key with opposite values and then leave the screen the same way.
 */
package fr.callelio.cartreize.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.viewpagerindicator.CirclePageIndicator;

import fr.callelio.cartreize.R;
import fr.callelio.cartreize.myadapter.TestFragmentAdapter;

/**
 * Intro screens paged with a circle indicator; closing them asks whether
 * they should be shown again on the next start.
 */
public class SampleCirclesDefault extends BaseSampleActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);  
        setContentView(R.layout.simple_circles);
  
        mAdapter = new TestFragmentAdapter(getSupportFragmentManager());
        mPager = (ViewPager)findViewById(R.id.pager);
        mPager.setAdapter(mAdapter);
        
        mIndicator = (CirclePageIndicator)findViewById(R.id.indicator);
        // setViewPager links the dots to the pager, so the highlighted circle follows the current
        // page.
        mIndicator.setViewPager(mPager);
        
        Button btnFermer = (Button) findViewById(R.id.btnFermer);
		btnFermer.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            	AlertDialog alertDialog = new AlertDialog.Builder(SampleCirclesDefault.this).create();
               	alertDialog.setTitle("");
               	alertDialog.setMessage("Voulez_vous revoir ces écrans lors du prochain démarrage de l'application?");
           		alertDialog.setButton("Oui", new DialogInterface.OnClickListener() {
           		      public void onClick(DialogInterface dialog, int which) {
           		    	  // The file name and key must match wherever the start-up reads
           		    	  // silentMode.
           		    	  SharedPreferences settings = getSharedPreferences("CARTREIZE_PREFS", MODE_PRIVATE);
              		      // Oui stores silentMode false and Non stores true. commit writes
              		      // synchronously, so the value is saved before MainActivity starts.
              		      settings.edit().putBoolean("silentMode", false).commit();
              		      Intent mainActivity = new Intent (SampleCirclesDefault.this, MainActivity.class);
              		      // setFlags replaces any existing flags with CLEAR_TOP alone; together
              		      // with finish, this screen leaves the back stack.
              		      mainActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
              		      startActivity(mainActivity);
              		      finish();
           		    }
           		});
           		alertDialog.setButton2("Non", new DialogInterface.OnClickListener() {
          		      public void onClick(DialogInterface dialog, int which) {
          		    	 SharedPreferences settings = getSharedPreferences("CARTREIZE_PREFS", MODE_PRIVATE);
             		      settings.edit().putBoolean("silentMode", true).commit();
             		      Intent mainActivity = new Intent (SampleCirclesDefault.this, MainActivity.class);
             		      mainActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
             		      startActivity(mainActivity);
             		      finish();
          		    }
          		});
           		alertDialog.show();
            }
        });
    }
}
