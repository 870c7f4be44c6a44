/*
 * Supplies one row per GarcomBean and shows only the waiter's name. The constructor's Context must
 * be an Activity, because getView casts it to reach the Activity's layout inflater.
 */
package br.com.garvelor.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.garvelor.bar_e_restaurante.R;
import br.com.garvelor.bean.GarcomBean;

import java.util.List;

public class GarcomAdapter extends BaseAdapter {

	private List<GarcomBean> garcons;
	private Context context;

	public GarcomAdapter(Context context, List<GarcomBean> garcons) {
		super();
		this.garcons = garcons;
		this.context = context;
	}

	@Override
	public int getCount() {
	
		return this.garcons.size();
	}

	@Override
	public Object getItem(int position) {
	
		return this.garcons.get(position);
	}

	@Override
	public long getItemId(int position) {
	
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	
		GarcomBean b = this.garcons.get(position);
		
		// A new view is inflated on every call and convertView is never reused.
		View view = ((Activity) this.context).getLayoutInflater().inflate(R.layout.garcom_adapter, null);
		
		TextView txvNomeGarcom = (TextView) view.findViewById(R.id.txvNomeGarcom);
		txvNomeGarcom.setText(String.valueOf(b.getNome())); //String.valueOf retorna como string

		return view;
	}

}
