/*
 * Shows share targets as rows: each item is cast to a ResolveInfo, and its icon and label are
 * loaded through the activity's PackageManager into a recycled or newly inflated row.
 */
package com.quarotix.android.enumerados.Share;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarotix.android.enumerados.R;

/**
 * Shows each app that can share (a ResolveInfo) as its icon over its label.
 */
public class ShareIntentAdapter extends ArrayAdapter<Object> {

	/**
	 * Kept as an Activity for its layout inflater and PackageManager.
	 */
	private Activity context;
	private int layoutId;

	public ShareIntentAdapter(Activity context, int layoutId, Object[] items) {
		super(context, layoutId, items);
		this.context = context;
		this.layoutId = layoutId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		// A recycled row is reused; only a null one is inflated, without attaching it to the
		// parent.
		if (row == null) {
			row = context.getLayoutInflater().inflate(layoutId, parent, false);
		}
		// Every item must be a ResolveInfo, or this cast throws ClassCastException.
		ResolveInfo info = (ResolveInfo) getItem(position);
		PackageManager pm = context.getPackageManager();
		((ImageView) row.findViewById(R.id.iv_share_icon)).setImageDrawable(info.loadIcon(pm));
		((TextView) row.findViewById(R.id.tv_share_label)).setText(info.loadLabel(pm));
		return row;
	}
}
