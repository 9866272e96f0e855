package ves.bkson.indianbrowser.utils.view.recycler;

import android.view.View;

/**
 * The single item click listener interface used by the
 * {@link SelectableAdapter}
 */
public interface ItemClickListener{

	/**
	 * Handles a click on the item
	 *
	 * @param view the view that was clicked
	 * @param position the clicked position
	 */
	void onItemClick(View view, int position);

	/**
	 * Handles a long click on the item
	 *
	 * @param view the view that was clicked
	 * @param position the clicked position
	 * @return true, if the long click was consumed
	 */
	boolean onItemLongClick(View view, int position);

}
