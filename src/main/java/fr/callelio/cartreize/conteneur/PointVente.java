/*
 * Describes a point of sale by town, place, address, phone and position, all set by one
 * constructor. It is Serializable with a fixed serialVersionUID of 1, so its field layout is part
 * of any stored or transferred form.
 */
package fr.callelio.cartreize.conteneur;

import java.io.Serializable;

public class PointVente implements Serializable
{
	private static final long serialVersionUID = 1L;
	private String _ville;
	private String _lieu;
	private String _adresse;
	private String _tel;
	/**
	 * Latitude and longitude are held as doubles, so fractional degrees are kept; a field that was
	 * never set reads 0.0.
	 */
	private double _lat;
	private double _lgn;
	
	/**
	 * Arguments are assigned in order, so swapping lat and lgn at the call site would place the
	 * point elsewhere with no error.
	 */
	public PointVente(String ville, String lieu, String adresse, String tel, double lat, double lgn)
	{
		this._ville = ville;
		this._lieu = lieu;
		this._adresse = adresse;
		this._tel = tel;
		this._lat = lat;
		this._lgn = lgn;
	}

	public String get_ville()
	{
		return _ville;
	}

	public void set_ville(String _ville)
	{
		this._ville = _ville;
	}

	public String get_lieu()
	{
		return _lieu;
	}

	public void set_lieu(String _lieu)
	{
		this._lieu = _lieu;
	}

	public String get_adresse()
	{
		return _adresse;
	}

	public void set_adresse(String _adresse)
	{
		this._adresse = _adresse;
	}

	public String get_tel()
	{
		return _tel;
	}

	public void set_tel(String _tel)
	{
		this._tel = _tel;
	}

	public double get_lat()
	{
		return _lat;
	}

	public void set_lat(double _lat)
	{
		this._lat = _lat;
	}

	public double get_lgn()
	{
		return _lgn;
	}

	public void set_lgn(double _lgn)
	{
		this._lgn = _lgn;
	}
}
