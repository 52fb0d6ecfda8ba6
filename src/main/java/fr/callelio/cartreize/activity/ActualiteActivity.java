package fr.callelio.cartreize.activity;

import fr.callelio.cartreize.utils.Utils;

/**
 * La page des actualités du réseau.
 */
public class ActualiteActivity extends PageWebActivity {

    /**
     * Only the address differs; the layout, buttons and link handling come from PageWebActivity.
     */
    public ActualiteActivity() {
        super(Utils.URL_ACTU);
    }
}
