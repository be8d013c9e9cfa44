/*
 * JUNG's multi-vertex pick state extended with a set of vertices that cannot be picked. A pick
 * request for such a vertex is handled as a deselection. Item events fire only when a vertex's
 * picked membership actually changes.
 */
package bit.lsi.sar.nsg.pathbuilder.transformers;

import bit.lsi.sar.nsg.NSG;

import edu.uci.ics.jung.visualization.picking.MultiPickedState;

import java.awt.event.ItemEvent;
import java.util.HashSet;

public class MutablePickedState extends MultiPickedState<NSG.NSGVertex> {

    private HashSet<NSG.NSGVertex> notPickable = new HashSet<NSG.NSGVertex>();

    @Override
    public boolean pick(NSG.NSGVertex v, boolean state) {
        boolean prior_state = picked.contains(v);

        // A non-pickable vertex falls through to the else branch, so asking to pick it removes it
        // and fires DESELECTED if it was picked.
        if (state && isPickable(v)) {
            picked.add(v);
            if (prior_state == false) {
                fireItemStateChanged(new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, v, ItemEvent.SELECTED));
            }
        }
        else {
            picked.remove(v);
            if (prior_state == true) {
                fireItemStateChanged(new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, v, ItemEvent.DESELECTED));
            }
        }
        return prior_state;
    }
    
    /**
     * Returns whether v was previously not pickable, which is the inverse of the state argument's
     * sense. Making a vertex unpickable leaves it picked if it already was.
     */
    public boolean setPickable(NSG.NSGVertex v, boolean state) {
        boolean priorState = notPickable.contains(v); 
        if (state)
            notPickable.remove(v);
        else notPickable.add(v);
        return priorState;
    }
    
    public void setAllPickable() {
        notPickable.clear();
    }

    public boolean isPickable(NSG.NSGVertex v) {
        return !notPickable.contains(v);
    }
}
