/*
 * Pairs an integer direction id with its display label, both set by the constructor and
 * replaceable through setters.
 */
package fr.callelio.cartreize.conteneur;

public class Direction
{
	public Direction(int idDirection, String libelleDirection)
	{
		this._idDirection = idDirection;
		this._libelleDirection = libelleDirection;
	}
	
	private int _idDirection;
	private String _libelleDirection;
	public int get_idDirection()
	{
		return _idDirection;
	}
	public void set_idDirection(int _idDirection)
	{
		this._idDirection = _idDirection;
	}
	public String get_libelleDirection()
	{
		return _libelleDirection;
	}
	public void set_libelleDirection(String _libelleDirection)
	{
		this._libelleDirection = _libelleDirection;
	}
	/**
	 * Returns the label alone, so string conversion shows no id; a null label makes this return
	 * null.
	 */
	public String toString()
	{
		return _libelleDirection;
	}
}
