/*
 * Carries the fields of a user's profile: identity, birth date, postal address, three phone
 * numbers and four integer flags. All fields are private with getter and setter pairs and no
 * constructor, so a new instance starts with 0 or null everywhere until its setters run.
 */
package fr.callelio.cartreize.conteneur;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class's shape; adding, removing
 * or retyping a field changes it, and bytes written by the earlier shape then fail to deserialize.
 */
public class UserInfo implements Serializable
{
	private int _civilite;
	private String _mail;
	private String _nom;
	private String _nomJeuneFille;
	private String _prenom;
	/**
	 * The birth date is free text, not a Date, so no format is enforced here.
	 */
	private String _dateNaissance;
	/**
	 * Street number and postal code are Strings, so leading zeros and non-digit parts such as a
	 * suffix letter are kept as entered.
	 */
	private String _numVoie;
	private String _adresse;
	private String _adresseCompl;
	private String _codePostal;
	private String _ville;
	/**
	 * The three phone numbers are held separately, and any of them may be null.
	 */
	private String _telPro;
	private String _telPor;
	private String _telDom;
	/**
	 * These four flags are plain ints, not booleans, so any integer is accepted with no range
	 * check.
	 */
	private int _carteTranspass;
	private int _cartePassTransport;
	private int _acceptPhoto;
	private int _acceptAdresse;
	
	public int get_civilite()
	{
		return _civilite;
	}
	public void set_civilite(int _civilite)
	{
		this._civilite = _civilite;
	}
	public String get_mail()
	{
		return _mail;
	}
	public void set_mail(String _mail)
	{
		this._mail = _mail;
	}
	public String get_nom()
	{
		return _nom;
	}
	public void set_nom(String _nom)
	{
		this._nom = _nom;
	}
	public String get_nomJeuneFille()
	{
		return _nomJeuneFille;
	}
	public void set_nomJeuneFille(String _nomJeuneFille)
	{
		this._nomJeuneFille = _nomJeuneFille;
	}
	public String get_prenom()
	{
		return _prenom;
	}
	public void set_prenom(String _prenom)
	{
		this._prenom = _prenom;
	}
	public String get_dateNaissance()
	{
		return _dateNaissance;
	}
	public void set_dateNaissance(String _dateNaissance)
	{
		this._dateNaissance = _dateNaissance;
	}
	public String get_numVoie()
	{
		return _numVoie;
	}
	public void set_numVoie(String _numVoie)
	{
		this._numVoie = _numVoie;
	}
	public String get_adresse()
	{
		return _adresse;
	}
	public void set_adresse(String _adresse)
	{
		this._adresse = _adresse;
	}
	public String get_adresseCompl()
	{
		return _adresseCompl;
	}
	public void set_adresseCompl(String _adresseCompl)
	{
		this._adresseCompl = _adresseCompl;
	}
	public String get_codePostal()
	{
		return _codePostal;
	}
	public void set_codePostal(String _codePostal)
	{
		this._codePostal = _codePostal;
	}
	public String get_ville()
	{
		return _ville;
	}
	public void set_ville(String _ville)
	{
		this._ville = _ville;
	}
	public String get_telPro()
	{
		return _telPro;
	}
	public void set_telPro(String _telPro)
	{
		this._telPro = _telPro;
	}
	public String get_telPor()
	{
		return _telPor;
	}
	public void set_telPor(String _telPor)
	{
		this._telPor = _telPor;
	}
	public String get_telDom()
	{
		return _telDom;
	}
	public void set_telDom(String _telDom)
	{
		this._telDom = _telDom;
	}
	public int get_carteTranspass()
	{
		return _carteTranspass;
	}
	public void set_carteTranspass(int _carteTranspass)
	{
		this._carteTranspass = _carteTranspass;
	}
	public int get_cartePassTransport()
	{
		return _cartePassTransport;
	}
	public void set_cartePassTransport(int _cartePassTransport)
	{
		this._cartePassTransport = _cartePassTransport;
	}
	public int get_acceptPhoto()
	{
		return _acceptPhoto;
	}
	public void set_acceptPhoto(int _acceptPhoto)
	{
		this._acceptPhoto = _acceptPhoto;
	}
	public int get_acceptAdresse()
	{
		return _acceptAdresse;
	}
	public void set_acceptAdresse(int _acceptAdresse)
	{
		this._acceptAdresse = _acceptAdresse;
	}
}
