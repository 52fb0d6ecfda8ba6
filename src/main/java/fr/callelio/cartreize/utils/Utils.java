/*
 * Holds constants and static helpers shared across the app: server URLs and URL prefixes, and the
 * key names used to read JSON replies and build POST and GET parameters. It also has validators
 * for registration fields, an error dialog, a text-file writer and a network check. Several
 * validators catch parse exceptions and turn them into false, and WritteFile reports its I/O
 * failures through AfficherErreur. REGISTRATION_ID, ListHoraire and isAppInBackground are mutable
 * statics, so they are state shared by every class that reads or assigns them.
 */
package fr.callelio.cartreize.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import fr.callelio.cartreize.conteneur.Horaire;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {

	/**
	 * Base of most page URLs below; the tickets-pdf and department constants, and URL_FORMULE_PDF,
	 * which spells the host out, do not build on it, so changing this value leaves them as they
	 * are.
	 */
	public static final String URL_HOST = "http://www.transit-app.example";
	public static final String URL_CG13 = "http://www.department.example";
	public static final String URL_WAIT = URL_HOST + "/app/intro_screen.php";
	public static final String URL_CONTACT = URL_HOST + "/app/allo.php";
	public static final String URL_FORMULE = URL_HOST + "/app/formules.php";
	public static final String URL_ABONNEMENT = URL_HOST + "/app/abonnement.php/";
	public static final String URL_PANIER = URL_HOST + "/app/paniers.php";
	public static final String URL_MENTIONS_LEGALES = URL_HOST + "/mentions_legales.php";
	public static final String URL_PASSTRANSPORT = URL_HOST + "/app/passtransport.php";
	public static final String URL_ACTU = URL_HOST + "/app/actu.php";
	public static final String URL_LISTE_PTVENTE = "http://www.tickets-pdf.example/app/pt_vente.php";
	public static final String URL_FORMULE_PLUS_65 = "http://www.tickets-pdf.example/pdf/TRANSIT-Formule3.pdf";
	public static final String URL_FORMULE_MOINS_26 = "http://www.tickets-pdf.example/pdf/TRANSIT-Formule2.pdf";
	public static final String URL_FORMULE_MOINS_6 = "http://www.tickets-pdf.example/pdf/TRANSIT-Formule4.pdf";
	public static final String URL_FORMULE_POUR_TOUS = "http://www.tickets-pdf.example/pdf/TRANSIT-Formule1.pdf";
	/**
	 * Ends partway through a file name, so it only works as a prefix for a name completed
	 * elsewhere; CODE_PDF below has the same form.
	 */
	public static final String URL_FORMULE_PDF = "http://www.transit-app.example/pdf/TRANSIT-Formule";
	public static final String URL_LISTE_HORAIRE = URL_HOST + "/app/cw_listingLines.php";
	public static final String URL_RECHERCHE_STOP = URL_HOST + "/app/cw_listStop.php";
	public static final String URL_RECHERCHE_DIRECTION = URL_HOST + "/app/cw_lineDirection.php";
	public static final String URL_RECHERCHE_HEURE = URL_HOST + "/app/cw_hourPerStop.php";
	public static final String URL_STOP_GEOLOC = URL_HOST + "/app/cw_geolocStop.php";
	public static final String URL_LISTE_HORAIRE_SEARCH = URL_HOST + "/app/cw_lineSearch.php";
	public static final String URL_PERTURBATION_ALERT = URL_HOST + "/app/cw_perturbationsAlert.php";
	public static final String URL_LIGNE_PERTURBATION = URL_HOST + "/app/cw_perturbations.php";
	public static final String URL_LIGNE_CONFIG = URL_HOST + "/app/push_perturbations.php";
	public static final String CODE_PDF = "http://www.tickets-pdf.example/pdf/TRANSIT-LIGNE-";
	
	//CODE
	public static final int CODE_TAKE_PHOTO = 1;
	public static final int CODE_GET_PHOTO = 2;
	
	//JSON TAG STOPPOINT
	public static final String JSONTAG_STOPPOINT_LAT = "lat";
	public static final String JSONTAG_STOPPOINT_LGN = "lgn";
	public static final String JSONTAG_STOPPOINT_NAME = "name";
	public static final String JSONTAG_STOPPOINT_STATUS = "status";
	public static final String JSONTAG_STOPPOINT_DISTANCE = "distance";
	public static final String JSONTAG_STOPPOINT_OPTION = "stopPointOption";
	public static final String JSONTAG_STOPPOINT_NEXTPASSINGTIME = "nextPassingTime";
	
	//JSON TAG PERTURBATION
	public static final String JSONTAG_PERTURBATION_MESSAGE = "msg";
	public static final String JSONTAG_PERTURBATION_STATUS = "status";
	public static final String JSONTAG_PERTURBATION_RETARD = "retard";
	public static final String JSONTAG_PERTURBATION_LEPILOTE = "lepilote";
	
	//JSON TAG ROUTE
	public static final String JSONTAG_STOP_ID = "firstStopId";
	public static final String JSONTAG_STOP_NOM = "firstStopName";
	public static final String JSONTAG_STOP_LOC = "firstStopLocality";
	public static final String JSONTAG_STOP_PTS = "stopPoint";
	public static final String JSONTAG_STOP_PTS_ID = "stopId";
	public static final String JSONTAG_STOP_PTS_NOM = "name";
	public static final String JSONTAG_STOP_PTS_LOC = "locality";
	public static final String JSONTAG_STOP_PTS_LAT = "latitude";
	public static final String JSONTAG_STOP_PTS_LNG = "longitude";

	//JSON TAG LIGNES && HORAIRES
	public static final String JSONTAG_LINE_NUM = "lineNumber";
	public static final String JSONTAG_LINE_ID = "lineId";
	public static final String JSONTAG_LINE_NOM = "lineName";
	public static final String JSONTAG_LIEU = "lieu";
	public static final String JSONTAG_LINE_DIR = "direction";
	public static final String JSONTAG_TIME_BEFORE = "passingTime";
	/**
	 * Same string as JSONTAG_STOPPOINT_NEXTPASSINGTIME, but a separate constant, so changing one
	 * does not change the other.
	 */
	public static final String JSONTAG_TIME_AFTER = "nextPassingTime";
	public static final String JSONTAG_TIME_NO = "noPassingTime";
	public static final String JSONTAG_ADRESSE = "adresse";
	public static final String JSONTAG_TEL = "tel";
	public static final String JSONTAG_VILLE = "ville";
	public static final String JSONTAG_LAT = "lat";
	public static final String JSONTAG_LGN = "lgn";

	//JSON TAG DIRECTION
	public static final String JSONTAG_DIR_NUM = "n";
	public static final String JSONTAG_DIR_NOM = "directionName";

	//JSON TAG PHOTOS
	public static final String JSONTAG_URL_IMAGE = "url";

	//POST TAG 
	public static final String POSTTAG_LINE_DIR = "lineDirection";
	public static final String POSTTAG_LINE_ID = "lineId";
	public static final String POSTTAG_STOP_ID = "stopId";
	public static final String POSTTAG_STOP_DAY = "stopDay";
	public static final String POSTTAG_LINE_SEARCH = "search";
	public static final String POSTTAG_FORMULE = "page_id";

	//GET TAG
	public static final String GETTAG_TYPE = "type";
	public static final String GETTAG_LAT = "lat";
	public static final String GETTAG_LGN = "lgn";
	public static final String GETTAG_LINE_ID = "lineId";
	public static final String GETTAG_LINE_DIRECTION = "lineDirection";
	public static final String GETTAG_STOPPOINT_ID = "stopPointId";
	public static final String GETTAG_RETARD = "retard";
	public static final String GETTAG_PAGE_ID = "page_id";
	public static final String GETTAG_PHONE_ID = "phoneId";

	// Key GCM_SENDERID
	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID"; 

	//REGISTRATION_ID
	public static String REGISTRATION_ID = "";

	//Recuperation des horaires
	public static List<Horaire> ListHoraire = null;
	
	//Test si le telephone est rentrer
	public static Boolean isAppInBackground = false;

	//Methode VerifierMail pour tester les mail entrer
	public static boolean VerifierMail(String mail) {
		Pattern p = Pattern.compile("^[a-z0-9]([a-z0-9_\\.-]{0,}[a-z0-9])?@[a-z0-9][a-z0-9_\\.-]{0,}[a-z0-9][\\.][a-z0-9]{2,4}$", Pattern.CASE_INSENSITIVE); 
		Matcher m = p.matcher(mail);
		if (m.matches()) //test si le mail entré et identique au regex
			return true;
		else
			return false;
	}

	//Methode pour vérifier les textes des champs insription
	public static boolean VerifierText(String text) {
		// Letters of any alphabet form words joined by hyphens, then further words each after one
		// whitespace character; every word may be empty, so an empty string passes. Jean-Pierre
		// Dupont passes, but Dupont Jean-Pierre fails because no hyphen can follow once a space
		// has appeared; digits and apostrophes never match.
		Pattern p = Pattern.compile("\\p{L}*(-\\p{L}*)*(\\s\\p{L}*)*"); 
		Matcher m = p.matcher(text);
		if (m.matches()) //test si le texte entré et identique au regex
			return true;
		else
			return false;
	}

	public static boolean VerifierCP(String cp){
		try{
			// parseInt also throws NumberFormatException for null, so null returns false here. The
			// regex still matters because parseInt accepts inputs such as +1234 or 123; 01234
			// passes both checks.
			Integer.parseInt(cp);
		}
		catch (NumberFormatException ex){
			return false;
		}
		Pattern p = Pattern.compile("[0-9]{5}");
		Matcher m = p.matcher(cp);
		if (m.matches()) //test si le code postal entré et identique au regex
			return true;
		else
			return false;
	}
	
	public static boolean VerifierNomPrenom(String nomPrenom){
		try {
			// Expects name and first name split by a comma, e.g. Dupont,Jean. Only the first two
			// parts are checked, so Dupont,Jean,42 passes; split drops trailing empty parts, so
			// Dupont, gives one part and fails, while ,Jean passes because an empty name satisfies
			// VerifierText. A null input is caught below and gives false.
			String [] tabNomPrenom = nomPrenom.split(",");
			if (tabNomPrenom.length < 2){
				return false;
			}
			if (VerifierText(tabNomPrenom[0])){
				return VerifierText(tabNomPrenom[1]);
			}
			return false;
		} catch (NullPointerException e) {
			return false;
		}
	}

	public static boolean VerifInt(String value){
		try{
			// True for any string parseInt accepts, including a sign as in -12; a value past the
			// int range, such as 2147483648, gives false.
			Integer.parseInt(value);
		}
		catch (NumberFormatException ex){
			return false;
		}
		return true;
	}

	public static boolean isValidDate(String date){
		boolean isValid = true;
		// Non-lenient parsing rejects impossible dates such as 31-02-2020 instead of rolling them
		// into March; parse(String) only needs a date at the start of the text, so characters
		// after it are not checked.
		SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
		formatter.setLenient(false);
		try 
		{
			formatter.parse(date);
		} 
		catch (ParseException ex) 
		{
			ex.printStackTrace();
			isValid = false;
		}
		return isValid;
	}

	public static boolean VerifTel(String tel){
		// The ten characters must also fit in an int, at most 2147483647: 0612345678 passes, but
		// 3123456789 has ten digits and still fails.
		if (tel.length() == 10 && VerifInt(tel)){
			return true;
		}
		else{
			return false;
		}
	}


	//Methode d'affichage du adlert dialog pour les erreurs
	public static void AfficherErreur(String erreur, Context context){
		// The OK listener does nothing; clicking the button only closes the dialog.
		AlertDialog alertDialogue = new AlertDialog.Builder(context).create();
		alertDialogue.setTitle("Erreur");
		alertDialogue.setMessage(erreur);
		alertDialogue.setButton("OK", new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
			}});
		alertDialogue.show();
	}


	public static void WritteFile(Context ctxt, String write, File path, String nomFichier){
		FileOutputStream fOut = null;
		OutputStreamWriter osw = null;

		// mkdir creates only the last directory of path, not missing parents; if it fails,
		// createNewFile below throws and the message goes to the error dialog.
		if(!path.exists()) {
			path.mkdir();
		}

		File file = new File(path, nomFichier);
		try{
			// Returns false when the file already exists, which is ignored: the stream opened next
			// truncates the file, so its old content is replaced by the text written.
			file.createNewFile();

			fOut = new FileOutputStream (file);
			osw  = new  OutputStreamWriter(fOut);

			osw.write(write);

			osw.flush();
		}
		catch(IOException ex){
			AfficherErreur(ex.getMessage(), ctxt);

		}
		finally{
			try {
				// Closing osw also closes fOut, and closing an already closed FileOutputStream has
				// no effect.
				if (osw != null) {
					osw.close();
				}
				if (fOut != null) {
					fOut.close();
				}
			} catch (IOException e) {
				AfficherErreur("Fichier non sauvegarder", ctxt);
			}
		}
	}

	public static boolean HaveInternet(Context ctx)
	{
		boolean isConnected = false;
		
		ConnectivityManager connexion =  (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when there is no default network, which counts as
		// offline; the call needs the network-state permission.
		NetworkInfo reseauInfo = connexion.getActiveNetworkInfo();
		if(reseauInfo !=null){
			isConnected = reseauInfo.isConnected();
		}

		return isConnected;
	}
}
