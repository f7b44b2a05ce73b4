/*
 * Lists the player's bonus cards, one row per card, with its name, quantity, description and
 * picture. Each getView inflates a fresh row, and a ViewHolder finds the views and fills them from
 * the Card at that position. Only when the adapter was built with fromGame do the use controls
 * turn on, for cards with a quantity above zero; a tap then reports the card's bonus type and
 * promotion id to the BonusCellListener.
 */
package com.quarotix.android.enumerados.adapters;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.quarotix.android.enumerados.R;
import com.quarotix.android.enumerados.entity.Card;
import com.quarotix.android.enumerados.utils.Utils;

public class BonusAdapter extends ArrayAdapter<String> {
	private final Activity activity;
	/**
	 * Sets the row count through ArrayAdapter; bonusList is read at the same positions, so it must
	 * be at least as long.
	 */
	private final String[] values;
	private BonusCellListener listener;
	private Card[] bonusList;
	/**
	 * True when the list is opened during a game; otherwise every card is shown but cannot be
	 * used.
	 */
	private final boolean fromGame;

	public BonusAdapter(Activity activity, String[] values,
			Card[] bonusList, boolean fromGame) {
		super(activity, R.layout.item_bonus_row, values);
		this.activity = activity;
		this.values = values;
		this.bonusList = bonusList;	
		this.fromGame = fromGame;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each call inflates a new row and ignores convertView, so no state from an earlier
		// position carries over; the holder is attached as the row's tag.
		ViewHolder holder = new ViewHolder();
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.item_bonus_row, parent,	false);
		rowView.setTag(holder);
		// bindViews must run before setData, which writes through the holder's view fields.
		holder.bindViews(rowView);
		holder.setData(position,rowView);  

		return rowView;

	}

	/**
	 * The position is captured when the row is bound; the card is looked up in bonusList when
	 * tapped, and the tap is dropped if no listener is set.
	 */
	private View.OnClickListener getBonusClickListener(final int position) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					Log.d("Position", String.valueOf(position));
					listener.onClickUseIt(bonusList[position].getBonus_type(),
							bonusList[position]
									.getPromotion_id());
				}
			}
		};
	}

	/**
	 * Enabled hides the grey overlay and turns on the row and its button; disabled shows the
	 * overlay and turns them off.
	 */
	private void setUseEnabled(boolean setEnabled, View rowView) {
		ImageView bonus = (ImageView) rowView
				.findViewById(R.id.iv_bonus_picture);
		View disabledLayer = rowView.findViewById(R.id.disabledLayer);
		Button button = (Button) rowView.findViewById(R.id.buttonUseIt);
		if (setEnabled) {
			button.setEnabled(true);
			disabledLayer.setVisibility(View.GONE);
			rowView.setEnabled(true);
		} else {
			rowView.setEnabled(false);
			button.setEnabled(false);
			disabledLayer.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Matches the card's display name case-insensitively against the pop_up_store_card strings and
	 * loads the matching drawable with Picasso. When no name matches, the ImageView keeps whatever
	 * the layout gave it.
	 */
	private void setBonusImage(String popUpCard, ImageView bonusImage) {
		if (popUpCard.equalsIgnoreCase(activity.getString(R.string.pop_up_store_card2) )) {
			Picasso.with(getContext()).load(R.drawable.antidoto).into(bonusImage);
		} else if (popUpCard.equalsIgnoreCase(activity.getString(R.string.pop_up_store_card3))) {
			Picasso.with(getContext()).load(R.drawable.doblarpuntos).into(bonusImage);
		} else if (popUpCard.equalsIgnoreCase(activity.getString(R.string.pop_up_store_card7))) {
			Picasso.with(getContext()).load(R.drawable.robarpuntos).into(bonusImage);
		} else if (popUpCard.equalsIgnoreCase(activity.getString(R.string.pop_up_store_card6))) {
			Picasso.with(getContext()).load(R.drawable.superbloqueo).into(bonusImage);
		} else if (popUpCard.equalsIgnoreCase(activity.getString(R.string.pop_up_store_card5))) {
			Picasso.with(getContext()).load(R.drawable.destruir).into(bonusImage);
		} else if (popUpCard.equalsIgnoreCase(activity.getString(R.string.pop_up_store_card0))) {
			Picasso.with(getContext()).load(R.drawable.jugadamaestra).into(bonusImage);
		} else if (popUpCard.equalsIgnoreCase(activity.getString(R.string.pop_up_store_card1))) {
			Picasso.with(getContext()).load(R.drawable.cambiarnumero).into(bonusImage);
		} else if (popUpCard.equalsIgnoreCase(activity.getString(R.string.pop_up_store_card4))) {
			Picasso.with(getContext()).load(R.drawable.tiempolimite).into(bonusImage);
		}
	}

	public interface BonusCellListener {
		void onClickArrow(LinearLayout bar, ImageButton arrow);
		/**
		 * Receives the card's bonus type and promotion id from the row that was tapped.
		 */
		void onClickUseIt(String bonus,int promoId);
	}

	public BonusCellListener getListener() {
		return listener;
	}

	public void setListener(BonusCellListener listener) {
		this.listener = listener;
	}

	/**
	 * Holds one row's views; setData needs a prior bindViews call on the same row.
	 */
	public class ViewHolder {
		
		TextView tvTitle;
		TextView tvDescription;
		TextView tvQuantity;
		LinearLayout btnUseIt;
		Button button;
		ImageView ivBonus;

		public void bindViews(View rootview){
			tvTitle = (TextView) rootview.findViewById(R.id.tv_bonus_title);
			tvDescription = (TextView) rootview.findViewById(R.id.tv_description);
			tvQuantity = (TextView) rootview
					.findViewById(R.id.tv_quantity);
			btnUseIt = (LinearLayout) rootview.findViewById(R.id.btnUseIt);
			button = (Button) rootview.findViewById(R.id.buttonUseIt);
			ivBonus = (ImageView) rootview
					.findViewById(R.id.iv_bonus_picture);

		}

		public void setTypeface(){
			this.tvTitle.setTypeface(Utils.getTypeface());
			this.tvDescription.setTypeface(Utils.getTypeface());
			this.tvQuantity.setTypeface(Utils.getTypeface());
			this.button.setTypeface(Utils.getTypeface());

		}

		public void setData(final int position, View rootView){

			// setting string
			Card bonus = bonusList[position];
			
			this.tvTitle.setText(Card.getCardName(bonus.getBonus_type(),getContext()));

			// A positive count is shown as text; zero or less hides the count instead.
			int quantity = bonus .getQuantity();
			if (quantity>0) {
				this.tvQuantity.setText(String.valueOf(bonus .getQuantity()));
			}else {
				this.tvQuantity.setVisibility(View.GONE);
				
			}

			this.tvDescription.setText(Card.getCardDescription(bonus.getBonus_type(),getContext()));
			// setting image
			setBonusImage(Card.getCardName(bonus.getBonus_type(),getContext()), this.ivBonus);
			
			// In a game, a card with quantity 0 gets a disabled button and row with the overlay
			// shown; its listeners are still attached, but Android does not deliver clicks to
			// disabled views. Outside a game, no listener is attached.
			if (fromGame){
				this.btnUseIt.setEnabled(quantity>0);
				this.button.setEnabled(quantity>0);
				setUseEnabled(quantity>0, rootView);
				final int positionFinal = position;
				this.btnUseIt.setOnClickListener(getBonusClickListener(positionFinal));
				this.button.setOnClickListener(getBonusClickListener(positionFinal));
			}else{
				this.btnUseIt.setEnabled(false);
				this.button.setEnabled(false);
				setUseEnabled(false, rootView);
			}
		}
	}
}
