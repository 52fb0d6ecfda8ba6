/*
 * Shows an information sheet screen whose buttons download a PDF, go back to the formula home
 * screen, open a web page or open the main screen. onCreate reads the PDF location from the
 * launching intent, then wires the buttons and the clickable link. The download path is
 * TraitementDesDonnees, then a worker thread running GetPdf, then ShowPdf, which hands the saved
 * file to an external PDF viewer.
 */
package fr.callelio.cartreize.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import fr.callelio.cartreize.R;
import fr.callelio.cartreize.pdfviewer.Downloader;
import fr.callelio.cartreize.utils.Utils;

import java.io.File;
import java.io.IOException;

public class FicheFormule1Activity extends Activity { 

	/**
	 * PDF location from the "pathpdf" extra. It stays null when the extra is absent and is passed
	 * unchanged to Downloader.DownloadFile.
	 */
	private String _pathPdf;
	
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_fiche_formule1);
	    
	    // Checking hasExtra first means getExtras() is only read when the intent carries this key.
	    if(getIntent().hasExtra("pathpdf"))
		{
	    	_pathPdf = getIntent().getExtras().getString("pathpdf");
		}
        
	    // Both setup calls look up views by id, so they must run after setContentView.
	    InitBtnClick();
        
        InitLink();
	}
	
	public boolean onCreateOptionsMenu(Menu menu) {
    	getMenuInflater().inflate(R.menu.activity_telecharger_formule, menu);
    	
    	return true;
    }
	
	private void InitBtnClick() {
		
		Button btnDl = (Button) findViewById(R.id.btnTelechargerFormulePdf);
		btnDl.setOnClickListener(new Button.OnClickListener() {
			  public void onClick(View v) {
				  
				  FicheFormule1Activity.this.TraitementDesDonnees();
			  }
		});
		
		Button btnRetour = (Button) findViewById(R.id.btnRetour);
		btnRetour.setOnClickListener(new Button.OnClickListener() {
			  public void onClick(View v) {
				  
					Intent formuleAccueilActivity = new Intent(FicheFormule1Activity.this, FormuleAccueilActivity.class);
					
					// Lancement Activité
					FicheFormule1Activity.this.startActivity(formuleAccueilActivity);

					// finish removes this screen from the back stack, so pressing back from the
					// formula home screen does not return here.
					FicheFormule1Activity.this.finish();
			  }
		});
		
		Button btnCg13 = (Button) findViewById(R.id.btnCg13);
		btnCg13.setOnClickListener(new Button.OnClickListener() {
			  public void onClick(View v) {
				  Intent i = new Intent(Intent.ACTION_VIEW);
				  Uri u = Uri.parse("http://www.cg13.fr");
				  i.setData(u);
				  FicheFormule1Activity.this.startActivity(i);
			  }
		});
		
		Button btnCartreize = (Button) findViewById(R.id.btnCartreize);
		btnCartreize.setOnClickListener(new Button.OnClickListener() {
			  public void onClick(View v) {
				  
					Intent mainActivity = new Intent(FicheFormule1Activity.this, MainActivity.class);
					
					// Lancement Activité
					FicheFormule1Activity.this.startActivity(mainActivity);

					FicheFormule1Activity.this.finish();
			  }
		});
		
	}
	
	private void InitLink() 
	{
		
		TextView txtLinkPilote = (TextView) findViewById(R.id.txtLinkPilote);
		// Html.fromHtml turns the anchor tag into a link span. The movement method on the next
		// line is what makes taps on it open the address.
		txtLinkPilote.setText(Html.fromHtml("<a href=\"http://www.lepilote.com\">www.lepilote.com</a> "));
		txtLinkPilote.setMovementMethod(LinkMovementMethod.getInstance());
	}
	
	/**
	 * Called only from the worker thread started in TraitementDesDonnees, so the download stays
	 * off the UI thread.
	 */
	private void GetPdf() {
		
		final File path = new File(Environment.getExternalStorageDirectory(),
				                   getPackageName());
		
		if (!path.exists()) {
			path.mkdir();
		}

       // Every download writes to the same file name, so each sheet overwrites the previous one.
       final File file = new File(path, "Read.pdf");
       
       try {
               // createNewFile does nothing if the file already exists. An IOException is only
               // printed, and the download is attempted anyway.
               file.createNewFile();
       } catch (IOException e1) {
               e1.printStackTrace();
       } 
	   
       Downloader.DownloadFile(_pathPdf, file);

       ShowPdf(file.getAbsolutePath());
    }
	
	private void ShowPdf(String path) 
	{
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The explicit PDF MIME type lets the system pick an installed app that can open PDFs.
		intent.setDataAndType(Uri.fromFile(new File(path)), "application/pdf");
		startActivity(intent);
	}
	
	private void TraitementDesDonnees()
	{
		// The connectivity check runs on the UI thread, which lets the error dialog be shown
		// directly in the else branch.
		if(Utils.HaveInternet(FicheFormule1Activity.this))
		{
			new Thread(new Runnable()
			{           
		        public void run()
				{
			       GetPdf();
		        }   
	        }).start();
		}
		else
		{
			showAlertDialog("Aucune connection internet pour récupérer la fiche information.");
		}
	}
	
	private void showAlertDialog(String message) 
	{
        AlertDialog alertDialog = new AlertDialog.Builder(FicheFormule1Activity.this).create();
        alertDialog.setTitle("Erreur");
        alertDialog.setMessage(message);
        // The listener is empty, so tapping OK only dismisses the dialog.
        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	
            }
        });

        alertDialog.show();
    }
	
}
