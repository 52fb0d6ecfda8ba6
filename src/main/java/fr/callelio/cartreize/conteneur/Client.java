/*
 * Holds one customer record as plain mutable fields behind getter and setter pairs, with no
 * constructor, validation or behaviour of its own. A new instance starts with Java defaults (0 for
 * the ints, false for the two booleans, null for the strings and the date), and each setter
 * overwrites its field directly. Callers fill it field by field and read it back the same way.
 */
package fr.callelio.cartreize.conteneur;

import java.util.Date;

public class Client
{
	private int _idClient;
	private int _civilite;
	private String _mail;
	private String _prenom;
	private String _nom;
	private String _nomJeuneFille;
	/**
	 * Held as a java.util.Date object; the getter and setter pass the same reference in and out,
	 * so a caller that changes the Date changes what this record holds.
	 */
	private Date _dateAnniv;
	private int _numVoie;
	private String _rue;
	private String _complementAdresse;
	/**
	 * Stored as an int, so a postal code with a leading zero loses it: 04100 is held and returned
	 * as 4100.
	 */
	private int _cp;
	private String _ville;
	private String _tel;
	private int _numClient;
	/**
	 * Both flags start false and stay so until their setters run.
	 */
	private boolean _transpass;
	private boolean _passprovence;
	private String _photo;

	public int GetIdClient()
	{
		// No method in the class assigns this field.
		return _idClient;
	}

	public int GetCivilite()
	{
		return _civilite;
	}

	public void SetCivilite(int civilite)
	{
		this._civilite = civilite;
	}

	public String GetMail()
	{
		return _mail;
	}

	public void SetMail(String mail)
	{
		this._mail = mail;
	}

	public String GetNom()
	{
		return _nom;
	}

	public void SetNom(String nom)
	{
		this._nom = nom;
	}

	public String GetNomJeuneFille()
	{
		return _nomJeuneFille;
	}

	public void SetNomJeuneFille(String nomJeuneFille)
	{
		this._nomJeuneFille = nomJeuneFille;
	}

	public String GetPrenom()
	{
		return _prenom;
	}

	public void SetPrenom(String prenom)
	{
		this._prenom = prenom;
	}

	public Date GetDateAnniv()
	{
		return _dateAnniv;
	}

	public void SetDateAnniv(Date dateAnniv)
	{
		this._dateAnniv = dateAnniv;
	}

	public int GetNumVoie()
	{
		return _numVoie;
	}

	public void SetNumVoie(int numVoie)
	{
		this._numVoie = numVoie;
	}

	public String GetRue()
	{
		return _rue;
	}

	public void SetRue(String rue)
	{
		this._rue = rue;
	}

	public String GetComplementAdresse()
	{
		return _complementAdresse;
	}

	public void SetComplementAdresse(String complementAdresse)
	{
		this._complementAdresse = complementAdresse;
	}

	public int GetCp()
	{
		return _cp;
	}

	public void SetCp(int cp)
	{
		this._cp = cp;
	}

	public String GetVille()
	{
		return _ville;
	}

	public void SetVille(String ville)
	{
		this._ville = ville;
	}

	public String GetTel()
	{
		return _tel;
	}

	public void SetTel(String tel)
	{
		this._tel = tel;
	}

	public int GetNumClient()
	{
		return _numClient;
	}

	public void SetNumClient(int numClient)
	{
		this._numClient = numClient;
	}

	public boolean GetTranspass()
	{
		return _transpass;
	}

	public void SetTranspass(boolean transpass)
	{
		this._transpass = transpass;
	}

	public boolean GetPassprovence()
	{
		return _passprovence;
	}

	public void SetPassprovence(boolean passprovence)
	{
		this._passprovence = passprovence;
	}

	public String GetPhoto()
	{
		return _photo;
	}

	public void SetPhoto(String photo)
	{
		this._photo = photo;
	}
}
