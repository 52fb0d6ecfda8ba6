/*
 * Shows one fare by its number and title, both taken from the launching intent, with the details
 * in a WebView page keyed by that number. Every link tapped inside the page is handed to an
 * outside app: the dialer, a browser or a mail chooser. The static flag Utils.isAppInBackground is
 * set in onPause when another package's activity is on top. onResume reads that flag, starts
 * WaitActivity if it is set, and then clears it. The PDF button forwards the same number and title
 * to FormuleDetailPdfActivity.
 */
package fr.callelio.cartreize.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import fr.callelio.cartreize.R;
import fr.callelio.cartreize.utils.Utils;

import java.util.List;

public class FormuleDetailActivity extends Activity {

    private WebView webview;
    /**
     * Stays 0 when the intent has no "numformule" extra, and 0 is then sent as the page number.
     */
    private int numFormule=0;
    /**
     * Stays empty when no title extra is given, so the title view shows nothing.
     */
    private String titreFormule="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_formule_detail);
        if( getIntent().hasExtra("numformule")) {
            // hasExtra being true guarantees getExtras is non-null here.
            numFormule = getIntent().getExtras().getInt("numformule");
        }
        if( getIntent().hasExtra("titreformule")) {
            titreFormule = getIntent().getExtras().getString("titreformule");
        }
        // These three calls must come after the extras are read, because the title, the PDF
        // button's extras and the page URL all use the fields set above.
        InitClickButton();
        InitTitreFormule();
        LoadWebView();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.formule_detail, menu);
        return true;
    }


    @Override
    public void onPause() {
        super.onPause();
        // The flag is only ever raised here. Switching between this app's own activities leaves it
        // unchanged.
        if (isApplicationBroughtToBackground()) {
            Utils.isAppInBackground = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Because the flag is a static field, a value raised by any activity that shares it
        // triggers WaitActivity here on return to the foreground.
        if (Utils.isAppInBackground) {
            Intent waitActivity = new Intent(this, WaitActivity.class);
            // CLEAR_TOP finishes any activities stacked above an existing WaitActivity in this
            // task and brings it to the front.
            waitActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(waitActivity);
        }
        // The flag is cleared after every resume, so WaitActivity is launched at most once per
        // trip to the background.
        Utils.isAppInBackground = false;
    }

    /**
     * Asks only for the most recent task. It returns true when that task's top activity belongs to
     * another package, and false when the list is empty or the top activity is this app's.
     */
    private boolean isApplicationBroughtToBackground() {
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (!tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            if (!topActivity.getPackageName().equals(getPackageName())) {
                return true;
            }
        }
        return false;
    }

    private void InitClickButton()
    {
        Button btnRetour = (Button) findViewById(R.id.btnRetour);
        btnRetour.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                // Finishing returns to whatever activity launched this one.
                finish();
            }
        });

        Button btnCg13 = (Button) findViewById(R.id.btnCg13);
        btnCg13.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                Uri u = Uri.parse("http://www.cg13.fr");
                i.setData(u);
                startActivity(i);
            }
        });

        Button btnCartreize = (Button) findViewById(R.id.btnCartreize);
        btnCartreize.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                Intent mainActivity = new Intent(FormuleDetailActivity.this, MainActivity.class);
                // CLEAR_TOP reuses a MainActivity that is already in the task and finishes the
                // screens above it, this one included.
                mainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(mainActivity);
            }
        });

        Button btnPdf = (Button) findViewById(R.id.btnFormulePdf);
        btnPdf.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                Intent formuleDetailPdfActivity = new Intent(FormuleDetailActivity.this,FormuleDetailPdfActivity.class);
                // The same extra keys are reused so the PDF screen can read them exactly as this
                // screen did.
                formuleDetailPdfActivity.putExtra("numformule",numFormule);
                formuleDetailPdfActivity.putExtra("titreformule",titreFormule);
                startActivity(formuleDetailPdfActivity);
            }
        });
    }

    private void InitTitreFormule()
    {
        TextView txtTitreFormule= (TextView) findViewById(R.id.titreFormule);
        txtTitreFormule.setText(titreFormule);
    }

    private void LoadWebView() {

        if (Utils.HaveInternet(this))
        {
            // The fare number is appended as the page_id value, so numFormule 3 gives page_id=3.
            String url="http://www.cartreize.com/app/formules.php?page_id="+numFormule;
            webview = (WebView) findViewById(R.id.webViewFormule);
            // The client is attached before loading so that links tapped inside the page go
            // through myWebViewClient.
            webview.setWebViewClient(new myWebViewClient());
            WebSettings webSettings = webview.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webview.loadUrl(url);

        }
        else
        {
            // Without a connection the WebView is never set up, so the webview field stays null.
            showAlertDialog("Aucune connection internet pour afficher cette page.");
        }
    }

    /**
     * Builds a dialog titled "Erreur" with a single OK button. Its listener is empty, so tapping
     * OK only dismisses the dialog.
     */
    private void showAlertDialog(String message) {

        AlertDialog alertDialog = new AlertDialog.Builder(this).create();

        // Setting Dialog Title
        alertDialog.setTitle("Erreur");

        // Setting Dialog Message
        alertDialog.setMessage(message);

        // Setting OK Button
        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        // Showing Alert Message
        alertDialog.show();
    }

    private class myWebViewClient extends WebViewClient {

        /**
         * Always returns true, so the WebView itself never follows a link. Links with any scheme
         * other than tel, http, https or mailto are dropped without effect.
         */
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith("tel:")) {
                Intent intent = new Intent(Intent.ACTION_DIAL,
                        Uri.parse(url));
                startActivity(intent);
            }
            else if (url.startsWith("http:") || url.startsWith("https:")) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                Uri u = Uri.parse(url);
                i.setData(u);
                startActivity(i);
            }
            else if (url.startsWith("mailto:")) {
                try{
                    Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND, Uri.parse(url));
                    emailIntent.setType("message/rfc822");
                    int position = url.indexOf(":");
                    // Everything after the first colon becomes the recipient, so
                    // "mailto:abc?subject=x" yields "abc?subject=x".
                    String recipient = url.substring(position+1);
                    emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{recipient});
                    // Any exception raised while building or starting the chooser is caught and
                    // ignored, so the tap then does nothing visible.
                    startActivity(Intent.createChooser(emailIntent, "Send mail..."));
                }catch(Exception e) {

                }
            }

            return true;
        }
    }
}
