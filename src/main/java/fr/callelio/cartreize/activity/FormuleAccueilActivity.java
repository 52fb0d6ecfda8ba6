/*
 * Shows the fares home screen, where each button either opens another screen of the app or opens a
 * web page in an outside app. Four of the buttons each start their own detail activity and pass it
 * a PDF location under the extra key "pathpdf". Those four, and the buttons for the main screen
 * and the sales-point screen, then finish this activity, so it is not on the back stack. The web
 * button leaves this screen open underneath.
 */
package fr.callelio.cartreize.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;

import fr.callelio.cartreize.R;

public class FormuleAccueilActivity extends Activity {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before InitBtnClick runs, because findViewById returns null until
        // the views exist, and the setOnClickListener calls would then throw a
        // NullPointerException.
        setContentView(R.layout.activity_formule_accueil);
        InitBtnClick();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_formule_accueil, menu);
        // Returning true is what makes the inflated menu show.
        return true;
    }

    /**
     * Looks up each button by id and attaches one listener per button, so every id used here must
     * exist in activity_formule_accueil or startup fails.
     */
    private void InitBtnClick()
    {

        Button btnPourTous = (Button) findViewById(R.id.btnPourTous);
        btnPourTous.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                // The receiving activity reads the PDF location under the key "pathpdf", so the
                // key string must stay the same on both sides.
                Intent dlpdf = new Intent(FormuleAccueilActivity.this,FicheFormule1Activity.class);
                dlpdf.putExtra("pathpdf", "http://www.ticket13.fr/pdf/CARTREIZE-Formule1.pdf");
                startActivity(dlpdf);
                // Finishing right after starting the next screen means Back from the detail screen
                // skips this one.
                FormuleAccueilActivity.this.finish();

            }
        });

        Button btnMoins26 = (Button) findViewById(R.id.btnMoins26);
        btnMoins26.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                Intent dlpdf = new Intent(FormuleAccueilActivity.this,FicheFormule2Activity.class);
                dlpdf.putExtra("pathpdf", "http://www.ticket13.fr/pdf/CARTREIZE-Formule2.pdf");
                startActivity(dlpdf);
                FormuleAccueilActivity.this.finish();
            }
        });

        Button btnPlus65 = (Button) findViewById(R.id.btnPlus65);
        btnPlus65.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                Intent dlpdf = new Intent(FormuleAccueilActivity.this,FicheFormule3Activity.class);
                dlpdf.putExtra("pathpdf", "http://www.ticket13.fr/pdf/CARTREIZE-Formule3.pdf");
                startActivity(dlpdf);
                FormuleAccueilActivity.this.finish();
            }
        });

        Button btnMoins6 = (Button) findViewById(R.id.btnMoins6);
        btnMoins6.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                Intent dlpdf = new Intent(FormuleAccueilActivity.this,FicheFormule4Activity.class);
                dlpdf.putExtra("pathpdf", "http://www.ticket13.fr/pdf/CARTREIZE-Formule4.pdf");
                startActivity(dlpdf);
                FormuleAccueilActivity.this.finish();
            }
        });

        Button btnCg13 = (Button) findViewById(R.id.btnCg13);
        btnCg13.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                // An implicit VIEW intent lets the system choose a browser. If no installed app
                // can handle it, startActivity throws ActivityNotFoundException.
                Intent i = new Intent(Intent.ACTION_VIEW);
                Uri u = Uri.parse("http://www.cg13.fr");
                i.setData(u);
                startActivity(i);
            }
        });

        Button btnCartreize = (Button) findViewById(R.id.btnCartreize);
        btnCartreize.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                // No intent flags are set, so a new MainActivity instance is stacked even if one
                // already exists lower in the task.
                Intent mainActivity = new Intent(FormuleAccueilActivity.this,MainActivity.class);
                startActivity(mainActivity);
                FormuleAccueilActivity.this.finish();
            }
        });

        Button btnPointVente = (Button) findViewById(R.id.btnPointVente);
        btnPointVente.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {

                Intent maCarte = new Intent(FormuleAccueilActivity.this,PointVenteActivity.class);
                startActivity(maCarte);
                FormuleAccueilActivity.this.finish();
            }
        });
    }
}
