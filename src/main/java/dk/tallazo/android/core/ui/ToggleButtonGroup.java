package dk.tallazo.android.core.ui;

import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * A group of ToggleButtons, where only one checked at a time 
 * 
 */
public class ToggleButtonGroup<T extends CompoundButton> implements OnCheckedChangeListener, Iterable<T> {
	
	protected ArrayList<T> buttonList = new ArrayList<T>();
	protected OnCheckedChangeListener listener;
	/**
	 * This is 0 until a button gets checked or uncheckAll runs. Until then getCheckedButton
	 * returns the first button, if there is one.
	 */
	protected int checkedIndex;
	
	/**
	 * Adds a new ToggleButton to the group.
	 * 
	 * @param button The ToggleButton to add.
	 */
	public void addToggleButton(T button) {
		buttonList.add(button);
		// The group replaces any listener the button had. Callers get the callbacks through the
		// group's setOnCheckedChangeListener.
		button.setOnCheckedChangeListener(this);
	}
	
	/**
	 * Add a ToggleButton at a position specified
	 * 
	 * @param button The ToggleButton to add.
	 * @param pos The position to insert the ToggleButton at.
	 */
	public void addToggleButtonAtPosition(T button, int pos) {
		buttonList.add(pos, button);
		T shifted = getButtonAtIndex(checkedIndex + 1);
		if (pos <= checkedIndex && shifted != null && shifted.isChecked())
			checkedIndex++;
		button.setOnCheckedChangeListener(this);
	}
	
	
	
	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		this.listener = listener;
	}
	
	/**
	 * @return The ToggleButton at index, or null if the index is out of bounds.
	 */
	public T getButtonAtIndex(int index) {
		return (index >= 0 && index < buttonList.size() ) ? buttonList.get(index) : null;
	}
	
	/**
	 * @return The first ToggleButton with the tag,
	 * or null if no such ToggleButton is found in the group.
	 */
	public T getButtonByTag(Object tag) {
		if(tag != null && buttonList.size() > 0) {
			for (T btn : buttonList) {
				if (tag.equals(btn.getTag())) {
					return btn;
				}
			}
		}
		return null;
	}
	
	@Override
	public Iterator<T> iterator() {
		return buttonList.iterator();
	}
	
	public int getButtonCount() {
		return buttonList.size();
	}


	/**
	 * Remove the ToggleButton passed.
	 * 
	 * @return True if button removed successfully, false otherwise. 
	 */
	public boolean removeButton(T button) {
		if(button != null)
			button.setOnCheckedChangeListener(null);
		boolean result = buttonList.remove(button);
		// Any successful removal unchecks every button, so checkedIndex never points at a shifted
		// position.
		if(result)
			uncheckAll();
		return result;
	}


	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only a button becoming checked matters. Unchecking the others calls back into this
		// method with isChecked false, and that call is ignored.
		if (isChecked) {
			int i = 0;
			for (T button : buttonList) {
				// When called with null from uncheckAll, no button matches. All buttons are
				// unchecked and made clickable, and checkedIndex stays -1.
				if (button.equals(buttonView)) {
					// The checked button stops being clickable, so tapping it again cannot uncheck
					// it.
					button.setClickable(false);
					if (listener != null) {
	                	// The group listener fires before checkedIndex is updated. Reading
	                	// getCheckedIndex inside it gives the previous index.
	                	listener.onCheckedChanged(button, true);
					}
					checkedIndex = i;
				} else {
					button.setClickable(true);
	                button.setChecked(false);
				}
				i++;
			}	
		}
	}

	/**
	 * @return The index of the specified ToggleButton, or -1 if that ToggleButton is not in this group
	 */
	public int indexOf(T button) {
		return buttonList.indexOf(button);
	}
	
	/**
	 * @return The ToggleButton that is checked, or null
	 */
	public CompoundButton getCheckedButton() {
		return getButtonAtIndex(checkedIndex);
	}
	
	/**
	 * @return The index of the checked button, or -1 after all were unchecked
	 */
	public int getCheckedIndex() {
		return checkedIndex;
	}
	
	/**
	 * Checks the ToggleButton at index. If the index is -1,
	 * it resets to that no button is checked; other out of bounds indexes are ignored.
	 * 
	 * @param index The index of the ToggleButton to check.
	 */
	public void setCheckedIndex(int index) {
		if(index >= 0 && index < buttonList.size()) {
			buttonList.get(index).setChecked(true);
		} else if (index == -1) {
			uncheckAll();
		}
	}
	
	
	/**
	 *  Sets all ToggleButtons to unchecked.
	 *  Method should be called by owner of this, if all should be unchecked
	 */
	public void uncheckAll() {
		checkedIndex = -1;
		onCheckedChanged(null, true);
	}
	
	
	/**
	 * Removes the ToggleButton at specified index.
	 */
	public void removeButtonAtIndex(int i) {
		// A bad index throws IndexOutOfBoundsException before anything changes.
		buttonList.get(i).setOnCheckedChangeListener(null);
		buttonList.remove(i);
		uncheckAll();
	}

	/**
	 * Removes all ToggleButtons from this group.
	 */
	public void removeAllButtons() {
		for (T button : buttonList)
			button.setOnCheckedChangeListener(null);
		buttonList.clear();
		checkedIndex = -1;
	}


	
}
