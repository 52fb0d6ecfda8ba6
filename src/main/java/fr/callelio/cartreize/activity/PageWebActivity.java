/*
 * Shows one page of the network's site in a web view, with the address passed by each subclass's
 * constructor. onCreate inflates the layout, wires the three buttons and loads the page, or shows
 * an alert when there is no connection. onPause and onResume share the static
 * Utils.isAppInBackground flag with the app's other screens. The flag is set when the app leaves
 * the foreground, and the next screen to resume sends the user to WaitActivity. The page's links
 * never load inside the view; the nested client hands each one to another app.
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
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import fr.callelio.cartreize.R;
import fr.callelio.cartreize.utils.Utils;

import java.util.List;

/**
 * Shows one page of the network's site in a web view, the way FormuleDetailActivity shows a
 * formula: the main menu's web pages differ only in their address.
 */
public abstract class PageWebActivity extends Activity {

    /**
     * Set once by the subclass's constructor; each subclass differs only by this address.
     */
    private final String urlPage;

    protected PageWebActivity(String urlPage) {
        this.urlPage = urlPage;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the two calls below, since both look up views in it with
        // findViewById and would get null without it.
        setContentView(R.layout.activity_page_web);
        InitClickButton();
        LoadWebView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only set when another package's activity is on top, so moving between this app's own
        // screens leaves the flag false.
        if (isApplicationBroughtToBackground()) {
            Utils.isAppInBackground = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is static and read by every screen that resumes, so whichever screen comes back
        // first after the background opens the wait screen.
        if (Utils.isAppInBackground) {
            Intent waitActivity = new Intent(this, WaitActivity.class);
            waitActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(waitActivity);
        }
        // Cleared after the check, so later resumes within the app do not reopen the wait screen.
        Utils.isAppInBackground = false;
    }

    private boolean isApplicationBroughtToBackground() {
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // Asks for at most the frontmost task; an empty list counts as not in the background.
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
                // Returns to the screen beneath this one in the back stack.
                finish();
            }
        });

        Button btnCg13 = (Button) findViewById(R.id.btnCg13);
        btnCg13.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("http://www.cg13.fr"));
                startActivity(i);
            }
        });

        Button btnCartreize = (Button) findViewById(R.id.btnCartreize);
        btnCartreize.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                Intent mainActivity = new Intent(PageWebActivity.this, MainActivity.class);
                // With CLEAR_TOP, a MainActivity already in the task is reused and the screens
                // above it are finished, so the main menu does not stack a second time.
                mainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(mainActivity);
            }
        });
    }

    private void LoadWebView() {
        // Without a connection the web view gets no client and no address, and only the alert is
        // shown; its OK listener does nothing, so the button just closes the dialog.
        if (Utils.HaveInternet(this))
        {
            WebView webview = (WebView) findViewById(R.id.webViewPage);
            webview.setWebViewClient(new myWebViewClient());
            webview.getSettings().setJavaScriptEnabled(true);
            webview.loadUrl(urlPage);
        }
        else
        {
            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setTitle("Erreur");
            alertDialog.setMessage("Aucune connection internet pour afficher cette page.");
            alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            alertDialog.show();
        }
    }

    /**
     * Every link is handed to an outside app, so the web view stays on its page.
     */
    private class myWebViewClient extends WebViewClient {

        /**
         * Returns true for every address, so the web view never navigates itself; schemes other
         * than tel, http, https and mailto are dropped with no action.
         */
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith("tel:")) {
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
            }
            else if (url.startsWith("http:") || url.startsWith("https:")) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
            else if (url.startsWith("mailto:")) {
                Intent emailIntent = new Intent(Intent.ACTION_SEND, Uri.parse(url));
                emailIntent.setType("message/rfc822");
                // The recipient is everything after the first colon, e.g. "mailto:a@b" gives
                // "a@b"; the intent is wrapped in a chooser, which FormuleTest unwraps through
                // EXTRA_INTENT.
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{url.substring(url.indexOf(":") + 1)});
                startActivity(Intent.createChooser(emailIntent, "Send mail..."));
            }
            return true;
        }
    }
}
