/*
 * Describes a stop by id, position in the route order, label, locality and coordinates, all set by
 * the constructor and changeable through setters.
 */
package fr.callelio.cartreize.conteneur;

public class Stop
{
	public Stop(int idStop, int stopOrder, String libelleStop, String localityStop, double latitudeStop, double longitudeStop)
	{
		this._idStop = idStop;
		this._stopOrder = stopOrder;
		this._libelleStop = libelleStop;
		this._localityStop = localityStop;
		this._latitudeStop = latitudeStop;
		this._longitudeStop = longitudeStop;
	}
	
	private int _idStop;
	/**
	 * The ordering position is kept apart from the id, so stops can be sorted by route order
	 * whatever their ids are.
	 */
	private int _stopOrder;
	private String _libelleStop;
	private String _localityStop;
	private double _latitudeStop;
	private double _longitudeStop;
	
	public int get_idStop()
	{
		return _idStop;
	}
	public void set_idStop(int _idStop)
	{
		this._idStop = _idStop;
	}
	public String get_libelleStop()
	{
		return _libelleStop;
	}
	public void set_libelleStop(String _libelleStop)
	{
		this._libelleStop = _libelleStop;
	}
	public String get_localityStop()
	{
		return _localityStop;
	}
	public void set_localityStop(String _localityStop)
	{
		this._localityStop = _localityStop;
	}
	public double get_latitudeStop()
	{
		return _latitudeStop;
	}
	public void set_latitudeStop(double _latitudeStop)
	{
		this._latitudeStop = _latitudeStop;
	}
	public double get_longitudeStop()
	{
		return _longitudeStop;
	}
	public void set_longitudeStop(double _longitudeStop)
	{
		this._longitudeStop = _longitudeStop;
	}
	/**
	 * Joins locality and label with " / ": locality "Aix" and label "Gare" give "Aix / Gare". Java
	 * string concatenation prints a null field as the word null, for example "null / Gare".
	 */
	public String toString()
	{
		return _localityStop + " / " + _libelleStop;
	}
	public int get_stopOrder()
	{
		return _stopOrder;
	}
	public void set_stopOrder(int _stopOrder)
	{
		this._stopOrder = _stopOrder;
	}
}
