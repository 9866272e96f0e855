package ves.bkson.indianbrowser.utils.view.recycler;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.clans.fab.FloatingActionButton;

import ves.bkson.indianbrowser.R;

/**
 * Creates a fragment base, which handles all recycler view and support v7 design
 * details and communication automatically
 */
public abstract class SmartRecyclerFragment extends Fragment{

	private View rootView;
	private RecyclerView recyclerView;
	private FloatingActionButton fab;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		// The layout must contain the ids recyclerView and fab. Both lookups are cast without
		// checks.
		rootView = inflater.inflate(R.layout.smart_recycler_with_fab, container, false);

		recyclerView = rootView.findViewById(R.id.recyclerView);

		// handle clicks on the FAB
		fab = rootView.findViewById(R.id.fab);
		fab.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				onFabClick();
			}
		});
		fab.setOnLongClickListener(new View.OnLongClickListener(){
			@Override
			public boolean onLongClick(View v){
				return onFabLongClick();
			}
		});

		// set the layout manager
		recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

		// support swiping and dragging
		ItemTouchHelper.Callback callback = new  DragSwipeCallback();
		// Drag and swipe events go through DragSwipeCallback, which forwards them to onMove,
		// onItemMoved and onItemSwiped.
		ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
		itemTouchHelper.attachToRecyclerView(recyclerView);
		// In the support library ItemTouchHelper extends ItemDecoration.
		recyclerView.addItemDecoration(itemTouchHelper);

		// add dividers between cards
		recyclerView.addItemDecoration(new DividerDecoration(getContext()));

		return rootView;
	}

	/**
	 * Gets called when the FAB has been clicked
	 */
	protected void onFabClick(){}

	/**
	 * Gets called when the FAB has been long clicked
	 *
	 * @return flag specifying whether the long click has been consumed
	 */
	protected boolean onFabLongClick(){
		return false;
	}

	/**
	 * Sets the adapter for the recycler view.
	 * Recycler views will only be connected to adapters when setAdapter has been called
	 *
	 * @param adapter the adapter to use
	 */
	protected void setAdapter(RecyclerView.Adapter<?> adapter){
		// Requires onCreateView to have run first; before that recyclerView is null.
		recyclerView.setAdapter(adapter);
	}

	/**
	 * Returns the set root view inflated by the onCreateView(...) method
	 *
	 * @return the root view
	 */
	public View getRootView(){
		return rootView;
	}

	/**
	 * Hook called after a dragged view has been moved. The default does nothing.
	 */
	public void onItemMoved(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, int fromPos,
	                        RecyclerView.ViewHolder target, int toPos, int x, int y){
		// nothing to do here
	}

	/**
	 * Defines whether the cards support draggin.
	 * By default, draging is enabled.
	 *
	 * @return flag, whether draging is enabled
	 */
	public boolean isDragEnabled(){
		// Subclasses override this to return false and turn dragging off.
		return true;
	}

	/**
	 * Defines whether the cards support swiping.
	 * By default, swiping is enabled.
	 *
	 * @return flag, whether swiping is enabled
	 */
	public boolean isSwipeEnabled(){
		// Subclasses override this to return false and turn swiping off.
		return true;
	}

	/**
	 * Sets the FABs visibility.
	 * Make sure to only update the FABs visibility when absolutely necessary.
	 *
	 * @param visible flag, whether to show the FAB
	 */
	public void setFabVisible(boolean visible){
		// Requires onCreateView to have run. GONE also removes the FAB from layout, not only from
		// sight.
		fab.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * Overwrite this method to handle an item getting moved
	 *
	 * @param fromPosition the old position
	 * @param toPosition the new position
	 * @return flag, if the move was consumed
	 */
	public abstract boolean onMove(RecyclerView recyclerView, int fromPosition, int toPosition);

	/**
	 * Overwrite this method to handle an item getting swiped
	 *
	 * @param viewHolder the swiped view holder
	 * @param position the swiped items position
	 */
	public abstract void onItemSwiped(RecyclerView.ViewHolder viewHolder, int position);

	// support swiping and dragging

	private class DragSwipeCallback extends ItemTouchHelper.Callback{

		@Override
		public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder){
			int swipeFlags = makeFlag(ItemTouchHelper.ACTION_STATE_SWIPE, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
			int dragFlags = makeFlag(ItemTouchHelper.ACTION_STATE_DRAG, ItemTouchHelper.UP | ItemTouchHelper.DOWN);
			return swipeFlags | dragFlags;
		}

		@Override
		public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target){
			// Only the two holder positions are forwarded. The subclass must move its own data and
			// notify the adapter.
			return SmartRecyclerFragment.this.onMove(recyclerView, viewHolder.getAdapterPosition(), target.getAdapterPosition());
		}

		@Override
		public void onMoved(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, int fromPos,
		                    RecyclerView.ViewHolder target, int toPos, int x, int y){
			onItemMoved(recyclerView, viewHolder, fromPos, target, toPos, x, y);
		}

		@Override
		public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction){
			// The subclass must remove or restore the swiped row itself.
			onItemSwiped(viewHolder, viewHolder.getAdapterPosition());
		}

		@Override
		public boolean isLongPressDragEnabled(){
			return isDragEnabled();
		}

		@Override
		public boolean isItemViewSwipeEnabled(){
			return isSwipeEnabled();
		}
	}

}
