/*
 * Presents a formula information sheet whose buttons download its PDF, return to the formula home
 * screen, open a web page or open the main screen. The PDF location comes from the "pathpdf"
 * intent extra read in onCreate. Download taps call TraitementDesDonnees. It checks
 * Utils.HaveInternet and either runs GetPdf on a new thread, which saves then displays the file,
 * or shows an error dialog.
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

public class FicheFormule4Activity extends Activity { 

	/**
	 * Holds the "pathpdf" extra, or null if the intent lacks it. It is passed unchanged to the
	 * downloader.
	 */
	private String _pathPdf;
	
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_fiche_formule4);
	    
	    if(getIntent().hasExtra("pathpdf"))
		{
	    	_pathPdf = getIntent().getExtras().getString("pathpdf");
		}
        
	    // Must follow setContentView, since both methods find views by id.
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
				  
				  FicheFormule4Activity.this.TraitementDesDonnees();
			  }
		});
		
		Button btnRetour = (Button) findViewById(R.id.btnRetour);
		btnRetour.setOnClickListener(new Button.OnClickListener() {
			  public void onClick(View v) {
				  
					Intent formuleAccueilActivity = new Intent(FicheFormule4Activity.this, FormuleAccueilActivity.class);
					
					// Lancement Activité
					FicheFormule4Activity.this.startActivity(formuleAccueilActivity);

					// Closing this screen after starting the next keeps the back stack from
					// returning here.
					FicheFormule4Activity.this.finish();
			  }
		});
		
		Button btnCg13 = (Button) findViewById(R.id.btnCg13);
		btnCg13.setOnClickListener(new Button.OnClickListener() {
			  public void onClick(View v) {
				  Intent i = new Intent(Intent.ACTION_VIEW);
				  Uri u = Uri.parse("http://www.cg13.fr");
				  i.setData(u);
				  FicheFormule4Activity.this.startActivity(i);
			  }
		});
		
		Button btnCartreize = (Button) findViewById(R.id.btnCartreize);
		btnCartreize.setOnClickListener(new Button.OnClickListener() {
			  public void onClick(View v) {
				  
					Intent mainActivity = new Intent(FicheFormule4Activity.this, MainActivity.class);
					
					// Lancement Activité
					FicheFormule4Activity.this.startActivity(mainActivity);

					FicheFormule4Activity.this.finish();
			  }
		});
		
	}
	
	private void InitLink() 
	{
		
		TextView txtLinkPilote = (TextView) findViewById(R.id.txtLinkPilote);
		// The anchor tag becomes a link span. The movement method set next makes taps open it.
		txtLinkPilote.setText(Html.fromHtml("<a href=\"http://www.lepilote.com\">www.lepilote.com</a> "));
		txtLinkPilote.setMovementMethod(LinkMovementMethod.getInstance());
	}
	
	private void GetPdf() {
		
		// The folder is named after the package and created only when missing. mkdir makes just
		// that one level.
		final File path = new File(Environment.getExternalStorageDirectory(),
				                   getPackageName());
		
		if (!path.exists()) {
			path.mkdir();
		}

       // Every sheet is stored under the same name, so each download overwrites the last.
       final File file = new File(path, "Read.pdf");
       
       try {
               // A no-op if the file exists. Any IOException is only printed, and the download
               // continues.
               file.createNewFile();
       } catch (IOException e1) {
               e1.printStackTrace();
       } 
	   
       Downloader.DownloadFile(_pathPdf, file);

       // The viewer is started right after DownloadFile returns, still on the worker thread.
       ShowPdf(file.getAbsolutePath());
    }
	
	private void ShowPdf(String path) 
	{
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(path)), "application/pdf");
		startActivity(intent);
	}
	
	private void TraitementDesDonnees()
	{
		// When offline, no download thread is created and the user sees the error dialog instead.
		if(Utils.HaveInternet(FicheFormule4Activity.this))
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
        AlertDialog alertDialog = new AlertDialog.Builder(FicheFormule4Activity.this).create();
        alertDialog.setTitle("Erreur");
        alertDialog.setMessage(message);
        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	
            }
        });

        alertDialog.show();
    }
}
