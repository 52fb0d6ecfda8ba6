/*
 * Fetches the list of sales points from a server, shows them in this list screen, and opens a
 * chosen point on a map. onCreate resets the fetch fields, starts the fetch and then wires the
 * buttons and row clicks, without waiting for the fetch to finish. The fetch runs on a worker
 * thread that sends a POST with no body, reads the reply into json, parses it into jObj and fills
 * lstPointVente through LoadListView. Every UI change is posted back through handler to the UI
 * thread, which installs the adapter and closes the progress dialog. onPause and onResume share
 * the static Utils.isAppInBackground flag with the other screens, so a return from the background
 * goes through WaitActivity.
 */
package fr.callelio.cartreize.activity;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import fr.callelio.cartreize.R;
import fr.callelio.cartreize.conteneur.PointVente;
import fr.callelio.cartreize.googlemap.GoogleMapActivity;
import fr.callelio.cartreize.myadapter.PointVenteAdapter;
import fr.callelio.cartreize.utils.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PointVenteActivity extends ListActivity
{
	private JSONArray _resultArray;
	/**
	 * Written on the worker thread in LoadListView and read by the runnable posted after it, so
	 * the list is complete before the adapter wraps it.
	 */
	private List<PointVente> lstPointVente;
	private PointVenteAdapter _adap;
    
    /**
     * Set when the fetch starts and nulled only in onDestroy; the posted runnables test it for
     * null to decide whether to touch the UI.
     */
    private ProgressDialog pbarDialog = null;
    /**
     * Created while the activity is constructed on the main thread, so runnables posted from the
     * worker thread run on the UI thread.
     */
    private Handler handler= new Handler();
		/**
		 * Shared between onCreate and the worker thread: the reply stream, its text, and the
		 * parsed object that LoadListView reads.
		 */
		private InputStream is;
		private JSONObject jObj;
		private String json;
	
	@Override
    public void onCreate (Bundle savedInstanceState)
    {
        super.onCreate (savedInstanceState);
        setContentView(R.layout.activity_point_vente);
        
        // The fields are reset before the worker thread starts writing them, and the buttons are
        // wired right after the thread is launched.
        InitComposant();
        LoadPostJsonPointVente();
        InitBtnClick();
    }
 
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_point_vente, menu);
        return true;
    }
    @Override
    public void onPause() {
      super.onPause();

      // The flag is set only when another app's task is on top, so moving between this app's own
      // screens leaves it unchanged.
      if (isApplicationBroughtToBackground()) {
    	  Utils.isAppInBackground = true;
      }
    }

    @Override
    public void onResume() {
      super.onResume();

      // The flag is static, so a pause in one screen is seen by the resume of whichever screen
      // comes back.
      if (Utils.isAppInBackground) {
        // coming back from the background: go through the wait screen
            Intent waitActivity = new Intent(PointVenteActivity.this, WaitActivity.class);
            waitActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(waitActivity);
        
        
      }
      // Cleared on every resume, so the wait screen is started once per return from the
      // background.
      Utils.isAppInBackground = false;
    }

    /** The progress dialog goes with the screen; a list that comes later is not shown. */
    @Override
    public void onDestroy() {
      super.onDestroy();
      if (pbarDialog != null) {
        pbarDialog.dismiss();
        pbarDialog = null;
      }
    }

    private boolean isApplicationBroughtToBackground() {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // getRunningTasks(1) returns at most the most recent task. If its top activity belongs to
        // another package, the user has left the app. An empty list counts as still in the
        // foreground.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (!tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            if (!topActivity.getPackageName().equals(getPackageName())) {
                return true;
            }
        }

        return false;
    }
    private void InitComposant()
    {
    	is = null;
        jObj = null;
        json = "";
        _resultArray=null;
    }
    private void InitBtnClick()
    {
    	Button btnRetour = (Button) findViewById(R.id.btnRetour);
    	btnRetour.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
               finish();
            }
        });
    	Button btnCg13 = (Button) findViewById(R.id.btnCg13);
    	btnCg13.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            	Intent i = new Intent(Intent.ACTION_VIEW);  
            	Uri u = Uri.parse("http://www.departement.example");  
            	i.setData(u);  
            	startActivity(i);
            }
        });
    	Button btnCartreize = (Button) findViewById(R.id.btnCartreize);
    	btnCartreize.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            	// CLEAR_TOP removes the activities above an existing MainActivity in the task, so
            	// this list does not stay on the back stack.
            	Intent mainActivity = new Intent (PointVenteActivity.this, MainActivity.class);
                mainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(mainActivity);
            }
        });
    	final ListView lst = getListView();
    	lst.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> listenom, View v, int position, long id) {
               // The cast expects the adapter to return PointVente items. The whole object goes
               // under the key pointVente, which PointVenteGeolocActivity reads back with
               // getSerializable.
               PointVente pointVente = (PointVente)lst.getItemAtPosition(position);
               Intent pointVenteGeoloc = new Intent(PointVenteActivity.this,PointVenteGeolocActivity.class);
                	pointVenteGeoloc.putExtra("pointVente",pointVente);
                startActivity(pointVenteGeoloc);
               
            }
         });
    }

    private void LoadPostJsonPointVente()
    {
    	//controle du réseau
    	if(Utils.HaveInternet(this)){
    		 // The dialog is indeterminate and stays up until one of the posted runnables
    		 // dismisses it.
    		 pbarDialog = ProgressDialog.show(PointVenteActivity.this, " ", "Veuillez patienter pendant la récupération des points de vente...", true);
    	        
    	        new Thread(new Runnable() {
    			   public void run() {
    				   
    				   DefaultHttpClient httpClient = new DefaultHttpClient();
    				    HttpPost httpPost = new HttpPost("http://www.tickets.example/app/pt_vente.php");
    				    
    				    // If execute throws, the error is printed and is stays null. The read
    				    // below then fails inside its own try, is logged, and json keeps the value
    				    // InitComposant gave it.
    				    try {
    				    	HttpResponse httpResponse = httpClient.execute(httpPost);
    						HttpEntity httpEntity = httpResponse.getEntity();
    						
    						is = httpEntity.getContent();

    				    } catch (UnsupportedEncodingException e) {  e.printStackTrace();    				   } 
    					catch (ClientProtocolException e){ e.printStackTrace(); }
    					catch (IOException e){ e.printStackTrace();  }  
    				        try {
    							// The reply is decoded as ISO-8859-1 through an 8-character
    							// buffer. Each line gets a newline appended, so a two-line reply
    							// a, b becomes "a\nb\n".
    							BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"),8);
    							StringBuilder sb = new StringBuilder();
    							String line = null;
    							while ((line = reader.readLine()) != null) {
    								sb.append(line + "\n");
    							}
    							is.close();
    							json = sb.toString();
    						} catch (Exception e) {
    							Log.e("Buffer Error", "Error converting result " + e.toString());
    						}

    						// try parse the string to a JSON object
    						try {
    							jObj = new JSONObject(json);
    						} catch (JSONException e) {
    							Log.e("JSON Parser", "Error parsing data " + e.toString());
    						}
    						
    						// Runs on the worker thread; it builds lstPointVente and reaches the
    						// UI only through handler posts.
    						LoadListView();
    						
    						// The adapter is set even when the list is empty, and the dialog is
    						// dismissed here; when resultNumber is 0, LoadListView has already
    						// posted its own dismiss, so dismiss runs twice. With no answer an
    						// error tells so.
    						handler.post(new Runnable(){
        						public void run() {
        							if (pbarDialog == null)
        								return;
        							// lstPointVente is never null here, because LoadListView
        							// assigns a new list before any of its branches.
        							_adap = new PointVenteAdapter(lstPointVente, PointVenteActivity.this);
        							setListAdapter(_adap);
        							
        							pbarDialog.dismiss();
        							if (jObj == null)
        								showAlertDialog("Impossible de récupérer les points de vente.");
        						}
        					});
    			   }
    	        }).start();
    	}else {
    		showAlertDialog("Aucune connection internet pour récupérer les points de vente.");
    	}
    	
    }
    
 private void LoadListView()
 {
	 // A new list on each call, so rows from an earlier call never carry over.
	 lstPointVente = new ArrayList<PointVente>();
	 // -1 means no usable count: jObj is null, or resultNumber is missing or not an int. Any value
	 // below zero builds no rows and raises no alert here.
	 int numberResult = -1;
	 try {
		 if(jObj!=null)
			 numberResult = jObj.getInt("resultNumber");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		// resultNumber only picks the branch; the row count comes from the length of the result
		// array, so resultNumber 3 with a 5-element array still yields 5 rows.
		if(numberResult > 0)
		{
			
			// Each element needs ville, lieu, adresse and tel as strings and lat and lgn as
			// numbers. The first JSONException ends the loop; rows added before it stay, and the
			// rest are dropped.
			try {
				_resultArray = jObj.getJSONArray("result");
				for(int i = 0; i < _resultArray.length();i++)
				{
					JSONObject res = _resultArray.getJSONObject(i);
					PointVente pointVente = new PointVente(res.getString("ville"),
							res.getString("lieu"), res.getString("adresse"), res.getString("tel"),
							res.getDouble("lat"), res.getDouble("lgn"));
					
					lstPointVente.add(pointVente);
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}else if(numberResult == 0)
		{
			// The empty case posts its own alert, because the caller's generic error appears only
			// when jObj is null.
			handler.post(new Runnable(){
				public void run() {
					if (pbarDialog == null)
						return;
					pbarDialog.dismiss();
		    		// alert si aucun point de vente trouvé
		    		AlertDialog alertDialog = new AlertDialog.Builder(PointVenteActivity.this).create();
		           	alertDialog.setTitle("Erreur");
		           	alertDialog.setMessage("Aucun point de vente");
		       		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
		       		      public void onClick(DialogInterface dialog, int which) {
		       		    	  
		       		    }
		       		});
		       		alertDialog.show();
				}
			});
		}
 }
    /**   
     * @param v View to obtain the position. 
     */     
    public void myClickHandler(View v){
       
    	   //retrieve the ListView item
    	ListView lvItems = getListView();
   
   //here you get the position corresponding to the view clicked
      int position = getListView().getPositionForView(v);

//here you get the element clicked from your ListView

PointVente pointVente = (PointVente)lvItems.getItemAtPosition(position);

/*intent which is going to start the map activity*/   

Intent googleMap = new Intent(this, GoogleMapActivity.class);

//adding the map parameters from the clicked point de vente

googleMap.putExtra("latitude", pointVente.get_lat());//lat is a primitive double
// latitude and longitude go as doubles, libelle carries the address and msg carries the place
// name; these four keys are what GoogleMapActivity receives.
googleMap.putExtra("longitude", pointVente.get_lgn());//lon is a primitive double
googleMap.putExtra("libelle", pointVente.get_adresse());
googleMap.putExtra("msg", pointVente.get_lieu());


//starting the map activity

startActivity(googleMap);
    
}
    
    //popUp
    private void showAlertDialog(String msg)
    {
    	// Must run on the UI thread because it builds and shows a dialog. The OK listener is empty
    	// because a button click already closes the dialog.
    	AlertDialog alertDialog = new AlertDialog.Builder(PointVenteActivity.this).create();
       	alertDialog.setTitle("Erreur");
       	alertDialog.setMessage(msg);
   		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
   		      public void onClick(DialogInterface dialog, int which) {
   		    	  
   		    }
   		});
   		alertDialog.show();	
    }
}
