/*
 * Describes a line by id, number and label, all set by the constructor, plus a PDF URL that the
 * constructor does not take. The URL stays null until set_urlPdf is called, so readers must allow
 * for null.
 */
package fr.callelio.cartreize.conteneur;

public class Horaire
{
	public Horaire(int idLigne, String numLigne, String libelleLigne)
	{
		this._idLigne = idLigne;
		this._numLigne = numLigne;
		this._libelleLigne = libelleLigne;
	}
	
	private int _idLigne;
	/**
	 * The line number is a String, not an int, so values that are not purely digits can be stored.
	 */
	private String _numLigne;
	private String _libelleLigne;
	private String _urlPdf;
	public int get_idLigne()
	{
		return _idLigne;
	}
	public void set_idLigne(int _idLigne)
	{
		this._idLigne = _idLigne;
	}
	public String get_numLigne()
	{
		return _numLigne;
	}
	public void set_numLigne(String _numLigne)
	{
		this._numLigne = _numLigne;
	}
	public String get_libelleLigne()
	{
		return _libelleLigne;
	}
	public void set_libelleLigne(String _libelleLigne)
	{
		this._libelleLigne = _libelleLigne;
	}
	public String get_urlPdf()
	{
		return _urlPdf;
	}
	public void set_urlPdf(String _urlPdf)
	{
		this._urlPdf = _urlPdf;
	}
}
