/*
 * Describes the state of one line in one direction: two boxed flags, a delay text and a message,
 * all set at once by the constructor. It implements Serializable with a fixed serialVersionUID, so
 * serialized copies stay readable after compatible edits to the class.
 */
package fr.callelio.cartreize.conteneur;

import java.io.Serializable;

public class Perturbation implements Serializable
{
	private static final long serialVersionUID = 1L;
	private int _idLigne;
	private int _idDirection;
	/**
	 * The two flags are boxed Booleans and may be null; code that unboxes them must check for null
	 * first.
	 */
	private Boolean _isPilote;
	private Boolean _isPerturbation;
	/**
	 * The delay is free text, not a number, so no arithmetic or range check applies to it.
	 */
	private String _retard;
	private String _message;
	
	public Perturbation(int idLigne, int idDirection, Boolean isPilote, Boolean isPerturbation, String retard, String message)
	{
		_idLigne = idLigne;
		_idDirection = idDirection;
		_isPilote = isPilote;
		_isPerturbation = isPerturbation;
		_retard = retard;
		_message = message;
	}

	public int get_idLigne()
	{
		return _idLigne;
	}
	public void set_idLigne(int _idLigne)
	{
		this._idLigne = _idLigne;
	}
	public int get_idDirection()
	{
		return _idDirection;
	}
	public void set_idDirection(int _idDirection)
	{
		this._idDirection = _idDirection;
	}
	public Boolean get_isPilote()
	{
		return _isPilote;
	}
	public void set_isPilote(Boolean _isPilote)
	{
		this._isPilote = _isPilote;
	}
	public Boolean get_isPerturbation()
	{
		return _isPerturbation;
	}
	public void set_isPerturbation(Boolean _isPerturbation)
	{
		this._isPerturbation = _isPerturbation;
	}
	public String get_retard()
	{
		return _retard;
	}
	public void set_retard(String _retard)
	{
		this._retard = _retard;
	}
	/**
	 * Returns only the delay text, so string conversion shows neither the ids nor the message, and
	 * gives null when the delay is null.
	 */
	public String toString()
	{
		return _retard;
	}
	public String get_message()
	{
		return _message;
	}
	public void set_message(String _message)
	{
		this._message = _message;
	}
}
