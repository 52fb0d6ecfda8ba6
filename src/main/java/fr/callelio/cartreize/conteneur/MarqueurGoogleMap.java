/*
 * Holds a map marker's coordinates, label and description, with no constructor, so every field
 * starts at 0 or null until its setter runs.
 */
package fr.callelio.cartreize.conteneur;

public class MarqueurGoogleMap
{
	/**
	 * Coordinates are int, so any fractional part of a position cannot be stored here.
	 */
	private int _coordonneX;
	private int _coordonneY;
	private String _description;
	private String _libelleLieu;
	
	public int GetCoordonneX()
	{
		return _coordonneX;
	}
	public void SetCoordonneX(int coordonneX)
	{
		this._coordonneX = coordonneX;
	}
	public int GetCoordonneY()
	{
		return _coordonneY;
	}
	public void SetCoordonneY(int coordonneY)
	{
		this._coordonneY = coordonneY;
	}
	public String GetLibelleLieu()
	{
		return _libelleLieu;
	}
	public void SetLibelleLieu(String lieu)
	{
		this._libelleLieu = lieu;
	}
	public String GetDescription()
	{
		return _description;
	}
	public void SetDescription(String description)
	{
		this._description = description;
	}
}
