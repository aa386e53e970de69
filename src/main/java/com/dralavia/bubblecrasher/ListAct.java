/*
 * Builds a ranked score list from player records in a DataBaseHelper. The records are sorted by
 * Players' own ordering and copied into three parallel arrays of names, scores and icons, each
 * indexed by rank. Each rank becomes a RowData whose mId is that index, and CustomAdapter uses the
 * id to fetch the icon from imgid when a row is drawn. With no records, a single placeholder row
 * is shown instead.
 */
package com.dralavia.bubblecrasher;

import android.app.ListActivity;
import android.content.Context;
import android.net.ParseException;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

public class ListAct extends ListActivity {

	/**
	 * These arrays are static, so every instance shares them and each onCreate replaces them; they
	 * must stay the same length as imgid.
	 */
	static String[] title;
	static String[] detail;
	private Vector<RowData> data;
	RowData rd;
	private LayoutInflater mInflater;
	private Integer[] imgid;
	public int playersCount;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.more_games);

		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		DataBaseHelper db = new DataBaseHelper(this, "plus");

		playersCount = db.getPlayersCount();
		if (playersCount != 0) {
			title = new String[playersCount];
			detail = new String[playersCount];
			imgid = new Integer[playersCount];
			Players[] q_list = db.getAllContacts(playersCount);
			// Rank follows the array order after this sort, so the ordering Players defines
			// decides who gets each cup.
			Arrays.sort(q_list);
			for (int i = 0; i < q_list.length; i++) {
				title[i] = q_list[i].getName();
				detail[i] = q_list[i].getScore() + "";
				// Positions 0 to 2 get the gold, silver and bronze cups, and every later position
				// gets the launcher icon; a fourth player, for example, shows ic_launcher.
				if (i == 0)
					imgid[i] = R.drawable.cup_gold;
				else if (i == 1)
					imgid[i] = R.drawable.cup_silver;
				else if (i == 2)
					imgid[i] = R.drawable.cup_bronze;
				else
					imgid[i] = R.drawable.ic_launcher;
			}
		} else {
			// imgid still needs an entry here because getView indexes it even for the placeholder
			// row.
			title = new String[1];
			detail = new String[1];
			imgid = new Integer[1];
			title[0] = "No Score records in this category";
			detail[0] = "";
			imgid[0] = R.drawable.ic_launcher;
		}

		data = new Vector<RowData>();

		for (int i = 0; i < title.length; i++) {
			try {
				// Titles are numbered from one while mId keeps the zero-based index, so i = 0
				// gives "1. name" and later selects imgid[0], the gold cup.
				rd = new RowData(i, (i + 1) + ". " + title[i], detail[i]);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			data.add(rd);
		}

		CustomAdapter adapter = new CustomAdapter(this, R.layout.list,
				R.id.title, data);

		getListView().setHeaderDividersEnabled(true);
		setListAdapter(adapter);
		ListView lv = getListView();
		lv.setTextFilterEnabled(true);

	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
	}

	private class RowData {
		protected int mId;
		protected String mTitle;
		protected String mDetail;

		RowData(int id, String title, String detail) {
			mId = id;
			mTitle = title;
			mDetail = detail;
		}

		@Override
		public String toString() {
			return mId + " " + mTitle + " " + mDetail;
		}
	}

	private class CustomAdapter extends ArrayAdapter<RowData> {

		public CustomAdapter(Context context, int resource,
				int textViewResourceId, List<RowData> objects) {
			super(context, resource, textViewResourceId, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			RowData rowData = getItem(position);

			// Only a freshly inflated row gets a holder and the background; recycled rows already
			// carry both.
			if (null == convertView) {

				convertView = mInflater.inflate(R.layout.list, null);

				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
				convertView.setBackgroundResource(R.drawable.statback);
			}
			holder = (ViewHolder) convertView.getTag();

			TextView txtTitle = holder.getTitle();
			txtTitle.setText(rowData.mTitle);

			TextView description = holder.getDetail();
			description.setText(rowData.mDetail);

			ImageView imageView = holder.getImage();
			// The icon is picked by mId rather than position; the two match because rows are added
			// in index order.
			imageView.setImageResource(imgid[rowData.mId]);

			return convertView;
		}

		/**
		 * Each child view is cached on its first lookup, so findViewById runs at most once per
		 * child for each row view.
		 */
		private class ViewHolder {

			private TextView title = null;
			private TextView detail = null;
			private ImageView image = null;
			private View mRow;

			public ViewHolder(View row) {
				mRow = row;
			}

			public TextView getTitle() {
				if (null == title) {
					title = (TextView) mRow.findViewById(R.id.title);
				}
				return title;
			}

			public TextView getDetail() {
				if (null == detail) {
					detail = (TextView) mRow.findViewById(R.id.detail);
				}
				return detail;
			}

			public ImageView getImage() {
				if (null == image) {
					image = (ImageView) mRow.findViewById(R.id.img);
				}
				return image;
			}
		}
	}

}
