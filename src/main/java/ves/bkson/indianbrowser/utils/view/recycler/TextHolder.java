/*
 * Item holder that keeps the base holder's click wiring and looks up one TextView by the given id
 * in the item view.
 */
package ves.bkson.indianbrowser.utils.view.recycler;

import android.view.View;
import android.widget.TextView;

/**
 * Holder with a textview
 */
public class TextHolder<T> extends SelectableAdapter.ItemHolder<T>{

	// views
	public final TextView textView;

	public TextHolder(View itemView, int textViewId, SelectableAdapter<T, ?> adapter){
		super(itemView, adapter);

		// views
		textView = itemView.findViewById(textViewId);
	}

}
