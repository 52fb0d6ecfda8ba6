/*
 * Fetches a PDF through Downloader.DownloadFile, using the "pathpdf" extra as its source, and
 * opens it with an ACTION_VIEW intent of type application/pdf. The download button starts a worker
 * thread that makes a folder named after the package on external storage, targets Read.pdf in it,
 * then calls ShowPdf. onUserLeaveHint and onResume share Utils.isAppInBackground to send the user
 * to WaitActivity on return.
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

import fr.callelio.cartreize.R;
import fr.callelio.cartreize.pdfviewer.Downloader;
import fr.callelio.cartreize.utils.Utils;

import java.io.File;
import java.io.IOException;

public class TelechargerFormuleActivity extends Activity {

	private String _pathPdf;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_telecharger_formule);
		if(getIntent().hasExtra("pathpdf")){
			_pathPdf = getIntent().getExtras().getString("pathpdf");
		}
		InitBtnClick();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_telecharger_formule, menu);
		return true;
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// The flag is cleared before WaitActivity starts, so it fires once per return.
		if(Utils.isAppInBackground){
			Utils.isAppInBackground=false;
			Intent wait = new Intent(TelechargerFormuleActivity.this,WaitActivity.class);
			wait.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(wait);
		}
	}
	
	@Override
	public void onUserLeaveHint(){
		// Runs when the user leaves by choice, for example with the home button.
		Utils.isAppInBackground=true;
	}
	
	private void InitBtnClick(){
		Button btnDl = (Button) findViewById(R.id.btnTelechargerFormulePdf);
		btnDl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				TraitementDesDonnees();	
			}
		});
	}
	
	private void GetPdf(){
		File sdcard = Environment.getExternalStorageDirectory();
		File folder = new File(sdcard,getPackageName());
		// mkdir creates only this last folder level.
		if(!folder.exists()){
			folder.mkdir();
		}
		// The fixed name is reused for every download; createNewFile leaves an existing file in
		// place.
		File pdfFile = new File(folder,"Read.pdf");
		try {
			pdfFile.createNewFile();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		Downloader.DownloadFile(_pathPdf,pdfFile);
		// Runs on the worker thread only after DownloadFile returns.
		ShowPdf(pdfFile.getAbsolutePath());
	}
	
	private void ShowPdf(String absolutePath){
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(absolutePath)), "application/pdf");
		startActivity(intent);
	}
	
	private void TraitementDesDonnees(){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				GetPdf();
			}
		}).start();
	}
}
