/*
 * Manages a row of rectangular slots and the chips that belong to them. placeChip and
 * bringBackAllChips move chips into slots, either a chip's fixed slot or the nearest free one.
 * When autoPlace is on, onChipDragged makes room under a dragged chip by shifting neighbouring
 * chips toward the closest free slot. Occupancy is held twice, in each slot's free flag and in
 * each chip's slot reference, and fixed-slot chips never mark their slot busy.
 */
package com.quarotix.android.enumerados.enumeradosGame;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.DelayAction;
import com.badlogic.gdx.scenes.scene2d.actions.RemoveActorAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.utils.Array;

import java.util.ArrayList;

public class ChipBank extends Actor {

	/**
	 * When true, onChipDragged rearranges chips while one is dragged over the slot row.
	 */
	Boolean autoPlace = false;
	
    private Array<GameChip> ownedGameChips;
    private Array<ChipBankSlot> slots;
    
    public ChipBank() {
    	ownedGameChips = new Array<GameChip>();  
    	slots = new Array<ChipBankSlot>();
    }  
    
    /**
     * Returns the live array; removeDuplicatedChipsOnSlots and unManageChipsOnBoard clear it and
     * swap in a new one, so a reference held from here ends up empty.
     */
    public Array<GameChip> getChips() {
    	return ownedGameChips;
    }
    
    public void addSlot(Rectangle R) {
    	slots.add(new ChipBankSlot(R));
    }
    
    public Array<ChipBankSlot> getSlots() {
    	return slots;
    }

    public int getSlotsNum() {
    	return slots.size;
    }
    
    public Boolean getAutoPlace() {
    	return autoPlace;
    }
    
    public void setAutoPlace(Boolean value) {
    	autoPlace = value;
    }
    
    public Boolean placeChip(GameChip chip) {
    	return placeChip(chip, 0.4f);
    }
    
    /**
     * Returns false only when no slot is found; in that case the chip is still registered and has
     * already been taken off the board.
     */
    public Boolean placeChip(GameChip chip, float transitionTime) {
    	if (!ownedGameChips.contains(chip, false)) {
    		ownedGameChips.add(chip); 
    		chip.setChipBank(this);
    	}
		
		if (chip.getStatus() == GameChip.GameChipStatus.ON_BOARD)  {
			chip.takeFromBoard();
		}
    	
		Boolean placed;
		
		ChipBankSlot slot = null;
		
		// A negative fixed slot means the slot is chosen by position; any other value is used
		// directly as an index into slots.
		int fixedSlot = chip.getFixedSlot();
		if (fixedSlot > -1) {
			slot = slots.get(fixedSlot);
		}
		else {
	    	// Get free slot that best fits this chip!
			double chipX = chip.getX();
			double chipY = chip.getY();
	    	// Picks the nearest free slot by straight-line distance between the lower-left
	    	// corners. A chip at (100,50) with free slots at (90,50) and (150,50) gets distances
	    	// 10 and 50, so it takes the first; on equal distances the earlier slot wins.
	    	double distance = 10000000;
	    	for (int i = 0; i< slots.size; i++) {
	    		ChipBankSlot currentSlot = slots.get(i);
	    		if (currentSlot.getFree()) {
	    			double newDistance = Math.sqrt((currentSlot.getBounds().x - chipX)*(currentSlot.getBounds().x - chipX)+
	    									      (currentSlot.getBounds().y - chipY)*(currentSlot.getBounds().y - chipY));
	    			if (newDistance<distance) {
	    				distance = newDistance;
	    				slot = currentSlot;
	    			}	    				
	    		}
	    	}
		}
    	
    	if (slot == null) {
    		Gdx.app.log("No free slots!", getClass().getSimpleName());	
    		
    		placed = false;
    	}
    	else {
    		chip.freeCell();
    		if (fixedSlot < 0) {
    			// We do not need to mark as busy in case we are a chip with a fixed slot. This could cause more than 
    			// one chip to get on any given slot
    			slot.setFree(false);
    		}
    		// Slot and status change now, while the chip animates its position and scale over
    		// transitionTime seconds.
    		chip.setSlot(slot);
    		chip.setStatus(GameChip.GameChipStatus.ON_BANK);
    		chip.moveTo(slot.getBounds(), transitionTime);    	
    		chip.scaleTo(1, transitionTime);   
    		
    		placed = true;
    	}
    	
    	return placed;
    	
    }
    
    /**
     * Registers the chip without setting its bank reference or slot, unlike placeChip; a chip that
     * is already owned is only logged.
     */
    public void addChip(GameChip chip) {
    	// Check if preexistent
    	if (ownedGameChips.contains(chip, false)) {
    		Gdx.app.log("GameChip already there!", getClass().getSimpleName());	
    	}
    	else {
    		// Add it!
    		ownedGameChips.add(chip);
    	}
    }
    
    public void bringBackAllChips() {
    	bringBackAllChips(false);
    }
    
    /**
     * Only chips currently on the board are moved; immediatelly passes a transition time of 0
     * instead of 0.4 seconds.
     */
    public void bringBackAllChips(Boolean immediatelly) {
    	GameChip chip;
    	for (int i=0; i< ownedGameChips.size; i++) {
    		chip = ownedGameChips.get(i);
    		if (chip.getStatus() == GameChip.GameChipStatus.ON_BOARD) {
    			if (immediatelly == false) {
    				// This place chip functions by itself looking for available slots
    				placeChip(chip);
    			}
    			else {
    				placeChip(chip, 0);
    			}
    		}
    	}
    	
    	// Fixed-slot chips can land on a slot another chip already holds, so duplicates are pruned
    	// once every chip has been placed.
    	removeDuplicatedChipsOnSlots();
    }
    
    public void removeDuplicatedChipsOnSlots() {
    	Array<GameChip> newOwnedGameChips = new Array<GameChip>();
    	// Local list of slots already claimed, shadowing the field; the first owned chip found for
    	// a slot keeps it.
    	Array<ChipBankSlot> slots = new Array<ChipBankSlot>();
    	
    	for (GameChip chip : ownedGameChips) {
    		// A later on-bank chip whose slot was recorded by an earlier kept chip, whether that
    		// chip is on the bank or not, is dropped from ownership and removed from the stage
    		// after 0.5 seconds.
    		if (chip.getStatus() == GameChip.GameChipStatus.ON_BANK && slots.contains(chip.getSlot(), false)) {
        		DelayAction delayAction = new DelayAction();
        		delayAction.setDuration(0.5f);
        		
        		RemoveActorAction removeAction = new RemoveActorAction();
        		
        		SequenceAction sequence = new SequenceAction();
        		sequence.addAction(delayAction);
        		sequence.addAction(removeAction);
        		
        		chip.addAction(sequence);
    		}
    		else {
    			slots.add(chip.getSlot());
    			newOwnedGameChips.add(chip);
    		}
    	}
    	
    	ownedGameChips.clear();
    	ownedGameChips = newOwnedGameChips;
    }
    
    /**
     * Clears the bank reference of on-board chips and drops them from ownership; their slots keep
     * their free flags as they are.
     */
    public void unManageChipsOnBoard() {
    	Array<GameChip> newOwnedGameChips = new Array<GameChip>();
    	
    	for (GameChip chip : ownedGameChips) {
    		if (chip.getStatus() == GameChip.GameChipStatus.ON_BOARD) {
    			chip.setChipBank(null);
    		}
    		else {
    			newOwnedGameChips.add(chip);
    		}
    	}
    	
    	ownedGameChips.clear();
    	ownedGameChips = newOwnedGameChips;
    }
    
    /**
     * An empty bank counts as all on bank.
     */
    public Boolean areAllChipsOnBank() {
    	Boolean allOnBank = true;
    	for (GameChip chip : ownedGameChips) {
    		if (chip.getStatus() != GameChip.GameChipStatus.ON_BANK) {
    			allOnBank = false;
    			break;
    		}
    	}
    	
    	return allOnBank;
    }
    
    // Return values of the chips currently on the bank
    public ArrayList<Integer> getChipsOnBankValues() {
    	ArrayList<Integer> chipsOnBankValues = new ArrayList<Integer>();
    	for (GameChip chip : ownedGameChips) {
    		if (chip.getStatus() == GameChip.GameChipStatus.ON_BANK) {
    			// For any given chip, if it's a joker value will be its previous card number (i.e. 3) while if not, its card number (i.e. 4)
    			if (chip.isJoker()) {
    				chipsOnBankValues.add(chip.getPreJokerType().getValue());
    			}
    			else {
    				chipsOnBankValues.add(chip.getType().getValue());
    			}
    		}
    	}
    	
    	return chipsOnBankValues;
    }

    /**
     * Resets only the stage, the ownership list and every slot's free flag; the chips keep their
     * own bank and slot references.
     */
    public void wipeAllChips() {
    	// Remove all chips from stage
        GameChip chip;
    	for (int i=0; i< ownedGameChips.size; i++) {
    		chip = ownedGameChips.get(i);
    		chip.remove();
    	}
    	
    	// Empty the array
    	ownedGameChips.clear();
    	
    	// Free all slots
    	for (ChipBankSlot slot : slots) {
    		slot.setFree(true);
    	}
    } 
    
    /**
     * Mutates each slot's rectangle in place and snaps the on-bank chips in that slot to the new
     * position without animation.
     */
    public void changeSlotsY(float newY) {
    	for (ChipBankSlot slot : slots) {
    		Rectangle bounds = slot.getBounds();
    		bounds.y = newY;
    		slot.setBounds(bounds);
    		for (GameChip chip : ownedGameChips) {
    			if (chip.getStatus() == GameChip.GameChipStatus.ON_BANK && chip.getSlot() == slot) {
    				chip.setPosition(bounds.x, bounds.y);
    			}
    		}
    	}
    }
    
    /**
     * Compares getType values, not the pre-joker values used by getChipsOnBankValues; ties keep
     * the first owned chip, and an empty bank returns null.
     */
    public GameChip getLowestChip() {
    	GameChip lowestChip = null;
    	int lowestValue = Integer.MAX_VALUE;
    	
    	for (GameChip chip : ownedGameChips) {
    		int chipValue = chip.getType().getValue();
    		if (chipValue <  lowestValue) {
    			lowestValue = chipValue;
    			lowestChip = chip;
    		}
    	}
    	
    	return lowestChip;
    }
    
    public void removeAllJokers() {
    	for (GameChip chip : ownedGameChips) {
    		if (chip.isJoker()) {
    			chip.makeJoker(false);
    		}
    	}
    }
    
    public void deactivateAllChips() {
        for (GameChip chip : ownedGameChips) {
        	chip.setTouchable(Touchable.disabled);
        }
    }

    public void onChipDragged(GameChip chip, float X, float Y) {
    	// Acts only while Y lies within the vertical span of slot 0, so the slots are expected to
    	// share one row and at least one slot must exist.
    	if (autoPlace && Y >= slots.get(0).getBounds().y && Y <= slots.get(0).getBounds().y + slots.get(0).getBounds().height)
    	{
    		// Nothing moves while the chip is still over its own slot or while the point is over a
    		// free slot.
    		if (chip.getSlot() == null || !chip.getSlot().getBounds().contains(X, Y)) {
	    		ChipBankSlot targetSlot = getSlotAt(X, Y);
	    		if (targetSlot != null)
		    	{
		    		if (!targetSlot.getFree())
		    		{
		    			// Free previous slot
		    			if (chip.getSlot() != null) {
		    				chip.getSlot().setFree(true);
		    			}
		    			// The chip's old slot is freed before the search, so a chip coming from
		    			// the bank always leaves at least one free slot to shift into.
		    			chip.setSlot(null);
		    			
		    			// Chips are shifted left if center of chip is left to center of slot, right otherwise
	  				  	Boolean leftPreferred = (chip.getX()+chip.getWidth()/2) < (targetSlot.getBounds().x+targetSlot.getBounds().width/2);
		    			int targetIndex = slots.indexOf(targetSlot, true);
		    			// The value 10000 marks that no free slot exists on that side, which makes
		    			// that side's distance large so the other side wins.
		    			int leftMost = 10000;
		    			int rightMost = 10000;
		    			
		    			// Look for leftmost free cell
		    			for (int left = targetIndex-1; left>-1; left--) {
		    				if (slots.get(left).getFree()) {
		    					leftMost = left;
		    					break;
		    				}
		    			}
		    			
		    			// Look for rightmost free cell
	    				for (int right = targetIndex+1; right<slots.size; right++) {
	    					if (slots.get(right).getFree()) {
	    						rightMost = right;
		    					break;
		    				}
	    				}
	    				
	    				// When neither side has a free slot, both distances are equal and neither
	    				// loop moves a chip: the left loop never starts, and the right loop finds
	    				// no chip at index 9999.
	    				int leftDistance = Math.abs(targetIndex - leftMost);
	    				int rightDistance = Math.abs(targetIndex - rightMost); 
	    				
	    				// Example: with five slots, target 2, and free slots 0 and 4, both
	    				// distances are 2. If the chip's centre is left of slot 2's centre, the
	    				// chip in slot 1 moves to slot 0 and the chip in slot 2 moves to slot 1,
	    				// which frees slot 2.
	    				if (leftDistance < rightDistance || (leftDistance == rightDistance && leftPreferred)) {
	    					// Shift left
	    					// Move chips one slot left
	    	    			GameChip targetChip;
	    	    			ChipBankSlot newSlot;
	    	    			// The walk stops at the first slot in the chain that holds no chip.
	    	    			for (int i = leftMost; i<targetIndex; i++) {
	    	    				targetChip = getChipAtSlot(i+1);
	    	    				newSlot = slots.get(i);
	    	    				if (targetChip != null) {
		    	    				targetChip.finishAllTransitions();
		    	    				targetChip.getSlot().setFree(true);
		    	    				newSlot.setFree(false);
		    	    				targetChip.setSlot(newSlot);
		    	    				targetChip.setStatus(GameChip.GameChipStatus.ON_BANK);    	    			
		    		    			targetChip.moveTo(newSlot.getBounds(), 0.2f);
		    		    			targetChip.scaleTo(1, 0.2f);
	    	    				}
	    	    				else {
	    	    					break;
	    	    				}
	    	    			}    					
	    				}
	    				else if (rightDistance < leftDistance || (leftDistance == rightDistance && !leftPreferred)) {
	    					// Shift right
	    					// Move chips one slot right
	    	    			GameChip targetChip;
	    	    			ChipBankSlot newSlot;
	    	    			// Mirrors the left shift, walking down from rightMost so that each
	    	    			// chip moves into the slot just vacated to its right.
	    	    			for (int i = rightMost; i>targetIndex; i--) {
	    	    				targetChip = getChipAtSlot(i-1);
	    	    				newSlot = slots.get(i);   	    				
	    	    				if (targetChip != null) {
		    	    				targetChip.finishAllTransitions();
		    	    				targetChip.getSlot().setFree(true);
		    	    				newSlot.setFree(false);
		    	    				targetChip.setSlot(newSlot);
		    	    				targetChip.setStatus(GameChip.GameChipStatus.ON_BANK);    	    			
		    		    			targetChip.moveTo(newSlot.getBounds(), 0.2f);
		    		    			targetChip.scaleTo(1, 0.2f);
	    	    				}
	    	    				else {
	    	    					break;
	    	    				}
	    	    			}    		
	    				}
		    		}    			
		    	}
    		}
    	}
    }
    
    /**
     * Finds the owned chip whose slot is the slot at index; returns null past the last slot or
     * when no chip holds that slot.
     */
    private GameChip getChipAtSlot(int index) {
    	GameChip targetChip=null;
    	if (index < slots.size) {
	    	for (GameChip ownedChip : ownedGameChips) {
	   			if (ownedChip.getSlot() == slots.get(index)) {
	   				targetChip  = ownedChip;
	   				break;
	   			}
	   		}    
    	}
    	
    	return targetChip;
    }
    
    /**
     * Returns the first slot whose rectangle contains the point, or null.
     */
    private ChipBankSlot getSlotAt(float X, float Y) {
    	ChipBankSlot slot;
    	for (int i = 0; i < slots.size; i++) {
    		slot = slots.get(i);
    		if (slot.getBounds().contains(X, Y)) {
    			return slot;
    		}
    	}
    	
    	return null;
    }
}
