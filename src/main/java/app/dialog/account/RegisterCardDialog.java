/*
 * Shows a card-number and card-password dialog and reports the outcome to MainActivity's
 * register-card handler when the dialog stops. Touch and click listeners on the same views share
 * the inputTouched flag. A touch does the work and the click that follows it skips it, while a
 * click without a touch still acts. Buttons set submitted before dismissing. onStop sends that
 * flag with both trimmed fields and then empties them.
 */
package app.dialog.account;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.style.AbsoluteSizeSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.zalvetor.MainActivity;
import com.sotv.cr.vod.R;

public class RegisterCardDialog extends Dialog implements View.OnFocusChangeListener {
	// set by a touch so that the click following it is ignored
	public boolean inputTouched = false;
	public EditText cardIdInput;
	public EditText cardPsInput;
	public Button submitButton;
	public Button cancelButton;
	public CardResultListener resultListener;
	public Context context;
	public InputMethodManager inputMethodManager;
	/**
	 * Set true by submit, false by cancel or back; onStop reports it unchanged.
	 */
	public boolean submitted = false;

	public interface CardResultListener {
	}

	public RegisterCardDialog(final Context context, int theme) {
		super(context, theme);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.register_card_layout);

		this.context = context;

		cardIdInput = (EditText) findViewById(R.id.card_id_input);
		cardPsInput = (EditText) findViewById(R.id.card_ps_input);
		submitButton = (Button) findViewById(R.id.card_input_submit);
		cancelButton = (Button) findViewById(R.id.card_input_cancel);

		SpannableString strTemp = new SpannableString(this.context
				.getResources().getString(R.string.input_card_num_tips));
		int textSize = (int) this.context.getResources().getDimension(
				R.dimen.card_id_input_hint_textsize);
		AbsoluteSizeSpan spSize = new AbsoluteSizeSpan(textSize);
		strTemp.setSpan(spSize, 0, strTemp.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		cardIdInput.setHint(new SpannedString(strTemp));

		strTemp = new SpannableString(this.context.getResources().getString(
				R.string.input_card_ps_tips));
		strTemp.setSpan(spSize, 0, strTemp.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		cardPsInput.setHint(new SpannedString(strTemp));

		inputMethodManager = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		cardIdInput.setOnFocusChangeListener(this);
		cardPsInput.setOnFocusChangeListener(this);
		submitButton.setOnFocusChangeListener(this);
		cancelButton.setOnFocusChangeListener(this);

		// The first touch on a field empties it and toggles the keyboard; later touch events of
		// the same gesture find the flag set and do nothing.
		cardIdInput.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				if (inputTouched) {
					return false;
				}
				inputTouched = true;
				cardIdInput.setText("");
				inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				// Returning false leaves the event unconsumed, so the field's own handling and the
				// following click still run.
				return false;
			}
		});

		cardPsInput.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				if (inputTouched) {
					return false;
				}
				inputTouched = true;
				cardPsInput.setText("");
				inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				return false;
			}
		});

		cardIdInput.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// A click with no touch before it, as from a key press, does the work itself;
				// after a touch it only resets the flag for the next gesture.
				if (!inputTouched) {
					cardIdInput.setText("");
					inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);				
				}
				inputTouched = false;
			}
		});

		cardPsInput.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (!inputTouched) {
					cardPsInput.setText("");
					inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);	
				}
				inputTouched = false;
			}
		});

		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Only a click that no touch preceded submits here; a touch has already submitted
				// and dismissed in the listener below.
				if (!inputTouched) {
					submitted = true;
					RegisterCardDialog.this.dismiss();
				}
			}
		});

		submitButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				// Runs on the first touch event, so the button submits at touch-down, and setting
				// the flag makes the resulting click skip its own handling.
				inputTouched = true;
				submitted = true;
				RegisterCardDialog.this.dismiss();
				return false;
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (!inputTouched) {
					// Cancel states submitted explicitly, so onStop reports false even if an
					// earlier action had set it.
					submitted = false;
					RegisterCardDialog.this.dismiss();
				}
			}
		});

		cancelButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				inputTouched = true;
				submitted = false;
				RegisterCardDialog.this.dismiss();
				return false;
			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		submitted = false;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch (v.getId()) {

		case R.id.card_id_input: {
			// Both fields hide the keyboard with cardPsInput's token, which is valid for either
			// because they share the dialog window.
			inputMethodManager.hideSoftInputFromWindow(cardPsInput.getWindowToken(), 0);
			break;
		}
		case R.id.card_ps_input: {
			inputMethodManager.hideSoftInputFromWindow(cardPsInput.getWindowToken(), 0);
			break;
		}
		case R.id.card_input_submit: {
			if (hasFocus) {
				// The focused button gets light yellow text and an unfocused one white.
				submitButton.setTextColor(Color.parseColor("#fef4a4"));
			} else {
				submitButton.setTextColor(Color.parseColor("#ffffff"));
			}
			break;
		}
		case R.id.card_input_cancel: {
			if (hasFocus) {
				cancelButton.setTextColor(Color.parseColor("#fef4a4"));
			} else {
				cancelButton.setTextColor(Color.parseColor("#ffffff"));
			}
			break;
		}
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Both fields are read and trimmed even after cancel; the handler gets submitted so it can
		// tell the cases apart.
		String cardId = cardIdInput.getText().toString().trim();
		String cardPs = cardPsInput.getText().toString().trim();
		// The listener must implement MainActivity.DialogCallbacks.RegisterCardResultHandler or
		// this cast throws ClassCastException; null skips the report.
		if (resultListener != null) {
			((MainActivity.DialogCallbacks.RegisterCardResultHandler) resultListener).notifyResult(
					submitted, cardId, cardPs);
		}
		// Emptied after reporting, so the next showing starts blank.
		cardIdInput.setText("");
		cardPsInput.setText("");
	}

	public void setOnResultListener(CardResultListener listener) {
		resultListener = listener;
	}
}
