/*
 * Shows the user's bonus cards in an expandable list, lets the user enter a promo code, and passes
 * both kinds of action to the hosting activity through BonusInterface. A promo code can be sent
 * with the Enter key or with the send button. Both paths strip spaces, ignore empty input, hide
 * the keyboard, pass the code on with is_used_code set to true, and clear the field. Once the
 * activity is created the fragment calls getBonuses. setBonuses then fills the list with an
 * adapter that calls back into onClickArrow and onClickUseIt. previousLinear and previousArrow
 * track the last tapped row, so opening one row collapses the previous one.
 */
package com.quarotix.android.enumerados.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quarotix.android.enumerados.R;
import com.quarotix.android.enumerados.adapters.BonusAdapter;
import com.quarotix.android.enumerados.entity.Card;
import com.quarotix.android.enumerados.utils.Utils;

public class BonusFragment extends Fragment implements BonusAdapter.BonusCellListener {

    private ListView lvBonus;
    public ImageView ivBanner;
    private EditText etPromoCode;
    private BonusInterface listener;
    private LinearLayout previousLinear;
    private ImageButton previousArrow;
    private TextView tvInstruction;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_bonus, container,
                false);

        lvBonus = (ListView) view.findViewById(R.id.lv_bonus);
        ivBanner = (ImageView) view.findViewById(R.id.iv_banner);
        etPromoCode = (EditText) view.findViewById(R.id.et_promo_code);
        etPromoCode.setTypeface(Utils.getTypeface());

        tvInstruction = (TextView) view.findViewById(R.id.bonusInstructions);
        tvInstruction.setTypeface(Utils.getTypeface("condensed"));

        etPromoCode.setOnKeyListener(new EditText.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down half of Enter is handled, so one press sends once instead of
                // twice. Returning true consumes Enter even when nothing is sent, so the field
                // never receives it.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER))
                {
                    // replaceAll removes every space, inner ones included, so " AB 12 " becomes
                    // "AB12". Input made only of spaces becomes empty, is ignored, and the field
                    // is left as typed.
                    String promoCode = etPromoCode.getText().toString().replaceAll(" ", "");
                    if(promoCode.length() > 0 && listener != null){
                        Utils.hideKeyboard(getActivity());
                        listener.getPromoCode(promoCode, true);
                        etPromoCode.setText("");
                    }
                    return true;
                }
                return false;
            }
        });

        // Repeats the Enter handler's steps so both paths behave alike; a change to one should be
        // copied to the other.
        view.findViewById(R.id.bonusSend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String promoCode = etPromoCode.getText().toString().replaceAll(" ", "");
                if(promoCode.length() > 0 && listener != null){
                    Utils.hideKeyboard(getActivity());
                    listener.getPromoCode(promoCode, true);
                    etPromoCode.setText("");
                }
            }
        });

        // The handlers above read listener when they fire, not when they are created, so assigning
        // it after them is soon enough. The cast fails unless the activity implements
        // BonusInterface.
        listener = (BonusInterface) getActivity();

        return view;
    }

    public void showInstructions(Boolean shouldShow){
        if(shouldShow){
            tvInstruction.setVisibility(View.VISIBLE);
        } else {
            tvInstruction.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Requests the bonus list once the host activity exists; the cards arrive later through
        // setBonuses.
        listener.getBonuses();
    }

    /**
     * values[i] holds the bonus type of card_list[i], and fromGame is passed to the adapter
     * unchanged. Each call builds a new adapter that replaces the previous one.
     */
    public void setBonuses(Card[] card_list, boolean fromGame){
        String[] values = new String[card_list.length]; // this is an array of strings with
        // the titles of bonuses
        for(int i = 0; i < card_list.length; i++){
            values[i] = card_list[i].getBonus_type();
        }
        final BonusAdapter adapter = new BonusAdapter(getActivity(), values, card_list, fromGame);
        adapter.notifyDataSetInvalidated();
        adapter.setListener(this);
        lvBonus.setAdapter(adapter);
    }

    @Override
    public void onClickArrow(LinearLayout llDescription, ImageButton ibArrow) {
        // Same single-open behaviour as the achievements list: toggle the tapped row, then hide
        // the panel and reset the arrow of a different row tapped before.
        if (llDescription.getVisibility() == View.GONE) {
            llDescription.setVisibility(View.VISIBLE);
            ibArrow.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.icn_up));
        } else {
            llDescription.setVisibility(View.GONE);
            ibArrow.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.icn_down));
        }

        if(previousLinear != null && !previousLinear.equals(llDescription)){
            previousLinear.setVisibility(View.GONE);
        }

        if(previousArrow != null && !previousArrow.equals(ibArrow)) {
            previousArrow.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.icn_down));
        }

        previousLinear = llDescription;
        previousArrow = ibArrow;
    }

    @Override
    public void onClickUseIt(String bonus_type, int user_promo_id) {
        // Passes the card's bonus type and user_promo_id to the host only when a listener is
        // attached.
        if(listener != null){
            listener.useBonus(bonus_type, user_promo_id);
        }
    }

    public interface BonusInterface{
        void getBonuses();
        void getPromoCode(String promo_code, boolean is_used_code);
        void useBonus(String bonus_name, int user_promo_id);
    }
}
