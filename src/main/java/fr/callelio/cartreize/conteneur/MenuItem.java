/*
 * Pairs a menu id with its title, both set in the constructor and replaceable through setters.
 */
package fr.callelio.cartreize.conteneur;

public class MenuItem
{
	public MenuItem(int idMenu, String titre)
	{
		_idMenu = idMenu;
		_titre = titre;
	}
	
	private int _idMenu;
	private String _titre;
	public int get_idMenu()
	{
		return _idMenu;
	}
	public void set_idMenu(int _idMenu)
	{
		this._idMenu = _idMenu;
	}
	public String get_titre()
	{
		return _titre;
	}
	public void set_titre(String _titre)
	{
		this._titre = _titre;
	}
}
