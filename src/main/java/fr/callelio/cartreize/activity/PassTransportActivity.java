package fr.callelio.cartreize.activity;

import fr.callelio.cartreize.utils.Utils;

/**
 * La page des abonnements combinés.
 */
public class PassTransportActivity extends PageWebActivity {

    /**
     * The pass address is fixed here, and PageWebActivity loads it in onCreate.
     */
    public PassTransportActivity() {
        super(Utils.URL_PASSTRANSPORT);
    }
}
