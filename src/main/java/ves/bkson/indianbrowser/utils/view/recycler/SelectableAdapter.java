package ves.bkson.indianbrowser.utils.view.recycler;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Simple adapter which automatically handles click events and will forward them to the
 * given {@link ItemClickListener}. Further features are the ability to maintain a selected
 * state of items.
 *
 * @param <T> the items type
 * @param <VH> the items view holder, must extend {@link ItemHolder}
 */
public abstract class SelectableAdapter<T, VH extends SelectableAdapter.ItemHolder<T>> extends RecyclerView.Adapter{

	// basic
	private LayoutInflater inflater;
	private ItemClickListener listener;
	/**
	 * May be null. getItemCount and bindViewHolder check for that, but size, getItem and the
	 * mutating methods use the list directly.
	 */
	private List<T> items;
	private boolean disabled;

	// selection
	private boolean selectionMode;
	/**
	 * Selection is keyed by adapter position, not by item, so moving, inserting or removing items
	 * leaves the stored flags on the old positions. Entries toggled off stay in the array with a
	 * false value.
	 */
	private SparseBooleanArray selectedPositions = new SparseBooleanArray();

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
		return createItemHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position){
		// Unchecked cast. Holders are produced by createItemHolder, which returns VH.
		bindViewHolder((VH) holder, position);
	}

	/**
	 * Constructs a new instance of {@link SelectableAdapter}
	 *
	 * @param context the context to fetch the layout inflater from
	 * @param objects the initial value of the list or null
	 * @param listener the listener for item clicks
	 */
	public SelectableAdapter(Context context, List<T> objects, ItemClickListener listener){
		this.items = objects;
		this.listener = listener;
		inflater = LayoutInflater.from(context);
		disabled = false;
	}

	/**
	 * An additional callback method letting you know when exactly the item has been bound
	 *
	 * @param holder the view holder
	 * @param item the item which has been bound
	 * @param position the position at which the item has been bound to the hodler
	 */
	public void onBindItem(VH holder, T item, int position){
		// leave empty
	}

	/**
	 * Move the item from a to b.
	 *
	 * @param a the old position
	 * @param b the new position
	 */
	public void moveItem(int a, int b){
		// Shifts by adjacent swaps, so the items between a and b each move one step toward a's old
		// slot. For example, a=1 and b=3 on [A,B,C,D] gives [A,C,D,B]. When a equals b, neither
		// loop runs.
		if(a < b){
			for(int i = a; i < b; i++){
				Collections.swap(items, i, i + 1);
			}
		}else{
			for(int i = a; i > b; i--){
				Collections.swap(items, i, i - 1);
			}
		}
		notifyItemMoved(a, b);
	}

	/**
	 * Returns the item count or 0, if the list is null
	 *
	 * @return the item count
	 */
	@Override
	public int getItemCount(){
		return items != null ? items.size() : 0;
	}

	public List<T> getItems(){
		return items;
	}

	/**
	 * Returns the size of the list
	 *
	 * @return the list size
	 */
	public int size(){
		// Unlike getItemCount, this has no null check on the list.
		return items.size();
	}

	/**
	 * Returns the item for the given position
	 *
	 * @param position the position to fetch the item for
	 * @return the item for the given position
	 */
	public T getItem(int position){
		return items.get(position);
	}

	/**
	 * Add the item to the list
	 *
	 * @param item the item to add
	 */
	public void addItem(T item){
		// This method, insertItem, addItems and clear do not notify the RecyclerView, so callers
		// must send the matching notify call.
		items.add(item);
	}

	/**
	 * Inserts an item at the position
	 *
	 * @param position the position to insert at
	 * @param item the item to insert
	 */
	public void insertItem(int position, T item){
		items.add(position, item);
	}

	/**
	 * Add the items to the list
	 *
	 * @param items the items to add
	 */
	public void addItems(Collection<T> items){
		this.items.addAll(items);
	}

	/**
	 * Removes the item from the list
	 *
	 * @param position the position to remove
	 * @return the removed item
	 */
	public T removeItemAt(int position){
		T removed = items.remove(position);
		notifyItemRemoved(position);
		return removed;
	}

	/**
	 * Tries to remove the item from the list
	 *
	 * @param item the item to remove
	 * @return true, if the item was removed
	 */
	public boolean removeItem(T item){
		boolean removed;
		// indexOf uses equals, so only the first equal item is removed.
		int pos = items.indexOf(item);
		if(pos >= 0){
			removeItemAt(pos);
			removed = true;
		}else{
			removed = false;
		}
		return removed;
	}

	/**
	 * Removes all items
	 */
	public void clear(){
		items.clear();
	}

	public ItemClickListener getListener(){
		return listener;
	}

	public boolean isDisabled(){
		return disabled;
	}

	/**
	 * Enables or disables the items click listeners.
	 * If the adapter is disabled, clicks won't be forwarded to the
	 * item click listener.
	 *
	 * @param disabled the disabled value
	 */
	public void setDisabled(boolean disabled){
		if(disabled != this.disabled){
			this.disabled = disabled;
			// Rebinds every row so subclasses can reflect the new state. Setting the same value
			// again does not refresh.
			notifyDataSetChanged();
		}
	}

	protected void setListener(ItemClickListener listener){
		this.listener = listener;
	}

	protected abstract VH inflateViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType);

	public VH createItemHolder(ViewGroup parent, int viewType){
		return inflateViewHolder(inflater, parent, viewType);
	}

	public void bindViewHolder(VH holder, int position){
		int pos = holder.getAdapterPosition();
		// Binds from the holder's own position rather than the position argument. A row whose item
		// is null or out of range keeps its previously bound item.
		if(items != null && items.size() > pos){
			T item = items.get(pos);
			if(item != null){
				holder.setItem(item);
				onBindItem(holder, item, pos);
			}
		}
	}

	// item handling

	private void handleClick(View view, int position, T item){
		// The holder's bound item is used to find the row again, because its position may be stale
		// after a change that is not yet laid out. Clicks on items that cannot be found are
		// dropped.
		int pos = findPosition(position, item);
		if(pos >= 0){
			// In selection mode a click toggles that row's selection and never reaches the
			// listener.
			if(selectionMode){
				toggleSelection(pos);
			}else if(!disabled && listener != null){
				listener.onItemClick(view, pos);
			}
		}
	}

	private boolean handleLongClick(View view, int position, T item){
		int pos = findPosition(position, item);
		// Consumed only when the adapter is enabled, a listener is set, and it returns true.
		// Otherwise the view falls back to its default handling.
		return pos >= 0 && !disabled && listener != null && listener.onItemLongClick(view, pos);
	}

	/**
	 * Tries the given position, then the one before it (which covers one removal above), then a
	 * full search. Returns -1 if the item is missing and requests a full refresh. Matching relies
	 * on the items' equals.
	 */
	protected int findPosition(int position, T item){
		// check, if the current position is correct as we search for this exact item
		if(position < 0 || position >= getItemCount() || !getItem(position).equals(item)){
			// check the previous position (in case an item before it got deleted)
			if(position > 0 && getItem(position-1).equals(item)){
				position--;
			}else{
				// search for the right position by looping in the list
				position = items.indexOf(item);
				if(position < 0){
					// update the data when the item could not be found
					notifyDataSetChanged();
				}
			}
		}
		return position;
	}

	// selection handling

	public boolean isSelectionMode(){
		return selectionMode;
	}

	/**
	 * Enters or leaves the selection mode.
	 * When leaving the selection mode, the previous item selection will be discarded.
	 *
	 * @param selectionMode true to enter the selection mode
	 */
	public void setSelectionMode(boolean selectionMode){
		if(selectionMode != this.selectionMode){
			this.selectionMode = selectionMode;
			// Only leaving the mode clears the flags. Entering keeps any flags set earlier through
			// setSelected.
			if(!selectionMode){
				selectedPositions.clear();
			}
			notifyDataSetChanged();
		}
	}

	/**
	 * Toggle the selected state of the item at the given position
	 *
	 * @param position the position to toggle the selected state at
	 */
	public void toggleSelection(int position){
		setSelected(position, !selectedPositions.get(position, false));
	}

	/**
	 * Updates the selected state of the item at the given position
	 *
	 * @param position the position to update the state at
	 * @param selected the new selected state
	 */
	public void setSelected(int position, boolean selected){
		boolean oldState = selectedPositions.get(position, false);
		// The value is stored even when unchanged, but a refresh happens only when the state
		// actually changes.
		selectedPositions.put(position, selected);
		if(oldState != selected){
			notifyDataSetChanged();
		}
	}

	/**
	 * Checks whether the item at the given position is currently in a selected state
	 *
	 * @param position the position to check the selected state for
	 * @return true, if the item at the position is selected
	 */
	public boolean isSelected(int position){
		return selectedPositions.get(position, false);
	}

	/**
	 * Returns a list of the positions of all currently selected items
	 *
	 * @return list of currently selected positions
	 */
	public List<Integer> getSelectedPositions(){
		List<Integer> selectedPositions = new ArrayList<>();
		// SparseBooleanArray keeps its keys sorted, so the result is in ascending order. Entries
		// toggled back to false are skipped.
		for(int i = 0; this.selectedPositions.size() > i; i++){
			if(this.selectedPositions.valueAt(i)){
				selectedPositions.add(this.selectedPositions.keyAt(i));
			}
		}
		return selectedPositions;
	}

	/**
	 * Registers its click handlers in the constructor, so every holder must be built with its
	 * adapter. The item set on bind is passed back to the adapter to find the row again.
	 */
	public static class ItemHolder<I> extends RecyclerView.ViewHolder{

		private I item;

		public ItemHolder(final View view, final SelectableAdapter<I, ?> adapter){
			super(view);
			view.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v){
					adapter.handleClick(v, getAdapterPosition(), item);
				}
			});
			view.setOnLongClickListener(new View.OnLongClickListener(){
				@Override
				public boolean onLongClick(View v){
					return adapter.handleLongClick(v, getAdapterPosition(), item);
				}
			});
		}

		public void setItem(I item){
			this.item = item;
		}

		protected I getItem(){
			return item;
		}

	}

}
