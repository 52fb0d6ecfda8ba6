/*
 * Map overlay holding markers that share one drawable, each anchored by its bottom centre on its
 * point; tapping a marker opens a dialog with its title and snippet. addOverlayItem calls populate
 * so the base class reads the items back through size and createItem.
 */
package fr.callelio.cartreize.googlemap;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

public class PlacerPoint extends ItemizedOverlay{
	private ArrayList<OverlayItem> lstDePoint = new ArrayList<OverlayItem>();
	private Context myContext;
	public PlacerPoint(Drawable marker, Context c) {
		super(boundCenterBottom(marker));
		this.myContext = c;
	}
	
	@Override
	protected OverlayItem createItem(int i) {
		return lstDePoint.get(i);
	}
	
	@Override
	public int size() {
		return lstDePoint.size();
	}
	
	public void addOverlayItem(OverlayItem overlay) {
		lstDePoint.add(overlay);
		populate();
	}
	
	@Override
	protected boolean onTap(int index) {
		OverlayItem point = lstDePoint.get(index);
		AlertDialog.Builder dialog = new AlertDialog.Builder(myContext);
		dialog.setTitle(point.getTitle());
		dialog.setMessage(point.getSnippet());
		dialog.show();
		
		// Returning true marks the tap as handled.
		return true;
		
	}

}
