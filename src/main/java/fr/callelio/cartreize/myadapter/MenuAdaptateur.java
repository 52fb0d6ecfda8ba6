/*
 * Feeds a list view from a list of MenuItem objects, one row per item, showing each item's title.
 * getItem returns the MenuItem itself and getItemId returns the position. getView reuses recycled
 * rows through a ViewHolder kept in the row's tag.
 */
package fr.callelio.cartreize.myadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import fr.callelio.cartreize.R;
import fr.callelio.cartreize.conteneur.MenuItem;

import java.util.List;

/**
 * List adapter for the menus, showing the title of each MenuItem; the items are the MenuItems, so
 * the menus read their id back.
 */
public class MenuAdaptateur extends BaseAdapter{

	LayoutInflater _inflater;
	/**
	 * Kept by reference, so later changes to the caller's list appear on the next getCount and
	 * getView.
	 */
	List<MenuItem> _lstMenu;

	public MenuAdaptateur(List<MenuItem> lstMenu, Context ctxt){
		_inflater = LayoutInflater.from(ctxt);
		_lstMenu = lstMenu;
	}

	@Override
	public int getCount() {
		return _lstMenu.size();
	}

	@Override
	public Object getItem(int position) {
		return _lstMenu.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// A row is inflated only when no recycled one is offered; its holder goes in the tag so
		// the label lookup runs once per row view.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = _inflater.inflate(R.layout.item_menu, null);
			holder.libelleMenu = (TextView)convertView.findViewById(R.id.LibelleMenu);

			convertView.setTag(holder);

		}else{
			holder = (ViewHolder)convertView.getTag();
		}

		// Set on every call, because a recycled row still shows the title of the item it held
		// before.
		holder.libelleMenu.setText(_lstMenu.get(position).get_titre());

		return convertView;
	}

	private class ViewHolder{
		TextView libelleMenu;
	}

}
