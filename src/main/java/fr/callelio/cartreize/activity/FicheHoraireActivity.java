/*
 * Shows a timetable sheet whose title and PDF address arrive as intent extras. Its buttons
 * download the PDF, open the line home screen, a web page or the main screen. The download button
 * starts a thread running GetPdf without any connectivity check. GetPdf saves the file to a
 * package-named folder on external storage and opens it with ShowPdf.
 */
package fr.callelio.cartreize.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import fr.callelio.cartreize.R;
import fr.callelio.cartreize.pdfviewer.Downloader;

import java.io.File;
import java.io.IOException;

public class FicheHoraireActivity extends Activity { 
	
	private TextView _txtTitre;
	private String _titre;
	/**
	 * Read from the "urlPdf" extra and left null when it is missing. It is the source for
	 * Downloader.DownloadFile.
	 */
	private String _urlPdf;
	
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_fiche_horaire);
	    
	    InitAttributs();
        
        InitBtnClick();
	}
	
	public boolean onCreateOptionsMenu(Menu menu) {
    	getMenuInflater().inflate(R.menu.activity_fiche_horaire, menu);
    	
    	return true;
    }
	
	
	private void InitAttributs()
	{
		_txtTitre = (TextView) findViewById(R.id.TitreFicheHoraire);
		
		// Without a "titre" extra the title view keeps its layout text.
		if(getIntent().hasExtra("titre"))
		{
			_titre = getIntent().getExtras().getString("titre");
			
			_txtTitre.setText(_titre);
		}
		
		if(getIntent().hasExtra("urlPdf"))
		{
			_urlPdf = getIntent().getExtras().getString("urlPdf");
		}
	}
	
	private void InitBtnClick() 
	{
		Button btnDlPdf = (Button) findViewById(R.id.btnDlFicheHoraire);
		btnDlPdf.setOnClickListener(new Button.OnClickListener() {
			  public void onClick(View v) {
				  
				  FicheHoraireActivity.this.TraitementDesDonnees();
			  }
		});
		
		Button btnRetour = (Button) findViewById(R.id.btnRetour);
		btnRetour.setOnClickListener(new Button.OnClickListener() {
			  public void onClick(View v) {
				  
					// This activity is not finished here, so it stays on the back stack beneath
					// the line home screen.
					Intent ligneAccueilActivity = new Intent(FicheHoraireActivity.this, LigneAccueilActivity.class);
					
					// Lancement Activité
					FicheHoraireActivity.this.startActivity(ligneAccueilActivity);
			  }
		});
		
		Button btnCg13 = (Button) findViewById(R.id.btnCg13);
		btnCg13.setOnClickListener(new Button.OnClickListener() {
			  public void onClick(View v) {
				  Intent i = new Intent(Intent.ACTION_VIEW);
				  Uri u = Uri.parse("http://www.cg13.fr");
				  i.setData(u);
				  FicheHoraireActivity.this.startActivity(i);
			  }
		});
		
		Button btnCartreize = (Button) findViewById(R.id.btnCartreize);
		btnCartreize.setOnClickListener(new Button.OnClickListener() {
			  public void onClick(View v) {
				  
					Intent mainActivity = new Intent(FicheHoraireActivity.this, MainActivity.class);
					
					// Lancement Activité
					FicheHoraireActivity.this.startActivity(mainActivity);
			  }
		});
	}
	
	private void GetPdf() 
	{
		
		// Called on the worker thread. The package-named folder is created only when missing.
		final File path = new File(Environment.getExternalStorageDirectory(),
				                   getPackageName());
		
		if (!path.exists()) {
			path.mkdir();
		}

       // All downloads share this file name, so each overwrites the previous timetable.
       final File file = new File(path, "Read.pdf");
       
       try {
               // Does nothing if the file exists. An IOException is only printed, and the download
               // still runs.
               file.createNewFile();
       } catch (IOException e1) {
               e1.printStackTrace();
       } 
	   
       Downloader.DownloadFile(_urlPdf, file);

       ShowPdf(file.getAbsolutePath());
    }
	
	private void ShowPdf(String path) 
	{
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(path)), "application/pdf");
		// The explicit PDF MIME type lets the system choose an installed PDF app.
		startActivity(intent);
	}
	
	private void TraitementDesDonnees()
	{
		// Unlike the formula sheets, this starts the download thread without checking connectivity
		// first.
		new Thread(new Runnable()
		{           
	        public void run()
			{
		       GetPdf();
	        }   
        }).start();
	}

}
