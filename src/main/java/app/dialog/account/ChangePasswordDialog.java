/*
 * Shows a two-field dialog for a user id and password and passes credentials to MainActivity's
 * change-password handler once the dialog stops. Clicking a field empties it and toggles the soft
 * keyboard, and focus changes recolour the buttons. Submit and cancel only set the submitted flag
 * and dismiss. onStop then reads that flag to choose between the typed values and the ones stored
 * in UsrInfo.
 */
package app.dialog.account;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.rendara.data.UsrInfo;
import com.rendara.utils.MLog;
import com.rendara.utils.Utils;
import com.zalvetor.MainActivity;
import com.sotv.cr.vod.R;

public class ChangePasswordDialog extends Dialog implements View.OnFocusChangeListener {
	public EditText idInput;
	public EditText psInput;
	public Button submitButton;
	public Button cancelButton;
	/**
	 * Typed as the empty ChangePasswordResultListener, but onStop casts it to
	 * MainActivity.DialogCallbacks.ChangePasswordResultHandler, so any other implementation throws
	 * ClassCastException there; null skips the callback.
	 */
	public ChangePasswordResultListener resultListener;
	public Context context;
	public InputMethodManager inputMethodManager;
	/**
	 * Only the submit button sets this, and onStop reads it to choose typed over stored
	 * credentials.
	 */
	public boolean submitted = false;

	public interface ChangePasswordResultListener {
	}

	public ChangePasswordDialog(Context context, int theme) {
		super(context, theme);
		// The window opens with the keyboard hidden; only the field clicks below bring it up.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.change_ps_layout);

		this.context = context;

		idInput = (EditText) findViewById(R.id.change_id_input);
		psInput = (EditText) findViewById(R.id.change_ps_input);
		submitButton = (Button) findViewById(R.id.change_ps_submit);
		cancelButton = (Button) findViewById(R.id.change_ps_cancel);

		SpannableString strTemp = new SpannableString(this.context
				.getResources().getString(R.string.input_usr_id_tips));
		// getDimension returns pixels as a float and the cast drops the fraction, e.g. 17.8
		// becomes 17; AbsoluteSizeSpan(int) takes pixels.
		int textSize = (int) this.context.getResources().getDimension(
				R.dimen.card_id_input_hint_textsize);
		AbsoluteSizeSpan spSize = new AbsoluteSizeSpan(textSize);
		strTemp.setSpan(spSize, 0, strTemp.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		idInput.setHint(new SpannedString(strTemp));

		strTemp = new SpannableString(this.context.getResources().getString(
				R.string.input_usr_ps_tips));
		// The same span object sizes the second hint too, and each hint is set as an immutable
		// SpannedString built from the spannable.
		strTemp.setSpan(spSize, 0, strTemp.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		psInput.setHint(new SpannedString(strTemp));

		inputMethodManager = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		// One listener serves all four views; onFocusChange tells them apart by view id.
		idInput.setOnFocusChangeListener(this);
		psInput.setOnFocusChangeListener(this);
		submitButton.setOnFocusChangeListener(this);
		cancelButton.setOnFocusChangeListener(this);

		idInput.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Emptying the field then toggling flips the keyboard state, so a second click can
				// hide it again.
				idInput.setText("");
				inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);				
			}
		});

		psInput.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				psInput.setText("");
				inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);				
			}
		});

		// Submit and cancel both just dismiss; onStop then logs in, with submitted telling the
		// typed user from the stored one.
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitted = true;
				ChangePasswordDialog.this.dismiss();
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ChangePasswordDialog.this.dismiss();
			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch (v.getId()) {

		case R.id.change_id_input: {
			// Either field gaining or losing focus hides the keyboard; psInput's token serves both
			// because the two fields share the dialog window.
			inputMethodManager.hideSoftInputFromWindow(psInput.getWindowToken(),
					0);
			break;
		}
		case R.id.change_ps_input: {
			inputMethodManager.hideSoftInputFromWindow(psInput.getWindowToken(),
					0);
			break;
		}
		case R.id.change_ps_submit: {
			// The focused button gets light yellow text and an unfocused one white, so the current
			// focus is visible.
			if (hasFocus) {
				submitButton.setTextColor(Color.parseColor("#fef4a4"));
			} else {
				submitButton.setTextColor(Color.parseColor("#ffffff"));
			}
			break;
		}
		case R.id.change_ps_cancel: {
			if (hasFocus) {
				cancelButton.setTextColor(Color.parseColor("#fef4a4"));
			} else {
				cancelButton.setTextColor(Color.parseColor("#ffffff"));
			}
			break;
		}
		}
	}

	/**
	 * The login is sent from onStop, so closing by submit or cancel triggers it: as the typed user
	 * after submit, as the stored user after cancel, which shows the login's message anew.
	 */
	@Override
	public void onStop() {
		super.onStop();
		// Typed values are trimmed, so whitespace-only input counts as empty below; without
		// submit, the stored UsrInfo values pass through unchanged.
		String cardId = submitted ? idInput.getText().toString().trim() : UsrInfo.Ins().getUsrID();
		String cardPs = submitted ? psInput.getText().toString().trim() : UsrInfo.Ins().getUsrPS();

		// empty inputs fall back to generated numbers of the stored lengths
		if (submitted && TextUtils.isEmpty(cardId)) {
			String userId = UsrInfo.Ins().getUsrID();
			MLog.d("CardDialog", "userId=" + userId);
			// Example: a stored id of 7 characters gives size 7, while no stored id gives 5.
			int size = TextUtils.isEmpty(userId) ? 5 : userId.length();
			cardId = Utils.genDiffNum(size);
		}

		if (submitted && TextUtils.isEmpty(cardPs)) {
			String usrPS = UsrInfo.Ins().getUsrPS();
			MLog.d("CardDialog", "usrPs=***");
			// A stored password of 6 characters gives size 6; with none stored the size is 8.
			int size = TextUtils.isEmpty(usrPS) ? 8 : usrPS.length();
			cardPs = Utils.genDiffNum(size);
		}

		// With no listener set, the fields are still cleared but nothing is reported.
		if (resultListener != null) {
			((MainActivity.DialogCallbacks.ChangePasswordResultHandler) resultListener).doChangePassword(
					cardId, cardPs);
		}

		// Clearing comes after the reads above, so the next showing starts with empty fields.
		idInput.setText("");
		psInput.setText("");
	}

	public void setOnResultListener(ChangePasswordResultListener listener) {
		resultListener = listener;
	}
}
