/*
 * Supplies the cover-flow item views for a vector of app entries that the caller owns and keeps
 * filling. Each item reuses the recycled view or inflates a new one, is sized to 300 by 400, and
 * shows the entry's drawable as its background, its name and a download label. Count and items
 * read the shared vector directly, so entries added there appear once the caller calls
 * notifyDataSetChanged; ids are just positions.
 */
package com.ixbevik.googleplay;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import at.technikum.mti.fancycoverflow.FancyCoverFlow;
import at.technikum.mti.fancycoverflow.FancyCoverFlowAdapter;

import com.daltavel.mario.en.light.R;

import java.util.Vector;

public class AppsListAdapter extends FancyCoverFlowAdapter {

	private Context context;
	/**
	 * Held by reference, not copied, so additions made by the owner are what this adapter shows.
	 */
	private Vector<GoogleApplication> vtApps;

	public AppsListAdapter(Context context, Vector<GoogleApplication> vtApps) {
		this.context = context;
		this.vtApps = vtApps;
	}

	@Override
	public View getCoverFlowItem(int location, View view, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (view == null) {
			// Inflation happens only when no recycled view is offered; a reused view is refilled
			// below, so old content is always overwritten.
			view = inflater.inflate(R.layout.item_comicbook, null);
		}
		// Layout params are reapplied on every call, so recycled and new views get the same 300 by
		// 400 size.
		view.setLayoutParams(new FancyCoverFlow.LayoutParams(300, 400));
		ImageView ivAppPhoto = (ImageView) view.findViewById(R.id.iv_photo);
		TextView tvAppName = (TextView) view.findViewById(R.id.tv_comic_name);
		Button btDownload = (Button) view.findViewById(R.id.bt_download);
		// The button is made non-clickable so it does not take the tap itself, leaving item clicks
		// to the cover flow's listener.
		btDownload.setClickable(false);

		// location must be below vtApps.size(); Vector.get throws otherwise.
		GoogleApplication googleApplication = vtApps.get(location);
		ivAppPhoto.setBackgroundResource(googleApplication
				.getAppPhoto());
		tvAppName.setText(googleApplication.getAppName());
		btDownload.setText(context.getString(R.string.txt_download_en));
		return view;
	}

	@Override
	public int getCount() {
		return vtApps.size();
	}

	@Override
	public Object getItem(int position) {
		return vtApps.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

}
