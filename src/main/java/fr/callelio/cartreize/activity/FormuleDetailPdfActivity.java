package fr.callelio.cartreize.activity;

import android.os.Bundle;

import fr.callelio.cartreize.utils.Utils;

/**
 * The PDF of the formula shown by FormuleDetailActivity: the download screen, handed the address
 * of formula "numformule", under the title "titreformule".
 */
public class FormuleDetailPdfActivity extends TelechargerFormuleActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Put in the intent before super.onCreate so the download screen's setup already sees it.
		// Formula 3 gives URL_FORMULE_PDF + "3.pdf", and a missing "numformule" gives "0.pdf".
		getIntent().putExtra("pathpdf", Utils.URL_FORMULE_PDF + getIntent().getIntExtra("numformule", 0) + ".pdf");
		super.onCreate(savedInstanceState);
		setTitle(getIntent().getStringExtra("titreformule"));
	}
}
