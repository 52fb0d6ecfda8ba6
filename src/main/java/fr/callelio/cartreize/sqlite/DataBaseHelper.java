/*
 * Keeps registration data in one local SQLite table, SaveSend, and fills one row across several
 * steps. InsertInscription1 creates the row and returns its generated idClient.
 * UpdateForInscriptionPart2, UpdateForInscriptionPart3 and UpdateForPhoto then write more columns
 * of the row with that id, and GetClientById reads the whole row back into a Client. Each method
 * opens the database with getWritableDatabase and closes it before returning, so no connection is
 * held between calls.
 */
package fr.callelio.cartreize.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import fr.callelio.cartreize.conteneur.Client;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class DataBaseHelper extends SQLiteOpenHelper{

	// ------------------- DEBUT CREATION DE LA DATABASE -----------------------------//

	private static final String DATABASE_NAME = "DbTicketreize"; // It will create a file ("DATABASE_NAME") in /data/data/Date_Package/Database/
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on a device that already has the
	 * database, and onUpgrade does nothing, so the existing table keeps its old columns.
	 */
	private static final int DATABASE_VERSION = 1;

	/**
	 * The column order in the create statement fixes the indexes GetClientById reads, 0 for
	 * idClient up to 16 for photo, so a column added anywhere but the end shifts every later
	 * index.
	 */
	private static final String TABLE_SAVESEND = "SaveSend";

	// Database creation sql statement
	private static final String DATABASE_CREATE_SAVESEND = "create table "
			+ TABLE_SAVESEND + " (" 
			+ "idClient integer primary key autoincrement, "
			+ " civilite integer, "
			+ "mail text, "
			+ "nom text, " 
			+ "nomJeuneFille text, " 
			+ "prenom text, "
			+ "dateAnniv text, "
			+ "numvoie text, "
			+ "rue text, "
			+ "adresse text, " 
			+ "cp text,"
			+ "ville text, " 
			+ "telephone text, " 
			+ "numclient int, " 
			+ "transpass boolean,"
			+ "provencepass boolean, "
			+ "photo text" 
			+ ");";

	private final Context myContext;

	private SQLiteDatabase myDataBase; 

	public DataBaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.myContext = context;
	}

	/**
	 * Runs only when the database file does not exist yet, so editing the create statement changes
	 * nothing on a device that already has the table.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(DATABASE_CREATE_SAVESEND);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		//do nothing
	}

	// ------------------- FIN CREATION DE LA DATABASE//
	// ---------------------------------------------//

	public long InsertInscription1(int civilite,String mail, String nom,String nomJeuneFille, String prenom, String dateanniv){
		// Sets only the first-step columns; the others stay NULL until the later updates. insert
		// returns the new idClient, or -1 if the row could not be inserted.
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("civilite", civilite);
		values.put("mail", mail);
		values.put("nom", nom);
		values.put("nomJeuneFille", nomJeuneFille);
		values.put("prenom", prenom);
		values.put("dateAnniv", dateanniv);
		long id = db.insert(TABLE_SAVESEND, null, values);
		db.close(); // Closing database connection
		return id;
	}

	public int UpdateForInscriptionPart2(long id, String numVoie,String rue,String adresse,String cp,String ville,String telephone ){
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("numvoie", numVoie);
		values.put("rue", rue);
		values.put("adresse", adresse);
		values.put("cp", cp);
		values.put("ville", ville);
		values.put("telephone", telephone);
		// The result is a count of changed rows, not an id: 1 when a row has this idClient, 0 when
		// none does.
		int idReturn =  db.update(TABLE_SAVESEND, values, "idClient = "+id, null);
		db.close(); // Closing database connection
		return idReturn;

	}

	public int UpdateForInscriptionPart3(long id, int numClient,boolean transpass, boolean provencepass ){
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		// SQLite matches column names regardless of case, so numClient writes the numclient
		// column; the two booleans are stored as 1 or 0.
		values.put("numClient", numClient);
		values.put("transpass", transpass);
		values.put("provencepass", provencepass);
		int idReturn =  db.update(TABLE_SAVESEND, values, "idClient = "+id, null);
		db.close(); // Closing database connection
		return idReturn;

	}

	public int UpdateForPhoto(long id, String photo){
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("photo", photo);
		int idReturn =  db.update(TABLE_SAVESEND, values, "idClient = "+id, null);
		db.close(); // Closing database connection
		return idReturn;

	}

	public Client GetClientById(long id){
		Client client = null;
		// Select All Query
		String selectQuery = "SELECT * FROM SaveSend WHERE idClient = " + id;

		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);

		// fill the client from the first matching row
		if (cursor.moveToFirst()) {
			// Same dd-MM-yyyy pattern that Utils.isValidDate checks, e.g. 05-03-1990; a stored
			// value that fails to parse leaves dateAnniv unset.
			SimpleDateFormat formatDateAnniv = new SimpleDateFormat("dd-MM-yyyy");

			client = new Client();

			// A NULL column skips its setter, so fields that later steps have not filled yet keep
			// the Client's defaults.
			if(!cursor.isNull(1)){
				client.SetCivilite(cursor.getInt(1));
			}
			if(!cursor.isNull(2)){
				client.SetMail(cursor.getString(2));
			}
			if(!cursor.isNull(3)){
				client.SetNom(cursor.getString(3));
			}
			if(!cursor.isNull(4)){
				client.SetNomJeuneFille(cursor.getString(4));
			}
			if(!cursor.isNull(5)){
				client.SetPrenom(cursor.getString(5));
			}
			if(!cursor.isNull(6)){
				try {
					client.SetDateAnniv(formatDateAnniv.parse(cursor.getString(6)));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			if(!cursor.isNull(7)){
				// numvoie is stored as text, so a value that is not a plain integer, such as 12B,
				// makes parseInt throw NumberFormatException out of this method; cp and numclient
				// are read the same way.
				client.SetNumVoie(Integer.parseInt(cursor.getString(7)));
			}
			if(!cursor.isNull(8)){
				client.SetRue(cursor.getString(8));
			}
			if(!cursor.isNull(9)){
				client.SetComplementAdresse(cursor.getString(9));
			}
			if(!cursor.isNull(10)){ 
				client.SetCp(Integer.parseInt(cursor.getString(10)));
			}
			if(!cursor.isNull(11)){
				client.SetVille(cursor.getString(11));
			}
			if(!cursor.isNull(12)){ 
				client.SetTel(cursor.getString(12));
			}
			if(!cursor.isNull(13)){
				client.SetNumClient(Integer.parseInt(cursor.getString(13)));
			}
			if(!cursor.isNull(14)){
				// Only a stored 1 gives true.
				client.SetTranspass(cursor.getInt(14) == 1);
			}
			if(!cursor.isNull(15)){
				client.SetPassprovence(cursor.getInt(15) == 1);
			}
			if(!cursor.isNull(16)){
				client.SetPhoto(cursor.getString(16));
			}


		}
		cursor.close();
		db.close(); // Closing database connection
		// return the client, or null if not found
		return client;
	}
}
