/*
 * List adapter that shows each LigneConfig as a checkbox beside its line number, and writes
 * checkbox changes straight back into the element's selected flag. Each checkbox carries its
 * current element in its tag. The one listener attached when a row is inflated reads that tag, so
 * it keeps updating the right element after the row is recycled for another position.
 */
package fr.callelio.cartreize.myadapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import fr.callelio.cartreize.R;
import fr.callelio.cartreize.conteneur.LigneConfig;

import java.util.List;

public class LigneConfigAdapter extends BaseAdapter{
	
	LayoutInflater _inflater;
	List<LigneConfig> _lstLigneConfig;

	public LigneConfigAdapter(List<LigneConfig> lstLigneConfig, Context ctxt){
		_inflater = LayoutInflater.from(ctxt);
		_lstLigneConfig = lstLigneConfig;
	}
	
	@Override
	public int getCount() {
		return _lstLigneConfig.size();
	}

	@Override
	public Object getItem(int position) {
		return _lstLigneConfig.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = _inflater.inflate(R.layout.item_ligne_config, null);						
			
			holder.selected = (CheckBox) convertView.findViewById(R.id.ckbSelected);
			final ViewHolder selectedHolder = holder;
			// Created once per inflated row, not on each bind; it reads the element from the tag
			// rather than capturing it, because the same row later shows other positions.
			holder.selected.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {				
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					LigneConfig element = (LigneConfig) selectedHolder.selected.getTag();
					element.set_isSelected(buttonView.isChecked());				
				}
			});
			
			holder.numLigne = (TextView)convertView.findViewById(R.id.txtNumLigne);
			
			convertView.setTag(holder);
			
			holder.selected.setTag(_lstLigneConfig.get(position));
			
		}else{
			holder = (ViewHolder)convertView.getTag();
			// The tag is rebound before setChecked below: setChecked can fire the listener, which
			// must then update the element now shown, not the row's previous one.
			holder.selected.setTag(_lstLigneConfig.get(position));
		}
		
		holder.numLigne.setTextColor(Color.parseColor("#c3006d"));			
				
		LigneConfig element = _lstLigneConfig.get(position);
		holder.numLigne.setText("Ligne "+element.get_numLigne());
		// The checked state is taken from the element on every bind, so a recycled row never keeps
		// the previous item's tick.
		holder.selected.setChecked(element.get_isSelected());
				
		return convertView;
	}
	
	private class ViewHolder{
		TextView numLigne;
		CheckBox selected;
	}

}
