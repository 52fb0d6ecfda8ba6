/*
 * List adapter that shows each Heure of the given list as one text row, bold when is_after() is
 * true and normal weight otherwise. The list is kept by reference, so changes to it appear the
 * next time rows are drawn, and item ids are simply row positions.
 */
package fr.callelio.cartreize.myadapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import fr.callelio.cartreize.R;
import fr.callelio.cartreize.conteneur.Heure;

import java.util.List;

public class HeureAdaptateur extends BaseAdapter{
	
	LayoutInflater _inflater;
	List<Heure> _lstHeure;
	
	public HeureAdaptateur(List<Heure> lstHeure, Context ctxt){
		_inflater = LayoutInflater.from(ctxt);
		_lstHeure = lstHeure;
		InitComposant(ctxt);
	}

	@Override
	public int getCount() {
		return _lstHeure.size();
	}

	@Override
	public Object getItem(int pos) {
		return _lstHeure.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		// A recycled row already carries its ViewHolder in its tag, so the child lookup runs only
		// when a new row is inflated.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = _inflater.inflate(R.layout.item_heure, null);
			
			holder.libelleHeure = (TextView)convertView.findViewById(R.id.LibelleHeure);			
			
			convertView.setTag(holder);			
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		Heure h = _lstHeure.get(pos);
		
		// Both branches set the typeface because a recycled row may still be bold from an earlier
		// item.
		if(h.is_after())
			holder.libelleHeure.setTypeface(null, Typeface.BOLD);
		else
			holder.libelleHeure.setTypeface(null, Typeface.NORMAL);
		
		holder.libelleHeure.setText(h.get_libelle());
	
		return convertView;
	}
	
	private void InitComposant(Context ctx){
	
	}

	private class ViewHolder{
		TextView libelleHeure;
	}
}
