/*
 * Associates a line id and number with a selection flag, all three set by the constructor.
 */
package fr.callelio.cartreize.conteneur;

public class LigneConfig
{
	public LigneConfig(int idLigne, String numLigne, Boolean isSelected)
	{
		this._idLigne = idLigne;
		this._numLigne = numLigne;
		this._isSelected = isSelected;
	}
	
	private int _idLigne;
	private String _numLigne;
	/**
	 * Boxed Boolean, so it can be null; unboxing it into a boolean when null throws
	 * NullPointerException.
	 */
	private Boolean _isSelected;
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
	public Boolean get_isSelected()
	{
		return _isSelected;
	}
	public void set_isSelected(Boolean _isSelected)
	{
		this._isSelected = _isSelected;
	}
}
