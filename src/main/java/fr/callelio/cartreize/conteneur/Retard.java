/*
 * Pairs an integer value with the text shown for it.
 */
package fr.callelio.cartreize.conteneur;

public class Retard
{
	public Retard(int value, String texte)
	{
		this._value = value;
		this._texte = texte;
	}
	
	private int _value;
	private String _texte;
	public int get_value()
	{
		return _value;
	}
	public void set_value(int _value)
	{
		this._value = _value;
	}
	public String get_texte()
	{
		return _texte;
	}
	public void set_texte(String _texte)
	{
		this._texte = _texte;
	}
	/**
	 * Returns only the text, so string conversion shows no numeric value.
	 */
	public String toString()
	{
		return _texte;
	}

}
