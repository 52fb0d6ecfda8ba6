/*
 * Shows the sign-up preamble screen with three buttons. Two of them open app screens and finish
 * this one. The third opens a web page in an outside app. A phrase of the text resource is made
 * into a tappable phone link.
 */
package fr.callelio.cartreize.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import fr.callelio.cartreize.R;

public class InscriptionPreambuleActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inscription_preambule);
        InitBtnClick();
        InitLink();
    }

    private void InitBtnClick()
    {

        Button btnPointDeVente = (Button) findViewById(R.id.btnPointDeVente);
        btnPointDeVente.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                Intent pointVenteActivity = new Intent(InscriptionPreambuleActivity.this,PointVenteActivity.class);
                startActivity(pointVenteActivity);
                // Finishing means Back from the sales-point screen does not return here.
                InscriptionPreambuleActivity.this.finish();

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
                Intent mainActivity = new Intent(InscriptionPreambuleActivity.this,MainActivity.class);
                startActivity(mainActivity);
                InscriptionPreambuleActivity.this.finish();

            }
        });


    }

    /**
     * Turns characters 41 through 54 of the text4 string into a tel: link that opens the dialer.
     * The end offset 55 is exclusive. If text4 is shorter than 55 characters, setSpan throws an
     * IndexOutOfBoundsException, so the resource text and these offsets must change together.
     */
    private void InitLink()
    {
        final TextView txtTel = (TextView) findViewById(R.id.txtText4);
        final SpannableString ss =
                new SpannableString(getString(R.string.text4));
        ss.setSpan(new URLSpan("tel:0810001326"), 41, 55,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        txtTel.setText(ss);
        // LinkMovementMethod is what makes taps on the span open the link. Without it the text
        // shows but cannot be tapped.
        txtTel.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
