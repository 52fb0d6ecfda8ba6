/*
 * Shows the line and a message carried by a Perturbation that the user only reads. onCreate reads
 * the line name, line number and serialized Perturbation from the intent, then wires the buttons
 * and fills the views. Both the OK and back buttons just finish the screen. The home and
 * external-site buttons and the WaitActivity redirect driven by the static Utils.isAppInBackground
 * flag are the same as on the other perturbation screens.
 */
package fr.callelio.cartreize.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import fr.callelio.cartreize.R;
import fr.callelio.cartreize.conteneur.Perturbation;
import fr.callelio.cartreize.utils.Utils;

import java.util.List;

public class PerturbationPiloteActivity extends Activity
{

	private String lineName, lineNumber;
	/**
	 * Required: InitComposant reads its disruption flag, delay and message without a null check.
	 */
	private Perturbation perturbation;
	private TextView _txtLineName, _txtLineNumber, _lblMessage;

	/**
	 * The extras are read first because InitComposant copies them into the views.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_perturbation_pilote);
		if (getIntent().hasExtra("perturbation"))
		{
			this.perturbation = (Perturbation) getIntent().getExtras().getSerializable("perturbation");
		}

		if (getIntent().hasExtra("lineNumber"))
		{
			this.lineNumber = getIntent().getExtras().getString("lineNumber");
		}

		if (getIntent().hasExtra("lineName"))
		{
			this.lineName = getIntent().getExtras().getString("lineName");
		}

		// Init uniquement les boutons
		InitBtnClick();
		// Init des composants
		InitComposant();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_ligne_recherche, menu);
		return true;
	}

	/**
	 * The shared flag is set only when the top activity of the most recent task belongs to another
	 * package.
	 */
	public void onPause()
	{
		super.onPause();
		if (isApplicationBroughtToBackground())
		{
			Utils.isAppInBackground = true;
		}
	}

	/**
	 * Redirects to WaitActivity once after a return from the background, then clears the flag for
	 * every screen.
	 */
	public void onResume()
	{
		super.onResume();
		if (Utils.isAppInBackground)
		{
			Intent waitActivity = new Intent(this, WaitActivity.class);
			waitActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(waitActivity);
		}
		Utils.isAppInBackground = false;
	}

	/**
	 * Checks only the most recent task; an empty list counts as not backgrounded.
	 */
	private boolean isApplicationBroughtToBackground()
	{
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (!tasks.isEmpty())
		{
			ComponentName topActivity = tasks.get(0).topActivity;
			if (!topActivity.getPackageName().equals(getPackageName()))
			{
				return true;
			}
		}
		return false;
	}

	private void InitComposant()
	{
		// Info ligne
		_txtLineName = (TextView) findViewById(R.id.lineName);
		_txtLineName.setText(this.lineName);
		_txtLineNumber = (TextView) findViewById(R.id.lineNumber);
		_txtLineNumber.setText("Ligne " + this.lineNumber);

		// The button and delay label change only for a disrupted line.
		if (this.perturbation.get_isPerturbation())
		{
			// Affiche les données perturbé
			Button btnPerturbation = (Button) findViewById(R.id.btnPerturbation);
			btnPerturbation.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_perturbation));
			TextView lblRetard = (TextView) findViewById(R.id.lblRetard);
			lblRetard.setText(this.perturbation.get_retard());
		}

		// Texte
		_lblMessage = (TextView) findViewById(R.id.lblMessage);
		// The message text comes straight from the Perturbation, with nothing added around it.
		_lblMessage.setText(this.perturbation.get_message());
	}

	private void InitBtnClick()
	{
		// Ouverture du site web
		Button btnCg13 = (Button) findViewById(R.id.btnCg13);
		btnCg13.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Intent i = new Intent(Intent.ACTION_VIEW);
				Uri u = Uri.parse("http://www.council.example");
				i.setData(u);
				startActivity(i);
			}
		});

		// Retour a l'accueil
		Button btnCartreize = (Button) findViewById(R.id.btnCartreize);
		// CLEAR_TOP removes the activities stacked above an existing MainActivity.
		btnCartreize.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Intent mainActivity = new Intent(PerturbationPiloteActivity.this, MainActivity.class);
				mainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(mainActivity);
			}
		});

		// Gestion du bouton retour
		Button btnRetour = (Button) findViewById(R.id.btnRetour);
		btnRetour.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				finish();
			}
		});

		// Gestion du bouton OK
		Button btnOk = (Button) findViewById(R.id.btnOk);
		// OK acts like the back button and just closes this screen.
		btnOk.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				finish();
			}
		});
	}
}
