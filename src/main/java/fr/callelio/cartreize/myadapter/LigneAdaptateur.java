/*
 * List adapter that shows each Horaire as a two-line row: the word LIGNE with the line number,
 * then its label. Text colour alternates by position, and rows are recycled through a ViewHolder
 * kept in the row's tag.
 */
package fr.callelio.cartreize.myadapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import fr.callelio.cartreize.R;
import fr.callelio.cartreize.conteneur.Horaire;

import java.util.List;

public class LigneAdaptateur extends BaseAdapter{

	LayoutInflater _inflater;
	List<Horaire> _lstHoraire;
	
	public LigneAdaptateur(List<Horaire> lstHoraire, Context ctxt){
		_inflater = LayoutInflater.from(ctxt);
		_lstHoraire = lstHoraire;
	}
	
	@Override
	public int getCount() {
		return _lstHoraire.size();
	}

	@Override
	public Object getItem(int position) {
		return _lstHoraire.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		// Only a newly inflated row looks up its text view; a recycled row takes it from its tag.
		if(convertView == null){
			//Si la ligne est vide on la remplie
			holder = new ViewHolder();
			convertView = _inflater.inflate(R.layout.listligneperso, null);			
			holder.libelleLigne = (TextView)convertView.findViewById(R.id.LibelleLigne);
			
			convertView.setTag(holder);
			
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		Horaire horaire = _lstHoraire.get(position);
		
		// Even positions get the first colour and odd ones the second, so rows 0 and 2 match and
		// row 1 differs; both branches set a colour because a recycled row keeps its last one.
		if(position%2 == 0)
			holder.libelleLigne.setTextColor(Color.parseColor("#671286"));
		else
			holder.libelleLigne.setTextColor(Color.parseColor("#c3006d"));
		
		// For number 12 and label Centre this gives "LIGNE 12" on the first line and "Centre" on
		// the second.
		holder.libelleLigne.setText("LIGNE "+horaire.get_numLigne()+"\n"+horaire.get_libelleLigne());
		
		return convertView;
	}
	
	private class ViewHolder{
		TextView libelleLigne;		
	}

}
