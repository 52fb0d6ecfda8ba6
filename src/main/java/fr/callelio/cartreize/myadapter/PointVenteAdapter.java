/*
 * List adapter that shows each PointVente as a row of four texts: town, place, address and phone.
 * Rows are recycled through a ViewHolder kept in the row's tag. Town and place text alternate
 * colour by position, while this code leaves the colour of address and phone unchanged.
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
import fr.callelio.cartreize.conteneur.PointVente;

import java.util.List;

public class PointVenteAdapter extends BaseAdapter{


	LayoutInflater _inflater;
	List<PointVente> _lstPointVente;
	
	public PointVenteAdapter(List<PointVente> lstPointVente, Context ctxt){
		_inflater = LayoutInflater.from(ctxt);
		_lstPointVente = lstPointVente;
		
	}
	
	@Override
	public int getCount() {
		return _lstPointVente.size();
	}

	@Override
	public Object getItem(int position) {
		return _lstPointVente.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		// Only a newly inflated row looks up its four children; a recycled row takes them from its
		// tag.
		if(convertView == null){
			//Si la ligne est vide on la remplie
			holder = new ViewHolder();
			convertView = _inflater.inflate(R.layout.item_point_vente, null);
			
			holder.ville = (TextView)convertView.findViewById(R.id.txtVille);
			holder.lieu = (TextView)convertView.findViewById(R.id.txtLieu);
			holder.adresse = (TextView)convertView.findViewById(R.id.txtAdresse);
			holder.tel = (TextView)convertView.findViewById(R.id.txtTel);
			
			convertView.setTag(holder);
			
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		// Even positions use the first colour and odd ones the second; both texts are set in each
		// branch because a recycled row keeps the colour of its last item.
		if(position%2 == 0){
			holder.ville.setTextColor(Color.parseColor("#671286"));
			holder.lieu.setTextColor(Color.parseColor("#671286"));
		}else{
			holder.ville.setTextColor(Color.parseColor("#c3006d"));
			holder.lieu.setTextColor(Color.parseColor("#c3006d"));
		}
		
		PointVente pv = _lstPointVente.get(position);
		
		// All four texts are overwritten on every bind, so no value carries over from the row's
		// earlier item.
		holder.ville.setText(pv.get_ville());
		holder.lieu.setText(pv.get_lieu());
		holder.adresse.setText(pv.get_adresse());
		holder.tel.setText(pv.get_tel());
		
		return convertView;
	}
	
	private class ViewHolder{
		TextView ville;
		TextView lieu;
		TextView adresse;
		TextView tel;		
	}
}
