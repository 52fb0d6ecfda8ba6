package fr.callelio.cartreize.activity;

import fr.callelio.cartreize.utils.Utils;

/**
 * La page des paniers fraîcheur du terroir.
 */
public class PanierActivity extends PageWebActivity {

    /**
     * The panier address is fixed here, and PageWebActivity loads it in onCreate.
     */
    public PanierActivity() {
        super(Utils.URL_PANIER);
    }
}
