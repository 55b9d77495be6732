/*
 * Dial pad screen that builds a number from key presses, shows the call rate for it and the
 * account balance, and starts a call. One shared request service sends two kinds of reply to
 * requestCompleted: the balance, asked for once each time the view is created, and a rate for each
 * number. requestCompleted tells them apart by the first character of the reply. Each key press
 * appends the first character of the key's label, and from six characters on it asks for a new
 * rate. The delete key removes one character and clears the rate once the number drops below six.
 * A tone generator made with each view plays the key sound and is released in onDestroyView.
 */
package com.bellarix.wesyexpress.UI.Home.DialPad;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.volley.VolleyError;
import com.bellarix.wesyexpress.API.RequestService;
import com.bellarix.wesyexpress.R;
import com.bellarix.wesyexpress.UI.Base.BaseFragment;
import com.bellarix.wesyexpress.UI.Calls.AudioCallActivity;
import com.bellarix.wesyexpress.Utilites.Interfaces.RequestsListener;
import com.bellarix.wesyexpress.Utilites.Tools;
import com.bellarix.wesyexpress.Utilites.UserProfile;

import org.json.JSONException;
import org.json.JSONObject;

public class DialPadFragment extends BaseFragment implements RequestsListener<String>, View.OnClickListener {
    // global
    private TextView numberTextView, priceTextView, balanceTextView;
    /**
     * Shared instance; this fragment registers itself as the listener, so both kinds of reply come
     * back here.
     */
    private RequestService requestService;
    private ToneGenerator mToneGenerator;
    private ImageView mCallBtn, mDeleteBtn;

    public DialPadFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dial_pad, container, false);

        numberTextView = view.findViewById(R.id.dialpad_tv_number);
        priceTextView = view.findViewById(R.id.dialpad_tv_price);
        balanceTextView = view.findViewById(R.id.dialpad_tv_balance);
        mCallBtn = view.findViewById(R.id.dialpad_iv_call);
        mDeleteBtn = view.findViewById(R.id.dialpad_iv_delete);

        initializeNumPadViews(view);

        requestService = RequestService.shared(requireContext());
        // Set before getBalance is called, so that reply is routed to requestCompleted.
        requestService.setRequestsListener(this);
        // user profile instance
        UserProfile userProfile = UserProfile.shared(requireContext());
        requestService.getBalance(userProfile.getUser().getBalance_link());

        int currentVolume = ((AudioManager) requireActivity().getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_RING);
        // The tone volume is the current ring volume times 14, so a ring volume of 5 gives 70; it
        // is measured on the ring stream but played on the music stream.
        mToneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, 14 * currentVolume);

        return view;
    }

    @Override
    public void onDestroyView() {
        // Each view makes its own tone generator, so it is released with the view.
        mToneGenerator.release();
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mDeleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playKeypadTone();

                String shortNumber;
                // On an empty number only the tone plays.
                if(!numberTextView.getText().toString().isEmpty()) {
                    String number = numberTextView.getText().toString();
                    shortNumber = number.substring(0, number.length() - 1);
                    numberTextView.setText(shortNumber);
                    // number is the length before deleting, so removing the sixth character, as
                    // "123456" to "12345", clears the rate, since rates are requested only from
                    // six characters.
                    if(number.length() <= 6) {
                        priceTextView.setText("");
                    }
                }
            }
        });

        mCallBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playKeypadTone();
                String phoneNumber = numberTextView.getText().toString();
                // An empty number opens no call; the number is passed exactly as typed, including
                // any star or hash.
                if(!phoneNumber.isEmpty()) {
                    Bundle args = new Bundle();
                    args.putString("phone_key", phoneNumber);

                    Intent call = new Intent(requireActivity(), AudioCallActivity.class);
                    call.putExtras(args);
                    requireContext().startActivity(call);
                }
            }
        });
    }

    private void initializeNumPadViews(View view){
        TextView btnOne = view.findViewById(R.id.dialpad_btn_one);
        setupDialPadButton(btnOne);

        TextView btnTwo = view.findViewById(R.id.dialpad_btn_two);
        setupDialPadButton(btnTwo);

        TextView btnThree = view.findViewById(R.id.dialpad_btn_three);
        setupDialPadButton(btnThree);

        TextView btnFour = view.findViewById(R.id.dialpad_btn_four);
        setupDialPadButton(btnFour);

        TextView btnFive = view.findViewById(R.id.dialpad_btn_five);
        setupDialPadButton(btnFive);

        TextView btnSix = view.findViewById(R.id.dialpad_btn_six);
        setupDialPadButton(btnSix);

        TextView btnSeven = view.findViewById(R.id.dialpad_btn_seven);
        setupDialPadButton(btnSeven);

        TextView btnEight = view.findViewById(R.id.dialpad_btn_eight);
        setupDialPadButton(btnEight);

        TextView btnNine = view.findViewById(R.id.dialpad_btn_nine);
        setupDialPadButton(btnNine);

        TextView btnZero = view.findViewById(R.id.dialpad_btn_zero);
        setupDialPadButton(btnZero);

        TextView btnStar = view.findViewById(R.id.dialpad_btn_star);
        setupDialPadButton(btnStar);

        TextView btnHashtag = view.findViewById(R.id.dialpad_btn_hashtag);
        setupDialPadButton(btnHashtag);
    }

    private void setupDialPadButton(TextView btn) {
        Spannable WordtoSpan = new SpannableString(btn.getText());
        // Enlarges only the first character, 2.2 times; the label must not be empty, and
        // numbersAction dials that same first character.
        WordtoSpan.setSpan(new RelativeSizeSpan(2.2f), 0, 1, 0);

        // All twelve keys share the fragment's onClick, which passes the view on to numbersAction.
        btn.setOnClickListener(this);
        btn.setText(WordtoSpan);
    }

  //Numbers buttons Actions
    public void numbersAction(View view) {
        TextView tV = (TextView) view;
        String number = numberTextView.getText().toString();
        number += tV.getText().charAt(0);
        numberTextView.setText(number);
        // Each press at six or more characters sends a new request, and its reply overwrites the
        // shown rate.
        if(number.length() >= 6) {
            requestService.callPriceRequest(number);
        }

        playKeypadTone();
    }

    private void playKeypadTone() {
        // Stopping first lets a quick second press restart the tone; every key plays the same DTMF
        // tone for 100 ms.
        mToneGenerator.stopTone();
        mToneGenerator.startTone(ToneGenerator.TONE_DTMF_1, 100);
    }

  // fetching data result
    @Override
    public void requestStarted() {
    }

    @Override
    public void requestCompleted(String result) {
        // check if balance
        if(Character.isDigit(result.charAt(0))) {
            try {
                double balance = Double.parseDouble(result);
                // Two decimals, so a reply of "12.3456" shows as "12.35".
                String formattedBalance = String.format("%.2f", balance);
                balanceTextView.setText(formattedBalance);
            } catch (Exception e) {
                Tools.print(e.getMessage());
                showMessage("Balance wrong!", Toast.LENGTH_SHORT);
            }
        } else {
            try {
                JSONObject jsonObject = new JSONObject(result);
                // Expects an object "cr" holding the rate under "r" and the currency under "d"; a
                // missing key throws JSONException and shows the error toast.
                JSONObject callRateObject = jsonObject.getJSONObject("cr");
                double shownRate = callRateObject.getDouble("r");

                String currency = callRateObject.getString("d");
                // A rate of -1 leaves the previous price text in place.
                if(shownRate != -1) {
                    String formattedCallPrice = String.format("%.2f", shownRate);
                    priceTextView.setText(formattedCallPrice + " " + currency);
                }
            } catch (JSONException err) {
                Tools.print(err.getMessage());
                showMessage("Something went wrong!", Toast.LENGTH_SHORT);
            }
        }
    }

    @Override
    public void requestEndedWithError(VolleyError error) {
        // Errors are only logged; the balance and price views keep their last text.
        Tools.print("Error " + error.getMessage());
    }

    @Override
    public void onClick(View view) {
        numbersAction(view);
    }
}
