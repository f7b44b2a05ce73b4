/*
 * Cycles one ImageView through the eight card drawables using the fragment's own Handler.
 * onCreateView shows the current card and posts the shuffle Runnable. The Runnable moves to the
 * next card and posts itself again, so the loop runs until stopRandomAnimation removes it.
 */
package com.quarotix.android.enumerados.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.quarotix.android.enumerados.R;

/**
 * Shuffles the bonus cards while a claimed card is on its way; stopRandomAnimation stops the
 * shuffle and closes the dialog.
 */
public class DialogRandomFragment extends DialogFragment {

	private static final int[] CARDS = {R.drawable.jugadamaestra, R.drawable.cambiarnumero, R.drawable.antidoto,
			R.drawable.doblarpuntos, R.drawable.tiempolimite, R.drawable.destruir, R.drawable.superbloqueo,
			R.drawable.robarpuntos};
	private static final long SHUFFLE_MILLIS = 150;

	private final Handler handler = new Handler();
	private ImageView ivCard;
	private int shown = 0;

	private final Runnable shuffle = new Runnable() {
		@Override
		public void run() {
			// The modulo wraps the index: with eight cards, shown 7 becomes 0, so the cards repeat
			// in the same order.
			shown = (shown + 1) % CARDS.length;
			ivCard.setImageResource(CARDS[shown]);
			handler.postDelayed(this, SHUFFLE_MILLIS);
		}
	};

	public DialogRandomFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = inflater.inflate(R.layout.fragment_dialog_random, container, false);
		ivCard = (ImageView) view.findViewById(R.id.iv_card);
		ivCard.setImageResource(CARDS[shown]);
		handler.postDelayed(shuffle, SHUFFLE_MILLIS);
		return view;
	}

	public void stopRandomAnimation() {
		handler.removeCallbacks(shuffle);
		// Dismissing with state loss allowed means a stop that arrives after the activity saved
		// its state does not throw.
		dismissAllowingStateLoss();
	}
}
