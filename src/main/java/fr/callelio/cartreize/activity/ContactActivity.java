package fr.callelio.cartreize.activity;

import fr.callelio.cartreize.utils.Utils;

/**
 * La page de contact du réseau.
 */
public class ContactActivity extends PageWebActivity {

    /**
     * The contact address is fixed at construction, and PageWebActivity loads it in onCreate.
     */
    public ContactActivity() {
        super(Utils.URL_CONTACT);
    }
}
