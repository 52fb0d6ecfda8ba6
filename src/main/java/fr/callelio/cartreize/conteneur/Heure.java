/*
 * Carries a label together with a boolean flag, both given to the constructor and changeable
 * afterwards through setters.
 */
package fr.callelio.cartreize.conteneur;

public class Heure
{
	public Heure(String libelle, boolean after)
	{
		this._libelle = libelle;
		this._after = after;
	}
	
	private String _libelle;
	private boolean _after;
	public String get_libelle()
	{
		return _libelle;
	}
	public void set_libelle(String _libelle)
	{
		this._libelle = _libelle;
	}
	public boolean is_after()
	{
		return _after;
	}
	public void set_after(boolean _after)
	{
		this._after = _after;
	}
}
